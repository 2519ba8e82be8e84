/*
 * Builds the dialog that announces a newer app version. createMessageFromFeatures joins a
 * localized base text with an optional list of new features, createDialog puts that text into an
 * inflated layout with the Roboto font, and the positive button opens the app's store listing.
 */
package com.renlenix.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.FontUtils;

import java.util.List;

public class NewRenlenixVersionDialog
{
	private static String createMessageFromFeatures(List<String> newFeatures)
	{
		String message = RenlenixApplication.getAppContext().getString(R.string.dlg_new_version_available_msg, RenlenixApplication.getAppContext().getString(R.string.app_name));
		// An empty list returns only the base message; a null list would throw here, since size()
		// is called without a check.
		if (newFeatures.size() > 0)
		{
			message = message + "\n\n" + RenlenixApplication.getAppContext().getString(R.string.new_features);
			if (newFeatures.size() > 0)
			{
				message = message + "\n";
			}
			for (String newFeature: newFeatures)
			{
				// Each feature gets its own line, indented by one space. For example, with ["A",
				// "B"] the text after the features header is "\n\n A\n B", so a blank line
				// separates the header from the list.
				message = message + "\n " + newFeature;			
			}
		}
		return message;
	}
	
	/**
	 * Creates a pop up informing about a newer version of Renlenix being available on the store 
	 * @param context application context
	 * @param newFeatures list of features of the newer version
	 * @return AlertDialog instance
	 */
	public static AlertDialog createDialog(Context context, List<String> newFeatures)
	{
		String strMessage = createMessageFromFeatures(newFeatures);
		
		LayoutInflater inflater = (LayoutInflater) RenlenixApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewContent = inflater.inflate(R.layout.new_version_dialog, null);
		TextView txtMessage = (TextView) viewContent.findViewById(R.id.messageTextView);
		txtMessage.setText(strMessage);
		
		FontUtils.setRobotoFont(viewContent);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		
		alertDialogBuilder.setIcon(R.drawable.sb_ic_logo_dialog);
		alertDialogBuilder.setTitle(R.string.dlg_new_version_available_title);
		alertDialogBuilder.setView(viewContent);		
		
		// Kept in a final local so the click listener below can capture the caller's context.
		final Context alertContext = context;
		
		alertDialogBuilder.setPositiveButton(R.string.dlg_new_version_available_positive, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					// The market: scheme opens only if some installed app handles it; otherwise
					// ActivityNotFoundException sends the user to the store URL string resource
					// instead.
					alertContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renlenix.spotbroslib")));
				}
				catch (ActivityNotFoundException anfe)
				{
					// no market app available, fall back to the store URL
					alertContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RenlenixApplication.getAppContext().getString(R.string.store_url))));
				}
			}
		});
		
		alertDialogBuilder.setNegativeButton(R.string.dlg_new_version_available_negative, null);
		
		// The dialog is returned without being shown, so the caller must call show() on it.
		return alertDialogBuilder.create();
	}
}
