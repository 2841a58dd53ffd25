/*
 * Acts as a UPnP AV control point on the CyberGarage library: it discovers media servers and
 * renderers, browses server content and drives renderers through AVTransport, RenderingControl and
 * ConnectionManager actions. Most public methods turn a UDN into a device with findDeviceByUDN and
 * take one of its services. They then set InstanceID "0", plus Channel "Master" for volume and
 * mute, post the action and map each failure to a negative OPERATION_ code. Playback sends
 * SetAVTransportURI with DIDL-Lite metadata and then Play, taking the item from a server by ID,
 * from a caller's ItemNode, or from a bare URL. Controller, listener and device lists are static,
 * so all instances share them and each constructor replaces them.
 */
package com.ralsadex.multiscreen.mediacontrol;

import com.ralsadex.multiscreen.mediarenderer.DidlItemInfo;
import com.ralsadex.multiscreen.util.DlnaDebug;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.DIDLLite;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Int-returning operations give OPERATION_OK (0) on success and a negative code on failure. The
 * value getters (volume, mute, play state, position, duration) return the same negative codes when
 * the query fails, so a negative result from any of them means the renderer could not be asked.
 */
public class MediaControl {
    /**
     * Volume and play-speed limits offered to callers; setVolume itself only raises negative
     * values to 0 before sending.
     */
    public static final int VOLUME_MAX_VALUE = 100;
    public static final int VOLUME_MIN_VALUE = 0;
    public static final int VOLUME_DEFAULT_VALUE = 20;
    public static final int PLAY_SPEED_MAX = 10;
    public static final int PLAY_SPEED_DEFAULT = 1;

    private static final String TAG = "MediaControl  ";
    /**
     * Shared result code for success; each failure below has its own negative value so a caller
     * can tell which step failed.
     */
    public static final int OPERATION_OK = 0;

    /**
     * Returned when a UDN matches no device (-1001), the device lacks the needed service (-1002),
     * or the service lacks the action (-1003). Several methods write these numbers as bare
     * literals instead of the constants.
     */
    public static final int OPERATION_UPNP_NO_DEVICE = -1001;
    public static final int OPERATION_UPNP_NO_SERVICE = -1002;
    public static final int OPERATION_UPNP_NO_ACTION = -1003;

    public static final int OPERATION_UPNP_ERROR = -4;
    public static final int OPERATION_UUID_ERROR = -3;
    public static final int OPERATION_ITEMID_ERROR = -5;

    /**
     * Per-action failures, returned when postControlAction or the matching controller call reports
     * false; the number names the action that failed.
     */
    public static final int OPERATION_ACTION_PLAY_ERROR = -2010;
    public static final int OPERATION_ACTION_STOP_ERROR = -2020;
    public static final int OPERATION_ACTION_PAUSE_ERROR = -2040;
    public static final int OPERATION_ACTION_SEEK_ERROR = -2050;
    public static final int OPERATION_ACTION_SETMUTE_ERROR = -2060;
    public static final int OPERATION_ACTION_GETMUTE_ERROR = -2070;
    public static final int OPERATION_ACTION_SETVOLUME_ERROR = -2080;
    public static final int OPERATION_ACTION_GETVOLUME_ERROR = -2090;
    public static final int OPERATION_ACTION_GETPOSITIONINFO_ERROR = -2100;
    public static final int OPERATION_ACTION_GETTRANSPORTINFO_ERROR = -2110;
    public static final int OPERATION_ACTION_SETAVTRANSPORT_ERROR = -2030;

    /**
     * getPlayStatus results for the CurrentTransportStatus values OK and ERROR_OCCURRED.
     */
    public static final int OPERATION_STATUS_OK = 0;
    public static final int OPERATION_STATUS_ERROR = -7;

    /**
     * getPlayState results for the CurrentTransportState values of the same names; any other state
     * maps to OPERATION_ACTION_GETTRANSPORTINFO_ERROR instead.
     */
    public static final int OPERATION_STATE_PLAYING = 1;
    public static final int OPERATION_STATE_STOPPED = 2;
    public static final int OPERATION_STATE_TRANSITIONING = 3;
    public static final int OPERATION_STATE_PAUSED_PLAYBACK = 4;

    public static final int OPERATION_URL_ERROR = -6;
    /**
     * The values -4001 and -3001 also appear as bare literals in playItem and play.
     */
    public static final int OPERATION_MEDIA_ITEM_ERROR = -4001;
    public static final int OPERATION_INPUT_ARG_ERROR = -3001;
    public static final int OPERATION_SUBSCRIBE_ERROR = -8;
    public static final int OPERATION_UNKNOW_ERROR = -11;

    /**
     * Same numbers as OPERATION_ACTION_PLAY_ERROR and OPERATION_ACTION_STOP_ERROR, so a caller
     * cannot tell which name produced a result.
     */
    public static final int OPERATION_PLAY_ERROR = -2010;
    public static final int OPERATION_STOP_ERROR = -2020;

    /**
     * UPnP class prefixes; play with a URL picks a protocolInfo by checking whether media_type
     * contains one of the first three.
     */
    public static final String AUDIO_TYPE = "object.item.audioItem";
    public static final String VIDEO_TYPE = "object.item.videoItem";
    public static final String IMAGE_TYPE = "object.item.imageItem";
    public static final String TCLVOD_TYPE = "object.item.tclvodurl";
    /**
     * Device types that getChildDeviceList sorts into the flat server and renderer lists, and that
     * getAllDeviceByDeviceType checks for LIST mode.
     */
    public static final String DEVICETYPE_MEDIARENDER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String DEVICETYPE_MEDIASERVER = "urn:schemas-upnp-org:device:MediaServer:1";
    /**
     * Format and zone used in both directions between milliseconds and the HH:mm:ss strings of
     * RelTime, TrackDuration and Seek targets.
     */
    private static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";
    private static final String DEFAULT_TIME_ZONE = "GMT+0:00";
    /**
     * InstanceID sent with each action this class posts itself, and the channel used for volume
     * and mute.
     */
    private static final String DEFAULT_INSTANCEID = "0";
    private static final String DEFAULT_VOLUME_CHANNEL = "Master";

    /**
     * Static, so all instances share one controller and one listener; the constructor overwrites
     * both.
     */
    private static MediaController mMediaController = null;
    protected static ControlListener mControlListener = null;

    /**
     * Flat lists filled as a side effect of getChildDeviceList while getAllDeviceByDeviceType
     * walks the device tree. That method replaces both before each walk, and LIST mode returns one
     * of them directly.
     */
    private static ArrayList<MediaDevice> mCurrentServerList = null;
    private static ArrayList<MediaDevice> mCurrentRendererList = null;
    private boolean mIsStart = false;

    /**
     * What the control point reports: devices found and gone, a renderer's TransportState (from
     * its LastChange events), and a lost private-protocol link.
     */
    public interface ControlListener {
        public void onDeviceAdded(Device dev);

        public void onDeviceRemoved(Device dev);

        /**
         * The constructor's event listener passes varName "TransportState" and the state read from
         * a LastChange event, such as "PLAYING".
         */
        public void onEventNotifyReceived(String uuid, long seq, String varName, String value);

        public void onDeviceDisconnected(String udn);
    }

    /**
     * LIST asks getAllDeviceByDeviceType for the flat server or renderer list, TREE for nested
     * MediaDevice trees with parent and child links.
     */
    public enum DEVICE_GET_MODE {
        LIST, TREE
    };

