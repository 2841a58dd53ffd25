package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * Stand-in for the speech service's SDK (a plain stand-in): what {@link RecognizerDialog} tells its
 * caller. onResults comes with at least one result, best first; onEnd follows it, with null, or
 * comes alone with the error.
 */
public interface RecognizerDialogListener {
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	void onEnd(SpeechError error);
}
