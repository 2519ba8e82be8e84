/*
 * Hosts a cloud browsing fragment and wires its callbacks to the activity's menus, dialogs and
 * results. On a fresh start it reads the mode and sbcode from the launching intent, adds the
 * fragment, then builds a custom action bar from the fragment's section label. Long clicks open
 * context menus that lead to a details screen, sharing, adding to the cloud or downloading.
 * Downloads report to a progress dialog that can cancel them. Sharing within the app goes through
 * ShareItemsHelper and returns in onActivityResult. In select-to-share mode the chosen items are
 * handed back to the caller as the activity result.
 */
package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.mycloud.CloudItemDataSt;
import com.renlenix.api.events.mycloud.YoutubeLinkCloudItemDataSt;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.AttachmentSt;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.dialogs.FileProgressDialog;
import com.renlenix.fragments.CloudFragment;
import com.renlenix.fragments.dialog.FileTooHeavyDialogFragment;
import com.renlenix.fragments.dialog.OpenChatDialogFragment;
import com.renlenix.interfaces.IActionBarProgressListener;
import com.renlenix.menu.ContextMenu;
import com.renlenix.menu.ContextMenuHelper;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.attachments.AttachmentsManager;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.utils.thumbnails.ThubnailImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Every listener interface is implemented by this one activity, so the fragment and dialogs reach
 * it through their host rather than through separate listener objects.
 */
