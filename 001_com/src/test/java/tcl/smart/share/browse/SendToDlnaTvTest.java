package tcl.smart.share.browse;

/** DLNA (SendFile2TV_DLNA, PlayControl_DLNA, the phone's MediaServer and MediaControl). */
public class SendToDlnaTvTest extends SendToTvTest {
	/**
	 * Device type 1 means the TV is found by DLNA only, and PlayControl_DLNA is the control screen
	 * a send must open.
	 */
	public SendToDlnaTvTest() {
		super(1, PlayControl_DLNA.class);
	}
}
