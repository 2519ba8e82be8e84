/*
 * Displays a license text that is either passed in directly or loaded from a named file or a
 * resource id. A headless fragment is retained across configuration changes and holds both the
 * text and the loading task. A recreated activity therefore finds the fragment by tag and reuses
 * text that is already loaded. onCreateInternal finds or adds the fragment and forces its onCreate
 * to run. That onCreate either shows the given text or starts a background load, whose result is
 * copied into the fragment before the current activity shows it.
 */
package com.renlenix.spotbroslib;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class LicenseActivity extends RenlenixFragmentActivity {

	/**
	 * Intent extra keys; when both a file name and an id are given, the file name is loaded.
	 */
	public static final String INPUT_LICENSE_FILE = "LicenseFile";
	public static final String INPUT_LICENSE_FILE_ID = "LicenseFileId";
	public static final String INPUT_TITLE = "Title";
	public static final String INPUT_LICENSE_TEXT = "LicenseText";
	
	private AsyncTaskFragment m_asyncTaskFragment;
	private TextView m_textView;
	private IcsProgressBar m_progressBar;
	private String m_title;
	private String m_fileName;
	private int m_fileId;
	
	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		setContentView(R.layout.license_activity);
		m_textView = (TextView)findViewById(R.id.textView);
		m_progressBar = (IcsProgressBar)findViewById(R.id.progressBar);
		
		m_title = getIntent().getStringExtra(INPUT_TITLE);		
		String licenseText = getIntent().getStringExtra(INPUT_LICENSE_TEXT);		
		m_fileName = getIntent().getStringExtra(INPUT_LICENSE_FILE);
		m_fileId = getIntent().getIntExtra(INPUT_LICENSE_FILE_ID, 0);
		
		// After a configuration change the retained fragment is found here instead of being
		// created again.
		m_asyncTaskFragment = (AsyncTaskFragment)getSupportFragmentManager().findFragmentByTag("asyncTaskFragment");
		if (null == m_asyncTaskFragment)
		{
			m_asyncTaskFragment = AsyncTaskFragment.newInstance(m_fileName, m_fileId, licenseText);
			getSupportFragmentManager().beginTransaction().add(m_asyncTaskFragment, "asyncTaskFragment").commit();
		}
		// Runs the add now, so the fragment's onCreate runs during this method; it may call
		// showLicenseText, which needs the views and m_asyncTaskFragment assigned above.
		getSupportFragmentManager().executePendingTransactions();
		
		if (null != m_title)
			getSupportActionBar().setTitle(m_title);
		
		// A retained fragment's onCreate does not run again after recreation, so this check shows
		// text that is already loaded.
		if (null != m_asyncTaskFragment.m_licenseText) //text has already been loaded 
			showLicenseText();
		setSupportProgressBarIndeterminateVisibility(false);
	}
	
	public static class AsyncTaskFragment extends SherlockFragment {
		
		private String m_fileName;
		private int m_fileId;
		private String m_licenseText;
		
		
		public static AsyncTaskFragment newInstance(String fileName, int fileId, String licenseText) {
			final AsyncTaskFragment result = new AsyncTaskFragment();

			final Bundle arguments = new Bundle();
			arguments.putString("fileName", fileName);
			arguments.putInt("fileId", fileId);
			arguments.putString("licenseText", licenseText);
			result.setArguments(arguments);
			
			return result;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps this instance, its text and its running task across activity recreation.
			setRetainInstance(true);
			
			m_fileName = getArguments().getString("fileName");
			m_licenseText = getArguments().getString("licenseText");
			m_fileId = getArguments().getInt("fileId");
			
			// A null file name and id 0 mean the text came directly through the arguments.
			if (null == m_fileName && 0 == m_fileId)
			{				
				//set the text
				((LicenseActivity)getActivity()).showLicenseText();
			}
			else
			{
				//launch a task to load the file
				new LoadTextAsyncTask(m_fileName, m_fileId).execute((Void)null);
			}
		}
		
		private class LoadTextAsyncTask extends AsyncTask<Void, Void, Void> {
			private String m_fileName;
			private int m_fileId;
			private String m_licenseText;
			
			public LoadTextAsyncTask (String fileName, int fileId)
			{
				m_fileName = fileName;
				m_fileId = fileId;
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try
				{
					// On IOException the text stays null, and the view then shows no text.
					if (null != m_fileName)
						m_licenseText = FileUtils.loadTextFile(m_fileName);
					else
						m_licenseText = FileUtils.loadTextFile(m_fileId);
				}
				catch (IOException e)
				{
				}
				return null;
			}
			
			@Override
            protected void onPostExecute(Void result) {
            	// Skips the update while the fragment has no activity attached.
            	if (null != getActivity())
            	{
            		LicenseActivity activity = (LicenseActivity)getActivity();
            		// Stored on the retained fragment so a later activity reads it at the check in
            		// onCreateInternal.
            		AsyncTaskFragment.this.m_licenseText = m_licenseText;
            		activity.showLicenseText();
            	}
            }
		}
	}

	private void showLicenseText ()
	{
		// Requires the views and m_asyncTaskFragment to be set first; it is called both from the
		// fragment and from onCreateInternal.
		m_progressBar.setVisibility(View.INVISIBLE);
		m_textView.setText(m_asyncTaskFragment.m_licenseText);
		m_textView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType,
			int eventType, List<String> params) {
		
	}

}
