/*
 * Shows a full-screen, swipeable pager of images whose URLs, optional display names, start
 * position and own-cloud flag arrive as intent extras. Universal Image Loader downloads each page
 * and caches it on disc. When a temp directory exists, the cache goes there under names built by
 * RenlenixFileNameGenerator. Save and share rebuild that cached path with the same generator and
 * copy the file into the image directory. Add-to-cloud takes an MD5 out of the current URL and
 * hands it to a headless AsyncTaskFragment. That fragment calls the API, observes its response and
 * error events, and reports each outcome with a toast posted to the UI thread.
 */
package com.renlenix.spotbroslib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.filesystem.MimeTypeManager;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.thumbnails.ThubnailImageFetcher;
import com.renlenix.views.TouchImageView;

import java.io.File;
import java.util.List;

public class ImageViewerPagerActivity extends RenlenixFragmentActivity
{
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The inflated menu holds the share, save and add-to-cloud items that onPrepareOptionsMenu
		// later shows or hides.
		getSupportMenuInflater().inflate(R.menu.image_viewer_activity, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
	    MenuItem shareMenu = menu.findItem(R.id.shareMenu);
	    shareMenu.setVisible(true);
	    
	    MenuItem saveMenu = menu.findItem(R.id.saveMenu);
	    saveMenu.setVisible(true);
	    
	    MenuItem addToCloudMenu = menu.findItem(R.id.addToMyCloudMenu);	    	    
	    // The add-to-cloud item is hidden when the OWN_CLOUD extra was true, so it appears only
	    // for images that are not already in the user's own cloud.
	    addToCloudMenu.setVisible(!m_bOwnCloud);
	    
	    return true;
	}
	


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each branch handles its item and then falls through to super, so the method returns
		// whatever super.onOptionsItemSelected returns rather than true.
		int menuItemId = item.getItemId();
		if (menuItemId == android.R.id.home)
		{
			onBackPressed();
		}
		else if (menuItemId == R.id.saveMenu)
		{
			save(false);
		}
		else if (menuItemId == R.id.shareMenu)
		{
			// The extension comes from the cached temp file, so the shared path is the same one
			// save(true) inside share writes to.
			share(getImageFinalUri(pager.getCurrentItem(),
					MimeTypeManager.getMimeTypeExtension(getImageTempUri(pager.getCurrentItem()), 
							MimeTypeManager.MimeTypeCategory.IMAGE)));
		}
		else if (menuItemId == R.id.addToMyCloudMenu)
		{
			// May pass null when the URL has no fileMD5 marker; the background task then shows the
			// could-not-add toast instead of calling the API.
			String md5 = getMd5FromUrl(pager.getCurrentItem());
			m_asyncTaskFragment.addItemToCloud(md5);
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed()
	{
		// Destroying the shared loader means any later instantiateItem sees isInited false and
		// runs setup again.
		imageLoader.destroy();
		super.onBackPressed();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the pager position is kept; onCreateInternal reads it back under STATE_POSITION in
        // place of the intent's IMAGE_POSITION.
        outState.putInt(ImageViewerPagerActivity.STATE_POSITION, pager.getCurrentItem());
    }

    /**
     * Intent extra keys a caller must fill: a boolean, an int start index and two string
     * ArrayLists, where names may be absent.
     */
    public static final String OWN_CLOUD = "OWN_CLOUD";
	public static final String IMAGE_POSITION = "IMAGE_POSITION";
	public static final String IMAGES_URLS = "IMAGES_URL";
	public static final String IMAGES_NAMES = "IMAGES_NAMES";
	private static final String STATE_POSITION = "STATE_POSITION";

	/**
	 * Tracks whether the action bar is currently shown, so a tap on a loaded image can flip it and
	 * a failed load can force it hidden.
	 */
	private boolean m_bShowBar = true;
	ViewPager pager;
	/**
	 * ImageLoader is a process-wide singleton, so its init state is shared with every other user
	 * of the loader.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<String> imageUrls;
    /**
     * Null when the caller sent no names; titles then fall back to the "n of total" string, and
     * getImageFinalUri cannot be used.
     */
    private List<String> imageNames;
	private boolean m_bOwnCloud;
    private AsyncTaskFragment m_asyncTaskFragment;
	DisplayImageOptions options;
			
    @Override
    protected void onCreateInternal(Bundle savedInstanceState)
	{
		// action bar overlay feature
		requestWindowFeature(9L);

		setContentView(R.layout.image_viewer_pager_activity);
		Bundle bundle = getIntent().getExtras();
		imageUrls = bundle.getStringArrayList(IMAGES_URLS);
		imageNames = bundle.getStringArrayList(IMAGES_NAMES);
        int pagerInitialPosition = bundle.getInt(IMAGE_POSITION, 0);
        m_bOwnCloud = bundle.getBoolean(OWN_CLOUD);

        // A saved position wins over the intent's position, so recreation returns to the page the
        // user was viewing.
        if (savedInstanceState != null)
        {
            pagerInitialPosition = savedInstanceState.getInt(STATE_POSITION);
        }
		
		// Must run before initActionBar, which needs imageUrls loaded and the start position
		// already applied to the pager.
		initializeViewPager(pagerInitialPosition);
		
		initActionBar(pagerInitialPosition);

        // The fragment is looked up by tag first, so a recreated activity reuses the one the
        // FragmentManager restored instead of adding a second one.
        m_asyncTaskFragment = (AsyncTaskFragment) getSupportFragmentManager().findFragmentByTag("asyncTaskFragment");

        if (m_asyncTaskFragment == null)
        {
            m_asyncTaskFragment = new AsyncTaskFragment();
            getSupportFragmentManager().beginTransaction().add(
                    m_asyncTaskFragment, "asyncTaskFragment").commit();
        }
	}

    /**
     * Headless fragment that runs the add-to-cloud request and is passed to the API as the
     * observer for its response and error callbacks.
     */
    public static class AsyncTaskFragment extends SherlockFragment implements CApiEventResponseObserver
    {
        public void addItemToCloud(String md5)
        {
            // Each call replaces the stored task with a new one, because a task instance is
            // executed once.
            m_addToCloudTask = new AddToCloudAsyncTask(md5);
            m_addToCloudTask.execute((Void)null);
        }

        private class AddToCloudAsyncTask extends AsyncTask<Void, Void, Void>
        {
            public AddToCloudAsyncTask(String md5)
            {
                m_md5 = md5;
            }

            @Override
            protected Void doInBackground(Void... voids)
            {
                ImageViewerPagerActivity activity = (ImageViewerPagerActivity) getActivity();
                // An empty or null MD5 skips the API call and tells the user at once that the item
                // could not be added.
                if (!TextUtils.isEmpty(m_md5))
                {
                    // The activity's fragment is passed as the observer, so ProcessResponseEvent
                    // and ProcessErrorNotification below receive the result.
                    m_activityBase.getApi().AddItemToCloud(m_md5,
                                                           1,
                                                           activity.m_asyncTaskFragment);
                }
                else
                {
                    showToastInUIThread(getString(R.string.could_not_add_to_cloud), false);
                }

                return null;
            }

            private String m_md5;
        }

        private AddToCloudAsyncTask m_addToCloudTask;

        @Override
        public void ProcessResponseEvent(CApiEvent apiEvent)
        {
            // Only the add-to-cloud response type produces a toast; every other event type is
            // ignored.
            switch (apiEvent.GetEventType())
            {
            // add item to cloud event
            case CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD_R:
                showToastInUIThread(getString(R.string.added_to_cloud), true);
                break;
            default:
                break;
            }
        }

        @Override
        public void ProcessErrorNotification(NotificationsDefinitions.NotificationType notificationType,
                                             int eventType)
        {
            switch (eventType)
            {
                // add item to cloud event
                case CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD_R:
                    // Only failed, server-closed and offline notifications for the add-to-cloud
                    // event show the failure toast; other notification types stay silent.
                    switch (notificationType)
                    {
                        case EventFailed:
                        case ConnectionClosedByServer:
                        case Offline:
                            showToastInUIThread(getString(R.string.could_not_add_to_cloud), true);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void ProcessEventTaskProgress(TaskProgressData taskProgressData)
        {

        }

        /**
         * Callbacks may arrive off the main thread, so the toast is posted through runOnUiThread
         * using the fragment's current activity.
         */
        private void showToastInUIThread(final String value, final boolean highlight)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    RenlenixToast.makeAndShowToast(getActivity(),
                                                      value,
                                                      highlight);
                }
            });
        }
    }
	
