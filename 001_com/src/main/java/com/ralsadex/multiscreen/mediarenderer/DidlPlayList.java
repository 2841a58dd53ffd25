/*
 * Keeps an ordered list of DidlItemInfo entries and a cursor into it, for stepping through a
 * renderer's play queue. The list is filled from a DIDL-Lite string or URL through the cybergarage
 * parser (initItemList), from metadata given to setMetaData through a DOM parser (parseMetaData),
 * or directly from items. get, next, prev and random read from the list, with next and prev moving
 * curIndex according to the play mode. setCurrentURL uses the upnp:class found by parseMetaData to
 * decide whether the URL is itself a playlist to load or only the resource for items that lack
 * one.
 */
package com.ralsadex.multiscreen.mediarenderer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.std.av.server.object.container.RootNode;
import org.cybergarage.util.Debug;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.Parser;
import org.cybergarage.xml.ParserException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DidlPlayList {
    /**
     * In "NORMAL" mode next resets curIndex to 0 once it reaches the list size and prev stops it
     * at 0; any other value lets curIndex grow or shrink without bound, and the modulo in next and
     * prev keeps the index in range.
     */
    private String mPlayMode="NORMAL";
    private String mMetaData="";
    private String mCurrentURL = "";
    /**
     * upnp:class of the last item read by parseMetaData, reset to null when parsing throws;
     * setCurrentURL checks it for object.item.playlistItem.
     */
    private String objectClass = null;
    /**
     * Cursor used by get, next and prev; it is not reset when the list is replaced.
     */
    private int curIndex = 0;
	private RootNode contentRootNode = new RootNode();
    private ArrayList<DidlItemInfo> mItemList = new ArrayList<DidlItemInfo>();
    private DidlPlayList mNextList = null;
    private DidlPlayList mPrevList = null;
    /**
     * Element-name-to-text and attribute-name-to-value pairs gathered by parseMetaData, handed to
     * each new DidlItemInfo and exposed through getCurrentExtraInfo.
     */
    private HashMap<String,String> mCurrentExtraInfo = new HashMap<String,String>();

    public DidlPlayList(){
    }

    /**
     * Creates a play list holding a single item.
     */
    public DidlPlayList(DidlItemInfo item){
        if(item!=null){
            mItemList.add(item);
        }
    }
    
    /**
     * On a parse error the warning is logged and the object keeps an empty list and empty
     * metadata, since mMetaData is assigned only after a successful parse.
     */
    public DidlPlayList(String metadata){
    	Parser parser=UPnP.getXMLParser(); 
    	Node rootNode = null;
    	try{
    		rootNode=parser.parse(metadata);
    	}catch(ParserException pe){
    		Debug.warning(pe);
    		return;
    	}
		this.mMetaData =  metadata;
		initItemList(rootNode);
    	
    }
    
    public DidlPlayList(URL playlistUrl){
    	initByListUrl(playlistUrl);
    }

    /**
     * Keeps the caller's list object itself, so later changes on either side are shared; a null
     * list leaves the empty default.
     */
    public DidlPlayList(ArrayList<DidlItemInfo> list){
        if(list!=null){
            mItemList = list;
        }
    }
    
    /**
     * On a parse error the stack trace is printed and the current list is left as it was.
     */
    private void initByListUrl(URL urlStr){
    	Parser parser=UPnP.getXMLParser(); 
    	Node rootNode = null;
    	try{
    		rootNode=parser.parse(urlStr);
    	}catch(ParserException pe){
    		pe.printStackTrace();
    		return;
    	}
    	initItemList(rootNode);
    }
    
    /**
     * Clears the list, then adds every valid item that is a direct child of the root, plus items
     * one level inside a direct container child; deeper nesting is not visited. Each visited node
     * is also printed to standard output.
     */
    private void initItemList(Node rootNode){
		if(rootNode!=null){
			System.out.println("initItemList =============== node = " + rootNode.toString());
			// Keeps a copy of the whole parsed tree in contentRootNode.
			contentRootNode.set(rootNode);

			mItemList.clear();
			for (int i = 0; i < rootNode.getNNodes(); i++) {
				System.out.println("initItemList i = " + i);
				Node innerNode = rootNode.getNode(i);
				if (innerNode != null) {
					if (innerNode.getName().equals("item")) {
						System.out.println("initItemList iNode = " + innerNode.toString());
						DidlItemInfo itemInfo = new DidlItemInfo(innerNode);
						if (itemInfo.isValid()) {
							mItemList.add(itemInfo);
						}
					}
					
					// items nested inside a container are added to the list as well
					if (innerNode.getName().equals("container")) {
						for(int j = 0 ;j < innerNode.getNNodes(); j++){
							System.out.println("initItemList j = " + j);
							Node childNode =innerNode.getNode(j);
							if (childNode != null) {
								System.out.println("initItemList cNode = " + childNode.toString());
								if (childNode.getName().equals("item")) {
									System.out.println("initItemList cNode = " + childNode.toString());
									DidlItemInfo itemInfo = new DidlItemInfo(childNode);
									if (itemInfo.isValid()) {
										mItemList.add(itemInfo);
									}
								}
							}
						}
					}
				}
			}
		}
    }
    
    private void parseAttributeNode(org.w3c.dom.Node node){
    	NamedNodeMap map = node.getAttributes();
    	if(map!=null){
    		for(int i=0; i<map.getLength(); i++){
    			org.w3c.dom.Node attr = map.item(i);
    			if(attr!=null){
    				String key = attr.getNodeName();
    				String value = attr.getNodeValue();
    				mCurrentExtraInfo.put(key, value) ;
    			}
    		}
    	}
    }
    
    /**
     * Walks every item element in the document and collects the item's attributes, each child
     * element's first text value under the element name, and each child's attributes. It then
     * builds a DidlItemInfo from the collected map; for example, <res protocolInfo="p">u</res>
     * adds res=u and protocolInfo=p. The new list replaces mItemList only when the loop finishes,
     * and an exception leaves the old list in place and clears objectClass.
     */
    private void parseMetaData(String meta){
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// metadata comes from remote controllers: keep external entities out
		factory.setExpandEntityReferences(false);
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		// Cleared here even when meta is null, so setMetaData(null) only empties this map.
		mCurrentExtraInfo.clear();
		if(meta!=null){
			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(new ByteArrayInputStream(meta.getBytes("UTF-8")));
				if(document==null){
					return;
				}
				
				NodeList itemList = document.getElementsByTagName("item");
				if(itemList==null) return;
				
				ArrayList<DidlItemInfo> itemInfo=new ArrayList<DidlItemInfo>();
				DidlItemInfo info=null;
				for(int i=0; i<itemList.getLength(); i++){
					org.w3c.dom.Node itemChild = itemList.item(i);
					// A null entry ends parsing without replacing mItemList or printing the list.
					if(itemChild==null){
						return;
					}
					parseAttributeNode(itemChild);
					NodeList itemChildList = itemChild.getChildNodes();
					for(int j=0; j<itemChildList.getLength(); j++){
						org.w3c.dom.Node childNode = itemChildList.item(j);
						// Elements holding text yield that text, while whitespace text nodes
						// between elements have no child and only print a message.
						org.w3c.dom.Node childNodeObj = childNode.getFirstChild();
						
						if (childNodeObj != null) {
							String key = childNode.getNodeName();
							String value = childNodeObj.getNodeValue();
							mCurrentExtraInfo.put(key, value);
						} else {
							System.out.println("childNode.getFirstChild().getNodeValue == null");
						}
						parseAttributeNode(childNode);
						
						if(childNode.getNodeName().equals("upnp:class")){
							// Each upnp:class seen overwrites objectClass, so after several items
							// it holds the last one's class.
							objectClass = childNode.getFirstChild().getNodeValue();
						}
					}
					info= new DidlItemInfo(mCurrentExtraInfo);
					info.toDebugString();
					itemInfo.add(info);
				}
				mItemList = itemInfo;
			} catch (ParserConfigurationException e) {
				objectClass = null;
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				objectClass = null;
				e.printStackTrace();
			} catch (SAXException e) {
				objectClass = null;
				e.printStackTrace();
			} catch (IOException e) {
				objectClass = null;
				e.printStackTrace();
			}catch (Exception e) {
				objectClass = null;
				e.printStackTrace();
			}
			// Runs after success or after any caught exception, printing whatever list is current.
			printList();
		}
	} 
    
    public void add(DidlItemInfo item){
        if(item!=null){
            mItemList.add(item);
        }
    }
    
    public void clear(){
    	mItemList.clear();
    }

    /**
     * Returns the item at curIndex modulo the size, or null when the list is empty; with three
     * items and curIndex 4 it returns item 1.
     */
    public DidlItemInfo get(){
        if(mItemList!=null&&mItemList.size()>0){
            return mItemList.get(curIndex%mItemList.size());
        }
        return null;
    }

    public DidlItemInfo get(int index){
        if(mItemList!=null&&mItemList.size()>0){
            return mItemList.get(index%mItemList.size());
        }
        return null;
    }
    
    public HashMap<String,String> getCurrentExtraInfo(){
    	return mCurrentExtraInfo;
    }
    public String getMetaData() {
		return mMetaData;
	}
    public DidlPlayList getNextList() {
		return mNextList;
	}
    public String getPlayMode() {
		return mPlayMode;
	}
    public DidlPlayList getPrevList() {
		return mPrevList;
	}
    
    /**
     * Returns -1 for an empty list, otherwise the raw cursor, which outside NORMAL mode can exceed
     * the size or be negative.
     */
    public int index()
    {
        return mItemList!=null&&mItemList.size()>0? curIndex:-1;
    }

    /**
     * Advances before reading, so on a fresh list of three the first call returns item 1, not item
     * 0. In NORMAL mode with curIndex 2, the call moves to 3 and returns item 0; the next call
     * sees 3 >= 3, resets to 0 and moves to 1.
     */
    public DidlItemInfo next(){
        if(mItemList!=null&&mItemList.size()>0){
            if("NORMAL".equals(mPlayMode)&&curIndex>=mItemList.size()){
                curIndex = 0;
            }
            return mItemList.get((++curIndex)%mItemList.size());
        }
        return null;
    }

    /**
     * Steps back first, and the double modulo maps a negative cursor into range: size 3 and
     * curIndex -1 give ((-1 % 3) + 3) % 3 = 2. In NORMAL mode the cursor stops at 0, so repeated
     * calls keep returning item 0.
     */
    public DidlItemInfo prev(){
        if(mItemList!=null&&mItemList.size()>0){
            curIndex--;
            if("NORMAL".equals(mPlayMode)&&curIndex<0){
                curIndex=0;
            }
            return mItemList.get(((curIndex%mItemList.size())+mItemList.size())%mItemList.size());
        }
        return null;
    }
    
    public void printList(){
        for(int i=0;i<mItemList.size();i++){
            DidlItemInfo item = get(i);
            if(item!=null){
                System.out.println("["+i+"] = ");
                System.out.println(item.toString());
            }
        }
    }
    
    /**
     * Picks an index with a generator seeded from the current time on each call; curIndex is not
     * moved.
     */
    public DidlItemInfo random(){
        if(mItemList!=null&&mItemList.size()>0){
            Random random = new Random(new Date().getTime());
            return mItemList.get(random.nextInt(mItemList.size()));
        }
        return null;
    }
    
    /**
     * Only records the URL; unlike setCurrentURL it leaves the list untouched.
     */
    public void setCurrentMediaUrl(String curUrl){
    	mCurrentURL=curUrl;
    	if (mMetaData!=null&&mMetaData.trim().length()>0) {
    		
    	}
    	
    }
    
    /**
     * If the last parsed metadata described an object.item.playlistItem, the URL is fetched and
     * parsed as a DIDL-Lite playlist that replaces the list. Otherwise the URL becomes the res of
     * every item whose res is null or blank. A null URL changes nothing, and a malformed one only
     * prints a stack trace.
     */
    public void setCurrentURL(String url){
    	if(url!=null){
    		mCurrentURL=url;
    		if(objectClass!=null && objectClass.equals("object.item.playlistItem")){
    			try {
					initByListUrl(new java.net.URL(url));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
    		}else{
        		if(mItemList!=null){
        			for(int i=0;i<mItemList.size();i++){
        				DidlItemInfo item = mItemList.get(i);
        				String res = item.getRes();
        				if(res==null || res.trim().length()<=0){
        					item.setRes(url);
        				}
        			}
        		}
    		}
    		
    	}
    }
    
    /**
     * Call this before setCurrentURL, which reads the objectClass this parse sets.
     */
    public void setMetaData(String metadata) {
		this.mMetaData = metadata;
		parseMetaData(mMetaData);
	}
    public void setNextList(DidlPlayList nextList) {
		this.mNextList = nextList;
	}
    
    public void setPlayMode(String playmode) {
		this.mPlayMode = playmode;
	}
    public void setPrevList(DidlPlayList prevList) {
		this.mPrevList = prevList;
	}
    public int size(){
        return mItemList!=null&&mItemList.size()>0?mItemList.size():0;
    }

}
