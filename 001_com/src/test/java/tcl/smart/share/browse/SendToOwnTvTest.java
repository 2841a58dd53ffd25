package tcl.smart.share.browse;

/** The own protocol (SendFile2TV, PlayControl, NetSocket commands, files from NanoHTTPD). */
public class SendToOwnTvTest extends SendToTvTest {
	/**
	 * Device type 0 means the TV is found by the own protocol, and PlayControl is the control
	 * screen a send must open.
	 */
	public SendToOwnTvTest() {
		super(0, PlayControl.class);
	}
}