	/**
	 * Runs at most one loader setup per process, because ImageLoader is a singleton. When a temp
	 * directory exists, the disc cache goes there and names files with RenlenixFileNameGenerator,
	 * so getImageTempUri can rebuild the path of a downloaded image. synchronized because
	 * instantiateItem can call it again after onBackPressed destroys the loader.
	 */
	private synchronized void initializeViewPager(int pagerPosition)
	{
	    // The loader is configured only if it is not already initialised, since a singleton cannot
	    // be configured twice.
	    if (!imageLoader.isInited())
	    {
	        ImageLoaderConfiguration conf = null;
	        String tmpDir = FileSystemManager.getTmpDirectory();
	        // Without a temp directory the default disc cache is used, so getImageTempUri will not
	        // point at a cached file.
	        if (tmpDir == null)
	        {
	            conf = new ImageLoaderConfiguration.Builder(this).build();
	        }
	        else
	        {
	            conf = new ImageLoaderConfiguration.Builder(this)
	            .discCache(new UnlimitedDiscCache(new File(tmpDir), new RenlenixFileNameGenerator())).build();
	        }

	        imageLoader.init(conf);
	    }

		// Uses RGB_565 with exact scaling to keep large photos small in memory, and EXIF handling
		// so rotated photos show upright; the view is cleared before each load.
		options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheOnDisc(true)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();

		pager = (ViewPager) findViewById(R.id.imageViewerPager);	
		pager.setAdapter(new ImagePagerAdapter(this.imageUrls));
		// The position is set before the listener is attached, so no onPageSelected fires for the
		// first page; initActionBar sets that title instead.
		pager.setCurrentItem(pagerPosition);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// With names present, the title is the image name and the subtitle shows the
				// index, e.g. position 2 of 5 URLs gives 3 and 5 as format arguments.
				if (imageNames != null)
				{
					getSupportActionBar().setTitle(imageNames.get(position));
				
					getSupportActionBar().setSubtitle(getString(R.string.number_of_images,
									 position + 1,
									 imageUrls.size()));
				}
				else
				{
					getSupportActionBar().setTitle(getString(R.string.number_of_images,
							 position + 1,
							 imageUrls.size()));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	private void initActionBar(int pagerPosition)
	{
		getSupportActionBar().setBackgroundDrawable(
				RenlenixApplication.getAppContext().getResources().getDrawable(R.color.sb_light_dark_transparent_background));
		// Assumes imageNames has at least as many entries as imageUrls, since it is indexed by the
		// same pager position.
		if (imageNames != null)
		{
			getSupportActionBar().setTitle(imageNames.get(pagerPosition));
			getSupportActionBar().setSubtitle(getString(R.string.number_of_images,
							 pagerPosition + 1,
							 imageUrls.size()));
		}
		else
		{
			getSupportActionBar().setTitle(getString(R.string.number_of_images,
							 pagerPosition + 1,
							 imageUrls.size()));		
		}
		// Rebuilds the menu so onPrepareOptionsMenu can apply the m_bOwnCloud flag read in
		// onCreateInternal.
		invalidateOptionsMenu();

		// Turns off the indeterminate progress indicator in the action bar, so only the per-page
		// spinner shows loading.
		setSupportProgressBarIndeterminateVisibility(false);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private String getMd5FromUrl(int pos)
	{
		String filename = imageUrls.get((pos));
		// Takes everything after the marker to the end of the string, e.g. "…?fileMD5=abc" gives
		// "abc"; without the marker the result is null.
		int i = filename.indexOf("fileMD5=");

        return (i != -1 ? filename.substring(i + "fileMD5=".length()) : null);
	}
	
	private String getImageFinalUri(int imagepos, String extension)
	{
		// Requires imageNames to be non-null; the saved file is the image's display name plus the
		// extension derived from the cached file.
		String fileSystemName = imageNames.get(imagepos);
		return new File(
				FileSystemManager.getImageDirectory(),
				FileUtils.addExtension(fileSystemName, extension))
				.getAbsolutePath();
	}
	
	private String getImageTempUri(int imagepos)
	{
		// Builds the same name the disc cache used for this URL, so the returned path is where the
		// loader stored the downloaded file.
		FileNameGenerator gen = new RenlenixFileNameGenerator();
		String fileSystemName = gen.generate(imageUrls.get((imagepos)));
		return new File(FileSystemManager.getTmpDirectory(), fileSystemName).getAbsolutePath();		
	}
	
	private boolean save(boolean fromShare)
	{
		boolean result;
		try
		{
			// Copies the cached download into the image directory, then registers the copy with
			// the media content provider so gallery apps can see it.
			String pathInTempDir = getImageTempUri(pager.getCurrentItem());
			String pathInImageDir = getImageFinalUri(pager.getCurrentItem(),
					MimeTypeManager.getMimeTypeExtension(pathInTempDir, MimeTypeManager.MimeTypeCategory.IMAGE));

			FileUtils.copyFile(pathInTempDir, pathInImageDir);
			FileSystemManager.addFileToMediaContentProvider(pathInImageDir, "image/*");

			if (!fromShare)
			{
				showToast(getString(R.string.image_saved));
			}

			result = true;
		}
		catch (Exception e)
		{
			// With fromShare true, both toasts are suppressed, so share reports only its own
			// failure message.
			if (!fromShare)
			{
				showToast(getString(R.string.could_not_save_image));
			}
			result = false;
		}

		return result;
	}

	private void share(String fileUri)
	{		
		// Sharing always saves first, because the share intent points at the file in the image
		// directory rather than at the temp cache.
		if (!save(true))
		{
			showToast(getString(R.string.could_not_share_image));
		}
		else
		{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			// The file is attached as a file URI in EXTRA_STREAM with a generic image MIME type.
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileUri)));
			startActivity(shareIntent);
		}
	}

	
	private class ImagePagerAdapter extends PagerAdapter
	{
		private List<String> images;
		private LayoutInflater inflater;

