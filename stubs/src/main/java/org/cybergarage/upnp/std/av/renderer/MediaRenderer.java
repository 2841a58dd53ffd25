package org.cybergarage.upnp.std.av.renderer;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.DeviceDescription;

/**
 * Replacement for CyberLink's std.av (served by no registry; built on the served upnp-stack core):
 * a MediaRenderer:1 device with AVTransport, RenderingControl and ConnectionManager services.
 * Its user answers the actions, through setActionListener.
 */
public class MediaRenderer extends Device {
	public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
	public static final int DEFAULT_HTTP_PORT = 39520;
	static final String I = "InstanceID,";
	static final String[] AV_TRANSPORT = { "AVTransport",
			"SetAVTransportURI " + I + "CurrentURI=AVTransportURI,CurrentURIMetaData=AVTransportURIMetaData",
			"SetNextAVTransportURI " + I + "NextURI=NextAVTransportURI,NextURIMetaData=NextAVTransportURIMetaData",
			"GetMediaInfo " + I + ">NrTracks=NumberOfTracks,MediaDuration=CurrentMediaDuration,CurrentURI=AVTransportURI,"
					+ "CurrentURIMetaData=AVTransportURIMetaData,NextURI=NextAVTransportURI,NextURIMetaData=NextAVTransportURIMetaData,"
					+ "PlayMedium=PlaybackStorageMedium,RecordMedium=RecordStorageMedium,WriteStatus=RecordMediumWriteStatus",
			"GetTransportInfo " + I + ">CurrentTransportState=TransportState,CurrentTransportStatus=TransportStatus,"
					+ "CurrentSpeed=TransportPlaySpeed",
			"GetPositionInfo " + I + ">Track=CurrentTrack,TrackDuration=CurrentTrackDuration,TrackMetaData=CurrentTrackMetaData,"
					+ "TrackURI=CurrentTrackURI,RelTime=RelativeTimePosition,AbsTime=AbsoluteTimePosition,"
					+ "RelCount=RelativeCounterPosition,AbsCount=AbsoluteCounterPosition",
			"GetDeviceCapabilities " + I + ">PlayMedia=PossiblePlaybackStorageMedia,RecMedia=PossibleRecordStorageMedia,"
					+ "RecQualityModes=PossibleRecordQualityModes",
			"GetTransportSettings " + I + ">PlayMode=CurrentPlayMode,RecQualityMode=CurrentRecordQualityMode",
			"GetCurrentTransportActions " + I + ">Actions=CurrentTransportActions",
			"Play " + I + "Speed=TransportPlaySpeed", "Stop " + I, "Pause " + I, "Record " + I, "Next " + I,
			"Previous " + I, "Seek " + I + "Unit=A_ARG_TYPE_SeekMode,Target=A_ARG_TYPE_SeekTarget",
			"SetPlayMode " + I + "NewPlayMode=CurrentPlayMode",
			"SetRecordQualityMode " + I + "NewRecordQualityMode=CurrentRecordQualityMode",
			"$TransportState:string=STOPPED|PLAYING|TRANSITIONING|PAUSED_PLAYBACK|NO_MEDIA_PRESENT",
			"$TransportStatus:string=OK|ERROR_OCCURRED", "$PlaybackStorageMedium:string=NONE|NETWORK",
			"$RecordStorageMedium:string=NOT_IMPLEMENTED", "$PossiblePlaybackStorageMedia:string",
			"$PossibleRecordStorageMedia:string", "$CurrentPlayMode:string=NORMAL|SHUFFLE|REPEAT_ONE|REPEAT_ALL|RANDOM|DIRECT_1|INTRO",
			"$TransportPlaySpeed:string", "$RecordMediumWriteStatus:string", "$CurrentRecordQualityMode:string",
			"$PossibleRecordQualityModes:string", "$NumberOfTracks:ui4", "$CurrentTrack:ui4",
			"$CurrentTrackDuration:string", "$CurrentMediaDuration:string", "$CurrentTrackMetaData:string",
			"$CurrentTrackURI:string", "$AVTransportURI:string", "$AVTransportURIMetaData:string",
			"$NextAVTransportURI:string", "$NextAVTransportURIMetaData:string", "$RelativeTimePosition:string",
			"$AbsoluteTimePosition:string", "$RelativeCounterPosition:i4", "$AbsoluteCounterPosition:i4",
			"$CurrentTransportActions:string", "$!LastChange:string", "$A_ARG_TYPE_InstanceID:ui4",
			"$A_ARG_TYPE_SeekMode:string=TRACK_NR|REL_TIME|ABS_TIME|ABS_COUNT|REL_COUNT", "$A_ARG_TYPE_SeekTarget:string" };
	static final String[] RENDERING_CONTROL = { "RenderingControl",
			"ListPresets " + I + ">CurrentPresetNameList=PresetNameList", "SelectPreset " + I + "PresetName",
			"GetMute " + I + "Channel>CurrentMute=Mute", "SetMute " + I + "Channel,DesiredMute=Mute",
			"GetVolume " + I + "Channel>CurrentVolume=Volume", "SetVolume " + I + "Channel,DesiredVolume=Volume",
			"$PresetNameList:string", "$Mute:boolean", "$Volume:ui2", "$!LastChange:string",
			"$A_ARG_TYPE_InstanceID:ui4", "$A_ARG_TYPE_Channel:string=Master",
			"$A_ARG_TYPE_PresetName:string=FactoryDefaults" };
	static final String[] CONNECTION_MANAGER = { "ConnectionManager",
			"GetProtocolInfo >Source=SourceProtocolInfo,Sink=SinkProtocolInfo",
			"GetCurrentConnectionIDs >ConnectionIDs=CurrentConnectionIDs",
			"GetCurrentConnectionInfo ConnectionID>RcsID,AVTransportID,ProtocolInfo,"
					+ "PeerConnectionManager=A_ARG_TYPE_ConnectionManager,PeerConnectionID=A_ARG_TYPE_ConnectionID,Direction,"
					+ "Status=A_ARG_TYPE_ConnectionStatus",
			"$SourceProtocolInfo:string", "$SinkProtocolInfo:string", "$CurrentConnectionIDs:string",
			"$A_ARG_TYPE_ConnectionStatus:string=OK|ContentFormatMismatch|InsufficientBandwidth|UnreliableChannel|Unknown",
			"$A_ARG_TYPE_ConnectionManager:string", "$A_ARG_TYPE_Direction:string=Input|Output",
			"$A_ARG_TYPE_ProtocolInfo:string", "$A_ARG_TYPE_ConnectionID:i4", "$A_ARG_TYPE_AVTransportID:i4",
			"$A_ARG_TYPE_RcsID:i4" };

	private final ConnectionManager connectionManager = new ConnectionManager();
	private final AVTransport avTransport;
	private boolean running = false;

	public MediaRenderer() {
		DeviceDescription.load(this, DEVICE_TYPE, "Media Renderer", AV_TRANSPORT, RENDERING_CONTROL, CONNECTION_MANAGER);
		setHTTPPort(DEFAULT_HTTP_PORT);
		avTransport = new AVTransport(getService(AVTransport.SERVICE_TYPE));
		getService(AVTransport.SERVICE_TYPE).getStateVariable("LastChange").setValue("<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"/>");
	}

	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	public AVTransport getAVTransport() {
		return avTransport;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean start() {
		running = super.start();
		return running;
	}

	public boolean stop() {
		running = false;
		return super.stop();
	}
}
