/*
 * Shared constants for a UPnP remote-control device: the device and service type URNs with their
 * XML description documents, string keys for message fields and media metadata, names of transport
 * actions, enums for remote keys and touch or key event phases, and timing defaults. Every member
 * is static, and the String fields are compile-time constants, so classes that read them hold
 * inlined copies and must be recompiled when a value here changes.
 */
package com.ralsadex.multiscreen.util;

public class Constant {

	public static final String APPLICATIONNAME = "applicationName";
	public static final String DEVICEDESCRIPTIONID = "deviceDescriptionID";
	/**
	 * Same URN as the deviceType element inside DEVICE_DESCRIPTION; the description repeats it as
	 * literal text, so change both together.
	 */
	public static final String REMOTESERVER_TYPE = "urn:schemas-upnp-org:device:tclRemoteServer:1";
	/**
	 * Same URN as the serviceType element in DEVICE_DESCRIPTION's serviceList; the two strings are
	 * kept in step only by hand.
	 */
	public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:tclRemoteService:1";
	/**
	 * Minimal SCPD document holding just specVersion 1.0, with no actionList or serviceStateTable,
	 * so it declares no actions or state variables; the padding spaces fall between elements and
	 * are whitespace only.
	 */
	public static final String SERVICE_DESCRIPTION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
	"         \n" + "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">  \n" +
	"\t<specVersion>                                     \n" +
	"\t\t<major>1</major>                              \n" +
	"\t\t<minor>0</minor>                              \n" +
	"\t</specVersion>                                    \n" + "</scpd>";
	
	/**
	 * Transport action names, each the upper-case word itself, such as "PLAY" or "SEEK".
	 */
	public static final String CURTRANSACTION_PLAY = "PLAY";
	public static final String CURTRANSACTION_PAUSE = "PAUSE";
	public static final String CURTRANSACTION_STOP = "STOP";
	public static final String CURTRANSACTION_PREVIOUS = "PREVIOUS";
	public static final String CURTRANSACTION_NEXT = "NEXT";
	public static final String CURTRANSACTION_RECORD = "RECORD";
	public static final String CURTRANSACTION_SEEK = "SEEK";

	/**
	 * Metadata keys sharing one lower-case prefix; match on the string values, not the field
	 * names, since EXTRAINFO_MEDIA_CHANNELLS holds a value ending in "channels".
	 */
	public static final String EXTRAINFO_REMOTEDEVICENAME = "tcl_extrainfo_remotedevicename";
	public static final String EXTRAINFO_REMOTEFILENAME = "tcl_extrainfo_remotefilename";
	public static final String EXTRAINFO_MEDIA_TITLE = "tcl_extrainfo_media_title";
	public static final String EXTRAINFO_MEDIA_YEAR = "tcl_extrainfo_media_year";
	public static final String EXTRAINFO_MEDIA_SOURCE = "tcl_extrainfo_media_source";
	public static final String EXTRAINFO_MEDIA_SIZE = "tcl_extrainfo_media_size";
	public static final String EXTRAINFO_MEDIA_COMMENT = "tcl_extrainfo_media_comment";
	public static final String EXTRAINFO_MEDIA_ALBUME = "tcl_extrainfo_media_albume";
	public static final String EXTRAINFO_MEDIA_ARTIST = "tcl_extrainfo_media_artist";
	public static final String EXTRAINFO_MEDIA_STYLE = "tcl_extrainfo_media_style";
	public static final String EXTRAINFO_MEDIA_DURATION = "tcl_extrainfo_media_duration";
	public static final String EXTRAINFO_MEDIA_TYPE = "tcl_extrainfo_media_type";
	public static final String EXTRAINFO_MEDIA_BITRATE = "tcl_extrainfo_media_bitrate";
	public static final String EXTRAINFO_MEDIA_CODEC = "tcl_extrainfo_media_codec";
	public static final String EXTRAINFO_MEDIA_CHANNELLS = "tcl_extrainfo_media_channels";
	public static final String EXTRAINFO_MEDIA_SAMPLERATE = "tcl_extrainfo_media_samplerate";
	