    /**
     * Builds the shared controller and registers four listeners. SSDP notifications and search
     * responses are only logged; device additions and removals go to listener; events go to
     * listener only when they are LastChange events carrying a TransportState. The anonymous
     * classes capture the listener parameter, not the static mControlListener.
     */
    public MediaControl(ControlListener listener) {
        mCurrentServerList = new ArrayList<MediaDevice>();
        mCurrentRendererList = new ArrayList<MediaDevice>();
        mControlListener = listener;
        mMediaController = new MediaController();
        mMediaController.addNotifyListener(new NotifyListener() {
            @Override
            public void deviceNotifyReceived(SSDPPacket ssdpPacket) {
                DlnaDebug.debugMessage(TAG, "deviceNotifyReceived === ssdpPacket = " + ssdpPacket);
            }
        });

        mMediaController.addSearchResponseListener(new SearchResponseListener() {
            @Override
            public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {
                DlnaDebug.debugMessage(TAG, "deviceSearchResponseReceived === ssdpPacket = " + ssdpPacket);
            }
        });
        
        mMediaController.addEventListener(new EventListener() {
            @Override
            public void eventNotifyReceived(String uuid, long seq, String varName, String value) {
                DlnaDebug.debugMessage(TAG, "eventNotifyReceived === [" + seq + "]" + uuid + "|" + varName + "=" + value);
                // Only LastChange is forwarded, renamed to TransportState. A value holding
                // <InstanceID val="0"><TransportState val="PLAYING"/></InstanceID> reaches the
                // listener as ("TransportState", "PLAYING"); a LastChange without TransportState
                // is dropped because getTransportState returns null.
                if (varName.equals("LastChange")) {
                    String transportState = getTransportState(value);
                    System.out.println("TransportState = " + transportState);
                    if (listener != null && transportState != null)
                        listener.onEventNotifyReceived(uuid, seq, "TransportState", transportState);
                }
            }
        });

        mMediaController.addDeviceChangeListener(new DeviceChangeListener() {
            @Override
            public void deviceAdded(Device dev) {
                if (listener != null)
                    listener.onDeviceAdded(dev);

                DlnaDebug.debugMessage(TAG, "deviceAdded === dev = " + dev.getUDN());
            }

            @Override
            public void deviceRemoved(Device dev) {
                if (listener != null)
                    listener.onDeviceRemoved(dev);

                DlnaDebug.debugMessage(TAG, "deviceRemoved === dev = " + dev.getUDN());
            }
        });
    }

    /**
     * Resolves the server and browses its root, then hands that container to the recursive
     * overload. Returns null when the UDN is unknown, the browse fails or item_id is null, so
     * callers see null rather than an empty list in these cases.
     */
    private ArrayList<MediaServerItem> createPlayList(String server_udn, String item_id) {
        ArrayList<MediaServerItem> play_list = null;
        Device server_device = findDeviceByUDN(server_udn);
        if (server_device == null) {
            DlnaDebug.debugMessage(TAG, "createPlayList === server_device == null");
            play_list = null;
        } else {
            // The container returned here is only used for its ID, which the overload browses
            // again to get the children it walks.
            ContainerNode container = mMediaController.browse(server_device);
            if (container == null || item_id == null) {
                DlnaDebug.debugMessage(TAG, "createPlayList === container == null");
                play_list = null;
            } else {
                play_list = createPlayList(server_device, container, item_id);
            }
        }
        return play_list;
    }

    /**
     * Browses container server by its ID and walks its children. Until a child's ID equals
     * item_id, only containers are entered, still searching for item_id. Once a match is found, a
     * matched item is added, and a matched container is flattened with item_id null, which adds
     * every item beneath it. So item_id naming an item gives one entry, naming a folder gives all
     * items under it. Null comes back only when this level's browse fails.
     */
    private ArrayList<MediaServerItem> createPlayList(Device dev, ContainerNode server, String item_id) {
        ArrayList<MediaServerItem> play_list = new ArrayList<MediaServerItem>();
        ContainerNode container = mMediaController.browse(dev, server.getID());
        ContentNode content_node = null;
        if (container == null) {
            play_list = null;
        } else {
            for (int i = 0; i < container.getNContentNodes(); i++) {
                content_node = container.getContentNode(i);
                if (content_node == null) {
                    continue;
                }
                // A non-matching item is skipped; a non-matching container is searched with the
                // same item_id.
                if (item_id != null && item_id.equals(content_node.getID()) == false) {
                    if (content_node instanceof ContainerNode) {
                        // A recursive call returns null when the nested browse fails, and
                        // such a branch is then skipped.
                        ArrayList<MediaServerItem> cl = createPlayList(dev, (ContainerNode) content_node, item_id);
                        if (cl != null)
                            play_list.addAll(cl);
                    }
                } else {
                    if (content_node instanceof ItemNode) {
                        ItemNode item = (ItemNode) content_node;
                        // Each entry records the server UDN and the item ID, which playItem later
                        // uses to look the item up again.
                        play_list.add(new MediaServerItem(dev.getUDN(), item.getID(), item.getTitle(),
                                MediaServerItem.FILE_TYPE.FILE));
                    } else if (content_node instanceof ContainerNode) {
                        // Passing null makes every item below this container match, at every
                        // depth.
                        ArrayList<MediaServerItem> cl = createPlayList(dev, (ContainerNode) content_node, null);
                        if (cl != null)
                            play_list.addAll(cl);
                    }
                }
            }
        }
        return play_list;
    }