public class CloudActivity extends RenlenixFragmentActivity implements
        CloudFragment.ICloudFragmentListener, CloudFragment.IOnCloudItemLongClickListener, CloudFragment.IOnCloudCategoryClickListener,
        CloudFragment.IOnCloudEditModeListener, CloudFragment.IOnCloudItemSelectedListener,
        OpenChatDialogFragment.OnOpenChatDialogButtonClickListener, FileTooHeavyDialogFragment.HeavyCloudItemDialogListener, IActionBarProgressListener,
        CloudFragment.ICloudDownloadCallback
{
	private static final String TAG_FRAGMENT_MY_CLOUD = "Cloud";
	
	/**
	 * Decides which options menu is built; it comes from the INPUT_MODE extra on a fresh start and
	 * from the saved state after a restart.
	 */
	private int m_currentMode;
	private CloudFragment m_cloudFragment;
	private TextView m_cloudMenuText;
	private String m_actionBarText;
	private AsyncTasksFragment m_asyncTaskFragment;
	/**
	 * Count last reported by onCloudItemSelected; onPrepareOptionsMenu enables the send item only
	 * while it is above zero.
	 */
	private int m_currentItemsSelected;
	/**
	 * Replaced by each onCloudItemDownloadStart and by a restart during a download; later progress
	 * and finish callbacks act on whichever dialog is stored here.
	 */
	private FileProgressDialog m_downloadProgressDialog;
	
	/**
	 * Possible modes for the activity.
	 */
	public static final int	MODE_INVALID						= -1;
	public static final int	MODE_MY_CLOUD_SELECT_TO_SHARE		= 1;
	public static final int	MODE_SPOT_CLOUD						= 2;
	
	/**
	 * Must match the literal request code 2 that ShareItemsHelper.forward passes to
	 * startActivityForResult.
	 */
	private static final int INTENT_RESULT_SHARE_CLOUD_ITEM		= 2;
	
	/**
	 * Possible values to be used as extras names and values: INPUT -> to be set by the caller
	 * of the activity, the input data will be used to determine the mode and SBCode. OUTPUT -> to
	 * be set by the activity when it's going to finish, in order for the caller to be able to read
	 * the selected paths.
	 */
	public static final String INPUT_MODE								= "com.renlenix.spotbroslib2.mode";
	public static final String INPUT_SBCODE								= "com.renlenix.spotbroslib2.sbcde";
	public static final String OUTPUT_ITEMS								= "com.renlenix.spotbroslib2.items";
	// the extra that is used by the caller to populate the text of the cloud fragment's action bar.
	public static final String	ACTION = "ACTION";
	
	/**
	 * The action bar and fragment manager are set up before any branch, because both branches and
	 * the final setActionBar call rely on them.
	 */
	@Override
	protected void onCreateInternal(Bundle savedInstanceState)
	{
		 
		
		setContentView(R.layout.cloud_activity);
		ActionBar actionbar = this.getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		FragmentManager fm = this.getSupportFragmentManager();

		FragmentTransaction t = fm.beginTransaction();
		
		// fresh start.
		m_currentItemsSelected = 0;
		// A fragment found under this tag means the activity is being recreated, so the arguments
		// are not read from the intent again.
		m_cloudFragment = (CloudFragment)fm.findFragmentByTag(TAG_FRAGMENT_MY_CLOUD);
		// in case of the fragment is not there yet: the activity has just started.
		if (m_cloudFragment == null)
		{
			String sbcode = this.getIntent().getStringExtra(INPUT_SBCODE);
            // Defaults to MODE_INVALID when no mode was given.
            m_currentMode = this.getIntent().getIntExtra(INPUT_MODE, MODE_INVALID);
            // The ACTION text is only read in select-to-share mode, because only that mode shows
            // the send item whose title it replaces.
            if (m_currentMode == MODE_MY_CLOUD_SELECT_TO_SHARE)
                m_actionBarText = this.getIntent().getStringExtra(ACTION);

            Bundle args = CloudFragment.getArgumentsBundle(this.m_currentMode, sbcode);

			m_cloudFragment = new CloudFragment();
			m_cloudFragment.setArguments(args);
			t.add(R.id.fragment_container, m_cloudFragment, TAG_FRAGMENT_MY_CLOUD).show(m_cloudFragment).commit();
			// Runs the add at once, so the fragment is attached before setActionBar asks it for
			// its section label.
			fm.executePendingTransactions();
			setActionBar();
		}
		else
		{			
			if (savedInstanceState != null)
			{
				// Restores the value written by onSaveInstanceState under the same key; without it
				// the options menus would fall back to their default branches.
				m_currentMode = savedInstanceState.getInt("m_currentMode");
			} 
			
			// cloud fragment was found, check if it's currently downloading
			if (this.m_cloudFragment.isDownloading())
			{
				// create dialog according to the action
				switch ( this.m_cloudFragment.getActionAfterDownload() )
				{
				case ACTION_NONE:
					m_downloadProgressDialog = FileProgressDialog.getDefaultDownloadFileProgressDialog(this,
							this.m_cloudFragment.getDownloadingItemFilename(), this.m_cloudFragment.getDownloadingFileLength() );
					break;
				case ACTION_OPEN:
					m_downloadProgressDialog = FileProgressDialog.getDefaultOpenFileProgressDialog(this,
							this.m_cloudFragment.getDownloadingItemFilename(), this.m_cloudFragment.getDownloadingFileLength() );
					break;
				case ACTION_SHARE:
					m_downloadProgressDialog = FileProgressDialog.getDefaultPrepareFileProgressDialog(this,
							this.m_cloudFragment.getDownloadingItemFilename(), this.m_cloudFragment.getDownloadingFileLength() );
					break;
				}
				
				// The dialog is rebuilt from the fragment's download state, because the previous
				// activity's dialog went away with that activity.
				int progress = this.m_cloudFragment.getDownloadProgress();
				// A progress of 0 shows a spinner, while for example 40 shows a bar already at 40,
				// so a resumed download does not look as if it had restarted.
				m_downloadProgressDialog.setIndeterminate( progress == 0 );
				m_downloadProgressDialog.setCancelable(true);
				m_downloadProgressDialog.setCanceledOnTouchOutside(false);
				// Cancelling the dialog stops the download in the fragment; touching outside is
				// disabled so the dialog only closes through cancel or dismissal.
				m_downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						if (CloudActivity.this.m_cloudFragment != null)
							CloudActivity.this.m_cloudFragment.cancelDownload();
					}
				});
				
				m_downloadProgressDialog.setProgress(progress);
				m_downloadProgressDialog.show();
			}
			
		}
		
		// find the retained fragment on activity restarts
		m_asyncTaskFragment = (AsyncTasksFragment) getSupportFragmentManager().findFragmentByTag("asyncTaskFragment");
		// create the retained fragment the first time it's the activity has started.
		if (m_asyncTaskFragment == null)
		{
			m_asyncTaskFragment = new AsyncTasksFragment();
			fm.beginTransaction().add(m_asyncTaskFragment, "asyncTaskFragment").commit();
		}
		
		// Runs on both paths, so a recreated activity also gets its custom action bar.
		setActionBar();
		// hide progress bar.
		this.setSupportProgressBarIndeterminateVisibility(false);
		 
		
	}

	/**
	 * Only a return from the share screen (request 2) with result code 2 is handled; any other
	 * request or result is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case INTENT_RESULT_SHARE_CLOUD_ITEM:
				switch (resultCode)
				{
					// the share activity finished with a selection
					case 2:
						List<String> selectedContactSbcodes = data.getStringArrayListExtra("com.renlenix.spotbroslib.OUTPUT_CONTACT_SBCODES");
						final List<String> selectedPrivateSpotSbcodes = data.getStringArrayListExtra("com.renlenix.spotbroslib.OUTPUT_PRIVATE_SPOT_SBCODES");
						final List<String> selectedPublicSpotSbcodes = data.getStringArrayListExtra("com.renlenix.spotbroslib.OUTPUT_PUBLIC_SPOT_SBCODES");
						List<String> selectedContactNames = data.getStringArrayListExtra("com.renlenix.spotbroslib.OUTPUT_CONTACT_NAMES");
						List<String> selectedPrivateSpotNames = data.getStringArrayListExtra("com.renlenix.spotbroslib.OUTPUT_PRIVATE_SPOT_NAMES");
						List<String> selectedPublicSpotNames = data.getStringArrayListExtra("com.renlenix.spotbroslib.OUTPUT_PUBLIC_SPOT_NAMES");
						final boolean hasCrossCompanyChecked = data.getBooleanExtra("com.renlenix.spotbroslib.OUTPUT_CROSS_COMPANY_GROUPS_SELECTED", false);
						final boolean hasPeopleFromOtherCompanyChecked = data.getBooleanExtra("com.renlenix.spotbroslib.OUTPUT_CONTACTS_FROM_OTHER_COMPANY_SELECTED", false);
						// The attachments are handed back by the share screen, so the share uses
						// the list the user confirmed and not the items that started it.
						final ArrayList<AttachmentSt> attachments = data.getParcelableArrayListExtra("com.renlenix.spotbroslib.OUTPUT_ATTACHMENT_LIST");
						if (m_cloudFragment != null) {
							// Wrapped in a Runnable so the same share call can run either at once
							// or from the confirmation dialog's positive button.
							final Runnable shareRunnable = new Runnable() {
								@Override
								public void run() {
									m_cloudFragment.shareItems(selectedContactSbcodes,
											selectedContactNames, selectedPrivateSpotSbcodes,
											selectedPrivateSpotNames, selectedPublicSpotSbcodes,
											selectedPublicSpotNames, attachments);
								}
							};

							// In enterprise mode, a recipient from another company together with
							// an attachment of item type 10 needs a confirmation first; pressing
							// cancel drops the share without a call.
							if (Properties.isEnterpriseBehaviour()
									&& (hasCrossCompanyChecked || hasPeopleFromOtherCompanyChecked)
									&& AttachmentsManager.containsItemType(attachments, 10)) {
								new AlertDialog.Builder(CloudActivity.this).setMessage(R.string.dlg_confirm_send_files_to_some_cross_company_groups)
										.setPositiveButton(R.string.dlg_confirm_send_files_to_cross_company_group_positive, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												shareRunnable.run();
											}
										}).setNegativeButton(android.R.string.cancel, null).show();
							}
							else
								shareRunnable.run();
						}
				}
				break;
		}
	}
	
	/**
	 * Used in select-to-share mode to return the chosen attachments under OUTPUT_ITEMS with
	 * RESULT_OK and close the activity.
	 */
	public void selectedItemsToSend(ArrayList<AttachmentSt> paths)
	{
		// return the selected items to sender
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(OUTPUT_ITEMS, paths);
		setResult(RESULT_OK, intent);
		finish();
	}
   
	/*********************************************************************
	 * IOnCloudItemLongClickListener
	 ********************************************************************/

	public boolean onCloudItemLongClick(String targetCloudSbcode, int position, final CloudItemDataSt itemData)
	{
		// The return value tells the caller whether the long click was consumed; only mode 1
		// leaves it unconsumed.
		boolean longClickEventUsed = true;

		// The value 1 equals MODE_MY_CLOUD_SELECT_TO_SHARE, so while picking items to send no
		// context menu opens.
		if (this.m_cloudFragment.getMode() == 1)
			// long click should do nothing
			longClickEventUsed = false;
	    else
		{
			// normally we show the context menu
			ContextMenuHelper.showContextMenu(
					this,
					new ContextMenuHelper.IContextMenuCreator()
					{
						public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
						{
							CloudActivity.this.getSupportMenuInflater().inflate(R.menu.cloud_spot_item, menu);
							// allow the download action only for downloadable item types
							int itemTypeInt = itemData.getItemTypeInt();
							// Only item types 1, 2, 3 and 10 get a visible, enabled download
							// entry; every other type hides it.
							boolean showDownloadItem = (
									itemTypeInt == 1 ||
									itemTypeInt == 3 ||
									itemTypeInt == 2 ||
									itemTypeInt == 10);
							
							menu.findItem(R.id.menu_download)
								.setVisible( showDownloadItem )
								.setEnabled( showDownloadItem );
							menu.setHeaderTitle( itemData.getItemTypeDescription( CloudActivity.this ) );
						}
					},
					new ContextMenuHelper.IMenuItemListener()
					{
						public boolean onMenuItemClicked(MenuItem menuItem, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
						{
							boolean eventProcessed = true;
							int itemId = menuItem.getItemId();

							if (itemId == R.id.menu_details)
							{
								try
								{
									Intent intentDetailsActivity = new Intent(
											CloudActivity.this,
											CloudItemDetailsActivity.class);

									// The type string is parsed here; if it is not a number the
									// exception is swallowed and no details screen opens.
									int itemType = Integer.parseInt(itemData.getItemType());

									// map the cloud item type to the type used by the details screen
									switch (itemType)
									{
										case 1:
											intentDetailsActivity.putExtra("com.renlenix.spotbroslib.ItemType", 1);
											break;
										case 2:
											intentDetailsActivity.putExtra("com.renlenix.spotbroslib.ItemType", 2);
											break;
										case 3:
											intentDetailsActivity.putExtra("com.renlenix.spotbroslib.ItemType", 3);
											break;
										case 10:
											// Types 1 to 3 keep their value, 10 becomes 5 and 100
											// becomes 4; any other type starts the details screen
											// with no type extra.
											intentDetailsActivity.putExtra("com.renlenix.spotbroslib.ItemType", 5);
											break;
										case 100:
											intentDetailsActivity.putExtra("com.renlenix.spotbroslib.ItemType", 4);
											break;
									}

									intentDetailsActivity.putExtra("com.renlenix.spotbroslib.ItemData", itemData);
									startActivity(intentDetailsActivity);
								}
								catch (NumberFormatException nFE)
								{
								}
							}
							else if ( itemId == R.id.menu_share )
							{
								CloudItemDataSt[] itemsToShare = { itemData };
								// A single-item array takes shareItems down the path that offers
								// the choice between sharing within the app and with other apps.
								shareItems(itemsToShare);
							}
							else if (itemId == R.id.menu_add)
							{
								// The retained AsyncTasksFragment is passed as the observer, so
								// the reply toast appears even if the activity is recreated
								// meanwhile.
								CloudActivity.this.m_activityBase.getApi().AddItemToCloud(
										itemData.getItemMd5(),
										itemData.getItemTypeInt(),
										CloudActivity.this.m_asyncTaskFragment);
							}
							else
							{
								// This download call gives only the size limit; any other
								// unmatched item also reaches this branch, and all of them report
								// the event as not processed.
								if (itemId == R.id.menu_download && CloudActivity.this.m_cloudFragment != null)
									CloudActivity.this.m_cloudFragment.download(
											itemData,
											RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI);
								eventProcessed = false;
							}

							return eventProcessed;
						}
					});
		}

		return longClickEventUsed;
	}

	private void shareItems(final CloudItemDataSt items[])
	{
		// Only a single item that is not a YouTube link can go to other apps, since that path
		// first downloads the file.
		if ( items.length == 1 && !(items[0] instanceof YoutubeLinkCloudItemDataSt) )
		{
			ContextMenuHelper.showContextMenu(
					this,
					new ContextMenuHelper.IContextMenuCreator()
					{
						public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
						{
							CloudActivity.this.getSupportMenuInflater().inflate(R.menu.share_with, menu);
							String itemTitle = items[0].getFilename();
							menu.setHeaderTitle(
									CloudActivity.this.getString(R.string.share_x, itemTitle));

							MenuItem shareWithinAppItem = menu.findItem(R.id.share_within_app);
							String thisAppName = CloudActivity.this.getString(R.string.app_name);
							shareWithinAppItem.setTitle(
									CloudActivity.this.getString(R.string.share_within_app, thisAppName));
						}
					},
					new ContextMenuHelper.IMenuItemListener()
					{
						@Override
						public boolean onMenuItemClicked(MenuItem menuItem, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
						{
							if (menuItem.getItemId() == R.id.share_within_app)
							{
								new ShareItemsHelper( CloudActivity.this, items ).forward();
							}
							else if (menuItem.getItemId() == R.id.share_with_other_apps)
							{
								// Downloading with ACTION_SHARE shows the prepare dialog through
								// onCloudItemDownloadStart, and the size limit is the one used
								// without Wi-Fi.
								m_cloudFragment.download( items[0], CloudFragment.ActionAfterDownload.ACTION_SHARE, Long.valueOf(RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI) );
							}
							// Both choices return false whatever was picked.
							return false;
						}
					});
		}
		else
		{	// several items or a YouTube link: share them within the app only
			new ShareItemsHelper( this, items ).forward();
		}
	}

	/**********************************************************************
	 * Navigation and menu
	 * @see com.renlenix.base.RenlenixFragmentActivity
	 *********************************************************************/
	@SuppressLint("NewApi")
	public void setActionBar()
	{
		// Tabs, the old custom view and the title are cleared first, so calling this again does
		// not stack a second custom view.
		ActionBar actionBar = getSupportActionBar();
		// reset the action bar
		actionBar.removeAllTabs();
		actionBar.setCustomView(null);
		actionBar.setTitle( null );

		// build view from attributes
		View viewActionBar = getLayoutInflater().inflate(R.layout.actionbar_cloud_fragment, null);

		m_cloudMenuText = (TextView) viewActionBar.findViewById(R.id.text_cloud_menu);
		// Writes the fragment's current label; m_cloudFragment must already be set, and
		// m_cloudMenuText must be set before onCloudCategoryClick runs.
		m_cloudMenuText.setText( m_cloudFragment.getCurrentSectionLabel() );

		View menuButton = viewActionBar.findViewById(R.id.sb_cloud_click_menu);
		menuButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				m_cloudFragment.setVisibleCloudMenu();
			}
		});

		actionBar.setCustomView(viewActionBar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		// Rebuilds the options menus so they match m_currentMode after the action bar is replaced.
		invalidateOptionsMenu();
	}

	public void onCloudCategoryClick(String categoryName)
	{
		m_cloudMenuText.setText(categoryName);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		switch (m_currentMode)
		{
			// Only select-to-share mode gets a menu (the send item); every other mode starts with
			// an empty menu.
			case MODE_MY_CLOUD_SELECT_TO_SHARE:
				inflater.inflate(R.menu.cloud_activity_send, menu);
				break;
			default: menu.clear();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result = true;

		switch (m_currentMode)
		{
			case MODE_MY_CLOUD_SELECT_TO_SHARE:
				MenuItem optionsItem = menu.findItem(R.id.menu_send);
				// With 0 items selected send is disabled; after onCloudItemSelected(3) the menu is
				// prepared again and send is enabled.
				optionsItem.setEnabled(m_currentItemsSelected > 0);
				if (!TextUtils.isEmpty(m_actionBarText))
				{
					optionsItem.setTitle(m_actionBarText);
				}
				break;

			// Spot cloud mode clears the menu again here; any other mode defers to the superclass.
			case MODE_SPOT_CLOUD: menu.clear(); break;
			default: result = super.onPrepareOptionsMenu(menu);
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// get item selected
		boolean result = true;
		int itemId = item.getItemId();

		if (itemId == android.R.id.home)
		{
			finish();
		}
		else if (itemId == R.id.menu_send)
		{
			// Send does not finish the activity here; the fragment takes over.
			m_cloudFragment.sendSelectedItems();
		}
		else
			result = super.onOptionsItemSelected(item);

		return result;
	}

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("m_currentMode", m_currentMode);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

	public void onCloudModeChanged(boolean isSearchMode)
	{
		
	}

	@SuppressLint("NewApi")
	public void onCloudItemSelected(int counter) 
	{
		m_currentItemsSelected = counter;
		// Forces onPrepareOptionsMenu to run again so the send item's enabled state follows the
		// new count.
		this.invalidateOptionsMenu();
	}

	public void onOpenChatDialogButtonClick(int whichButton, String sbcode, String name, int contactType)
	{
		// open the chat that matches the contact type
		switch (whichButton)
		{
		   case DialogInterface.BUTTON_POSITIVE: 
				switch (contactType)
				{
					case 1: this.m_activityBase.startChatActivity(this, sbcode, "C", "M"); break;
					case 2: this.m_activityBase.startChatActivity(this, sbcode, "G", "G"); break;
					case 3: this.m_activityBase.startChatActivity(this, sbcode, "S", "S"); break;
				}
				break;
		}
	}
	
	/**
	 * Returns null when no thumbnail fetcher instance is available from the fragment manager, so
	 * callers must check for null.
	 */
	public ImageFetcher getImageFetcher()
	{
		ThubnailImageFetcher iif = ThubnailImageFetcher.getInstance(this.getSupportFragmentManager());
		return (iif != null) ? iif.getImageFetcher() : null;
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        ImageFetcher iif = getImageFetcher();
        // Pairs with onPause: background work is allowed again while the activity is visible.
        if (iif != null)
        	iif.setExitTasksEarly(false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ImageFetcher iif = getImageFetcher();
        if (iif != null)
        {
	        // While paused, pending thumbnail work is told to stop early and the cache is flushed.
	        iif.setExitTasksEarly(true);
	        iif.flushCache();
        }
    }
	
	
	/*********************************************************************
	 * HeavyCloudItemDialogListener
	 ********************************************************************/
	
	public void onHeavyCloudItemDialogButtonClick(
			FileTooHeavyDialogFragment.DialogButton whichButton,
			CloudItemDataSt cloudItem ) {
		
		// Download and download-and-share pass a null limit, while the other download calls pass a
		// size limit; adding to the cloud needs no fragment.
		switch ( whichButton )
		{
		case BUTTON_OPEN:
			if ( this.m_cloudFragment != null )
				this.m_cloudFragment.previewItemIgnoreSize(cloudItem);
			break;
		case BUTTON_DOWNLOAD:
			if ( this.m_cloudFragment != null )
				this.m_cloudFragment.download(cloudItem, CloudFragment.ActionAfterDownload.ACTION_NONE, null);
			break;
		case BUTTON_DOWNLOAD_AND_SHARE:
			if ( this.m_cloudFragment != null )
				this.m_cloudFragment.download(cloudItem, CloudFragment.ActionAfterDownload.ACTION_SHARE, null);
			break;
		case BUTTON_TO_MY_CLOUD:
			this.m_activityBase.getApi().AddItemToCloud(
					cloudItem.getItemMd5(),
					cloudItem.getItemTypeInt(),
					CloudActivity.this.m_asyncTaskFragment);
			break;
		}
	}
	
	/*********************************************************************
	 * IActionBarProgressListener
	 ********************************************************************/
	public void onShowProgressSpinerActionBar(boolean showSpinner)
	{
		// Progress is set to PROGRESS_END only when the spinner is shown; hiding it only changes
		// visibility.
		if (showSpinner)
			this.setSupportProgress(Window.PROGRESS_END);
		this.setSupportProgressBarIndeterminateVisibility(showSpinner);
	}

	/*********************************************************************
	 * ICloudDownloadCallback
	 ********************************************************************/

	public void onCloudItemDownloadStart(String filename, long fileLength, CloudFragment.ActionAfterDownload action) {
		// The dialog type follows the action that runs after the download, matching the choice
		// made when the activity is recreated mid-download.
		switch ( action )
		{
		case ACTION_NONE:
			this.m_downloadProgressDialog = FileProgressDialog.getDefaultDownloadFileProgressDialog( this, filename, fileLength );
			break;
		case ACTION_OPEN:
			this.m_downloadProgressDialog = FileProgressDialog.getDefaultOpenFileProgressDialog( this, filename, fileLength );
			break;
		case ACTION_SHARE:
			this.m_downloadProgressDialog = FileProgressDialog.getDefaultPrepareFileProgressDialog( this, filename, fileLength );
			break;
		}
		
		// init dialog
		this.m_downloadProgressDialog.setIndeterminate(true);
		this.m_downloadProgressDialog.setCancelable(true);
		this.m_downloadProgressDialog.setCanceledOnTouchOutside(false);
		this.m_downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				if (CloudActivity.this.m_cloudFragment != null)
					CloudActivity.this.m_cloudFragment.cancelDownload();
			}
		});
		this.m_downloadProgressDialog.show();
	}
	
	/**
	 * The first update turns the spinner into a bar; updates that arrive with no dialog are
	 * dropped.
	 */
	public void onCloudItemDownloadProgressUpdate( int progress ) {
		if ( this.m_downloadProgressDialog != null )
		{
			this.m_downloadProgressDialog.setIndeterminate(false);
			this.m_downloadProgressDialog.setProgress(progress);
		}
	}
	
	/**
	 * The dialog is dismissed whether or not the download succeeded.
	 */
	public void onCloudItemDownloadFinish( boolean success ) {
		if ( this.m_downloadProgressDialog != null )
			this.m_downloadProgressDialog.dismiss();
	}
	
	/*********************************************************************
	 * the class that will actually do the cloud operations.
	 ********************************************************************/

	/**
	 * This fragment handles adding an item to the Cloud.
	 * It survives activity restarts.
	 */
	public static class AsyncTasksFragment extends SherlockFragment
		implements CApiEventResponseObserver
	{
		/**
		 * Created with the fragment, so posted work runs on the thread that created it, here the
		 * thread building the activity.
		 */
		private Handler m_handler = new Handler();
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Keeps this instance across configuration changes, so the activity finds the same
			// observer by tag when it is recreated.
			setRetainInstance(true);
		}

		/*********************************************************************
		 * CApiEventResponseObserver submodule
		 ********************************************************************/
		
		@Override
		public void ProcessResponseEvent(final CApiEvent apiEvent)
		{
			// Replies are posted to the handler so the toast is built on the handler's thread, and
			// the activity is looked up only when the Runnable runs.
			m_handler.post(new Runnable()
			{
				public void run()
				{
					CloudActivity activity = (CloudActivity)getActivity();
					// While the fragment is detached no activity is available, and the event is
					// dropped.
					if (activity != null)
					{
						switch (apiEvent.GetEventType())
						{
							// item added to the cloud
							case CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD_R:
								RenlenixToast toast = new RenlenixToast(activity);
								toast.show(getString(R.string.added_to_cloud), true);
								break;
						}
					}
				}
			});
		}

		@Override
		public void ProcessEventTaskProgress(final TaskProgressData taskProgressData) {
			// nothing to do
		}

		@Override
		public void ProcessErrorNotification(final NotificationsDefinitions.NotificationType notificationType, final int eventType)
		{
			m_handler.post(new Runnable() {
				
				public void run() {
					CloudActivity activity = (CloudActivity)getActivity();
					if (activity != null)
					{
						switch (eventType)
						{
							// adding an item to the cloud failed
							case	CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD_R:
									// Only Offline, ConnectionClosedByServer and EventFailed for
									// an add-to-cloud request show the failure toast; other
									// notification types and events are ignored.
									switch(notificationType){
										case Offline:
										case ConnectionClosedByServer:
										case EventFailed:
											activity.showToast(activity.getString(R.string.could_not_add_to_cloud));
											break;
									}
							break;							
	
						}
					}
				}
			});
		}
	}

	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int eventType, List<String> params)
	{
		
	}

}
