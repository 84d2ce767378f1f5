/*
 * Plain holder of one industry entry, read and written through its getters and setters, with a
 * name-only constructor for entries built in code.
 */
package com.sylazo.android.type;

/**
 * One entry of industry/all. Top-level industries have proCode 0; the others name their parent's
 * code in proCode. value is the text added to the search keyword.
 */
public class IndustryInfo {

	private int code;
	private int proCode;
	private String name;
	private String value;

	public IndustryInfo() {
	}

	/**
	 * Leaves code and proCode at 0, so by the proCode rule such an entry reads as a top-level
	 * industry.
	 */
	public IndustryInfo(String name) {
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getProCode() {
		return proCode;
	}

	public void setProCode(int proCode) {
		this.proCode = proCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