    /**
     * Compares the UDN with each root device the controller knows and with each root's direct
     * embedded devices; devices nested deeper than that are not visited. Returns null for a null
     * UDN or no match.
     */
    private Device findDeviceByUDN(String udn) {
        DeviceList dlist = mMediaController.getDeviceList();
        if (udn != null && dlist != null) {
            for (int i = 0; i < dlist.size(); i++) {
                Device dev = dlist.getDevice(i);
                if (dev != null) {
                    if (udn.equals(dev.getUDN())) {
                        return dev;
                    } else {
                        DeviceList sub_device_list = dev.getDeviceList();
                        if (sub_device_list != null) {
                            for (int j = 0; j < sub_device_list.size(); j++) {
                                Device sub_dev = sub_device_list.getDevice(j);
                                if (sub_dev != null && udn.equals(sub_dev.getUDN())) {
                                    return sub_dev;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null when either argument is null, the device is unknown, or the device has no
     * service of that type; callers turn null into OPERATION_UPNP_NO_SERVICE or a similar code.
     */
    private Service findServiceByUDN(String udn, String type) {
        Service service = null;
        DlnaDebug.debugMessage(TAG, "findServiceByUDN() === udn = " + udn + " | type = " + type);
        if (udn != null && type != null) {
            Device device = findDeviceByUDN(udn);
            if (device == null) {
                DlnaDebug.debugMessage(TAG, "findServiceByUDN() === Can not find device by udn:" + udn);
            } else {
                service = device.getService(type);
            }
        }
        return service;
    }

    /**
     * Null rather than an empty list when the last walk collected nothing, matching what
     * getChildDeviceList returns.
     */
    private ArrayList<MediaDevice> getAllRendererList() {
        return (mCurrentRendererList != null && mCurrentRendererList.size() > 0) ? mCurrentRendererList : null;
    }

    private ArrayList<MediaDevice> getAllServerList() {
        return (mCurrentServerList != null && mCurrentServerList.size() > 0) ? mCurrentServerList : null;
    }

    /**
     * Turns a DeviceList into MediaDevice wrappers recursively, each linked to father and to its
     * own children. Every server or renderer device is appended to the shared flat lists, whatever
     * device_type is. With a device_type filter, a device is kept if its type matches or it kept
     * descendants. For example, a root of another type holding a MediaRenderer child survives a
     * renderer query because its child list is non-null. An empty result is returned as null.
     */
    private ArrayList<MediaDevice> getChildDeviceList(MediaDevice father, DeviceList device_list, String device_type) {
        ArrayList<MediaDevice> ml = null;
        if (device_list != null) {
            ml = new ArrayList<MediaDevice>();
            if (ml == null) {
                ml = null;
            } else {
                for (int i = 0; i < device_list.size(); i++) {
                    Device device = device_list.getDevice(i);
                    if (device == null)
                        continue;
                    String deviceType = device.getDeviceType();
                    MediaDevice md = new MediaDevice();
                    md.setName(device.getFriendlyName());
                    md.setType(device.getDeviceType());
                    md.setUdn(device.getUDN());

                    // The IP comes from the SSDP packet that announced the device and stays unset
                    // when there is none.
                    if (device.getSSDPPacket() != null) {
                        String ip = device.getSSDPPacket().getRemoteAddress();
                        md.setIp(ip);
                    }
                    // Children are built before the filter below, because a device of another type
                    // is kept only when this list is non-null.
                    md.setChildList(getChildDeviceList(md, device.getDeviceList(), device_type));
                    md.setFather(father);

                    if (deviceType != null) {
                        if (deviceType.equals(DEVICETYPE_MEDIASERVER)) {
                            mCurrentServerList.add(md);
                        }
                        if (deviceType.equals(DEVICETYPE_MEDIARENDER)) {
                            mCurrentRendererList.add(md);
                        }
                    }
                    if (device_type != null && !deviceType.equals(device_type) && md.getChildList() == null)
                        continue;

                    ml.add(md);
                }

                // Turning an empty level into null is what lets the filter above drop parents that
                // have no matching descendants.
                if (ml.size() <= 0) {
                    ml = null;
                }
            }
        }
        return ml;
    }

    /**
     * Looks for the item under each top-level container of the server, and among the top-level
     * items, returning the first whose ID matches item_id.
     */
    private ItemNode getItemNode(String server_udn, String item_id) {
        ItemNode item = null;
        ContainerNode container = null;
        Device server_device = findDeviceByUDN(server_udn);

        if (server_device == null) {
            DlnaDebug.debugMessage(TAG, "getItemNode == can not find Server device by this udn:" + server_udn);
            return null;
        }

        container = mMediaController.browse(server_device);
        if (container == null) {
            DlnaDebug.debugMessage(TAG, "getItemNode == browse return null");
            return null;
        }

        ContentNode content_node = null;
        for (int i = 0; i < container.getNContentNodes(); i++) {
            content_node = container.getContentNode(i);
            if (content_node == null) {
                continue;
            }
            if (content_node instanceof ContainerNode) {
                item = getItemNode(server_device, (ContainerNode) content_node, item_id);
                if (item != null) {
                    return item;
                }
            }
            if (content_node instanceof ItemNode && item_id != null && item_id.equals(content_node.getID())) {
                return (ItemNode) content_node;
            }
        }

        DlnaDebug.debugMessage(TAG, "getItemNode == Can't find item by item_id:" + item_id);
        return null;
    }

    /**
     * Browses container server by ID and looks only at its direct children; nested containers are
     * not entered. Returns the first item whose ID equals item_id, or null for a null argument, a
     * failed browse or no match.
     */
    private ItemNode getItemNode(Device dev, ContainerNode server, String item_id) {
        ItemNode item = null;
        if (dev == null || server == null || item_id == null) {
            return null;
        }

        ContainerNode container = mMediaController.browse(dev, server.getID());
        if (container == null) {
            return null;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            ContentNode node = container.getContentNode(i);
            if (node != null && (node instanceof ItemNode)) {
                String id = node.getID();
                if (id != null && id.equals(item_id)) {
                    item = (ItemNode) node;
                    break;
                }
                item = null;
            }
        }

        return item;
    }

    /**
     * Posts GetPositionInfo for instance 0 on the device's AVTransport and returns one named
     * output, such as RelTime or TrackDuration, exactly as the renderer sent it. A missing device,
     * service, action or argument, or a failed post, gives null.
     */
    private String getPositionInfoArgValue(String udn, String name) {
        // <name>GetPositionInfo</name>
        String value = null;
        Device device = findDeviceByUDN(udn);
        if (device != null && name != null) {
            Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (service != null) {
                Action action = service.getAction("GetPositionInfo");
                if (action != null) {
                    action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                    if (action.postControlAction()) {
                        ArgumentList arglist = action.getOutputArgumentList();
                        if (arglist != null) {
                            Argument arg = arglist.getArgument(name);
                            if (arg != null) {
                                value = arg.getValue();
                            }
                        }
                    }
                }
            }
        }

        return value;
    }

    /**
     * Same steps as getPositionInfoArgValue but for GetTransportInfo, read here for
     * CurrentTransportState and CurrentTransportStatus.
     */
    private String getTransPortInfoArgValue(String udn, String name) {
        // <name>GetTransportInfo</name>
        String value = null;
        Device device = findDeviceByUDN(udn);
        if (device != null && name != null) {
            Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (service != null) {
                Action action = service.getAction("GetTransportInfo");
                if (action != null) {
                    action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                    if (action.postControlAction()) {
                        ArgumentList arglist = action.getOutputArgumentList();
                        if (arglist != null) {
                            Argument arg = arglist.getArgument(name);
                            if (arg != null) {
                                value = arg.getValue();
                            }
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Opens the URL with HttpURLConnection and treats only a 200 response as reachable. Only an
     * exception, such as a refused connection, leads to another try, up to five in all. Any
     * non-200 answer ends the loop at once and returns false.
     */
    private boolean isConnect(String url) {
        if (url == null || url.length() <= 0)
            return false;

        for (int i = 0; i < 5; i++) {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                if (con.getResponseCode() == 200) {
                    return true;
                }
            } catch (Exception e) {
                continue;
            }
            break;
        }
        return false;
    }

    /**
     * Plays an item found by ID on the server. It finds the renderer, fetches the ItemNode through
     * getItemNode, sends it with the controller's setAVTransportURI and then Play. Codes: -3001
     * for a null argument, -1001 for an unknown renderer, -4001 when the item is not found, -2030
     * or -2010 when the SetAVTransportURI or Play post fails.
     */
    private int playItem(String server_udn, String renderer_udn, String itemId) {
        int ret = -3001;
        if (renderer_udn == null || server_udn == null || itemId == null) {
            return ret;
        }

        Device device = findDeviceByUDN(renderer_udn);
        if (device == null) {
            DlnaDebug.debugMessage(TAG, "playItem == can not find renderer device by this udn:" + renderer_udn);
            ret = -1001;
        } else {
            ItemNode item = getItemNode(server_udn, itemId);
            if (item == null) {
                DlnaDebug.debugMessage(TAG, "playItem == can not find media item");
                ret = -4001;
            } else {
                if (mMediaController.setAVTransportURI(device, item) == true) {
                    if (mMediaController.play(device) == true) {
                        ret = OPERATION_OK;
                    } else {
                        DlnaDebug.debugMessage(TAG, "playItem == Post play action failed!");
                        ret = -2010;
                    }
                } else {
                    DlnaDebug.debugMessage(TAG, "playItem == Post setAVTransportURI action failed!");
                    ret = OPERATION_ACTION_SETAVTRANSPORT_ERROR;
                }
            }
        }
        return ret;
    }

    /**
     * Same flow for an ItemNode the caller already holds, so no server lookup happens and
     * server_udn is only checked for null. Metadata comes from setAVTransportItemNode rather than
     * from the controller.
     */
    private int playItem(String server_udn, String renderer_udn, ItemNode item) {
        int ret = -3001;
        if (renderer_udn == null || server_udn == null || item == null) {
            return ret;
        }

        Device device = findDeviceByUDN(renderer_udn);
        if (device == null) {
            DlnaDebug.debugMessage(TAG, "playItem == can not find renderer device by this udn:" + renderer_udn);
            ret = -1001;
        } else {
            if (this.setAVTransportItemNode(device, item) == true) {
                if (mMediaController.play(device) == true) {
                    ret = OPERATION_OK;
                } else {
                    ret = -2010;
                    DlnaDebug.debugMessage(TAG, "playItem == Post play action failed!");
                }
            } else {
                DlnaDebug.debugMessage(TAG, "playItem == Post setAVTransportURI action failed!\n");
                ret = -2030;
            }
        }

        return ret;
    }

    /**
     * Sends SetAVTransportURI with the item's res value as CurrentURI and the item serialized as
     * DIDL-Lite as CurrentURIMetaData. Returns false without posting when res is empty or absent,
     * or when the AVTransport service or action is missing; otherwise returns the post result.
     */
    private boolean setAVTransportItemNode(Device device, ItemNode item) {
        boolean ret = false;
        if (device != null && item != null) {
            String uri = item.getNodeValue("res");
            if (uri == null || uri.length() <= 0) {
                return ret;
            } else {
                Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
                if (service != null) {
                    Action setAVTransportURIAction = service.getAction("SetAVTransportURI");
                    if (setAVTransportURIAction != null) {
                        setAVTransportURIAction.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                        setAVTransportURIAction.setArgumentValue("CurrentURI", uri);

                        DIDLLite didlInfo = new DIDLLite();
                        didlInfo.setContentNode(item);
                        System.out.println("--------------------- DIDL ---------------------");
                        System.out.println(didlInfo.toString());
                        System.out.println("--------------------- DIDL ---------------------");

                        setAVTransportURIAction.setArgumentValue("CurrentURIMetaData", didlInfo.toString());
                        ret = setAVTransportURIAction.postControlAction();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Formats a position as "HH:mm:ss" in GMT, e.g. 3723000 ms gives "01:02:03". Only the
     * formatter uses GMT. Hours wrap after 24, so 90000000
     * ms gives "01:00:00".
     */
    private String transLongtoStringTime(long milliseconds) {
        SimpleDateFormat time_format = new SimpleDateFormat(DEFAULT_TIME_FORMAT);
        time_format.setTimeZone(TimeZone.getTimeZone(DEFAULT_TIME_ZONE));
        Date time = new Date();
        time.setTime(milliseconds);
        return time_format.format(time);
    }

    /**
     * Inverse of transLongtoStringTime: "01:02:03" gives 3723000. Parsing in GMT keeps the zone
     * offset at zero, so the result is the duration itself. A string that does not parse, such as
     * "NOT_IMPLEMENTED", gives 0, the same as a real zero position.
     */
    private long transStringTimetoLong(String time_str) {
        SimpleDateFormat time_format = new SimpleDateFormat(DEFAULT_TIME_FORMAT);
        time_format.setTimeZone(TimeZone.getTimeZone(DEFAULT_TIME_ZONE));
        Date time = null;
        try {
            time = time_format.parse(time_str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (time != null) ? time.getTime() : 0;
    }

    /**
     * Posts ConnectionManager GetProtocolInfo and returns its Sink output, the comma-separated
     * protocolInfo strings the device can receive, or null on any failure.
     */
    private String upnpGetProtocolInfo(String udn) {
        String protocols = null;
        Device dev = findDeviceByUDN(udn);
        if (dev != null) {
            Service service = dev.getService("urn:schemas-upnp-org:service:ConnectionManager:1");
            if (service != null) {
                Action GetProtocolInfoAction = service.getAction("GetProtocolInfo");
                if (GetProtocolInfoAction != null) {
                    GetProtocolInfoAction.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                    if (GetProtocolInfoAction.postControlAction()) {
                        ArgumentList arglist = GetProtocolInfoAction.getOutputArgumentList();
                        if (arglist != null) {
                            Argument arg = arglist.getArgument("Sink");
                            if (arg != null) {
                                protocols = arg.getValue();
                            }
                        }
                    }
                }
            }
        }
        return protocols;
    }

    /**
     * Lists the direct children of the server's root as MediaServerItems, with the title taken
     * from dc:title: items as FILE, containers as DIRECTORY, anything else UNKNOWN. An unknown UDN
     * or a failed browse yields an empty list, unlike getItemList, which returns null.
     */
    public ArrayList<MediaServerItem> browse(String udn) {
        DlnaDebug.debugMessage(TAG, "browse === udn = " + udn);
        ArrayList<MediaServerItem> play_list = new ArrayList<MediaServerItem>();
        ContainerNode container = mMediaController.browse(findDeviceByUDN(udn));
        if (container != null) {
            ContentNode child_node = null;
            for (int i = 0; i < container.getChildCount(); i++) {
                child_node = container.getContentNode(i);
                if (child_node != null) {
                    String title = child_node.getProperty("dc:title").getValue();
                    String id = child_node.getID();
                    MediaServerItem.FILE_TYPE type = MediaServerItem.FILE_TYPE.UNKNOWN;
                    if (child_node.isItemNode() == true) {
                        type = MediaServerItem.FILE_TYPE.FILE;
                    }
                    if (child_node.isContainerNode() == true) {
                        type = MediaServerItem.FILE_TYPE.DIRECTORY;
                    }
                    play_list.add(new MediaServerItem(udn, id, title, type));
                }
            }
        } else {
            DlnaDebug.debugMessage(TAG, "browse === container == null");
        }

        return play_list;
    }

    /**
     * Empties both cached lists and the controller's own device list; devices come back only
     * through later discovery.
     */
    public void clearDeviceList() {
        mCurrentServerList.clear();
        mCurrentRendererList.clear();
        mMediaController.clearDeviceList();
    }

    @Deprecated
    public void disableLog() {
        DlnaDebug.off();
    }

    @Deprecated
    public void enableLog() {
        DlnaDebug.on();
    }

    /**
     * Replaces the shared lists, then walks the controller's devices with getChildDeviceList,
     * which refills them. In LIST mode with the server or renderer type, the flat list replaces
     * the tree. A null type, any other type, TREE mode or a null mode returns the filtered tree.
     * Both kinds of result are null when nothing matched.
     */
    public ArrayList<MediaDevice> getAllDeviceByDeviceType(String deviceType, DEVICE_GET_MODE get_mode) {
        DlnaDebug.debugMessage(TAG, "getAllDeviceByDeviceType === device_type = " + deviceType);
        ArrayList<MediaDevice> device_root = null;
        mCurrentServerList = new ArrayList<MediaDevice>();
        mCurrentRendererList = new ArrayList<MediaDevice>();
        device_root = getChildDeviceList(null, mMediaController.getDeviceList(), deviceType);
        if (deviceType != null) {
            if (get_mode != null && (DEVICE_GET_MODE.LIST == get_mode)) {
                if (deviceType.equals(DEVICETYPE_MEDIASERVER)) {
                    device_root = getAllServerList();
                } else if (deviceType.equals(DEVICETYPE_MEDIARENDER)) {
                    device_root = getAllRendererList();
                }
            }
        } else {
            DlnaDebug.debugMessage(TAG, "getAllDeviceByDeviceType === device_type == null");
        }

        return device_root;
    }

    /**
     * Reads RelTime and converts it to milliseconds, for example "00:01:30" gives 90000. Returns
     * OPERATION_ACTION_GETPOSITIONINFO_ERROR when the value can't be fetched, and 0 when it can't
     * be parsed.
     */
    public long getCurPlayPosition(String udn) {
        long RelTime = -1;
        String time_str = getPositionInfoArgValue(udn, "RelTime");
        DlnaDebug.debugMessage(TAG, "getCurPlayPosition === RelTime = " + time_str);
        if (time_str != null) {
            RelTime = transStringTimetoLong(time_str);
        } else {
            RelTime = OPERATION_ACTION_GETPOSITIONINFO_ERROR;
        }

        return RelTime;
    }

    /**
     * Returns the Actions output of GetCurrentTransportActions as the renderer sent it, or null
     * when the device, service, action or argument is missing or the post fails.
     */
    public String getCurrentTransportActions(String udn) {
        String CurrentTransportActions = null;
        Device device = findDeviceByUDN(udn);
        if (device != null) {
            Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (service != null) {
                Action GetCurrentTransportActionsAction = service.getAction("GetCurrentTransportActions");
                if (GetCurrentTransportActionsAction != null) {
                    GetCurrentTransportActionsAction.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                    if (GetCurrentTransportActionsAction.postControlAction()) {
                        ArgumentList arglist = GetCurrentTransportActionsAction.getOutputArgumentList();
                        if (arglist != null) {
                            Argument arg = arglist.getArgument("Actions");
                            if (arg != null) {
                                CurrentTransportActions = arg.getValue();
                            }
                        }
                    }
                }
            }
        }
        return CurrentTransportActions;
    }
    
    /**
     * Asks the controller directly by UDN, unlike findDeviceByUDN, which walks root devices and
     * their embedded devices itself.
     */
    protected Device getDevice(String udn) {
        return mMediaController.getDevice(udn);
    }

    /**
     * Returns "" when the device is unknown; otherwise returns the value of the
     * deviceDescriptionID element read from its device description node.
     */
    public String getDeviceDescriptionID(String udn) {
        DlnaDebug.debugMessage(TAG, "getDeviceDescriptionID === ");
        String detail = "";
        Device device = mMediaController.getDevice(udn);
        if (device != null) {
            detail = device.getDeviceNode().getNodeValue("deviceDescriptionID");
        }
        return detail;
    }

    /**
     * Same as getDeviceDescriptionID for any element name passed in tag, such as "friendlyName" or
     * "manufacturer".
     */
    public String getDeviceDescriptionInfo(String udn, String tag) {
        DlnaDebug.debugMessage(TAG, "getDeviceDescriptionInfo === ");
        String detail = "";
        Device device = mMediaController.getDevice(udn);
        if (device != null) {
            detail = device.getDeviceNode().getNodeValue(tag);
        }
        return detail;
    }

    /**
     * Returns the remote address of the SSDP packet that announced the device, or null when the
     * UDN is unknown.
     */
    public String getDeviceIpAddr(String udn) {
        DlnaDebug.debugMessage(TAG, "getDeviceIpAddr === ");
        String ip = null;
        Device device = getDevice(udn);

        if (device == null) {
            return ip;
        }

        ip = device.getSSDPPacket().getRemoteAddress();
        return ip;
    }

    /**
     * Holds the item itself when item_id names an item, or every item below it when item_id names
     * a container; null for an unknown server, a failed browse or a null item_id.
     */
    public ArrayList<MediaServerItem> getItemList(String server_udn, String item_id) {
        DlnaDebug.debugMessage(TAG, "getItemList === ");
        ArrayList<MediaServerItem> play_list = createPlayList(server_udn, item_id);
        return play_list;
    }

    /**
     * Reads TrackDuration the same way getCurPlayPosition reads RelTime; "00:03:20" gives 200000.
     */
    public long getMediaDuration(String udn) {
        long TrackDuration = -1;
        String time_str = getPositionInfoArgValue(udn, "TrackDuration");
        DlnaDebug.debugMessage(TAG, "getMediaDuration === TrackDuration = " + time_str);
        if (time_str != null) {
            TrackDuration = transStringTimetoLong(time_str);
        } else {
            TrackDuration = OPERATION_ACTION_GETPOSITIONINFO_ERROR;
        }
        return TrackDuration;
    }

    /**
     * Posts GetMediaInfo and copies each output argument into a map keyed by its name, such as
     * NrTracks, MediaDuration or CurrentURI. Returns null when the service or action is missing,
     * the post fails, or the map stays empty.
     */
    public HashMap<String, String> getMediaInfo(String udn) {
        HashMap<String, String> MediaInfoList = null;
        Service service = findServiceByUDN(udn, "urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null) {
            DlnaDebug.debugMessage(TAG, "getMediaInfo === Can not find AVTransport service by device udn:" + udn);
        } else {
            Action getMediaInfoAction = service.getAction("GetMediaInfo");
            if (getMediaInfoAction == null) {
                DlnaDebug.debugMessage(TAG, "getMediaInfo() === Can not find Pause action by device udn:" + udn);
            } else {
                getMediaInfoAction.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);

                if (getMediaInfoAction.postControlAction()) {
                    ArgumentList arglist = getMediaInfoAction.getOutputArgumentList();
                    MediaInfoList = new HashMap<String, String>();
                    for (int i = 0; arglist != null && i < arglist.size(); i++) {
                        Argument arg = (Argument) arglist.get(i);
                        if (arg != null) {
                            MediaInfoList.put(arg.getName(), arg.getValue());
                        }
                    }

                    if (MediaInfoList.size() <= 0) {
                        MediaInfoList = null;
                    }
                }
            }
        }

        return MediaInfoList;
    }

    /**
     * Returns 1 when CurrentMute is "true" or "1" in any letter case, and 0 for "false" or "0".
     * Failures give -1002 without a RenderingControl service, -1003 without a GetMute action, and
     * -2070 for a failed post or any other value.
     */
    public int getMute(String udn) {
        DlnaDebug.debugMessage(TAG, "getMute === ");
        int ret = -1003;
        Service service = findServiceByUDN(udn, "urn:schemas-upnp-org:service:RenderingControl:1");
        if (service == null) {
            DlnaDebug.debugMessage(TAG, "getMute() === Can not find AVTransport service by device udn:" + udn);
            ret = -1002;
        } else {
            Action getMuteAction = service.getAction("GetMute");
            if (getMuteAction == null) {
                DlnaDebug.debugMessage(TAG, "pause() === Can not find getMute action by device udn:" + udn);
            } else {
                // From here on every failure, including a value that is neither true nor false,
                // leaves this code in place.
                ret = OPERATION_ACTION_GETMUTE_ERROR;
                getMuteAction.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                getMuteAction.setArgumentValue("Channel", DEFAULT_VOLUME_CHANNEL);
                if (getMuteAction.postControlAction()) {
                    ArgumentList arglist = getMuteAction.getOutputArgumentList();
                    if (arglist != null) {
                        Argument arg = arglist.getArgument("CurrentMute");
                        if (arg != null) {
                            String value = arg.getValue();
                            if (value != null) {
                                if (value.toLowerCase().equals("true") || value.toLowerCase().equals("1")) {
                                    ret = 1;
                                } else if (value.toLowerCase().equals("false") || value.toLowerCase().equals("0")) {
                                    ret = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Maps CurrentTransportState to the OPERATION_STATE_ codes, for example "PAUSED_PLAYBACK"
     * gives 4. A state outside the four, such as "NO_MEDIA_PRESENT", returns the same -2110 as a
     * failed query.
     */
    public int getPlayState(String udn) {
        DlnaDebug.debugMessage(TAG, "getPlayState === ");
        int status = OPERATION_ACTION_GETTRANSPORTINFO_ERROR;
        String value = null;
        value = getTransPortInfoArgValue(udn, "CurrentTransportState");
        if (value != null) {
            if (value.equals("PLAYING")) {
                status = OPERATION_STATE_PLAYING;
            } else if (value.equals("STOPPED")) {
                status = OPERATION_STATE_STOPPED;
            } else if (value.equals("TRANSITIONING")) {
                status = OPERATION_STATE_TRANSITIONING;
            } else if (value.equals("PAUSED_PLAYBACK")) {
                status = OPERATION_STATE_PAUSED_PLAYBACK;
            }
        }
        return status;
    }

    /**
     * Maps CurrentTransportStatus: "OK" gives 0, "ERROR_OCCURRED" gives -7, and anything else or a
     * failed query gives -2110.
     */
    public int getPlayStatus(String udn) {
        DlnaDebug.debugMessage(TAG, "getPlayStatus === ");
        int status = OPERATION_ACTION_GETTRANSPORTINFO_ERROR;
        String value = null;
        value = getTransPortInfoArgValue(udn, "CurrentTransportStatus");
        if (value != null) {
            if (value.equals("OK")) {
                status = OPERATION_STATUS_OK;
            } else if (value.equals("ERROR_OCCURRED")) {
                status = OPERATION_STATUS_ERROR;
            }
        }
        return status;
    }

    /**
     * Extracts MIME types from the renderer's Sink list. Each comma-separated entry is split on
     * colons and kept when it has at least four fields and the third contains a slash, so
     * "http-get:*:video/mp4:*" yields "video/mp4". Matches fill the array from index 0 in their
     * original order, with count tracking how many were stored.
     */
    public String[] getSupportMediaType(String udn) {
        DlnaDebug.debugMessage(TAG, "getSupportMediaType === ");
        String tempStr = upnpGetProtocolInfo(udn);
        if (tempStr == null) {
            return null;
        }
        String[] type_set = tempStr.split(",");
        if (type_set == null) {
            return null;
        }
        String[] media_type_set = new String[type_set.length];
        String[] type_array = null;
        int count = 0;
        for (int i = 0; i < type_set.length; i++) {
            type_array = type_set[i].split(":");
            if (type_array != null && type_array.length >= 4) {
                if (type_array[2].contains("/")) {
                    media_type_set[count] = type_array[2];
                    count++;
                }
            }
        }

        return media_type_set;
    }

    /**
     * Parses a LastChange XML value and returns the val attribute of a TransportState element
     * directly under an InstanceID element; when there are several, the last one wins. Returns
     * null when info is null, nothing matches, or parsing throws.
     */
    protected String getTransportState(String info) {
        String state = null;
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // event payloads come from the network: no DTDs, no entity expansion
        try {
            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        builderFactory.setExpandEntityReferences(false);

        if (info != null) {
            try {
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                // The string is turned back into UTF-8 bytes for the parser; this getBytes call is
                // why UnsupportedEncodingException is caught below.
                Document document = builder.parse(new ByteArrayInputStream(info.getBytes("UTF-8")));

                if (document != null) {
                    // Matched by literal tag name, since the factory keeps its default
                    // non-namespace-aware setting.
                    NodeList parent_list = document.getElementsByTagName("InstanceID");
                    if (parent_list == null) {
                        return null;
                    }

                    for (int i = 0; i < parent_list.getLength(); i++) {
                        Node parent_node = parent_list.item(i);
                        if (parent_node == null) {
                            return null;
                        }

                        NodeList child_list = parent_node.getChildNodes();
                        for (int j = 0; j < child_list.getLength(); j++) {
                            Node child = child_list.item(j);
                            String node_name = child.getNodeName();
                            if (node_name.equals("TransportState")) {
                                NamedNodeMap attr = child.getAttributes();
                                Node state_val_node = attr.getNamedItem("val");
                                state = state_val_node.getNodeValue();
                            }
                        }
                    }
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                state = null;
            }
        }

        return state;
    }

    /**
     * Returns CurrentVolume for the Master channel parsed as an int. Failures give -1002 without a
     * RenderingControl service, -1003 without a GetVolume action, and -2090 for a failed post or a
     * missing value. A non-numeric value makes Integer.parseInt throw NumberFormatException out of
     * this method.
     */
    public int getVolume(String udn) {
        DlnaDebug.debugMessage(TAG, "getVolume === ");
        int ret = -1003;
        Service service = findServiceByUDN(udn, "urn:schemas-upnp-org:service:RenderingControl:1");

        if (service == null) {
            DlnaDebug.debugMessage(TAG, "getVolume() === Can not find AVTransport service by device udn:" + udn);
            ret = -1002;
        } else {
            Action getVolumeAction = service.getAction("GetVolume");
            if (getVolumeAction == null) {
                DlnaDebug.debugMessage(TAG, "pause() === Can not find getVolume action by device udn:" + udn);
            } else {
                ret = OPERATION_ACTION_GETVOLUME_ERROR;
                getVolumeAction.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                getVolumeAction.setArgumentValue("Channel", DEFAULT_VOLUME_CHANNEL);

                if (getVolumeAction.postControlAction()) {
                    ArgumentList arglist = getVolumeAction.getOutputArgumentList();
                    if (arglist != null) {
                        Argument arg = arglist.getArgument("CurrentVolume");
                        if (arg != null) {
                            String value = arg.getValue();
                            if (value != null) {
                                ret = Integer.parseInt(value);
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Treats a device as online when the LOCATION URL from its SSDP packet, which points at its
     * description document, answers HTTP 200 through isConnect. An unknown UDN or a missing
     * location gives false.
     */
    public boolean isDeviceOnline(String udn) {
        DlnaDebug.debugMessage(TAG, "isDeviceOnline === ");
        boolean ret = false;
        String address = null;
        Device device = getDevice(udn);

        if (device == null) {
            return ret;
        }

        address = device.getSSDPPacket().getLocation();
        if (address == null) {
            return ret;
        }

        ret = isConnect(address);

        return ret;
    }

    /**
     * Posts AVTransport Pause for instance 0. Returns 0, -1002 without the service, -1003 without
     * the action, and -2040 when the post fails.
     */
    public int pause(String udn) {
        DlnaDebug.debugMessage(TAG, "pause === ");
        int ret = 0;

        Service service = findServiceByUDN(udn, "urn:schemas-upnp-org:service:AVTransport:1");

        if (service == null) {
            DlnaDebug.debugMessage(TAG, "pause() === Can not find AVTransport service by device udn:" + udn);
            ret = -1002;
        } else {
            Action pauseAction = service.getAction("Pause");
            if (pauseAction == null) {
                DlnaDebug.debugMessage(TAG, "pause() === Can not find Pause action by device udn:" + udn);
                ret = -1003;
            } else {
                pauseAction.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);

                if (!pauseAction.postControlAction()) {
                    ret = OPERATION_ACTION_PAUSE_ERROR;
                }
            }
        }
        return ret;
    }

    /**
     * Plays whatever media is already set on the renderer, through the controller's play. Returns
     * -3001 for a null UDN, 0 on success, and -2010 otherwise.
     */
    public int play(String renderer_udn) {
        int ret = 0;
        DlnaDebug.debugMessage(TAG, "play === renderer_udn = " + renderer_udn);
        ret = OPERATION_INPUT_ARG_ERROR;
        if (renderer_udn != null) {
            Device renderer_dev = findDeviceByUDN(renderer_udn);
            if (mMediaController.play(renderer_dev) == true) {
                ret = OPERATION_OK;
            } else {
                ret = OPERATION_PLAY_ERROR;
            }
        }

        return ret;
    }

    /**
     * Confirms item_id through createPlayList and checks that the renderer has AVTransport. It
     * then plays the first entry through playItem, which looks the item up again by ID; when
     * item_id names a container, the first item beneath it is played. Codes: -3001 for bad
     * arguments or an entry without ID, -4001 when nothing is found, -1002 without AVTransport,
     * otherwise playItem's result.
     */
    public int play(String server_udn, String renderer_udn, String item_id) {
        int ret = 0;
        DlnaDebug.debugMessage(TAG, "play === server_udn = " + server_udn + " | renderer_udn = " + renderer_udn
                + " | item_id = " + item_id);
        ret = OPERATION_INPUT_ARG_ERROR;
        if (server_udn == null || renderer_udn == null || item_id == null) {
            return ret;
        }

        ArrayList<MediaServerItem> media_list = createPlayList(server_udn, item_id);
        if (media_list == null || media_list.size() <= 0) {
            DlnaDebug.debugMessage(TAG, "play() === Get media from media server failed");
            ret = -4001;
        } else {
            Service service = findServiceByUDN(renderer_udn, "urn:schemas-upnp-org:service:AVTransport:1");

            if (service == null) {
                DlnaDebug.debugMessage(TAG, "play() === can not find AVTransport service form UDN:" + renderer_udn);
                ret = -1002;
            } else {
                MediaServerItem item = media_list.get(0);
                String resultId = null;
                if (item != null) {
                    resultId = item.getId();
                }

                if (resultId != null) {
                    ret = playItem(server_udn, renderer_udn, resultId);
                } else {
                    DlnaDebug.debugMessage(TAG, "play() === get item id failed");
                    ret = OPERATION_INPUT_ARG_ERROR;
                }
            }
        }

        return ret;
    }
    
    /**
     * Plays a bare URL without a media server. It builds an ItemNode of class media_type with the
     * URL as resource, wraps it in DIDL-Lite for CurrentURIMetaData, posts SetAVTransportURI and
     * then Play. Codes: -3001 for bad arguments; -1001, -1002 or -1003 for a missing device,
     * service or action; -2030 or -2010 for failed posts; 0 on success.
     */
    public int play(String rendererUDN, URL url, String media_type) {
        int ret = OPERATION_INPUT_ARG_ERROR;
        DlnaDebug.debugMessage(TAG, "play(url) === ");
        if (rendererUDN == null) {
            return ret;
        }
        if(url == null){
            DlnaDebug.debugMessage(TAG, "play(url) == arg url == null");
            return ret;
        }
        String urlString = url.toString();
        if(urlString == null){
            DlnaDebug.debugMessage(TAG, "play(url) == arg url == null");
            return ret;
        }
        if(media_type == null){
            DlnaDebug.debugMessage(TAG, "play(url) == arg media_type == null");
            return ret;
        }
        
        Device device = findDeviceByUDN(rendererUDN);
        if (device == null) {
            DlnaDebug.debugMessage(TAG, "can not find renderer device by udn:" + rendererUDN);
            ret = OPERATION_UPNP_NO_DEVICE;
        } else {
            Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (service == null) {
                DlnaDebug.debugMessage(TAG, "can not find AVTransport service from device:" + device.getUDN());
                ret = OPERATION_UPNP_NO_SERVICE;    
            } else {
                Action action = service.getAction("SetAVTransportURI");
                if (action == null) {
                    DlnaDebug.debugMessage(TAG, "can not find SetAVTransportURI action from service");
                    ret = OPERATION_UPNP_NO_ACTION;
                } else {
                    ItemNode node = new ItemNode();
                    node.setUPnPClass(media_type);
                    
                    // Chosen by substring, so a class such as "object.item.videoItem.movie"
                    // matches the video prefix too; any other class gets an empty protocolInfo.
                    String protocolInfo = "";
                    if(media_type.contains(AUDIO_TYPE)){
                        protocolInfo = "http-get:*:audio/mp3:DLNA.ORG_OP=01";
                    }else if(media_type.contains(VIDEO_TYPE)){
                        protocolInfo = "http-get:*:video/mp4:DLNA.ORG_OP=01";
                    }else if(media_type.contains(IMAGE_TYPE)){
                        protocolInfo = "http-get:*:image/jpeg:*";
                    }
                    node.setResource(url.toString(), protocolInfo);

                    // The count is read once before the loop, so nodes appended while it runs are
                    // not visited. Each existing child node of the item is copied into a
                    // ResourceNode and registered through addResourceNode.
                    int ncc = node.getNNodes();
                    for (int i = 0; i < ncc; i++) {
                        ResourceNode  resNode = new ResourceNode();  
                        resNode.set(node.getNode(i));  
                        node.addResourceNode(resNode);  
                    }
                    
                    action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                    action.setArgumentValue("CurrentURI", urlString);
                    
                    DIDLLite didlInfo = new DIDLLite();
                    System.out.println("--------------------- DIDL ---------------------");
                    System.out.println(didlInfo.toString());
                    System.out.println("--------------------- DIDL ---------------------");
                    didlInfo.setContentNode(node);

                    action.setArgumentValue("CurrentURIMetaData", didlInfo.toString());
                    if (action.postControlAction()) {
                        if (mMediaController.play(device) == true) {
                            ret = OPERATION_OK;
                        } else {
                            DlnaDebug.debugMessage(TAG, "play(url) == Post play action failed!");
                            ret = OPERATION_ACTION_PLAY_ERROR;
                        }
                    } else {
                        DlnaDebug.debugMessage(TAG, "play(url) == Post SetAVTransportURI action failed!\n");
                        ret = OPERATION_ACTION_SETAVTRANSPORT_ERROR;
                    }
                }
            }
        }
    
        return ret;
    }
    
    /**
     * Sends several items in one SetAVTransportURI: each non-null DidlItemInfo becomes an ItemNode
     * with its class, res and protocolInfo, all in one DIDL-Lite document. CurrentURI is the res
     * of the last non-null entry, so for items A then B it is B's res. Returns the same codes as
     * the URL form of play.
     */
    public int play(String rendererUDN, ArrayList<DidlItemInfo> itemList) {
        int ret = 0;
        String urlString = null;
        DlnaDebug.debugMessage(TAG, "play(itemInfo) === ");
        if (rendererUDN == null) {
            return OPERATION_INPUT_ARG_ERROR;
        }

        if (itemList == null) {
            DlnaDebug.debugMessage(TAG, "play(url) == arg url == null");
            return OPERATION_INPUT_ARG_ERROR;
        }

        Device device = findDeviceByUDN(rendererUDN);
        if (device == null) {
            DlnaDebug.debugMessage(TAG, "can not find renderer device by udn:" + rendererUDN);
            ret = OPERATION_UPNP_NO_DEVICE;
        } else {
            Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (service == null) {
                DlnaDebug.debugMessage(TAG, "can not find AVTransport service from device:" + device.getUDN());
                ret = OPERATION_UPNP_NO_SERVICE;
            } else {
                Action action = service.getAction("SetAVTransportURI");
                if (action == null) {
                    DlnaDebug.debugMessage(TAG, "can not find SetAVTransportURI action from service");
                    ret = OPERATION_UPNP_NO_ACTION;
                } else {
                    DIDLLite didlInfo = new DIDLLite();
                    for (int i = 0; i < itemList.size(); i++) {
                        DidlItemInfo info = itemList.get(i);
                        if(info == null){
                            continue;
                        }
                        ItemNode node = new ItemNode();
                        urlString = info.getRes();
                        node.setUPnPClass(info.getUpnpClass());
                        node.setResource(info.getRes(), info.getResProtocolInfo());
                        didlInfo.addContentNode(node);
                    }
                    
                    action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                    action.setArgumentValue("CurrentURI", urlString);
                    action.setArgumentValue("CurrentURIMetaData", didlInfo.toString());
                    
                    System.out.println("--------------------- DIDL ---------------------");
                    System.out.println(didlInfo.toString());
                    System.out.println("--------------------- DIDL ---------------------");
                    
                    if (action.postControlAction()) {
                        if (mMediaController.play(device) == true) {
                            ret = OPERATION_OK;
                        } else {
                            DlnaDebug.debugMessage(TAG, "play(url) == Post play action failed!");
                            ret = OPERATION_ACTION_PLAY_ERROR;
                        }
                    } else {
                        DlnaDebug.debugMessage(TAG, "play(url) == Post SetAVTransportURI action failed!");
                        ret = OPERATION_ACTION_SETAVTRANSPORT_ERROR;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Plays only the first list entry, using its own ItemNode when it has one and otherwise
     * looking its ID up on the server. Returns -3001 for null UDNs or an entry without ID, -4001
     * for a null or empty list, else playItem's code.
     */
    @Deprecated
    public int playLocalList(String server_udn, String renderer_udn, ArrayList<MediaServerItem> renderPlayList) {
        DlnaDebug.debugMessage(TAG, "playLocalList === server_udn = " + server_udn + " | renderer_udn = "
                + renderer_udn);

        int ret = -1;
        if (server_udn == null || renderer_udn == null) {
            ret = OPERATION_INPUT_ARG_ERROR;
            return ret;
        }

        if (renderPlayList == null || renderPlayList.size() <= 0) {
            ret = OPERATION_MEDIA_ITEM_ERROR;
            return ret;
        }

        MediaServerItem item = renderPlayList.get(0);
        String resultId = null;
        if (item != null) {
            resultId = item.getId();
        }

        if (resultId != null) {
            if (item.getItemNode() == null) {
                ret = playItem(server_udn, renderer_udn, resultId);
            } else {
                ret = playItem(server_udn, renderer_udn, item.getItemNode());
            }
        } else {
            ret = OPERATION_INPUT_ARG_ERROR;
        }

        return ret;
    }

    /**
     * Single-item form of playLocalList with the same lookup choice and codes; a null item gives
     * -3001.
     */
    public int playLocalMedia(String server_udn, String renderer_udn, MediaServerItem item) {
        DlnaDebug.debugMessage(TAG, "playLocalMedia === server_udn = " + server_udn + " | renderer_udn = "
                + renderer_udn);

        int ret = -1;
        if (server_udn == null || renderer_udn == null || item == null) {
            ret = OPERATION_INPUT_ARG_ERROR;
            return ret;
        }

        String resultId = null;
        resultId = item.getId();

        if (resultId != null) {
            if (item.getItemNode() == null) {
                ret = playItem(server_udn, renderer_udn, resultId);
            } else {
                ret = playItem(server_udn, renderer_udn, item.getItemNode());
            }
        } else {
            ret = OPERATION_INPUT_ARG_ERROR;
        }

        return ret;
    }

    /**
     * Before playing, each extra_info entry with a non-null key and value is set as a property on
     * the item's ItemNode, ahead of the node being serialized into CurrentURIMetaData. When the
     * item has no ItemNode, extra_info is not used and the item is looked up on the server by ID.
     */
    public int playWithExtraInfo(String server_udn, String renderer_udn, MediaServerItem item,
            HashMap<String, String> extra_info) {
        DlnaDebug.debugMessage(TAG, "playWithExtraInfo === server_udn = " + server_udn + " | renderer_udn = "
                + renderer_udn);

        int ret = -1;
        if (server_udn == null || renderer_udn == null || item == null) {
            ret = OPERATION_INPUT_ARG_ERROR;
            return ret;
        }

        String resultId = null;
        resultId = item.getId();

        if (resultId != null) {
            if (item.getItemNode() == null) {
                ret = playItem(server_udn, renderer_udn, resultId);
            } else {
                if (extra_info != null) {
                    for (Map.Entry<String, String> entry : extra_info.entrySet()) {
                        String name = entry.getKey();
                        String value = entry.getValue();
                        if (name != null && value != null) {
                            ItemNode node = item.getItemNode();
                            if (node != null) {
                                node.setProperty(name, value);
                            }
                        }
                    }
                }

                ret = playItem(server_udn, renderer_udn, item.getItemNode());
            }
        } else {
            ret = OPERATION_INPUT_ARG_ERROR;
        }

        return ret;
    }

    /**
     * List form: uses only the first entry and otherwise behaves like the single-item
     * playWithExtraInfo; a null or empty list gives -4001.
     */
    @Deprecated
    public int playWithExtraInfo(String server_udn, String renderer_udn, ArrayList<MediaServerItem> renderPlayList,
            HashMap<String, String> extra_info) {
        DlnaDebug.debugMessage(TAG, "playWithExtraInfo === server_udn = " + server_udn + " | renderer_udn = "
                + renderer_udn);

        int ret = -1;
        if (server_udn == null || renderer_udn == null) {
            ret = OPERATION_INPUT_ARG_ERROR;
            return ret;
        }

        if (renderPlayList == null || renderPlayList.size() <= 0) {
            DlnaDebug.debugMessage(TAG, "playWithExtraInfo === renderPlayList is empty");
            ret = OPERATION_MEDIA_ITEM_ERROR;
            return ret;
        }

        MediaServerItem item = renderPlayList.get(0);
        String resultId = null;
        if (item != null) {
            resultId = item.getId();
        }

        if (resultId != null) {
            if (item.getItemNode() == null) {
                ret = playItem(server_udn, renderer_udn, resultId);
            } else {
                if (extra_info != null) {
                    for (Map.Entry<String, String> entry : extra_info.entrySet()) {
                        String name = entry.getKey();
                        String value = entry.getValue();
                        if (name != null && value != null) {
                            ItemNode node = item.getItemNode();
                            if (node != null) {
                                node.setProperty(name, value);
                            }
                        }
                    }
                }

                ret = playItem(server_udn, renderer_udn, item.getItemNode());
            }
        } else {
            ret = OPERATION_INPUT_ARG_ERROR;
        }

        return ret;
    }

    /**
     * Prints the device tree depth-first, adding two spaces of indent per level; a null prefix
     * starts with no indent.
     */
    public void printDeviceList(ArrayList<MediaDevice> device_list, String printEater) {
        if (device_list != null) {
            if (printEater == null)
                printEater = "";
            for (int i = 0; i < device_list.size(); i++) {
                MediaDevice md = device_list.get(i);
                if (md != null) {
                    System.out.println(printEater + "|--");
                    System.out.println(printEater + "  | name = " + md.getName());
                    System.out.println(printEater + "  | type = " + md.getType());
                    System.out.println(printEater + "  | udn  = " + md.getUdn());
                    printDeviceList(md.getChildList(), printEater + "  ");
                }
            }
        }
    }

    /**
     * Prints one line per entry using MediaServerItem's toString; a null list prints a notice
     * instead.
     */
    public void printItemList(ArrayList<MediaServerItem> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                MediaServerItem tItem = list.get(i);
                System.out.println(tItem);
            }
        } else {
            System.out.println(TAG + "printItemList input list empty");
        }
    }

    /**
     * Drops the device from the controller's list and starts a new search right away.
     */
    public void removeDevice(String udn) {
        mMediaController.removeDevice(udn);
        mMediaController.search();
    }

    /**
     * Sends an SSDP search; replies come back through the listeners registered in the constructor.
     */
    public void search() {
        DlnaDebug.debugMessage(TAG, "search === ");
        mMediaController.search();
    }

    /**
     * Converts position to "HH:mm:ss" and seeks with Unit REL_TIME; milliseconds are dropped, so
     * 90500 becomes "00:01:30". Returns 0, -1002 without AVTransport, -1003 without Seek, and
     * -2050 when the post fails.
     */
    public int seek(String udn, long position) {
        DlnaDebug.debugMessage(TAG, "seek === ");
        int ret = 0;
        String seek_position = transLongtoStringTime(position);
        Service service = findServiceByUDN(udn, "urn:schemas-upnp-org:service:AVTransport:1");

        if (service == null) {
            DlnaDebug.debugMessage(TAG, "seek() === Can not find AVTransport service by device udn:" + udn);
            ret = -1002;
        } else {
            Action seekAction = service.getAction("Seek");
            if (seekAction == null) {
                DlnaDebug.debugMessage(TAG, "pause() === Can not find seek action by device udn:" + udn);
                ret = -1003;
            } else {
                seekAction.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                seekAction.setArgumentValue("Unit", "REL_TIME");
                seekAction.setArgumentValue("Target", seek_position);
                if (!seekAction.postControlAction()) {
                    ret = OPERATION_ACTION_SEEK_ERROR;
                }
            }
        }
        return ret;
    }

    /**
     * Sends DesiredMute as "1" or "0" on the Master channel. Returns 0, -1002 without
     * RenderingControl, -1003 without SetMute, and -2060 when the post fails.
     */
    public int setMute(String udn, boolean mute) {
        DlnaDebug.debugMessage(TAG, "setMute === ");
        int ret = 0;

        Service service = findServiceByUDN(udn, "urn:schemas-upnp-org:service:RenderingControl:1");

        if (service == null) {
            DlnaDebug.debugMessage(TAG, "setMute() === Can not find AVTransport service by device udn:" + udn);
            ret = -1002;
        } else {
            Action setMuteAction = service.getAction("SetMute");
            if (setMuteAction == null) {
                DlnaDebug.debugMessage(TAG, "pause() === Can not find setMute action by device udn:" + udn);
                ret = -1003;
            } else {
                setMuteAction.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                setMuteAction.setArgumentValue("Channel", DEFAULT_VOLUME_CHANNEL);
                setMuteAction.setArgumentValue("DesiredMute", mute ? "1" : "0");

                if (!setMuteAction.postControlAction()) {
                    ret = OPERATION_ACTION_SETMUTE_ERROR;
                }
            }
        }

        return ret;
    }

    /**
     * Sends DesiredVolume on the Master channel. Returns 0, -1002 without RenderingControl, -1003
     * without SetVolume, and -2080 when the post fails.
     */
    public int setVolume(String udn, int volume) {
        DlnaDebug.debugMessage(TAG, "setVolume === ");
        int ret = 0;

        Service service = findServiceByUDN(udn, "urn:schemas-upnp-org:service:RenderingControl:1");

        if (service == null) {
            DlnaDebug.debugMessage(TAG, "setVolume() === Can not find AVTransport service by device udn:" + udn);
            ret = -1002;
        } else {
            Action setVolumeAction = service.getAction("SetVolume");
            if (setVolumeAction == null) {
                DlnaDebug.debugMessage(TAG, "pause() === Can not find setVolume action by device udn:" + udn);
                ret = -1003;
            } else {
                // Only negative volumes are changed, raised to 0: -5 is sent as "0".
                String value = Integer.toString((volume <= 0) ? 0 : volume);
                setVolumeAction.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                setVolumeAction.setArgumentValue("Channel", DEFAULT_VOLUME_CHANNEL);
                setVolumeAction.setArgumentValue("DesiredVolume", value);

                if (!setVolumeAction.postControlAction()) {
                    ret = OPERATION_ACTION_SETVOLUME_ERROR;
                }
            }
        }

        return ret;
    }

    /**
     * Starts the static controller, so the call affects every instance; returns the controller's
     * own start result.
     */
    public synchronized boolean startController() {
        DlnaDebug.debugMessage(TAG, "startController === ");
        boolean ret = false;
        ret = mMediaController.start();
        return ret;
    }
    
    /**
     * Posts Stop through the controller. Returns 0 on success, -2020 when the post fails, and
     * -1001 for an unknown UDN, so the starting -1 is replaced on every path.
     */
    public int stop(String udn) {
        int ret = -1;
        Device device = findDeviceByUDN(udn);

        DlnaDebug.debugMessage(TAG, "stop === ");
        if (device != null) {
            if (mMediaController.stop(device) == true) {
                ret = OPERATION_OK;
            } else {
                DlnaDebug.debugMessage(TAG, "Post stop action failed!");
                ret = OPERATION_ACTION_STOP_ERROR;
            }
        } else {
            DlnaDebug.debugMessage(TAG, "stop === Can not find device by udn:" + udn);
            ret = OPERATION_UPNP_NO_DEVICE;
        }
        return ret;
    }

    /**
     * Stops the static controller shared by all instances and returns its result.
     */
    public synchronized boolean stopController() {
        DlnaDebug.debugMessage(TAG, "stopController === ");
        boolean ret = false;

        ret = mMediaController.stop();

        return ret;
    }

    /**
     * Subscribes to the renderer's AVTransport events; its LastChange notifications then reach the
     * constructor's event listener, which forwards TransportState. Returns false when the service
     * is missing or the subscription fails.
     */
    public boolean subscribeRenderer(String udn) {
        DlnaDebug.debugMessage(TAG, "subscribeRenderer === ");
        boolean ret = false;
        Service service = findServiceByUDN(udn, "urn:schemas-upnp-org:service:AVTransport:1");
        if (service != null) {
            ret = mMediaController.subscribe(service);
        }

        return ret;
    }

    /**
     * Passes the whole device, not a single service, to the controller's unsubscribe; an unknown
     * UDN does nothing.
     */
    public void unSubscribeRenderer(String udn) {
        DlnaDebug.debugMessage(TAG, "unSubscribeRenderer === ");
        Device device = findDeviceByUDN(udn);
        if(device != null){
            mMediaController.unsubscribe(device);
        }
    }
}
