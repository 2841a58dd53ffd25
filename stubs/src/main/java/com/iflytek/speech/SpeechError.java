package com.iflytek.speech;

/**
 * Stand-in for the speech service's SDK (a plain stand-in, not the cloud service): why a
 * recognition ended without a result; the code is Android's SpeechRecognizer error code.
 */
public class SpeechError {
	private final int errorCode;

	public SpeechError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
