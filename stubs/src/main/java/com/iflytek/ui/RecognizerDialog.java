package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * Stand-in for the speech service's dictation dialog (a plain stand-in, not the cloud service):
 * show() opens a small dialog and listens through Android's SpeechRecognizer; its results, or its
 * error, go to the listener. The app id and grammar the caller gives are for the cloud service and
 * are not used; the engine "vsearch" asks for the web-search language model, any other free form.
 */
public class RecognizerDialog extends Dialog {
	private final TextView status;
	private String languageModel = RecognizerIntent.LANGUAGE_MODEL_FREE_FORM;
	private RecognizerDialogListener listener;
	private SpeechRecognizer recognizer;

	public RecognizerDialog(Context context, String params, String grammar) {
		super(context);
		setTitle("Speak now");
		status = new TextView(context);
		status.setPadding(24, 24, 24, 24);
		setContentView(status);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish(new SpeechError());
			}
		});
	}

	public void setEngine(String engine, String params, String grammar) {
		languageModel = "vsearch".equals(engine) ? RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH
				: RecognizerIntent.LANGUAGE_MODEL_FREE_FORM;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		status.setText("...");
		if (recognizer != null) {
			recognizer.destroy();
		}
		recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
		recognizer.setRecognitionListener(new Listener());
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, languageModel);
		recognizer.startListening(intent);
	}

	/** Ends the recognition and tells the listener: the results if there are any, then onEnd. */
	private void finish(SpeechError error, RecognizerResult... results) {
		if (recognizer == null) {
			return;
		}
		recognizer.destroy();
		recognizer = null;
		if (isShowing()) {
			dismiss();
		}
		if (listener == null) {
			return;
		}
		if (results.length > 0) {
			ArrayList<RecognizerResult> list = new ArrayList<RecognizerResult>();
			for (RecognizerResult r : results) {
				list.add(r);
			}
			listener.onResults(list, true);
		}
		listener.onEnd(error);
	}

	private class Listener implements RecognitionListener {
		@Override
		public void onResults(Bundle bundle) {
			ArrayList<String> texts = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			if (texts == null || texts.isEmpty()) {
				finish(new SpeechError());
				return;
			}
			RecognizerResult[] results = new RecognizerResult[texts.size()];
			for (int i = 0; i < results.length; i++) {
				results[i] = new RecognizerResult(texts.get(i));
			}
			finish(null, results);
		}

		@Override
		public void onError(int error) {
			finish(new SpeechError());
		}

		@Override
		public void onPartialResults(Bundle bundle) {
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
		}

		@Override
		public void onBeginningOfSpeech() {
		}

		@Override
		public void onRmsChanged(float rmsdB) {
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}
	}
}
