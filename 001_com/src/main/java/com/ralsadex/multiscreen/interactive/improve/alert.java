/*
 * Builds and shows a dialog whose body is the content text placed inside the inflated alert
 * layout, and reports the user's choice by sending a Message with positiveWhat or negativeWhat to
 * the given Handler, so the caller reacts in its handleMessage. Each show call builds a new
 * dialog, and the context must be one that can show dialogs, such as an Activity.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class alert {
	private Context appContext;
	private Handler alertHandler;
	private String title, content;
	private int positiveWhat, negativeWhat;

	public alert(Context context, Handler handler, String t, String c, int pWhat, int nWhat) {
		appContext = context;
		alertHandler = handler;
		title = t;
		content = c;
		positiveWhat = pWhat;
		negativeWhat = nWhat;
	}

	public void show() {
		View alertView = LayoutInflater.from(appContext).inflate(R.layout.alert, null);
		LinearLayout container = (LinearLayout) alertView.findViewById(R.id.id_recordlayout);
		TextView textView = new TextView(appContext);
		textView.setText(content);
		container.addView(textView);
		AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
		dialog.setTitle(title);
		dialog.setView(alertView);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// obtain sets the handler as the message target; AlertDialog dismisses itself
				// after the button click.
				Message m = Message.obtain(alertHandler, positiveWhat);
				alertHandler.sendMessage(m);

			}
		});

		dialog.setNegativeButton(R.string.cancal, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				Message m = Message.obtain(alertHandler, negativeWhat);
				alertHandler.sendMessage(m);
			}

		});
		dialog.create().show();
	}
}
