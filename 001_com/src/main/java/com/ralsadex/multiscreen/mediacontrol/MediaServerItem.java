package com.ralsadex.multiscreen.mediacontrol;

import org.cybergarage.upnp.std.av.server.object.item.ItemNode;

/**
 * The Class serverItem represent the Item(Audio,Video,DIR) in the mediaServer
 */
public class MediaServerItem {
    /**
     * UNKNOWN covers entries that are neither a directory nor a file.
     */
    public enum FILE_TYPE{
        DIRECTORY,
        FILE,
        UNKNOWN}
    /** File name. */
    private String name;
    
    /** File ID. */
    private String id;
    
    /** 
     * the file Type: DIRECTORY, FILE or UNKNOWN
     */
    private FILE_TYPE type;//DIR,FILE,UNKNOWN
    
  //mediaservice UDN; 
    private String serverUDN;
//in writableCommand by id to find the itemNode    
    private ItemNode itemNode=null;
    
    /**
     * Instantiates a new server item.
     */
    public MediaServerItem() {
        // Items start with no item node; one is attached later so the item can be found again by
        // id.
        setItemNode(null);
    }

    /**
     * Instantiates a new server item.
     *
     * @param serverUDN the server UDN
     * @param id the id
     * @param name the name
     * @param type the type
     */
    public MediaServerItem(String serverUDN,String id, String name, FILE_TYPE type) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.serverUDN=serverUDN;
        setItemNode(null);
    }

    /**
     * Gets the id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the server serverUDN
     *
     * @return the server serverUDN
     */
    public String getServerUDN() {
        return serverUDN;
    }
    
    /**
     * Gets the type.
     *
     * @return the type
     */
    public FILE_TYPE getType() {
        return type;
    }

    /**
     * Sets the id.
     *
     * @param id the new id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets the name.
     *
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the server serverUDN
     * @param serverUDN serverUDN
     */
    public void setServerUDN(String serverUDN) {
        this.serverUDN = serverUDN;
    }
    
    /**
     * Sets the type.
     *
     * @param type the new type
     */
    public void setType(FILE_TYPE type) {
        this.type = type;
    }

    /**
     * May be set to null to drop the link; toString then leaves out the node text.
     */
    public void setItemNode(ItemNode itemNode) {
        this.itemNode = itemNode;
    }

    public ItemNode getItemNode() {
        return itemNode;
    }
    /**
     * Builds a multi-line dump of the fields; throws NullPointerException when type was never set,
     * since type.toString() is called without a null check.
     */
    public String toString(){
        String info="";
        info+="serverUDN:"+serverUDN+"\n";
        info+="id:"+id+"\n";
        info+="name:"+name+"\n";
        info+="type:"+type.toString()+"\n";
        // The item node is optional, so its text is appended only once one has been attached
        // through setItemNode.
        if(itemNode!=null){
            info+=itemNode.toString();
        }
        return info;
    }
}
