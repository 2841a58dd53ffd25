/*
 * Plain holder for one list's id, type and name, all Strings that start empty and are read and
 * written through getters and setters.
 */
package com.ralsadex.kwktv.common;

public class MyList
{
	private String LISTID="";
	private String LISTTYPE="";
	private String LISTNAME="";
	
	public String getLISTID() {
		return LISTID;
	}
	public void setLISTID(String lISTID) {
		LISTID = lISTID;
	}
	public String getLISTTYPE() {
		return LISTTYPE;
	}
	public void setLISTTYPE(String lISTTYPE) {
		LISTTYPE = lISTTYPE;
	}
	public String getLISTNAME() {
		return LISTNAME;
	}
	public void setLISTNAME(String lISTNAME) {
		LISTNAME = lISTNAME;
	}
}
