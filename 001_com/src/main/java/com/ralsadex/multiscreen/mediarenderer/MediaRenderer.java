/*
 * Publishes a UPnP/DLNA media renderer device through the cybergarage library and turns incoming
 * control actions into calls on a MediaPlayInterface player. The private constructor builds the
 * device, sets its UDN, lease and DLNA namespaces, and installs an ActionListener that dispatches
 * on the action name. SetAVTransportURI stores the URI and parses its DIDL metadata into
 * mCurrentExtraInfo and a DidlPlayList, which Play, Next, Previous, GetMediaInfo and connection
 * queries then read. Most state lives in static fields shared with the singleton and is pushed to
 * subscribers through NotifyRequest's static fields and writeVarList. Callers get the instance,
 * may set a UDN or name, then call startServer and stopServer.
 */
package com.ralsadex.multiscreen.mediarenderer;

import com.ralsadex.multiscreen.devicemanager.DeviceMannagerInterface;
import com.ralsadex.multiscreen.mediacontrol.MediaControl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.AllowedValueList;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.ServiceList;
import org.cybergarage.upnp.ServiceStateTable;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.std.av.renderer.NotifyRequest;
import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;
import org.cybergarage.upnp.std.av.renderer.ConnectionInfo;
import org.cybergarage.upnp.std.av.renderer.ConnectionManager;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.xml.ServiceData;
import org.cybergarage.xml.Node;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * This class implements DLNA MediaRender Service. 
 * Use this class as follows:
 * <ol>
 * <li>Invoke MediaRender.getInstance(MediaPlayInterface) to get the object of MediaRender.</li>
 * <li>Invoke method {@link #startServer()} to start the MediaRender service.</li>
 * <li>Invoke method {@link #stopServer()} to stop the MediaRender service</li>
 * <li>Invoke method {@link #setMediaPlayerCallBack(MediaPlayInterface)} to set a MediaPlayInterface instance.</li>
 * </ol>
 *
 */
public class MediaRenderer implements DeviceMannagerInterface {

	/**
	 * Fixed UUID groups that generateUDNbyMac joins with the device's MAC digits; the MAC forms
	 * the last group.
	 */
	private final String UUID_TIME_LOW = "f81d4fae";

	private final String UUID_TIME_MID = "7dec";

	private final String UUID_TIME_HIGH_AND_VERSION = "11e1";

	private final String UUID_CLOCK_SEQ_AND_RESERVED = "b9da";

	/**
	 * Used by GetCurrentConnectionInfo when the ConnectionIDs argument is zero or negative.
	 */
	private static final int DEFAULT_CONNECTION_ID = 0;
	private static final int DEFAULT_PLAY_SPEED = 1;

	/**
	 * Fallback strings for PrepareForConnection and for GetCurrentConnectionInfo when the
	 * connection manager returns no ConnectionInfo.
	 */
	private static final String DEFAULT_CONNECTIONID = "0";
	private static final String DEFAULT_AVTRANSPORTID = "0";
	private static final String DEFAULT_RCSID = "0";
	private static final String DEFAULT_PEERCONNECTIONMANAGER = "";
	private static final String DEFAULT_DIRECTION = "Output";

	private static final String DEFAULT_CONNECTIONSTATUS = "Unknown";
	private static final String DEFAULT_DIRECTION_RELCOUNT = "0";

	private static final String DEFAULT_DIRECTION_TRACK = "0";
	private static final String DEFAULT_DIRECTION_CURRENTSPEED = "1";

	/**
	 * With this false, the Stop branch needs only the TransportState variable; the
	 * PlaybackStorageMedium check is skipped.
	 */
	private static final boolean dlnaCttFlag = false;

	/**
	 * Lists written to the CurrentTransportActions variable; the Java escape "\\," leaves a
	 * literal backslash before the comma so the X_DLNA_PS value "1,2" is not split as a separate
	 * action.
	 */
	private static final String TRANSPORTACTION_PAUSE = "Play,Stop,Pause,Seek,X_DLNA_SeekTime,X_DLNA_PS=1\\,2";
	/**
	 * Set after Pause when the current media type contains "image", so only Play and Stop are
	 * offered.
	 */
	private static final String TRANSPORTACTION_IMAGE = "Play,Stop";

	/**
	 * NOSEEK is chosen for image items by SetAVTransportURI, Previous and Next; NOPAUSE is chosen
	 * after Pause for non-image media.
	 */
	private static final String TRANSPORTACTION_NOSEEK = "Play,Stop,Pause,X_DLNA_PS=1\\,2";
	private static final String TRANSPORTACTION_NOPAUSE = "Play,Stop,Seek,X_DLNA_SeekTime,X_DLNA_PS=1\\,2";

	/**
	 * UPnP class prefixes matched with startsWith, so a subclass such as
	 * "object.item.audioItem.musicTrack" maps to the same short type.
	 */
	private static final String AUDIO_TYPE = "object.item.audioItem";

	private static final String IMAGE_TYPE = "object.item.imageItem";

	private static final String VIDEO_TYPE = "object.item.videoItem";

	private static final String TCLVOD_TYPE = "object.item.tclvodurl";

	private static final String LIST_TYPE = "object.item.playlistItem";

	/**
	 * Library device shared by the singleton; every handler and every start, stop and naming call
	 * goes through it.
	 */
	private static org.cybergarage.upnp.std.av.renderer.MediaRenderer mUPnPMediaRenderer = null;

	/**
	 * Created by the first getInstance call; later calls return it unchanged.
	 */
	private static MediaRenderer mMediaRender = null;
	private static ConnectionManager mConnectionManager = null;

	/**
	 * URI from the last SetAVTransportURI; emptied on an empty URI and by startServer and
	 * stopServer.
	 */
	protected String mPlayUrl = "";
	/**
	 * Assigned before the empty check in setAVTransportURI, so an empty URI also clears it;
	 * startServer does not touch it, so Play with an empty mPlayUrl can resume this URI.
	 */
	protected String mLastPlayUrl = null;
	protected MediaRenderer mMediaRenderer = null;

	/**
	 * Player callback; while it is null the listener leaves every action's result false.
	 */
	protected MediaPlayInterface mMpi = null;

	/**
	 * Sink list computed once in the constructor and returned by GetProtocolInfo;
	 * setMediaPlayerCallBack does not recompute it.
	 */
	private static String mProtocolInfo = null;
	
	/**
	 * Short type ("Audio", "Image", "List", ...) from SetAVTransportURI, or the raw upnp:class
	 * after Previous or Next; callers test it for "image" ignoring case.
	 */
	private static String mCurrentMediaType = null;

	private static String mCurrentTrackURL = null;

	/**
	 * Transport state string updated by the action handlers and by sentPlayStateEvent.
	 */
	private static String mCurrentPalyState = "NO_MEDIA_PRESENT";

	/**
	 * Value last written to CurrentTransportActions; reset to empty by startServer and stopServer.
	 */
	private static String mCurrentTransportAction = "";

	/**
	 * Accepted only if allowed by the CurrentPlayMode variable; read by GetTransportSettings and
	 * hasNextMedia.
	 */
	private static String mCurrentPlayMode = "NORMAL";
	
	/**
	 * Kept as a string: "0" with no media and for a playlist, "1" for a single item.
	 */
	private static String mCurrentNumberOfTracks = "0";
	
	private static String mCurrentTrack = "0";
	private static String mCurrentTransportPlaySpeed = "1";

	/**
	 * Filled from the metadata's protocolInfo attribute; cleared by Stop and by an empty URI;
	 * returned by GetCurrentConnectionInfo.
	 */
	private static String mCurrentProtocolInfo = "";

	/**
	 * Last requested volume, replaced by 20 when outside 0 to 100.
	 */
	int mCurrentVolume = 0;

	private boolean mCurrentMute = true;

	/**
	 * Replaced wholesale by getMediaTypeFromMetaData and stepped by prev and next, each under
	 * mPlayListLock.
	 */
	private static DidlPlayList mPlayList = new DidlPlayList();

	private static final Lock mPlayListLock = new ReentrantLock();

	/**
	 * Flat map of attribute and element names to values from the last metadata parse; cleared at
	 * the start of each parse and handed out as this same map by getCurrentExtraInfo.
	 */
	private HashMap<String,String> mCurrentExtraInfo = new HashMap<String,String>();

	/**
	 * HH:mm:ss string taken from the metadata's duration attribute, otherwise from the player.
	 */
	private String mCurrentMediaDuration = "00:00:00";

	@Deprecated
	public class ParseDLNASingleURL implements Runnable{

		private MediaControl mMediaControl = new MediaControl(null);

		public ParseDLNASingleURL() 
		{

		}

		private String escDlnaUrl(String src)
		{
			// Pairs of entity and replacement applied in array order; "&amp;" comes first, so
			// "&amp;lt;" turns into "&lt;" and then into "<" within one call.
			String[][] source = 
				{
					{"&amp;","&"},
					{"&lt;","<"},
					{"&gt;",">"},
					{"&quot;","\""},
					{"&nbsp;"," "},
					{"%3A;",":"},
				};
			// A null input is returned as null.
			if(src != null)
			{
				for(int i = 0; i < source.length; i++)
				{
					src = src.replace(source[i][0], source[i][1]);
				}
			}
			return src;
		}

		private ItemNode transPlayContainerUrl(String url)
		{
			ItemNode ret =null;
			if(url != null && url.startsWith("dlna-playcontainer"))
			{
				// A fresh controller is created and started for each call and stopped after the
				// search loop.
				mMediaControl = new MediaControl(null);
				mMediaControl.startController();
				HashMap<String,String> urlMap = parsePlayContainerUrl(url);
				if(urlMap != null)
				{
					String sUUID = urlMap.get("uuid");
					String sFID = urlMap.get("fid");
					int count = 0;

					// search for up to 60 rounds, two seconds apart
					while(count++ < 5 * 12)
					{
						mMediaControl.search();
						try
						{
							Thread.currentThread().sleep(2 * 1000);
						}
						catch(InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					mMediaControl.stopController();

					ret = null;
				}
			}
			return ret;
		}

		/**
		 * Splits an escaped container URI into uuid, sid, cid, fid and fii. The uuid is the 43
		 * characters after "://" with "%3A" turned into ":"; fewer characters there make substring
		 * throw. The other values run from their marker to the next one in the order sid=, cid=,
		 * fid=, fii=, with "&" removed, so "...sid=1&cid=2&fid=3&fii=4" gives sid "1", cid "2",
		 * fid "3", fii "4". A URI without "://" gives null.
		 */
		HashMap<String,String> parsePlayContainerUrl(String src)
		{
			String scrDlnaPlayContainer = escDlnaUrl(src);
			HashMap<String,String> urlMap = null;
			if((null != scrDlnaPlayContainer)&&(scrDlnaPlayContainer.indexOf("://") >= 0)&&(scrDlnaPlayContainer.indexOf(scrDlnaPlayContainer.substring("://".length() + scrDlnaPlayContainer.indexOf("://"), "://".length() + scrDlnaPlayContainer.indexOf("://") + 43)) >= 0))
			{
				urlMap = new HashMap<String,String>();
				String urls = scrDlnaPlayContainer.substring("://".length() + scrDlnaPlayContainer.indexOf("://"), "://".length() + scrDlnaPlayContainer.indexOf("://") + 43);
				String fii = scrDlnaPlayContainer.substring("fii=".length() + scrDlnaPlayContainer.indexOf("fii="));
				String fid = scrDlnaPlayContainer.substring("fid=".length() + scrDlnaPlayContainer.indexOf("fid="), scrDlnaPlayContainer.indexOf("fii="));
				String cid = scrDlnaPlayContainer.substring("cid=".length() + scrDlnaPlayContainer.indexOf("cid="), scrDlnaPlayContainer.indexOf("fid="));
				String sid = scrDlnaPlayContainer.substring("sid=".length() + scrDlnaPlayContainer.indexOf("sid="), scrDlnaPlayContainer.indexOf("cid="));
				urls = urls.replace("%3A", ":");
				urls =urls.replace("%3A", ":");
				urlMap.put("uuid", urls);
				sid = sid.replace("&", "");
				urlMap.put("sid", sid);
				cid = cid.replace("&", "");
				urlMap.put("cid", cid);
				fid = fid.replace("&", "");
				// fid also drops an encoded "&" ("%26").
				fid = fid.replace("%26","");
				urlMap.put("fid", fid);
				fii = fii.replace("&", "");
				urlMap.put("fii", fii);
			}
			return urlMap;
		}

		@Override
		public void run() 
		{
			if (isDLNAContainerURL(mPlayUrl)) 
			{
				ItemNode to_play_NR = transPlayContainerUrl(mPlayUrl);

				if(null != to_play_NR)
				{

					// Parsing the item's metadata also refills mCurrentExtraInfo, which supplies
					// importUri, res and duration below.
					String mediaType  = getMediaTypeFromMetaData(to_play_NR.toString());

					if(null != mediaType)
					{
						if(mMpi != null)
						{
							mMpi.preparePlay(mediaType);

							String importUri = mCurrentExtraInfo.get("importUri");
							String uri = mCurrentExtraInfo.get("res");
							if(null != importUri)
							{
								try 
								{
									// Waits one second after preparePlay before starting the
									// import URI.
									Thread.currentThread().sleep(1000);
								} catch (InterruptedException e) 
								{
									e.printStackTrace();
								}

								mMpi.play(importUri,1);
								Service service = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
								if (service != null) 
								{
									HashMap<String, String> varMap = new HashMap<String, String>();

									if (service.getStateVariable("TransportState") != null) 
									{
									}

									if (service.getStateVariable("CurrentTrackURI") != null)
									{

									}

									StateVariable avTrackDurationVar = service.getStateVariable("CurrentTrackDuration");
									if(mCurrentMediaType.contains("Image"))
									{
										if(avTrackDurationVar != null)
										{
											varMap.put("CurrentTrackDuration", "00:00:00");
										}
									}
									else
									{
										if(avTrackDurationVar != null)
										{
											// Duration comes from the metadata first; with none,
											// the player's duration is used, and a negative value
											// becomes "00:00:00".
											mCurrentMediaDuration = mCurrentExtraInfo.get("duration");
											if(mCurrentMediaDuration == null || mCurrentMediaDuration.length() < 1)
											{
												long duration = mMpi.getMediaDuration();
												if(duration < 0)
												{
													mCurrentMediaDuration = "00:00:00";
												}
												else
												{
													mCurrentMediaDuration = transLongtoStringTime(duration); 
												}
											}
											NotifyRequest.mCurrentTrackDuration = mCurrentMediaDuration;
											varMap.put("CurrentTrackDuration", mCurrentMediaDuration); 
										}
									}

									varMap.put("TransportState", "PLAYING");
								}
							}
						}

					}
				}
			}
		}
	}

	/**
	 * This method creates the unique device name.
	 * @return device name.
	 */
	private String createUDN() 
	{
		// Random UUID text; the constructor adds the "uuid:" prefix if the library's UDN lacks it.
		String sUUID = null;
		UUID uuid = UUID.randomUUID();
		if (uuid != null)
		{
			sUUID = uuid.toString();
		}

		return sUUID ;
	}

	/**
	 * This method returns instance of MediaRender.
	 * @param mpi an instance of MediaPlayInterface
	 * @return instance of MediaRender
	 */
	public static MediaRenderer getInstance(MediaPlayInterface mpi) {
		// The mpi argument is used only when the instance is first created; change the player
		// later with setMediaPlayerCallBack.
		if (mMediaRender == null) {
			mMediaRender = new MediaRenderer(mpi);
		}

		return mMediaRender;
	}

	/**
	 * Constructor
	 * @param mpi An instance of MediaPlayInterface.
	 */
	private MediaRenderer(MediaPlayInterface mpi) 
	{
		// Set before getProtocolInfo, which reads mMpi and returns null when it is null.
		mMpi = mpi;
		mUPnPMediaRenderer = new org.cybergarage.upnp.std.av.renderer.MediaRenderer();
		mConnectionManager = mUPnPMediaRenderer.getConnectionManager();
		mProtocolInfo = getProtocolInfo();

		String udnString = createUDN();
		if (udnString != null) {
			mUPnPMediaRenderer.setUDN(udnString);
			String str = mUPnPMediaRenderer.getUDN();
			// Re-sets the UDN with a "uuid:" prefix when the value read back does not start with
			// one.
			if (str != null && !str.startsWith("uuid:")) {
				mUPnPMediaRenderer.setUDN("uuid:" + udnString);
			}
		}

		// Advertisement lease time handed to the library device.
		mUPnPMediaRenderer.setLeaseTime(300);

		// Declares the dlna prefix on the root so the X_DLNADOC element added below resolves.
		mUPnPMediaRenderer.getRootNode().setNameSpace("dlna",
				"urn:schemas-dlna-org:device-1-0");

		Node mediaRenderDeviceNode = mUPnPMediaRenderer.getDeviceNode();
		mediaRenderDeviceNode.setNode("dlna:X_DLNADOC", "DMR-1.50");

		Node dnlaDocNode = mediaRenderDeviceNode.getNode("dlna:X_DLNADOC");
		dnlaDocNode.setNameSpace("dlna","urn:schemas-dlna-org:device-1-0");

		// Adds the UPnP service namespace as xmlns on each service node and on its SCPD
		// description node.
		ServiceList mServiceList = mUPnPMediaRenderer.getServiceList();
		if (mServiceList != null) {

			for (int i = 0; i < mServiceList.size(); i++) 
			{
				org.cybergarage.upnp.Service service = mServiceList.getService(i);
				if (service != null) 
				{
					Node serviceNode = service.getServiceNode();
					if (serviceNode != null) 
					{
						serviceNode.setAttribute("xmlns",
								"urn:schemas-upnp-org:service-1-0");
						Node mNode = service.getServiceNode();
						if (mNode != null) 
						{
							ServiceData sData = (ServiceData) mNode.getUserData();
							if (sData != null) 
							{
								Node mNodes = sData.getSCPDNode();
								if (mNodes != null) 
								{
									mNodes.setAttribute("xmlns","urn:schemas-upnp-org:service-1-0");
								}
							}
						}
					}
				}
			}
		}

		// Each handler fills the action's output arguments; the returned flag tells the library
		// whether the action succeeded. Unrecognised names are logged and still accepted.
		mUPnPMediaRenderer.setActionListener(new ActionListener()
		{
			@Override
			public boolean actionControlReceived(Action action) 
			{
				boolean ret = false;
				String actionName = action.getName();
				System.out.println("+++++++++++++== MediaRenderer ==+++++++++++ actionControlReceived | actionName = "+actionName);
				if(mMpi != null)
				{
					if("SetAVTransportURI".equals(actionName))
					{
						// Publishes the action list that was current before the new URI;
						// setAVTransportURI republishes only for image media.
						NotifyRequest.writeVarList("CurrentTransportActions", mCurrentTransportAction);

						try
						{
							// Any exception, such as a missing CurrentURI argument, is caught here
							// and the action stays unsuccessful.
							setAVTransportURI(action);
							ret = true;
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					else if("GetMediaInfo".equals(actionName))
					{
						getMediaInfo(action);
						ret = true;
					}
					else if("GetTransportInfo".equals(actionName))
					{
						updateTransportInfoResponse(action);
						ret = true;
					}
					else if("GetPositionInfo".equals(actionName))
					{
						updatePositionInfoResponse(action);
						ret = true;
					}
					else if("Play".equals(actionName))
					{
						NotifyRequest.writeVarList("CurrentTransportActions", mCurrentTransportAction);
						// The state becomes PLAYING only when play reports success.
						boolean playret = play(action);
						if(playret)
						{
							ret = true;
							mCurrentPalyState = "PLAYING";
							transLongtoStringTime(mMpi.getCurPlayPosition());
						}
					}
					else if("Previous".equals(actionName))
					{
						// prev and next return true whether or not the list held another item.
						boolean playret = prev(action);
						if(playret)
						{
							ret = true;
							mCurrentPalyState = "PLAYING";
						}
					}
					else if("Next".equals(actionName))
					{
						boolean playret = next(action);
						if(playret)
						{
							ret = true;
							mCurrentPalyState = "PLAYING";
						}
					}
					else if("Pause".equals(actionName))
					{
						// Pause pauses the player unconditionally, but the action succeeds only
						// when the AVTransport service has a TransportState variable.
						mMpi.pause();
						mCurrentPalyState = "PAUSED_PLAYBACK";
						// After a pause the list drops Pause; images get only Play and Stop.
						mCurrentTransportAction = TRANSPORTACTION_NOPAUSE; 
						if(mCurrentMediaType.toLowerCase().contains("image"))
						{
							mCurrentTransportAction = TRANSPORTACTION_IMAGE;
						}
						NotifyRequest.writeVarList("CurrentTransportActions", mCurrentTransportAction);
						Service pauseService = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
						if (pauseService != null)
						{
							if (pauseService.getStateVariable("TransportState") != null)
							{
								ret = true;
							}


						}
					}
					else if("Record".equals(actionName))
					{
						// Record is handled by stopping playback.
						mMpi.stop();
						mCurrentPalyState = "STOPPED";

						Service recordService = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
						if (recordService != null) 
						{
							if (recordService.getStateVariable("TransportState") != null) 
							{
								recordService.notifyAllStateVariables();
								ret = true;
							}
						}
					}
					else if("Stop".equals(actionName))
					{
						// Stop resets the track to "1" and clears the protocol info before
						// checking the service.
						mCurrentTrack = "1";
						mMpi.stop();
						mCurrentPalyState = "STOPPED";
						mCurrentProtocolInfo = "";
						Service stopService = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
						if (stopService != null) 
						{
							// Succeeds only when TransportState exists; PlaybackStorageMedium
							// matters only if dlnaCttFlag is set.
							if (stopService.getStateVariable("TransportState") != null && ((dlnaCttFlag == false) || (stopService.getStateVariable("PlaybackStorageMedium") != null))) 
							{
								NotifyRequest.writeVarList("TransportState", "STOPPED");

								if (stopService.getStateVariable("CurrentTrack") != null)
								{
									NotifyRequest.writeVarList("CurrentMediaDuration", "0");
								}
								ret = true;
							}
						}
					}
					else if("Seek".equals(actionName))
					{
						String uint = action.getArgumentValue("Unit");
						System.out.println("=========== SetAVTransport ===========" + " SEEK uint = " + uint);
						// The Unit must be allowed by A_ARG_TYPE_SeekMode; a missing Unit or one
						// not in the list sets error 710 and the action fails.
						if (uint == null || !isAllowedValue("A_ARG_TYPE_SeekMode", uint)) 
						{
							action.setStatus(710);
						}
						else
						{
							ret = seek(action);
						}
					}
					else if("SetNextAVTransportURI".equals(actionName))
					{
						// setNextAVTransportURI returns false, so this action is reported as
						// failed.
						ret = setNextAVTransportURI(action);	
					}
					else if("SetRecordQualityMode".equals(actionName))
					{
						System.out.println("============== SETRECORDQUALITYMODE ===========");
						ret = true;
					}
					else if("GetTransportSettings".equals(actionName))
					{
						updateTransportSettingsResponse(action);
						ret = true;
					}
					else if("GetDeviceCapabilities".equals(actionName))
					{
						updateDeviceCapabilitiesResponse(action);
						ret = true;
					}
					else if("GetCurrentTransportActions".equals(actionName))
					{
						action.setArgumentValue("InstanceID", DEFAULT_AVTRANSPORTID);
						// Actions come from the player here, not from mCurrentTransportAction.
						action.setArgumentValue("Actions", mMpi.getCurrentTransportActions());
						ret = true;
					}
					else if("SetPlayMode".equals(actionName))
					{
						ret = setPlayMode(action);
					}
					else if("SetMute".equals(actionName))
					{
						setMute(action);
						ret = true;
					}
					else if("ListPresets".equals(actionName))
					{
						listPresets(action);
						ret = true;
					}
					else if("SelectPreset".equals(actionName))
					{
						// SelectPreset is accepted without changing anything.
						ret = true;
					}
					else if("GetMute".equals(actionName))
					{
						getMute(action);
						ret = true;
					}
					else if("SetVolume".equals(actionName))
					{
						setVolume(action);
						ret = true;
					}
					else if("GetVolume".equals(actionName))
					{
						getVolume(action);
						ret = true;
					}
					else if("GetProtocolInfo".equals(actionName))
					{
						updateProtocolInfoResponse(action);
						ret = true;
					}
					else if("GetCurrentConnectionIDs".equals(actionName))
					{
						// Connection IDs are fixed at "0" for these connection manager actions.
						action.setArgumentValue("ConnectionIDs", DEFAULT_CONNECTIONID);
						ret = true;
					}
					else if("PrepareForConnection".equals(actionName))
					{
						action.setArgumentValue("ConnectionIDs", DEFAULT_CONNECTIONID);
						action.setArgumentValue("AVTransportID", DEFAULT_AVTRANSPORTID);
						action.setArgumentValue("RcsID", DEFAULT_RCSID);
						ret = true;
					}
					else if("ConnectionComplete".equals(actionName))
					{
						ret = true;
					}
					else if("GetCurrentConnectionInfo".equals(actionName))
					{
						updateCurrentConnectionInfoResponse(action);
						ret = true;
					}
					else
					{
						System.out.println("+++++++++++++====== not spuuort actionName = "+actionName);
						ret = true;
					}

				}
				return ret;
			}

		});

	}

	/**
	 * This method starts playing the current URI at normal speed.
	 * @param action
	 * @return a boolean value .
	 */
	private boolean play(Action action)
	{
		boolean ret = false;
		mCurrentTrack = "1";
		// Speed must be exactly the string "1"; "1.0" or "2" falls to error 717.
		mCurrentTransportPlaySpeed = action.getArgumentValue("Speed");
		if (mCurrentTransportPlaySpeed != null && mCurrentTransportPlaySpeed.equals("1"))
		{
			// Container URIs are not played here and leave the result false.
			if (!isDLNAContainerURL(mPlayUrl))
			{
				HashMap<String, String> varMap = new HashMap<String, String>();
				// An empty URI falls back to mLastPlayUrl; if that is empty too, the action
				// succeeds without starting playback.
				if (mPlayUrl == null || mPlayUrl.trim().length() < 1)
				{
					if (mLastPlayUrl == null || mLastPlayUrl.trim().length() < 1)
					{
						return true;
					}
					mPlayUrl = mLastPlayUrl;
				}
				System.out.println("================= play  mPlayUrl 1 = " + mPlayUrl);
				Service playService = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
				// Without an AVTransport service the action succeeds without starting playback.
				if (playService == null)
				{
					ret = true;
				}
				else if (mPlayList.get() != null)
				{
					mPlayList.printList();
					mMpi.play(mPlayUrl, 1);
					mCurrentTrack = "1";
					mCurrentNumberOfTracks = "1";
					NotifyRequest.mCurrentNumberOfTracks = mCurrentNumberOfTracks;
					NotifyRequest.writeVarList("NumberOfTracks", mCurrentNumberOfTracks);
					if (playService.getStateVariable("NumberOfTracks") != null)
					{
						NotifyRequest.writeVarList("NumberOfTracks", mCurrentNumberOfTracks);
					}
					if (playService.getStateVariable("CurrentSpeed") != null)
					{
						NotifyRequest.writeVarList("TransportPlaySpeed", mCurrentTransportPlaySpeed);
					}
					NotifyRequest.writeVarList("CurrentTrack", mCurrentTrack);
					NotifyRequest.writeVarList("Track", mCurrentTrack);
					if (playService.getStateVariable("TransportState") != null)
					{
						NotifyRequest.writeVarList("TransportState", "PLAYING");
					}
					if (playService.getStateVariable("CurrentTrackURI") != null)
					{
						// The event map carries mPlayUrl while the variable list gets
						// mCurrentTrackURL; for a playlist the latter is the first item's res.
						varMap.put("CurrentTrackURI", mPlayUrl);
						NotifyRequest.writeVarList("CurrentTrackURI", mCurrentTrackURL);
					}
					if (playService.getStateVariable("AVTransportURI") != null)
					{
						varMap.put("AVTransportURI", mPlayUrl);
						NotifyRequest.writeVarList("AVTransportURI", mPlayUrl);
					}
					if (playService.getStateVariable("CurrentTrackDuration") != null)
					{
						varMap.put("CurrentTrackDuration", mCurrentMediaDuration);
						NotifyRequest.writeVarList("CurrentTrackDuration", mCurrentMediaDuration);
					}
					if (playService.getStateVariable("CurrentMediaDuration") != null)
					{
						varMap.put("CurrentMediaDuration", mCurrentMediaDuration);
						NotifyRequest.writeVarList("CurrentMediaDuration", mCurrentMediaDuration);
					}
					varMap.put("TransportState", "PLAYING");
					// Sends the collected variables as one event on the AVTransport service.
					NotifyRequest.notify(playService, varMap);
					ret = true;
				}
			}
		}
		else
		{
			// only normal play speed is supported
			action.setStatus(717);
			// Reported speed is set to "0" after a rejected speed.
			mCurrentTransportPlaySpeed = "0";
		}
		return ret;
	}

	/**
	 * This method set current seek position.
	 * @param action
	 * @return return a boolean value .
	 */
	private boolean seek(Action action) 
	{
		boolean ret = true;
		// Target is read as HH:mm:ss and converted to milliseconds, so "00:01:30" seeks to 90000.
		// Text after the seconds, such as ".500", is ignored by the parser; an unparseable target
		// becomes 0. A missing target skips the seek but still reports success.
		String target = action.getArgumentValue("Target");
		if (target != null)
		{
			long mPosition = transStringTimetoLong(target);
			mMpi.seek(mPosition);
		}
		return ret;
	}

	/**
	 * This method get current position information.
	 * @param action
	 */
	private void updatePositionInfoResponse(Action action) {
		// TrackDuration and AbsTime are the player's duration in HH:mm:ss, RelTime its position;
		// RelCount and AbsCount carry the raw duration value as a decimal string.
		long currenttime = mMpi.getMediaDuration();
		String timestr = transLongtoStringTime(currenttime);
		action.setArgumentValue("TrackDuration", timestr);
		currenttime = mMpi.getCurPlayPosition();
		timestr = transLongtoStringTime(currenttime);
		action.setArgumentValue("RelTime", timestr);
		action.setArgumentValue("Track", "0");

		action.setArgumentValue("TrackURI", mPlayUrl);
		long currentCount = mMpi.getMediaDuration();
		String countStr = Long.toString(currentCount);

		action.setArgumentValue("RelCount", countStr);

		long absTime = mMpi.getMediaDuration();
		timestr = transLongtoStringTime(absTime);
		action.setArgumentValue("AbsTime", timestr);

		action.setArgumentValue("AbsCount", Long.toString(mMpi.getMediaDuration()));

		action.setArgumentValue("TrackMetaData", "NOT_IMPLEMENTED");
	}

	/**
	 * Copies every attribute of the node into mCurrentExtraInfo, overwriting earlier keys of the
	 * same name, e.g. <res duration="0:03:25" protocolInfo="..."> adds duration and protocolInfo.
	 * Any attribute whose name contains "duration" is also pushed to NotifyRequest. It then
	 * recomputes mCurrentMediaDuration from the "duration" key or, failing that, the player, with
	 * negative player values shown as "00:00:00".
	 */
	private void parseAttributeNode(org.w3c.dom.Node node)
	{
		NamedNodeMap attrMap = node.getAttributes();
		if(attrMap != null)
		{	
			for(int i = 0; i < attrMap.getLength(); i++)
			{		
				org.w3c.dom.Node attrMapNode = attrMap.item(i);
				if(attrMapNode != null)
				{
					String nodeName = attrMapNode.getNodeName();
					String nodeValue = attrMapNode.getNodeValue();
					if(nodeName.contains("duration"))
					{
						NotifyRequest.mCurrentTrackDuration = nodeValue;
					}
					mCurrentExtraInfo.put(nodeName, nodeValue);
				}
			}
		}

		mCurrentMediaDuration = mCurrentExtraInfo.get("duration");
		if(mCurrentMediaDuration == null || mCurrentMediaDuration.length() < 1)
		{
			long duration = mMpi.getMediaDuration();
			if(duration < 0)
			{
				mCurrentMediaDuration = "00:00:00";
			}
			else
			{
				mCurrentMediaDuration = transLongtoStringTime(duration); 
			}
		}
		NotifyRequest.mCurrentTrackDuration = mCurrentMediaDuration;

	}

	/**
	 * This method get Media Information.
	 * @param action
	 */
	private void getMediaInfo(Action action) 
	{
		// Same duration fallback as parseAttributeNode, recomputed on each request because the
		// player may know the length only once playback has begun.
		mCurrentMediaDuration = mCurrentExtraInfo.get("duration");
		if(mCurrentMediaDuration == null || mCurrentMediaDuration.length() < 1)
		{
			long duration = mMpi.getMediaDuration();
			if(duration < 0)
			{
				mCurrentMediaDuration = "00:00:00";
			}else
			{
				mCurrentMediaDuration = transLongtoStringTime(duration); 
			}
		}

		NotifyRequest.mCurrentTrackDuration = mCurrentMediaDuration;
		NotifyRequest.mCurrentNumberOfTracks = mCurrentNumberOfTracks;
		action.setArgumentValue("NrTracks", mCurrentNumberOfTracks);
		action.setArgumentValue("MediaDuration", mCurrentMediaDuration);

		action.setArgumentValue("CurrentURI", mPlayUrl);
		// Returns the raw DIDL text stored by the last SetAVTransportURI.
		action.setArgumentValue("CurrentURIMetaData", mMetaData); 
		action.setArgumentValue("NextURI", "NOT_IMPLEMENTED");
		action.setArgumentValue("NextURIMetaData", "NOT_IMPLEMENTED");
		action.setArgumentValue("PlayMedia", "NOT_IMPLEMENTED");
		action.setArgumentValue("RecordMedium", "NOT_IMPLEMENTED");
		action.setArgumentValue("WriteStatus", "NOT_IMPLEMENTED");
	}

	/**
	 * This method get Media Type.
	 * @param metaData
	 * @return a String  object .
	 */
	private String getMediaType(String metaData)
	{
		// Parsing here also rebuilds mPlayList and mCurrentExtraInfo. The last item's upnp:class
		// is mapped by prefix, e.g. "object.item.videoItem.movie" gives "Video"; null or an
		// unlisted class gives "Unknow".
		String retMediaType = getMediaTypeFromMetaData(metaData);
		if(null == retMediaType)
		{
			retMediaType = "Unknow";
		}
		else if(retMediaType.startsWith(AUDIO_TYPE))
		{
			retMediaType = "Audio";
		}
		else if(retMediaType.startsWith(VIDEO_TYPE))
		{
			retMediaType = "Video";
		}
		else if(retMediaType.startsWith(IMAGE_TYPE))
		{
			retMediaType = "Image";
		}
		else if(retMediaType.startsWith(TCLVOD_TYPE))
		{
			retMediaType = "Tclvod";
		}
		else if(retMediaType.startsWith(LIST_TYPE))
		{
			retMediaType = "List";
		}
		else
		{
			retMediaType = "Unknow";
		}
		return retMediaType;
	}

	/**
	 * This method get current connection informations, including RcsID,
	 * AVTransportID, PeerConnectionManager, ...
	 * @param action
	 */
	private void updateCurrentConnectionInfoResponse(Action action) 
	{
		// Get ConnectionID from action argument
		int connID = action.getArgumentIntegerValue("ConnectionIDs");
		// Zero or negative IDs are read as the default connection 0.
		if (connID <= 0) {
			connID = DEFAULT_CONNECTION_ID;
		}
		// A null result makes each field below fall back to its DEFAULT_ constant.
		ConnectionInfo connInfo = mConnectionManager.getConnectionInfo(connID);

		action.setArgumentValue("RcsID",
				(connInfo != null ? Integer.toString(connInfo.getRcsID()) : DEFAULT_RCSID));
		action.setArgumentValue("AVTransportID",
				(connInfo != null ? Integer.toString(connInfo.getAVTransportID()) : DEFAULT_AVTRANSPORTID));
		action.setArgumentValue("ProtocolInfo",mCurrentProtocolInfo);
		action.setArgumentValue("PeerConnectionManager",
				(connInfo != null ? connInfo.getPeerConnectionManager() : DEFAULT_PEERCONNECTIONMANAGER));
		action.setArgumentValue("PeerConnectionID",
				(connInfo != null ? Integer.toString(connInfo.getPeerConnectionID()) : DEFAULT_CONNECTIONID));
		action.setArgumentValue("Direction",
				(connInfo != null ? connInfo.getDirection() : DEFAULT_DIRECTION));
		action.setArgumentValue("Status",
				(connInfo != null ? connInfo.getStatus() : DEFAULT_CONNECTIONSTATUS));
	}

	/**
	 * This method get representation of the Real Time Protocol described Resources.
	 * @param action
	 */
	private void updateProtocolInfoResponse(Action action) 
	{
		action.setArgumentValue("Source", "");
		action.setArgumentValue("Sink", mProtocolInfo);
	}

	/**
	 * This method get Mute .
	 * @param action
	 * @return a boolean  object .
	 */
	private boolean getMute(Action action) 
	{
		// Reports the player's mute state as 1 or 0 and returns it.
		boolean mute = mMpi.getMute();
		action.setArgumentValue("CurrentMute",
				mute ? 1 : 0);
		return mute;
	}

	/**
	 * This method set Volume .
	 * @param action
	 */
	private void setVolume(Action action) 
	{
		mCurrentVolume = action.getArgumentIntegerValue("DesiredVolume");
		// Values outside 0 to 100 are replaced with 20, so 150 sets the player to 20.
		mCurrentVolume = (isValidVolumeValue(mCurrentVolume) ? mCurrentVolume : 20);
		mMpi.setVolume(mCurrentVolume);

		Service volumeService = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:RenderingControl:1");
		if (volumeService != null) 
		{
			if (volumeService.getStateVariable("Volume") != null) 
			{
				System.out.println("============= SetVolume mCurrentVolume = "+ mCurrentVolume);
			}
		}

	}

	/**
	 * This method get Volume.
	 * @param action
	 * @return a int   object .
	 */
	private int getVolume(Action action) 
	{
		// An out-of-range value from the player is reported as 20.
		int v = mMpi.getVolume();
		if (!isValidVolumeValue(v))
		{
			v = 20;
		}

		action.setArgumentValue("CurrentVolume", v);
		return v;
	}

	/**
	 * This method List Presets.
	 * @param action
	 */
	private void listPresets(Action action) 
	{
		action.setArgumentValue("CurrentPresetNameList", "FactoryDefaults");
	}

	/**
	 * This method set play mode.
	 * @param action
	 * @return a boolean  object .
	 */
	private boolean setPlayMode(Action action) 
	{
		boolean ret = false;

		if (action != null) 
		{
			Argument playModeArg = action.getArgument("NewPlayMode");
			if (playModeArg != null) 
			{
				String playModeValue = playModeArg.getValue();
				// The mode must be allowed by the CurrentPlayMode variable; otherwise error 712. A
				// null action or missing NewPlayMode argument returns false with no status.
				if (isValidPlayMode(playModeValue))
				{
					mCurrentPlayMode = playModeValue;
					ret = true;
				} 
				else 
				{
					action.setStatus(712);
				}
			}
		}

		return ret;
	}

	/**
	 * This method set mute .
	 * @param action
	 */
	private void setMute(Action action) 
	{
		String newMute = action.getArgumentValue("DesiredMute");
		if (newMute != null) 
		{
			boolean currentMute = false;
			// "1" or "true" in any case mutes; every other value, including "0", "false" and
			// "yes", unmutes.
			if (newMute.equals("1") || newMute.toLowerCase().equals("true"))
			{
				currentMute = true;
			}
			else if (newMute.equals("0") || newMute.toLowerCase().equals("false"))
			{
				currentMute = false;
			}
			mCurrentMute = currentMute;
			mMpi.setMute(currentMute);
			Service muteService = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:RenderingControl:1");
			if (muteService != null)
			{
				if (muteService.getStateVariable("Mute") != null) 
				{
				}
			}
		}

	}

	/**
	 * This method get protocol information, including source and sink information.
	 * @return a String object .
	 */
	private String getProtocolInfo() {
		
		String ret = null;
		
		if(mMpi == null)
		{
			return null;
		}
		
		List<String> mimeTypeList = mMpi.getSupportedMediaType();

		// Default sink list, used when the player returns no MIME type list.
		ret = "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM;DLNA.ORG_FLAGS=8cf00000000000000000000000000000," +
				"http-get:*:video/mpeg:DLNA.ORG_PN=MPEG_PS_NTSC;DLNA.ORG_FLAGS=8d700000000000000000000000000000," +
				"http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_NA;DLNA.ORG_FLAGS=8d700000000000000000000000000000," +
				"http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_NA_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000," +
				"http-get:*:video/mpeg:DLNA.ORG_PN=MPEG_TS_SD_NA_ISO;DLNA.ORG_FLAGS=8d700000000000000000000000000000," +
				"http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_EU;DLNA.ORG_FLAGS=8d700000000000000000000000000000," +
				"http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_EU_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000," +
				"http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_KO;DLNA.ORG_FLAGS=8d700000000000000000000000000000," +
				"http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_KO_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000," +
				"http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_JP_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000," +
				"http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=AVC_TS_JP_AAC_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000," +
				"http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_JP_MPEG1_L2_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000," +
				"http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=AVC_TS_HD_60_AC3_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000," +
				"http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=AVC_TS_HD_50_AC3_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000," +
				"http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=AVC_TS_HD_24_AC3_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000," +
				"http-get:*:image/jpeg:VENDORTCL.COM_TCL=tcl";
		
		if(mimeTypeList == null)
		{
		}
		else
		{
			// the player's own list replaces the default one
			ret = "";
			// Each MIME type becomes "http-get:*:<type>:*", comma-joined without a trailing comma:
			// ["audio/mpeg","video/mp4"] gives "http-get:*:audio/mpeg:*,http-get:*:video/mp4:*".
			// An empty list gives "".
			for(int i = 0; i < mimeTypeList.size(); i++)
			{
				ret += "http-get:*:" + mimeTypeList.get(i) + ":*" 
				+ ((mimeTypeList.size() - 1) == i ? "" : ",");
			}
		}

		return ret;
	}

	/**
	 * This method transport give back the state of the transport.
	 * @param action
	 */
	private void updateTransportInfoResponse(Action action) 
	{
		MediaPlayInterface.PLAY_STATE playState = mMpi.getPlayState();
		MediaPlayInterface.PLAY_STATUS playStatus = mMpi.getPlayStatus();

		// A null state or status from the player is reported as STOPPED and OK; the enum names are
		// sent as the UPnP strings.
		if (playState == null)
		{
			playState = MediaPlayInterface.PLAY_STATE.STOPPED;
		}
		if (playStatus == null)
		{
			playStatus = MediaPlayInterface.PLAY_STATUS.OK;
		}

		action.setArgumentValue("CurrentTransportState", playState.toString());

		action.setArgumentValue("CurrentTransportStatus", playStatus.toString());

		action.setArgumentValue("CurrentSpeed", "1");
	}

	/**
	 * This method fills in the transport settings: play mode and record quality mode.
	 * @param action
	 */
	private void updateTransportSettingsResponse(Action action) 
	{
		action.setArgumentValue("PlayMode", mCurrentPlayMode);

		action.setArgumentValue("RecQualityMode", "NOT_IMPLEMENTED");
	}

	/**
	 * This method get a list telling what capabilities the device has, such as supported playback formats etc.
	 * @param action
	 */
	private void updateDeviceCapabilitiesResponse(Action action) 
	{
		action.setArgumentValue("PlayMedia", "NONE,NETWORK");

		action.setArgumentValue("RecMedia", "NOT_IMPLEMENTED");
		action.setArgumentValue("RecQualityModes", "NOT_IMPLEMENTED");
	}

	/**
	 * This method returns a String  object 
	 * from time   object .
	 * @param time a long value
	 * @return a String  object 
	 */
	private String transLongtoStringTime(long time) 
	{
		// The formatter uses GMT. Without it
		// the local offset would shift the printed hours.
		// Milliseconds become "HH:mm:ss", so 3723000 gives "01:02:03". HH wraps at 24 hours, so
		// 90000000 (25 h) prints as "01:00:00".
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
		// A negative time falls before the epoch and wraps, so -1000 prints "23:59:59"; callers
		// replace negative durations with "00:00:00" first.
		Date date = new Date();
		date.setTime(time);
		String str = formatter.format(date);
		return str;

	}

	/**
	 * This method returns a long value 
	 * from a time string.
	 * @param time a String value
	 * @return a long value
	 */
	private long transStringTimetoLong(String time) 
	{
		long l = 0;
		Date date = null;
		if (time == null) 
		{
			return l;
		}
		// GMT is needed so "01:02:03" parses to 3723000 rather than an offset value; null or
		// unparseable input yields 0.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
		try 
		{
			date = formatter.parse(time);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		if (date != null)
		{
			l = date.getTime();
		}
		return l;
	}

	/**
	 * This method set Next AVTransport URI. Not supported, always returns false.
	 * @param action
	 */
	private boolean setNextAVTransportURI(Action action) {
		boolean ret = false;

		return ret;

	}

	/**
	 * This method checks if the play mode is an allowed value of CurrentPlayMode.
	 * @param playMode
	 * @return a boolean value .
	 */
	private boolean isValidPlayMode(String playMode) {
		return (playMode != null && isAllowedValue("CurrentPlayMode", playMode));
	}

	/**
	 * This method check if the name and value associated with an argument 
	 * to an action is valid, like the format, the type and range.
	 * @param StateVariableName
	 * @param val
	 */
	private boolean isAllowedValue(String StateVariableName, String val){
		// Only the AVTransport service is consulted; no service means false, and a variable
		// without an allowed-value list (or no such variable) accepts any value.
		Service service = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
		if (service == null) 
		{
			return false;
		}
		StateVariable stateVariable = service.getStateVariable(StateVariableName);
		if (stateVariable != null)
		{
			AllowedValueList allowedList = stateVariable.getAllowedValueList();
			if (allowedList != null)
			{
				return allowedList.isAllowed(val);
			}
		}
		return true;
	}

	/**
	 * This method check if the volume is valid.
	 * @param volume
	 * @return a boolean value .
	 */
	private boolean isValidVolumeValue(int volume) {

		// Accepts 0 through 100 inclusive.
		if (volume < 0 || volume > 100) {
			return false;
		}

		return true;
	}

	/**
	 * This method checks that the string is 12 to 17 characters of hex digits and colons.
	 * @param mac
	 * @return a boolean value .
	 */
	private boolean isValidMac(String mac)
	{
		boolean ret = false;
		if (mac != null)
		{
			String trimmedMac = mac.trim();
			// Checks only length and characters, not colon positions: "00:1A:2B:3C:4D:5E" (17
			// chars) and "001A2B3C4D5E" (12 chars) both pass.
			if (trimmedMac.length() >= 12 && trimmedMac.length() <= 17)
			{
				for (int i = 0; i < trimmedMac.length(); i++)
				{
					char c = trimmedMac.charAt(i);
					if ((c < 'a' || c > 'f') && (c < 'A' || c > 'F')
							&& (c < '0' || c > '9') && c != ':')
					{
						return ret;
					}
				}
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * This method  let the device to play previous medium.
	 * @param action
	 * @return a boolean value .
	 */
	private boolean prev(Action action)
	{
		// Locks so the cursor is not stepped while getMediaTypeFromMetaData swaps in a new list.
		mPlayListLock.lock();

		try
		{
			DidlItemInfo mediaInfo = mPlayList.prev();
			if(null != mediaInfo)
			{
				// Stores the item's raw upnp:class, e.g. "object.item.imageItem.photo", and picks
				// the seek-less action list for images.
				mCurrentMediaType = mediaInfo.getUpnpClass();
				mCurrentTransportAction = TRANSPORTACTION_PAUSE; 
				if(mCurrentMediaType.toLowerCase().contains("image"))
				{
					mCurrentTransportAction = TRANSPORTACTION_NOSEEK;
				}
			}
		}
		finally
		{
			mPlayListLock.unlock();
		}


		return true;
	}

	/**
	 * This method  let the device to play next medium.
	 * @param action
	 * @return a boolean value .
	 */
	private boolean next(Action action) {
		// Same locking and type handling as prev, stepping forward instead.
		mPlayListLock.lock();

		try
		{
			DidlItemInfo mediaInfo = mPlayList.next();
			if(null != mediaInfo)
			{
				mCurrentMediaType = mediaInfo.getUpnpClass();
				mCurrentTransportAction = TRANSPORTACTION_PAUSE; 
				if(mCurrentMediaType.toLowerCase().contains("image"))
				{
					mCurrentTransportAction = TRANSPORTACTION_NOSEEK;
				}
			}
		}
		finally
		{
			mPlayListLock.unlock();
		}


		return true;
	}

	/**
	 * Maps a raw upnp:class by prefix like getMediaType but without the List case, so a playlist
	 * class gives "Unknow".
	 */
	public static String transMediaType(String source)
	{
		String ret = null;
		if(null == source)
		{
			ret = "Unknow";
		}
		else if(source.startsWith(AUDIO_TYPE))
		{
			ret = "Audio";
		}
		else if(source.startsWith(VIDEO_TYPE))
		{
			ret = "Video";
		}
		else if(source.startsWith(IMAGE_TYPE))
		{
			ret = "Image";
		}
		else if(source.startsWith(TCLVOD_TYPE))
		{
			ret = "Tclvod";
		}
		else
		{
			ret = "Unknow";
		}

		return ret;
	}

	/**
	 * Raw CurrentURIMetaData from the last SetAVTransportURI, returned by GetMediaInfo.
	 */
	private	String mMetaData = null;
	private boolean setAVTransportURI(Action action) {

		boolean ret = true;
		// A missing CurrentURI argument throws here; the listener catches it.
		mPlayUrl = action.getArgument("CurrentURI").getValue();
		mLastPlayUrl = mPlayUrl;
		// An empty URI clears media state and still reports success.
		if(mPlayUrl == null || mPlayUrl.trim().length() < 1)
		{
			mCurrentPalyState = "NO_MEDIA_PRESENT";
			mCurrentNumberOfTracks = "0";
			mPlayUrl = "";
			mCurrentTrackURL = "";
			mCurrentProtocolInfo = "";
			NotifyRequest.mCurrentNumberOfTracks = mCurrentNumberOfTracks;
			return ret;
		}

		mCurrentPalyState = "STOPPED";

		// Container URIs are rejected without preparing the player.
		if(isDLNAContainerURL(mPlayUrl))
		{
			ret =  false;
		}
		else
		{		
			System.out.println("====================================== setAVTransportURI mPlayUrl = "+mPlayUrl);
			AVTransportInfo avt = new AVTransportInfo();
			int InstanceID = action.getArgument("InstanceID").getIntegerValue();
			avt.setInstanceID(InstanceID);
			avt.setURI(mPlayUrl);
			System.out.println("-------------------CURRENTURIMETADATA B--------------------");	
			mMetaData = action.getArgument("CurrentURIMetaData").getValue();	
			NotifyRequest.mCurrentMetaData = mMetaData;
			System.out.println(mMetaData);
			System.out.println("-------------------CURRENTURIMETADATA E--------------------");
			// getMediaType parses the metadata, replacing mPlayList and mCurrentExtraInfo before
			// the branches below read them.
			mCurrentMediaType= getMediaType(mMetaData);
			// the player is prepared with the type taken from the metadata
			String preparedMediaType = mCurrentMediaType;

			mCurrentNumberOfTracks = "1";

			// For a playlist the type and track URL come from the list's current item, and
			// NumberOfTracks is set to "0"; the player still receives "List" through
			// preparedMediaType.
			if(mCurrentMediaType.equalsIgnoreCase("List"))
			{
				mPlayList.setMetaData(mMetaData);
				mPlayList.setCurrentURL(mPlayUrl);
				DidlItemInfo currentMediaInfo = mPlayList.get();
				mCurrentMediaType = currentMediaInfo.getUpnpClass();
				
				mCurrentMediaType = transMediaType(mCurrentMediaType);
				mCurrentTrackURL = currentMediaInfo.getRes();

				mCurrentNumberOfTracks = "0";
			}
			else
			{
				mPlayList.setCurrentURL(mPlayUrl);
				mCurrentTrackURL = mPlayUrl;
			}

			// Non-image media offer Pause and Seek; image media get the seek-less list, which is
			// published at once.
			mCurrentTransportAction = TRANSPORTACTION_PAUSE; 
			if(mCurrentMediaType.equalsIgnoreCase("Image"))
			{
				mCurrentTransportAction = TRANSPORTACTION_NOSEEK;
				NotifyRequest.writeVarList("CurrentTransportActions", mCurrentTransportAction);
			}

			avt.setURIMetaData(mMetaData);
			// Stores URI and metadata on the library's AVTransport for its own state queries.
			mUPnPMediaRenderer.getAVTransport().setCurrentAvTransInfo(avt);

			mMpi.preparePlay(preparedMediaType);
		}
		return ret;
	}

	/*
	 * Entrance :{"Dspic string"}
	 * Return :true  -> (isValidMac(DspicString)) 
	 *  */
	public synchronized boolean generateUDNbyMac(String DspicString) 
	{
		boolean ret = false;
		if (DspicString != null && isValidMac(DspicString)) 
		{
			// Colons are dropped and case is kept: "00:1A:2B:3C:4D:5E" gives a UDN ending in
			// "-001A2B3C4D5E". An invalid MAC returns false and leaves the UDN unchanged.
			String mDspic = DspicString.trim().replaceAll(":", "");
			String mUDN = "uuid:" + UUID_TIME_LOW + "-" + UUID_TIME_MID + "-"
					+ UUID_TIME_HIGH_AND_VERSION + "-"
					+ UUID_CLOCK_SEQ_AND_RESERVED + "-" + mDspic;
			mUPnPMediaRenderer.setUDN(mUDN);
			ret = true;
		}
		return ret;
	}

	/**
	 * This method gets current extra information.
	 * @return A HashMap<String,String> object.
	 */
	public HashMap<String,String> getCurrentExtraInfo() {
		// Returns the live map, which the next metadata parse clears and refills.
		return mCurrentExtraInfo;
	}

	@Override
	public Device getDevice() 
	{
		// Exposes the library device to the device manager through DeviceMannagerInterface.
		return mUPnPMediaRenderer;
	}

	/*
	 * This method is used to get upnp device description id
	 * * Return : deviceDescriptionID value.
	 */
	public synchronized String getDeviceDescriptionID() {
		String ret = null;
		Node deviceNode = mUPnPMediaRenderer.getDeviceNode();
		// Reads the value that setDeviceDescriptionID stored as a child of the device node.
		ret = deviceNode.getNodeValue("deviceDescriptionID");
		return ret;
	}

	/**
	 * This method is used to get upnp device informaton (by name)
	 * Return : equipmentID value.
	 */
	public synchronized String getEquipmentID() {

		String ret = null;
		Node deviceNode = mUPnPMediaRenderer.getDeviceNode();
		ret = deviceNode.getNodeValue("equipmentID");
		return ret;
	}

	/**
	 * This method judge whether url is a dlna container or dlna single url
	 * @return true -> url starts with "dlna-playcontainer" or "dlna-playsingle"
	*/
	private boolean isDLNAContainerURL(String url)
	{
		boolean ret = false;
		// True for "dlna-playcontainer" and "dlna-playsingle" prefixes; url must not be null.
		if ((url.startsWith("dlna-playcontainer")) || (url.startsWith("dlna-playsingle")))
		{
			ret =  true;
		}
		return ret;
	}

	/*
	 * This method is used to get metadata media type
	 * Then parse the DIDL info in metadata
	 * Entrance : { MetaData info}
	 * Return : mediatype 
	 */
	protected String getMediaTypeFromMetaData(String MetaData) 
	{
		String mediatype = null;
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// metadata comes from remote controllers, so external entities are not resolved
		// and entity expansion is kept within the parser's processing limits
		setParserFeature(builderFactory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
		// Entity-related features are set one by one so a parser lacking one still works;
		// setParserFeature only logs the miss.
		setParserFeature(builderFactory, "http://xml.org/sax/features/external-general-entities", false);
		setParserFeature(builderFactory, "http://xml.org/sax/features/external-parameter-entities", false);
		setParserFeature(builderFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Cleared once per call, not per item, so a key absent from a later item keeps the earlier
		// item's value.
		mCurrentExtraInfo.clear();
		if (MetaData != null) 
		{
			try {
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				Document document = builder.parse(new ByteArrayInputStream(MetaData.getBytes("UTF-8")));
				if (document == null) {
					return mediatype;
				}
				String nodeName = null;
				org.w3c.dom.Node childNode = null;
				String upnpClass = null;
				// Each <item> element, at any depth, becomes one DidlItemInfo built from the
				// shared map.
				NodeList itemNodeList = document.getElementsByTagName("item");
				if (itemNodeList == null) {
					return mediatype;
				}

				ArrayList<DidlItemInfo> mediaInfos = new ArrayList<DidlItemInfo>();

				for (int i = 0; i < itemNodeList.getLength(); i++) {
					org.w3c.dom.Node itemNode = itemNodeList.item(i);
					if (itemNode == null) {
						return null;
					}

					//parse node attribute key-value paris
					parseAttributeNode(itemNode);

					NodeList itemChildNodelist = itemNode.getChildNodes();
					for (int j = 0; j < itemChildNodelist.getLength(); j++) {
						childNode = itemChildNodelist.item(j);
						org.w3c.dom.Node childFirstNode = childNode.getFirstChild();
						if(childFirstNode != null)
						{
							nodeName = childNode.getNodeName();
							// Child elements are keyed by tag name, such as "dc:title" or "res",
							// holding their first child's text.
							mCurrentExtraInfo.put(nodeName, childFirstNode.getNodeValue());
						}
						else
						{
							System.out.println("childNode.getFirstChild().getNodeValue == null");
						}
						//parse node attribute key-value paris
						parseAttributeNode(childNode);
						if (childNode.getNodeName().equals("upnp:class")) 
						{
							// Overwritten for each item, so the returned class is that of the last
							// item with a upnp:class.
							upnpClass = childNode.getFirstChild().getNodeValue();
						}
					}

					DidlItemInfo itemInfo = new DidlItemInfo(mCurrentExtraInfo);
					itemInfo.toDebugString();
					mediaInfos.add(itemInfo);
				}

				// The new list is swapped in under the lock used by prev and next; a parse that
				// throws earlier keeps the old list.
				mPlayListLock.lock();
				try
				{
					mPlayList = new DidlPlayList(mediaInfos);
					mPlayList.printList();
				}
				finally
				{
					mPlayListLock.unlock();
				}
				mediatype = upnpClass;
			} 
			catch (ParserConfigurationException e) 
			{
				e.printStackTrace();
			} 
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			} 
			catch (SAXException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Runs after success or a caught failure; a missing protocolInfo key gives null.
			mCurrentProtocolInfo = mCurrentExtraInfo.get("protocolInfo");
		}
		return mediatype;
	}

	private static void setParserFeature(DocumentBuilderFactory factory, String feature, boolean value)
	{
		try {
			// Parsers reject unknown features with ParserConfigurationException, which is logged
			// and ignored.
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			System.out.println("XML parser does not support feature " + feature);
		}
	}

	/**
	 * This method is used to get the UDN of the upnp device.
	 * @return UDN value.
	 */
	public String getUDN() 
	{
		String udn = null;
		udn = mUPnPMediaRenderer.getUDN();
		return udn;
	}

	/**
	 * This method used to check current playing mode, 
	 * make sure it is arranged according to an sequence or order.
	 * @return whether a next medium is available.
	 */
	public boolean hasNextMedia() 
	{
		boolean ret = false;
		// With fewer than two items this returns false. Otherwise it is false only when the cursor
		// is on the last item in NORMAL mode: size 3, index 2, NORMAL gives false; the same in
		// another allowed mode gives true.
		if(mPlayList.size() > 1)
		{
			if(mPlayList.size() == 1)
			{
				if(mCurrentPlayMode.equals("NORMAL") || mCurrentPlayMode.equals("SHUFFLE"))
				{
					ret=false;
				}
				else
				{
					ret=true;
				}
			}
			else if(mPlayList.size() == (mPlayList.index() + 1) && mCurrentPlayMode.equals("NORMAL"))
			{
				ret=false;
			}
			else
			{
				ret=true;
			}

		}
		return ret;
	}

	/**
	 * This method is used to check whether device is running or not
	 * @return true-> mUPnPMediaRenderer.isRunning()
	 */
	public boolean isRunning()
	{		
		return mUPnPMediaRenderer.isRunning();
	}


	/**
	 * This method moves to the next medium of the play list.
	 */
	@Deprecated
	public void next() 
	{
		// Passes a null action; next ignores its argument.
		next(null);
	}


	/**
	 * This method moves to the previous medium of the play list.
	 */
	@Deprecated
	public void prev() 
	{
		prev(null);
	}


	/**
	 * This method is used to send a play state change event
	 * @param newState
	 */
	public synchronized void sentPlayStateEvent(MediaPlayInterface.PLAY_STATE newState)
	{

		// Expects the AVTransport service to exist; its state table is searched for
		// TransportState.
		Service service = mUPnPMediaRenderer
		.getService("urn:schemas-upnp-org:service:AVTransport:1");

		ServiceStateTable  servicestatevar = service.getServiceStateTable();

		// A null state sends nothing.
		if(newState != null)
		{
			for (int i = 0; i < servicestatevar.size(); i++) 
			{
				StateVariable var = servicestatevar.getStateVariable(i);
				if (var.getName().equals("TransportState"))
				{
					System.out.println("==================== sentPlayStateEvent ====== "+ newState.toString());
					String playState = "STOPPED";
					if(newState == null)
					{
						playState = "STOPPED";
					}
					else
					{
						playState =  newState.toString();
					}
					// The new state goes to the NotifyRequest list, the local copy and the library
					// variable, and then every state variable of the service is sent as an event.
					NotifyRequest.writeVarList("TransportState", playState);
					mCurrentPalyState = playState;
					var.setValue(newState.toString());
					service.notifyAllStateVariables();
				}
			}
		}

		return;
	}

	/**
	 * This method is used to set upnp device description id
	 * @param id -> the new deviceDescriptionID value 
	 */
	public synchronized void setDeviceDescriptionID(String id) 
	{
		Node deviceNode = mUPnPMediaRenderer.getDeviceNode();
		// Used by getDeviceDescriptionID to read the value back.
		deviceNode.setNode("deviceDescriptionID", id);
	}

	/**
	 * This method is used to set upnp device informaton (by name)
	 * @param name ->the name of information
	 * @param childNode -> the value of information
	 */
	public synchronized void  setDeviceDescriptionInfo(String name, String childNode) 
	{
		Node deviceNode = mUPnPMediaRenderer.getDeviceNode();
		// Sets or replaces any named child element of the device node.
		deviceNode.setNode(name, childNode);
	}

	/**
	 * This method is used to set upnp device informaton (by name)
	 * @param id ->the new equipmentID value 
	 */
	public synchronized void setEquipmentID(String id) 
	{
		Node deviceNode = mUPnPMediaRenderer.getDeviceNode();
		deviceNode.setNode("equipmentID", id);
	}


	/**
	 * Use this method to set the callback interface for 
	 * the server.
	 * @param mpi MediaPlayInterface instance
	 */	
	public void setMediaPlayerCallBack(MediaPlayInterface mpi) {
		// Replaces the player used by all handlers; the protocol info computed at construction
		// stays as it was.
		mMpi = mpi;
	}

	/**
	 * This method is used to set server name.
	 * @param name - name of server.
	 * @return If sucessfully set the name of server, return true; else return false
	 */
	public synchronized boolean setRenderName(String name) 
	{
		if (name != null) 
		{
			// A null name leaves the friendly name unchanged and returns false.
			mUPnPMediaRenderer.setFriendlyName(name);
			return true;
		}
		
		return false;
	}

	/**
	 * Use this method to start this server.
	 * @return If sucessfully start this server, return true; else return false
	 */	
	public synchronized boolean startServer()
	{
		// Clears the playlist and playback state before starting; mLastPlayUrl is kept.
		if(mPlayList == null)
		{
			mPlayList = new DidlPlayList();
		}
		else
		{
			mPlayList.clear();
		}
		
		mCurrentTransportAction = ""; 
		mCurrentPalyState = "NO_MEDIA_PRESENT";
		mPlayUrl = ""; 
		mCurrentTrack = "0";
		boolean ret = false;
		// Starts only when not already running and a player is set; otherwise returns false.
		if(!(isRunning()) && mMpi != null)
		{
			ret = mUPnPMediaRenderer.start();
		}
		return ret;
	}

	/**
	 * Use this method to stop this server.
	 * @return If sucessfully stop this server, return true; else return false
	 */
	public synchronized boolean stopServer()
	{
		// Resets the same state as startServer, whether or not the device is running.
		if(mPlayList == null)
		{
			mPlayList = new DidlPlayList();
		}
		else
		{
			mPlayList.clear();
		}

		mCurrentTransportAction = ""; 
		mCurrentPalyState = "NO_MEDIA_PRESENT";
		mPlayUrl = ""; 
		mCurrentTrack = "0";
		boolean ret = false;
		// Returns false when the device was not running.
		if(isRunning())
		{
			ret =  mUPnPMediaRenderer.stop();
		}

		return ret;
	}

}
