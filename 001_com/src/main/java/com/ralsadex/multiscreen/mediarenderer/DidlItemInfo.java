/*
 * Holds one DIDL-Lite item as flat strings: its id, parent id and restricted flag, its title, date
 * and class, and the first res element's URL with that element's protocolInfo, size, resolution,
 * colorDepth and importUri attributes. Values come either from a parsed cybergarage XML node or
 * from a map keyed by the ITEMINFO_* names. isValid tells whether a source was given at all.
 * toMap, toMetaDate and the debug strings turn the fields back out, and DidlPlayList builds one of
 * these per item it finds.
 */
package com.ralsadex.multiscreen.mediarenderer;

import java.util.HashMap;
import java.util.Map;

import org.cybergarage.upnp.std.av.server.object.DIDLLite;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.xml.Attribute;
import org.cybergarage.xml.Node;

public class DidlItemInfo {
	/**
	 * These names serve both as the XML names read from a node and as map keys. id, parentID and
	 * restricted are item attributes; dc:title, dc:date and upnp:class are child elements; res is
	 * the resource element, and the rest are attributes of res.
	 */
	public static final String ITEMINFO_ID = "id";
	public static final String ITEMINFO_PARENTID = "parentID";
	public static final String ITEMINFO_RESTRICTED = "restricted";
	public static final String ITEMINFO_DC_TITLE = "dc:title";
	public static final String ITEMINFO_DC_DATE = "dc:date";
	public static final String ITEMINFO_UPNP_CLASS = "upnp:class";
	public static final String ITEMINFO_CONTENTURL = "res";
	public static final String ITEMINFO_PROTOCOLINFO = "protocolInfo";
	public static final String ITEMINFO_SIZE = "size";
	public static final String ITEMINFO_RESOLUTION = "resolution";
	public static final String ITEMINFO_COLORDEPTH = "colorDepth";
	public static final String ITEMINFO_IMPORTURI ="importUri";
	
	/**
	 * Every field starts as an empty string, so a node that lacks a tag or attribute leaves ""
	 * rather than null.
	 */
	private String mItemID = "";
	private String mParentID = "";
	private String mRestricted = "";
	private String mDcTitle = "";
	private String mDcDate = "";
	
	private String mUpnpClass = "";
	
	private String mResProtocolInfo = "";
	private String mResSize="";
	private String mResResolution="";
	private String mResColorDepth="";
	private String mResImportUri="";
	
	private String mRes = "";
	/**
	 * Set only when a constructor receives a non-null source; a null argument leaves all fields
	 * empty and isValid false.
	 */
	private boolean mValidFlag = false;
	
	/**
	 * The source node, kept for toMetaDate; it stays null when the object was built from a map.
	 */
	private Node mItemNode= null;
	/**
	 * Reused by every toMetaDate call, which overwrites its contents each time.
	 */
	private ItemNode contentRootNode = new ItemNode();
	public DidlItemInfo(Node node){
		if(node!=null){
			mValidFlag = true;
			mItemNode=node;
			
			Attribute attrId = node.getAttribute(ITEMINFO_ID);
			if (attrId != null)
				mItemID = attrId.getValue();

			Attribute attrParentID = node.getAttribute(ITEMINFO_PARENTID);
			if (attrParentID != null)
				mParentID = attrParentID.getValue();

			Attribute attrRestricted = node.getAttribute(ITEMINFO_RESTRICTED);
			if (attrRestricted != null)
				mRestricted = attrRestricted.getValue();

			Node nodeDcTitle = node.getNode(ITEMINFO_DC_TITLE);
			if (nodeDcTitle != null)
				mDcTitle = nodeDcTitle.getValue();
			
			Node nodeUpnpClass = node.getNode(ITEMINFO_UPNP_CLASS);
			if (nodeUpnpClass != null)
				mUpnpClass = nodeUpnpClass.getValue();
			
			Node nodeDcDate = node.getNode(ITEMINFO_DC_DATE);
			if (nodeDcDate != null)
				mDcDate = nodeDcDate.getValue();
			
			// getNode returns a single res child, so only that resource and its attributes are
			// kept.
			Node nodeRes = node.getNode(ITEMINFO_CONTENTURL);
			if (nodeRes != null) {
				mRes = nodeRes.getValue();

				Attribute attrProtocolInfo = nodeRes.getAttribute(ITEMINFO_PROTOCOLINFO);
				if (attrProtocolInfo != null)
					mResProtocolInfo = attrProtocolInfo.getValue();
				
				Attribute attrSize = nodeRes.getAttribute(ITEMINFO_SIZE);
				if(attrSize!=null)
					mResSize = attrSize.getValue();
				Attribute attrResolution = nodeRes.getAttribute(ITEMINFO_RESOLUTION);
				if(attrResolution!=null)
					mResResolution=attrResolution.getValue();
				
				Attribute attrColorDepth = nodeRes.getAttribute(ITEMINFO_COLORDEPTH);
				if(attrColorDepth!=null)
					mResColorDepth = attrColorDepth.getValue();
				Attribute attrImportUri = nodeRes.getAttribute(ITEMINFO_IMPORTURI);
				if(attrImportUri!=null)
					mResImportUri = attrImportUri.getValue();
				
			}
		}
	}
	
