package com.ralsadex.multiscreen.controlledserver;

import com.ralsadex.multiscreen.devicemanager.DeviceMannagerInterface;
import com.ralsadex.multiscreen.util.Base64;
import com.ralsadex.multiscreen.util.Constant;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.quickserver.net.server.DataMode;
import org.quickserver.net.server.DataType;
import org.quickserver.net.server.QuickServer;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * RemoteControlledServer is the entrance which communicate with remote server
 * part of two vices.
 */
public class RemoteControlledServer implements DeviceMannagerInterface {

    private static Device mDevice;
    private static RemoteControlledListener mRemoteControlledListener = null;
    private static String mName, mEventAction, mKeyCode;
    private static int mX, mY;
    private static String mText;
    private static String mApplicationName, mExtra;
    private static boolean mFlag;
    private static String mData, mFileName;
    private static String mCommandName, mCommandValue;
    private static Thread mThread;
    private static QuickServer myServer;
    private static RemoteControlledServer mRemoteControlledServer;
    private static LinkedList<String> msgList;

    /** invoke handler that deal with the command and response */
    private String mCmd = "com.ralsadex.multiscreen.controlledserver.RemoteCommandHandler";

    /** socket server name */
    private String mServerName = "TCLSocketServer";
    protected static boolean bflag;

    /**
     * initialize <code>RemoteControlledServer</code> object.
     * 
     * <p>
     * note that must call the constructor explicitly QuickServer myServer to
     * load the command I define in <code>mCmd</code> including the
     * reference to <code>ClientCommandHandler</code>, meaning that it will use
     * the <code>ClientCommandHandler</code> to process the commands in socket
     * communication.
     * </p>
     * 
     * @param listener {@link RemoteControlledListener}
     */
    private RemoteControlledServer(RemoteControlledListener listener) {
        // The list must exist before the thread starts, because the thread locks and waits on it
        // at once.
        msgList = new LinkedList<String>();
        mRemoteControlledListener = listener;
        mDevice = new Device();

        myServer = new QuickServer(mCmd);

        // Only one consumer thread is ever started, since getInstance builds the object once. The
        // thread loops forever and keeps messages in arrival order.
        mThread = new Thread(new MessageProcessThread());
        mThread.start();

        try {
            String descriptions = "<?xml version=\"1.0\" encoding=\"utf-8\"?>                                   \n"
                    + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">                             \n"
                    + " \t<specVersion>                                                           \n"
                    + " \t\t<major>1</major>                                                    \n"
                    + " \t\t<minor>0</minor>                                                    \n"
                    + " \t</specVersion>                                                          \n"
                    + " \t<device>                                                                \n"
                    + " \t\t<deviceType>urn:schemas-upnp-org:device:tclRemoteServer:1</deviceType>                   \n"
                    + " \t\t<friendlyName>TCL REMOTE SERVER</friendlyName>            \n"
                    + " \t\t<manufacturer>tcl</manufacturer>                                    \n"
                    + " \t\t<manufacturerURL>http://www.vendor.example</manufacturerURL>       \n"
                    + " \t\t<modelDescription>TCL UPnP RemoteServer Device</modelDescription>  \n"
                    + " \t\t<modelName>TV</modelName>                                           \n"
                    + " \t\t<modelNumber>1.0</modelNumber>                                      \n"
                    + " \t\t<modelURL>http://www.vendor.example</modelURL>                     \n"
                    + " \t\t<serialNumber>1234567890</serialNumber>                             \n"
                    + "         <equipmentID>tcl_remote_server_001</equipmentID>                    \n"
                    + " \t\t<UDN>uuid:1235d79d-8a57-438d-9726-d82de6e982a1</UDN>                \n"
                    + " \t\t<UPC>123456789012</UPC>                                             \n"
                    + " \t\t<iconList>                                                          \n"
                    + " \t\t\t<icon>                                                          \n"
                    + " \t\t\t\t<mimetype>image/gif</mimetype>                              \n"
                    + " \t\t\t\t<width>48</width>                                           \n"
                    + " \t\t\t\t<height>32</height>                                         \n"
                    + " \t\t\t\t<depth>8</depth>                                            \n"
                    + " \t\t\t\t<url>icon.gif</url>                                         \n"
                    + " \t\t\t</icon>                                                         \n"
                    + " \t\t</iconList>                                                         \n"
                    + " \t\t<serviceList>                                                       \n"
                    + " \t\t\t<service>                                                       \n"
                    + " \t\t\t\t<serviceType>urn:schemas-upnp-org:service:tclRemoteService:1</serviceType>                                                               \n"
                    + " \t\t\t\t<serviceId>urn:upnp-org:serviceId:tclRemoteService</serviceId>\n"
                    + " \t\t\t\t<SCPDURL>_urn:upnp-org:serviceId:tclRemoteService.xml</SCPDURL>           \n"
                    + " \t\t\t\t<controlURL>_urn:upnp-org:serviceId:tclRemoteService_control</controlURL>          \n"
                    + " \t\t\t\t<eventSubURL>_urn:upnp-org:serviceId:tclRemoteService_event</eventSubURL>       \n"
                    + " \t\t\t</service>                                                      \n"
                    + " \t\t</serviceList>                                                      \n" + " \t</device>                                                               \n"
                    + "</root>";
            mDevice.loadDescription(descriptions);
        } catch (InvalidDescriptionException e) {
            e.printStackTrace();
        }

        // The type must match the serviceType in the description above, or no service is found.
        Service service = mDevice.getService("urn:schemas-upnp-org:service:tclRemoteService:1");
        try {
            String statedefs = "<?xml version=\"1.0\" encoding=\"utf-8\"?>         \n" + "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">  \n"
                    + "\t<specVersion>                                     \n" + "\t\t<major>1</major>                              \n"
                    + "\t\t<minor>0</minor>                              \n" + "\t</specVersion>                                    \n" + "</scpd>";
            // This SCPD declares no actions or state variables; commands arrive over the socket,
            // not through UPnP control.
            service.loadSCPD(statedefs);
        } catch (InvalidDescriptionException e) {
            e.printStackTrace();
        }

        // The random UDN replaces the fixed one in the description, so each new instance
        // advertises a fresh identity.
        String uuid = "uuid:" + UUID.randomUUID();
        mDevice.setFriendlyName("TCL REMOTE SERVER");
        mDevice.setUDN(uuid);
        // The lease is in seconds, so the advertisement must be renewed within 300 s or
        // controllers drop the device.
        mDevice.setLeaseTime(300);
        // an interface chosen with HostInterface.setInterface is kept: the device binds to it alone
        if (HostInterface.getInterface().length() == 0) {
            mDevice.setSSDPBindAddress(HostInterface.getInetAddress(1, null));
            mDevice.setHTTPBindAddress(HostInterface.getInetAddress(1, null));
        }
    }

