/*
 * Immutable holder for one cell record: the constructor stores two string codes and two integer
 * ids, and the getters only read them back, since no setters exist.
 */
package com.sylazo.android.type;

public class CellInfo {
	private String mcc;
	private String mnc;
	private int cellId;
	private int lac;
	public CellInfo(String mcc, String mnc, int cellId, int lac){
		this.mcc = mcc;
		this.mnc = mnc;
		this.cellId = cellId;
		this.lac = lac;
	}
	public String getMCC() {
		return mcc;
	}
	public String getMNC() {
		return mnc;
	}
	public int getCellId() {
		return cellId;
	}
	public int getLac() {
		return lac;
	}
}
