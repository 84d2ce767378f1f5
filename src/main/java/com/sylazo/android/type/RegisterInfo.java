/*
 * Adds no fields, so the answer is read as a ResponseInfo under its own type.
 */
package com.sylazo.android.type;

/**
 * The register and security_login answer: auth_token and identity_id, as in ResponseInfo.
 */
public class RegisterInfo extends ResponseInfo {

	private static final long serialVersionUID = 1817404342765473130L;
}