    /**
     * get RemoteControlledServer object instance, if not exist then create a
     * new RemoteControlledServer instance.
     * 
     * @param listener {@link RemoteControlledListener}
     * @return RemoteControlledServer object reference.
     */
    public static RemoteControlledServer getInstance(RemoteControlledListener listener) {
        // This check is unsynchronized. Only the first call's listener is kept, and later calls
        // ignore their argument.
        if (mRemoteControlledServer == null) {
            mRemoteControlledServer = new RemoteControlledServer(listener);
        }
        return mRemoteControlledServer;
    }

    /**
     * get RemoteControlledListener object instance.
     * 
     * @return {@link RemoteControlledListener}
     */
    protected static RemoteControlledListener getRemoteControlledListener() {
        return mRemoteControlledListener;
    }

    /**
     * Start in Object MessageProcessThread when the server receive the command
     * string, and then notify this thread to parse the incoming command string.
     * 
     * @param args : the command that server receive.
     */
    protected static void threadStart(String args) {
        // notify() wakes the single waiting consumer, and addLast keeps messages first in, first
        // out.
        synchronized (msgList) {
            msgList.addLast(args);
            msgList.notify();
        }
    }

    /**
     * get <code>Device</code> object.
     * 
     * @return {@link Device}
     */
    public Device getDevice() {
        return mDevice;
    }

    /**
     * get equipmentID which is UUID of Server device.
     * 
     * @return String equipment id
     */
    public String getEquipmentID() {
        return mDevice.getDeviceNode().getNodeValue("equipmentID");
    }

    /**
     * set equipmentID of Server device, call this method first then call start
     * method.
     * 
     * @param uuid : String type, which can be identify by uuid.
     */
    public void setEquipmentID(String uuid) {
        // Call this before start() so the advertised description carries the new value.
        mDevice.getDeviceNode().setNode("equipmentID", uuid);
    }

    /**
     * Start QuickServer instance myServer, according to the byte type and the
     * result data pass it to ClientCommandHandler mCmd.
     * 
     * <p>
     * set bflag mark true or false that identify whether to operate next action
     * in other method;
     * </p>
     * <p>
     * set port number and server name
     * </p>
     * <p>
     * set char set type and data mode.
     * </p>
     * <p>
     * start service and device.
     * </p>
     * 
     * @see RemoteCommandHandler
     */
    public synchronized void start() {
        // This is set before the state check, so commands are accepted again even if the server is
        // already running.
        bflag = true;
        // skip when the socket server is already in service state 5
        if (myServer.getServiceState() != 5) {

            // Controllers connect to TCP port 4123.
            myServer.setPort(4123);
            myServer.setName(mServerName);
            myServer.getBasicConfig().getAdvancedSettings().setCharset("UTF-8");

            try {
                // The defaults must be set before startService() so every client gets byte input
                // and string output.
                myServer.setDefaultDataMode(DataMode.BYTE, DataType.IN);
                myServer.setDefaultDataMode(DataMode.STRING, DataType.OUT);
            } catch (IOException e) {
                e.printStackTrace();
            }

            myServer.startService();

            mDevice.start();
        }
    }

