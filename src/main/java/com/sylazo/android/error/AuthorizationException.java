/*
 * Checked exception for authorization failures; with no constructors declared, it carries no
 * message or cause.
 */
package com.sylazo.android.error;

public class AuthorizationException extends FoxflyException {

    private static final long serialVersionUID = 3717596162049465528L;
}
