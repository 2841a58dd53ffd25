package com.iflytek.speech;

/**
 * Stand-in for the speech service's SDK (a plain stand-in, not the cloud service): a recognition
 * ended without a result (an error or a cancel).
 */
public class SpeechError {
}