	/**
	 * Unlike the node constructor, a missing key stores null here, replacing the empty-string
	 * default, and toDebugString then prints "null" for it.
	 */
	public DidlItemInfo(Map<String,String> map){
		if(map!=null){
			mValidFlag = true;
			mItemID =map.get(DidlItemInfo.ITEMINFO_ID);
			
			mParentID = map.get(DidlItemInfo.ITEMINFO_PARENTID);
			
			mRestricted = map.get(DidlItemInfo.ITEMINFO_RESTRICTED);
			
			mDcTitle = map.get(DidlItemInfo.ITEMINFO_DC_TITLE);
			
			mUpnpClass = map.get(DidlItemInfo.ITEMINFO_UPNP_CLASS) ;
			
			mDcDate = map.get(DidlItemInfo.ITEMINFO_DC_DATE) ;
			
			mRes = map.get(DidlItemInfo.ITEMINFO_CONTENTURL);
			
			mResProtocolInfo = map.get(DidlItemInfo.ITEMINFO_PROTOCOLINFO);
			
			mResSize = map.get(DidlItemInfo.ITEMINFO_SIZE);
			mResResolution=map.get(DidlItemInfo.ITEMINFO_RESOLUTION);
			
			mResColorDepth = map.get(DidlItemInfo.ITEMINFO_COLORDEPTH);
			mResImportUri = map.get(DidlItemInfo.ITEMINFO_IMPORTURI);
		}
	}
	public String getRes() {
		return mRes;
	}

	public String getResProtocolInfo() {
		return mResProtocolInfo;
	}

	public String getUpnpClass() {
		return mUpnpClass;
	}

	public boolean isValid() {
		return mValidFlag;
	}

	public void setRes(String res) {
		mRes = res;
	}

	/**
	 * Returns "" for an invalid object, otherwise one labelled line per field between two rulers;
	 * toString and toXMLString both return this.
	 */
	public String toDebugString() {
		if (!isValid())
			return "";
		String xml = "";
		xml +="\n----------------------------------------------------------\n";
		xml += "|mItemID:" + mItemID + "\n";
		xml += "|mParentID:" + mParentID + "\n";
		xml += "|mRestricted:" + mRestricted + "\n";
		xml += "|mDcTitle:" + mDcTitle + "\n";
		xml += "|mDcDate:" + mDcDate + "\n";
		xml += "|mUpnpClass:" + mUpnpClass + "\n";
		xml += "|mResProtocolInfo:" + mResProtocolInfo + "\n";
		xml += "|mResSize:" + mResSize + "\n";
		xml += "|mResResolution:" + mResResolution + "\n";
		xml += "|mResColorDepth:"+mResColorDepth+"\n";
		xml += "|mResImportUri:"+mResImportUri+"\n";
		xml += "|mRes:" + mRes + "\n";
		xml += "|mValidFlag:" +mValidFlag+ "\n";
		xml +="\n----------------------------------------------------------\n";
		return xml;
	}
	
	/**
	 * Returns a new HashMap keyed by the ITEMINFO_* names, except the parent id, which goes under
	 * "parentid"; values may be null when the object came from a map.
	 */
	public Map toMap(){
    	Map map=new HashMap<>();
    	map.put(DidlItemInfo.ITEMINFO_ID, mItemID);
    	map.put("parentid", mParentID);
    	map.put(DidlItemInfo.ITEMINFO_RESTRICTED, mRestricted);
    	map.put(DidlItemInfo.ITEMINFO_DC_TITLE, mDcTitle);
    	map.put(DidlItemInfo.ITEMINFO_DC_DATE, mDcDate);
    	map.put(DidlItemInfo.ITEMINFO_UPNP_CLASS, mUpnpClass);
    	map.put(DidlItemInfo.ITEMINFO_PROTOCOLINFO, mResProtocolInfo);
    	map.put(DidlItemInfo.ITEMINFO_SIZE,mResSize);
    	map.put(DidlItemInfo.ITEMINFO_RESOLUTION, mResResolution);
    	map.put(DidlItemInfo.ITEMINFO_COLORDEPTH, mResColorDepth);
    	map.put(DidlItemInfo.ITEMINFO_IMPORTURI, mResImportUri);
    	map.put(DidlItemInfo.ITEMINFO_CONTENTURL, mRes);
    	
    	return map;
    }
    /**
     * Copies the stored source node into contentRootNode and returns the text of a DIDL-Lite
     * document whose content node is that copy.
     */
    public String toMetaDate(){
    	contentRootNode.set(mItemNode);
    	DIDLLite diddl = new DIDLLite();
    	diddl.setContentNode(contentRootNode);
    	return diddl.toString();
    }

	@Override
	public String toString() {
		return this.toXMLString();
	}

	public String toXMLString() {
		return this.toDebugString();
	}
}