		public ImagePagerAdapter(List<String> images)
		{
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Pages are removed directly because instantiateItem returns the page view itself as
			// the key object.
			container.removeView((View) object);
		}

		@Override
		public int getCount()
		{
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position)
		{
			// The layout is inflated without attaching, then added once at the end, whether or not
			// loading started.
			View imageLayout = inflater.inflate(R.layout.image_viewer_activity,
					view, false);
			assert imageLayout != null;
			
			final TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.imageView);
			final IcsProgressBar spinner = (IcsProgressBar) imageLayout.findViewById(R.id.progressBar);
			final TextView errorText = (TextView) imageLayout.findViewById(R.id.couldNotLoadImageTextView);

			final String uri = images.get(position);
			
			// the image loader may have been destroyed meanwhile, so re-initialize it if needed
			try
			{
				if (!imageLoader.isInited())
				{
					// Besides setting up the loader, this call rebuilds the display options,
					// installs a new adapter and listener, and moves the pager to position 0.
					initializeViewPager(0);
				}
				
				imageLoader.displayImage(
					uri, imageView, options, new SimpleImageLoadingListener()
					{
						@Override
						public void onLoadingStarted(String imageUri, View view)
						{
							spinner.setVisibility(View.VISIBLE);
						}
			
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason)
						{
							// A failed page shows the error text and hides the action bar, setting
							// the flag to match so the state stays consistent.
							errorText.setVisibility(View.VISIBLE);
							spinner.setVisibility(View.INVISIBLE);
							m_bShowBar = false;
							getSupportActionBar().hide();
						}
			
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage)
						{
							spinner.setVisibility(View.INVISIBLE);
							imageView.setVisibility(View.VISIBLE);
							errorText.setVisibility(View.INVISIBLE);
							
							// The loaded bitmap is also put into the thumbnail fetcher's cache,
							// keyed by the static form of the URL.
							ThubnailImageFetcher.getInstance(getSupportFragmentManager())
								.getImageFetcher().mImageCache.addBitmapToCache(
										RenlenixURLs.getStaticUrlFromUrl(imageUri),
										new BitmapDrawable(
												RenlenixApplication.getAppContext().getResources(),
												loadedImage),
										1);

							// toggle the action bar on tap
							view.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									m_bShowBar = !m_bShowBar;
									if (m_bShowBar)
									{
										getSupportActionBar().show();
									}
									else
									{
										getSupportActionBar().hide();
									}
								}
							});
						}
					});
			}
			catch (Exception e)
			{
			}

			view.addView(imageLayout, 0);

			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// A page matches its key only when they are the same view object, which follows from
			// instantiateItem returning the layout itself.
			return view.equals(object);
		}

		/**
		 * The adapter keeps no state of its own; the page position is saved by
		 * onSaveInstanceState.
		 */
		@Override public void restoreState(Parcelable state, ClassLoader loader) {}
		@Override public Parcelable saveState()	{return null;}
	}

	
	/**
	 * Names cache files by the server location taken from the URL. The loader and getImageTempUri
	 * both use it, so they agree on each file's path.
	 */
	private class RenlenixFileNameGenerator implements FileNameGenerator
	{
		@Override
		public String generate(String imageUri)
		{
			String result = null;
			String serverLocation = FileSystemManager.getServerLocationFromUrl(imageUri);
			result = FileSystemManager.getFileSystemFileName(serverLocation);
					
			return result;
		}
	}

	/**
	 * Activity-level notifications are not used here; add-to-cloud results arrive through
	 * AsyncTaskFragment instead.
	 */
	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType,
			int eventType, List<String> params)
	{
		// nothing
	}
}
