/*
 * Shows the terms and conditions page from the web server in a WebView and returns the user's
 * answer to the caller as the activity result. onCreateInternal sets the layout and wires the
 * views and listeners once. The WebView's progress callback swaps the progress bar for the page
 * when loading completes. The Accept or Reject button then sets RESULT_OK or RESULT_CANCELED and
 * closes the activity.
 */
package com.renlenix.spotbroslib;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.base.RenlenixActivity;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.common.NotificationsDefinitions;

import java.util.List;

public class ShowTermsActivity extends RenlenixActivity
{
	/**
	 * Full address of the terms page: the server base address constant followed by the page path.
	 * It is the only URL this activity loads.
	 */
	public static final String TERMS_AND_CONDITIONS_FILE_URL = RenlenixURLs.WEB_SERVER_ADDRESS_SSL + "/aviso_legals.php";
	
	private IcsProgressBar m_progressBar;
	private WebView m_webView;
	private Button m_acceptButton;
	private Button m_rejectButton;
	
	@Override
	protected void onCreateInternal(Bundle savedInstanceState)
	{
		setContentView(R.layout.show_terms_activity);
		findViews();
	}

	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int notificationEvent, List<String> parameters)
	{
		
	}
	
	
	private void findViews() 
	{
		m_progressBar = (IcsProgressBar) findViewById(R.id.progressBar);
		
		m_acceptButton = (Button) findViewById(R.id.acceptButton);
		m_acceptButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				ShowTermsActivity.this.setResult(RESULT_OK);
				ShowTermsActivity.this.finish();
			}
		});
		
		m_rejectButton = (Button) findViewById(R.id.rejectButton);
		m_rejectButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				ShowTermsActivity.this.setResult(RESULT_CANCELED);
				ShowTermsActivity.this.finish();
			}
		});
		
		m_webView = (WebView) findViewById(R.id.webView);
		m_webView.setWebChromeClient(new WebChromeClient() 
		{
		    public void onProgressChanged(WebView view, int progress) 
		    {
		        // Progress values below 100 are ignored. At 100 the buttons are enabled, and the
		        // progress bar fades out while the page fades in.
		        if (progress == 100) 
		        {
		        	ShowTermsActivity.this.m_acceptButton.setEnabled(true);
		        	ShowTermsActivity.this.m_rejectButton.setEnabled(true);
		        	
		        	ShowTermsActivity.this.m_progressBar.setVisibility(View.INVISIBLE);
		        	ShowTermsActivity.this.m_webView.setVisibility(View.VISIBLE);
		        	
		        	ShowTermsActivity.this.m_progressBar.startAnimation(AnimationUtils.loadAnimation(ShowTermsActivity.this, android.R.anim.fade_out));
	    			ShowTermsActivity.this.m_webView.startAnimation(AnimationUtils.loadAnimation(ShowTermsActivity.this, android.R.anim.fade_in));
		        }
		    }
		});
		
		
		// Makes the WebView honour the page's viewport meta tag instead of laying the page out at
		// the device width.
		m_webView.getSettings().setUseWideViewPort(true);
		m_webView.loadUrl(TERMS_AND_CONDITIONS_FILE_URL);
	}
}
