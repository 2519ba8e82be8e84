package com.renlenix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Error and message dialogs of the newer screens.
 */
public class DialogUtils
{
	public static void showError(Activity activity, String message)
	{
		showError(activity, message, true, null);
	}

	/**
	 * The OK button runs onOk (may be null); a dialog that is not cancelable must be confirmed.
	 */
	public static void showError(Activity activity, String message, boolean cancelable, DialogInterface.OnClickListener onOk)
	{
		if (activity == null || activity.isFinishing())
			return;
		showDialog(activity, new AlertDialog.Builder(activity)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, onOk)
				.create());
	}

	public static void showDialog(Activity activity, Dialog dialog)
	{
		if (activity != null && !activity.isFinishing())
			dialog.show();
	}

	/**
	 * Body first, then the details when there are any.
	 */
	public static Dialog buildDialog(Activity activity, String body, String title, String details)
	{
		String message = TextUtils.isEmpty(details) ? body : body + "\n\n" + details;
		return new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/**
	 * "title: text (code)", leaving out the parts that are empty.
	 */
	public static String formatError(Activity activity, int code, String title, String text)
	{
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(title))
			sb.append(title);
		if (!TextUtils.isEmpty(text))
			sb.append(sb.length() > 0 ? ": " : "").append(text);
		return sb.append(sb.length() > 0 ? " " : "").append("(").append(code).append(")").toString();
	}
}
