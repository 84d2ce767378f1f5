/*
 * Holds the text of one suggestion as its single property.
 */
package com.sylazo.android.type;

/**
 * One suggestion of suggestion/jobtitle.
 */
public class Info {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
