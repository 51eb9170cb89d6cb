package com.zalnolix.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows a message as a toast; nothing is shown without a context or with an empty message.
 */
public class ToastUtils {

	public static void showShortToast(Context context, String message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	private static void show(Context context, String message, int duration) {
		if (context == null || TextUtils.isEmpty(message)) {
			return;
		}
		Toast.makeText(context, message, duration).show();
	}
}
