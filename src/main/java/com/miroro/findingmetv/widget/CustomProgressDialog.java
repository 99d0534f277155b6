/*
 * ProgressDialog that takes its message from the constructor argument when it is built.
 */
package com.miroro.findingmetv.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
	}
}
