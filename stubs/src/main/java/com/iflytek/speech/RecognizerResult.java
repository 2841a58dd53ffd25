package com.iflytek.speech;

/**
 * Stand-in for the speech service's SDK (a plain stand-in, not the cloud service): one recognised
 * phrase, as {@link com.iflytek.ui.RecognizerDialog} hands it on from Android's SpeechRecognizer.
 */
public class RecognizerResult {
	/** the recognised text */
	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