    /**
     * Stop the device processing and socket server processing. close the
     * connection.
     * 
     * @see QuickServer
     * @see Device
     */
    public void stop() {
        // This is cleared first, so commands arriving during shutdown close their connections
        // instead of being queued.
        bflag = false;
        mDevice.stop();
        myServer.stopService();
    }

    /**
     * ParseXML deal with the xml message , which extends DefaultHandler in sax
     * method.
     * 
     */
    private class ParseXML extends DefaultHandler {

        private String sName;
        private String sValue;

        /**
         * startElement() parse the start of element.
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Only elements that carry attributes are commands. Every field is reset first, so a
            // value from an earlier command never reaches this one.
            if (attributes != null && attributes.getLength() != 0) {
                mName = "";
                mEventAction = mKeyCode = mText = mApplicationName = mExtra = null;
                mData = mFileName = mCommandName = mCommandValue = null;
                mX = mY = 0;
                mFlag = false;
                for (int i = 0; i < attributes.getLength(); i++) {
                    sName = attributes.getQName(i);
                    sValue = attributes.getValue(i);
                    if (sName.equalsIgnoreCase("name")) {
                        mName = sValue;
                    } else if (sName.equalsIgnoreCase("eventAction")) {
                        mEventAction = sValue;
                    } else if (sName.equalsIgnoreCase("keyCode")) {
                        mKeyCode = sValue;
                    } else if (sName.equalsIgnoreCase("x")) {
                        // A non-numeric x or y throws NumberFormatException. That ends the parse
                        // of this message, and run() catches it.
                        mX = Integer.parseInt(sValue);
                    } else if (sName.equalsIgnoreCase("y")) {
                        mY = Integer.parseInt(sValue);
                    } else if (sName.equalsIgnoreCase("text")) {
                        mText = sValue;
                    } else if (sName.equalsIgnoreCase("applicationName")) {
                        mApplicationName = sValue;
                    } else if (sName.equalsIgnoreCase("extra")) {
                        mExtra = sValue;
                    } else if (sName.equalsIgnoreCase("flag")) {
                        // the controller sends the flag as a number, 1 for true
                        mFlag = Boolean.parseBoolean(sValue) || sValue.equals("1");
                    } else if (sName.equalsIgnoreCase("data")) {
                        mData = sValue;
                    } else if (sName.equalsIgnoreCase("fileName")) {
                        mFileName = sValue;
                    } else if (sName.equalsIgnoreCase("commandName")) {
                        mCommandName = sValue;
                    } else if (sName.equalsIgnoreCase("commandValue")) {
                        mCommandValue = sValue;
                    }
                }

                // mName defaults to "", so a command without a name matches nothing. Names are
                // compared ignoring case, and unknown names are ignored.
                if (mName.equalsIgnoreCase("setKey")) {
                    // If eventAction or keyCode is missing or not an enum constant, valueOf throws
                    // and the message is dropped in run().
                    mRemoteControlledListener.onKeyAction(Constant.TREVENTACTION.valueOf(mEventAction), Constant.TRKEYCODE.valueOf(mKeyCode));
                } else if (mName.equalsIgnoreCase("setEventMoveAction")) {
                    mRemoteControlledListener.onTouchAction(Constant.TREVENTACTION.valueOf(mEventAction), mX, mY);
                } else if (mName.equalsIgnoreCase("sendText")) {
                    mRemoteControlledListener.onTextInputAction(mText);
                } else if (mName.equalsIgnoreCase("sendApplication")) {
                    mRemoteControlledListener.onApplicationRequest(mApplicationName, mExtra, mFlag);
                } else if (mName.equalsIgnoreCase("sendBinaryData")) {
                    mRemoteControlledListener.onSendBinaryData(Base64.decode(mData, 2), mFileName, mExtra);
                } else if (mName.equalsIgnoreCase("sendCommand")) {
                    mRemoteControlledListener.onSendCommand(mCommandName, mCommandValue, mExtra);
                }

            }
        }
    }

    /**
     * MessageProcessThread to finish the work of parsing the receive message,
     * which implements the Runnable interface.
     * 
     */
    private class MessageProcessThread implements Runnable {

        public void run() {

            while (true) {
                InputSource is;
                String msg;
                synchronized (msgList) {
                    // The loop rechecks the size because wait() can return without a notify.
                    while (msgList.size() <= 0) {
                        try {
                            // An interrupt is only printed and waiting resumes, so interrupting
                            // cannot stop this thread.
                            msgList.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The message is taken under the lock but parsed outside it, so threadStart is
                    // not blocked while parsing.
                    msg = msgList.removeFirst();
                }
                is = new InputSource(new StringReader(msg));
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // messages come from the network, so external entities are not resolved
                try {
                    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    // parser does not support these features
                }
                try {
                    SAXParser parser = spf.newSAXParser();
                    // Parser and listener exceptions are printed and the loop moves on, so one bad
                    // message never stops processing.
                    parser.parse(is, new ParseXML());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