	/**
	 * Field names for event and message payloads; POSITIONX and POSITIONY are the single letters
	 * "x" and "y".
	 */
	public static final String EVENTACTION = "eventAction";
	public static final String INPUTTEXT = "inputText";
	public static final String SENDTEXT = "sendText";
	public static final String SENDCOMMAND = "sendCommand";
	public static final String EXTRA = "extra";
	public static final String KEYCODE = "keyCode";
	public static final String KEYACTION = "keyAction";
	public static final String SENDAPPLICATION = "sendApplication";
	public static final String POSITIONX = "x";
	public static final String POSITIONY = "y";
	public static final String SETEVENTMOVEACTION = "setEventMoveAction";
	public static final String SETKEY = "setKey";
	public static final String FLAG = "flag";
	public static final String SENDBINARYDATA = "sendBinaryData";
	
	
	/**
	 * ordinal() follows declaration order, so TR_KEY_1 is 0, TR_KEY_0 is 9 and TR_KEY_UP is 10;
	 * inserting or reordering entries shifts every later ordinal. RE_KEY_ZOOM_DOWN is the only
	 * entry without the TR_ prefix, and name() returns it exactly as written.
	 */
	public enum TRKEYCODE {
		TR_KEY_1, TR_KEY_2, TR_KEY_3, TR_KEY_4, TR_KEY_5, TR_KEY_6, TR_KEY_7, TR_KEY_8, TR_KEY_9, TR_KEY_0, 
		TR_KEY_UP, TR_KEY_DOWN, TR_KEY_LEFT, TR_KEY_RIGHT, TR_KEY_OK, 
		TR_KEY_BACK, TR_KEY_3D, TR_KEY_SUBMENU, TR_KEY_MAINMENU, TR_KEY_POWER, TR_KEY_VOL_UP, 
		TR_KEY_VOL_DOWN, TR_KEY_MUTE, TR_KEY_EPG, TR_KEY_DISPLAY, TR_KEY_PLAYBACK,
		TR_KEY_CH_UP, TR_KEY_CH_DOWN, TR_KEY_SOURCE, TR_KEY_SCALE, TR_KEY_PICTURE, 
		TR_KEY_FAVORITE, TR_KEY_SEARCH, TR_KEY_RED, TR_KEY_GREEN, TR_KEY_YELLOW, 
		TR_KEY_BLUE, TR_KEY_BACKSPACE, TR_KEY_MOUSELEFT, TR_KEY_MOUSERIGHT, TR_KEY_INFOWINDOW,
		TR_KEY_VOICEINPUT, TR_KEY_VOICEREAD, TR_KEY_VOICESEARCH, TR_KEY_SMARTTV, TR_KEY_HOME, 
		TR_KEY_EXIT, TR_KEY_USB, TR_KEY_ZOOM_UP, RE_KEY_ZOOM_DOWN, TR_KEY_PRE_CH, 
		TR_KEY_LIST, TR_KEY_OPTION, TR_KEY_TV, TR_KEY_NETFLIX, TR_KEY_YOUTUBE, 
		TR_KEY_LANG, TR_KEY_TEXT, TR_KEY_PREVIOUS, TR_KEY_NEXT, TR_KEY_SUSPEND,
		TR_KEY_PLAYPAUSE, TR_KEY_REW, TR_KEY_FF, TR_KEY_REC
	}
	
	/**
	 * Ordinals run TR_DOWN 0, TR_UP 1, TR_MOVE 2, TR_PRESS 3, in declaration order.
	 */
	public enum TREVENTACTION {
		TR_DOWN, TR_UP, TR_MOVE, TR_PRESS
	}
	
	/**
	 * Concatenated into DEVICE_DESCRIPTION when the class is compiled, so changing it also changes
	 * the friendlyName element in that document.
	 */
	public static final String DEFAULTFREINDLYNAME = "ACME REMOTE SERVER";
	/**
	 * Root device description. Its single service entry repeats SERVICE_TYPE, and SCPDURL,
	 * controlURL and eventSubURL are relative paths built from the serviceId with a leading
	 * underscore; under UPnP these resolve against the description's base URL, as does the icon
	 * url. The UDN is fixed text, so every device that serves this document advertises the same
	 * identity.
	 */
	public static final String DEVICE_DESCRIPTION =
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>                                   \n"
		+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">                             \n"
		+ " \t<specVersion>                                                           \n"
		+ " \t\t<major>1</major>                                                    \n"
		+ " \t\t<minor>0</minor>                                                    \n"
		+ " \t</specVersion>                                                          \n"
		+ " \t<device>                                                                \n"
		+ " \t\t<deviceType>urn:schemas-upnp-org:device:tclRemoteServer:1</deviceType>                   \n"
		+ " \t\t<friendlyName>"
		+ DEFAULTFREINDLYNAME
		+ "</friendlyName>            \n"
		+ " \t\t<manufacturer>acme</manufacturer>                                    \n"
		+ " \t\t<manufacturerURL>http://www.vendor.example</manufacturerURL>       \n"
		+ " \t\t<modelDescription>ACME UPnP RemoteServer Device</modelDescription>  \n"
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
		+ " \t\t</serviceList>                                                      \n"
		+ " \t</device>                                                               \n" + "</root>";
	/**
	 * Half the 1000 used by the two timer defaults below.
	 */
	public static final long DefaultSamplingTime = 500;
	
	/**
	 * Delay and period share the value 1000, so a task scheduled with both first runs one full
	 * period after it is scheduled.
	 */
	public static final long DefaultTimeTaskDelayTime = 1000;
	public static final long DefaultTimeTaskPeriodTime = 1000;
	
}
