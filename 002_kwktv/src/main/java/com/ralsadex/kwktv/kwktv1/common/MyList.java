/*
 * Plain holder for one playlist record with an ID, type and name, all strings that start empty, so
 * getters return "" until a setter is called.
 */
package com.ralsadex.kwktv.kwktv1.common;

public class MyList {
 
	private String LISTID="";              //播放列表ID 
	private String LISTTYPE="";        //播放列表类型
	private String LISTNAME="";       //播放列表名称
	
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
