/*
 * Shows a full-size profile picture identified by an MD5 passed in the launching intent, reading
 * it from a cached JPEG when one exists and downloading it otherwise. A retained AsyncTaskFragment
 * with no UI owns the loading work, the resulting bitmap and an ImageState. A recreated activity
 * can find that fragment by tag and, depending on the state, start a load, show the spinner or
 * redisplay the bitmap. Results reach the fragment first, which passes them to whichever activity
 * is attached at that moment and then records them.
 */
package com.renlenix.spotbroslib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.MemoryManager;
import com.renlenix.base.RenlenixFragment;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.utils.GetPictureXLAsync;
import com.renlenix.utils.Utils;

import java.io.File;
import java.util.List;

public class ProfilePictureViewerActivity extends RenlenixFragmentActivity implements
		GetPictureXLAsync.IPictureXLGetterListener {
	/**
	 * Intent extra keys. The MD5 extra is required and onCreateInternal throws without it. The
	 * title extra is optional and only replaces the action bar title when present.
	 */
	public static final String INPUT_MD5 = "md5";
	public static final String INPUT_TITLE = "title";

	/**
	 * Tag used both to add the retained fragment and to find it again after the activity is
	 * recreated.
	 */
	public static final String FRAGMENT_TASK = "task";

	private ImageView m_imageView;
	private IcsProgressBar m_spinner;
	private String m_strMd5;
	private AsyncTaskFragment m_taskFragment;

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		setContentView(R.layout.zoomable_image_with_spinner);

		m_imageView = (ImageView) findViewById(R.id.image_view);
		m_spinner = (IcsProgressBar) findViewById(R.id.spinner);

		// Starts with the image view shown and the spinner gone. Each branch of the state switch
		// below then sets what it needs.
		setSpinnerVisible(false);

		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();

		String strTitle = intent.getStringExtra(INPUT_TITLE);
		if (strTitle != null)
			ab.setTitle(strTitle);

		m_strMd5 = intent.getStringExtra(INPUT_MD5);
		// TextUtils.isEmpty covers both a missing extra (null) and an empty string, so either case
		// aborts creation.
		if (TextUtils.isEmpty(m_strMd5))
			throw new IllegalArgumentException("The profile picture MD5 cannot be null");

		// The fragment survives recreation because it sets retain-instance. Looking it up by tag
		// first means a load already in progress is reused rather than started a second time.
		FragmentManager fm = getSupportFragmentManager();
		m_taskFragment = (AsyncTaskFragment) fm.findFragmentByTag(FRAGMENT_TASK);
		if (m_taskFragment == null) {
			m_taskFragment = new AsyncTaskFragment();
			fm.beginTransaction().add(m_taskFragment, FRAGMENT_TASK).commit();
		}

		// IMAGE_FAILED matches no case, so no new load starts and the views stay as set above.
		switch (m_taskFragment.getImageState()) {
			case IMAGE_IDLE:
				loadImage(m_strMd5);
				break;

			case IMAGE_LOADING:
				setSpinnerVisible(true);
				break;

			case IMAGE_LOADED:
				// Reads the nested class's private field directly, which Java allows from the
				// enclosing class.
				m_imageView.setImageBitmap(m_taskFragment.m_retainedBitmap);
				break;
		}

		setSupportProgressBarIndeterminateVisibility(false);
	}

	public static class AsyncTaskFragment extends RenlenixFragment implements
			GetPictureXLAsync.IPictureXLGetterListener {
		public enum ImageState {
			IMAGE_IDLE,
			IMAGE_LOADING,
			IMAGE_LOADED,
			IMAGE_FAILED
		};

		/**
		 * Retaining the instance keeps m_retainedBitmap and m_imageState alive while the activity
		 * is destroyed and recreated.
		 */
		public AsyncTaskFragment() {
			setRetainInstance(true);
		}

		private Bitmap m_retainedBitmap;

		/**
		 * Goes from IDLE to LOADING when a decode or download starts. It then becomes LOADED or
		 * FAILED, depending on whether a bitmap resulted.
		 */
		private ImageState m_imageState = ImageState.IMAGE_IDLE;

		public void decodeImageFromFile(File file) {
			new DecodeImageFromFileTask().execute(file);
		}

		public ImageState getImageState() {
			return m_imageState;
		}

		/**
		 * Called back by GetPictureXLAsync. If no activity is attached, for example mid-rotation,
		 * only the bitmap and state are stored, and the next onCreateInternal shows the bitmap
		 * through the IMAGE_LOADED case.
		 */
		@Override
		public void pictureObtained(BitmapDrawable pic) {
			ProfilePictureViewerActivity activity = (ProfilePictureViewerActivity) getActivity();
			if (activity != null)
				activity.pictureObtained(pic);

			m_retainedBitmap = pic.getBitmap();
			m_imageState = m_retainedBitmap != null ? ImageState.IMAGE_LOADED
					: ImageState.IMAGE_FAILED;
		}

		/**
		 * The state for this path is set by the caller, onPostExecute, right after this returns.
		 */
		private void onPictureBitmapDecoded(Bitmap bm) {
			ProfilePictureViewerActivity activity = (ProfilePictureViewerActivity) getActivity();
			if (activity != null)
				activity.onPictureBitmapDecoded(bm);

			m_retainedBitmap = bm;
		}

		private class DecodeImageFromFileTask extends AsyncTask<File, Void, Bitmap> {
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background decode, so a recreation during
				// decoding sees LOADING and only shows the spinner.
				m_imageState = ImageState.IMAGE_LOADING;
			}

			@Override
			protected Bitmap doInBackground(File... params) {
				Bitmap bitmap = null;
				try {
					// BitmapFactory.decodeFile returns null for a file it cannot decode, and that
					// null ends up as IMAGE_FAILED.
					bitmap = BitmapFactory.decodeFile(params[0].getAbsolutePath());
				} catch (OutOfMemoryError e) {
					MemoryManager.getInstance().requestMemory();
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				onPictureBitmapDecoded(result);
				m_imageState = result != null ? ImageState.IMAGE_LOADED
						: ImageState.IMAGE_FAILED;
			}
		}

	}

	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int eventType,
			List<String> parameters) {
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				break;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onDestroy() {
		Utils.unbindDrawables(findViewById(R.id.content));
		super.onDestroy();
	}

	private void loadImage(String md5) {

		// For an MD5 of "abc" the file name is "abc.jpg" and the full path is the app cache dir
		// plus "/ProfPics/abc.jpg".
		String strFile = new StringBuilder(md5).append(".jpg").toString();
		String strPath = RenlenixApplication.getAppContext().getCacheDir() + "/ProfPics/";

		try {
			File wallpaperDirectory = new File(strPath);
			// Makes sure the cache directory exists before a file is checked or downloaded into
			// it. A failure here is only logged.
			wallpaperDirectory.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}

		File f = new File(new StringBuilder(strPath).append(strFile).toString());
		if (f.exists()) {

			setSpinnerVisible(true);

			m_taskFragment.decodeImageFromFile(f);
		} else {
			// The download does not pass through DecodeImageFromFileTask.onPreExecute, so LOADING
			// is set by hand. Recreation during the download then waits instead of requesting
			// again.
			m_taskFragment.m_imageState = AsyncTaskFragment.ImageState.IMAGE_LOADING;
			setSpinnerVisible(true);

			GetPictureXLAsync getPictureXlAsync = new GetPictureXLAsync(md5, strPath, strFile);
			getPictureXlAsync.setListener(m_taskFragment);
			getPictureXlAsync.execute();
		}
	}

	/**
	 * The spinner and the image view are mutually exclusive: one is VISIBLE while the other is
	 * GONE.
	 */
	private void setSpinnerVisible(boolean bVisible) {
		m_spinner.setVisibility(bVisible ? View.VISIBLE : View.GONE);
		m_imageView.setVisibility(bVisible ? View.GONE : View.VISIBLE);
	}

	@Override
	public void pictureObtained(BitmapDrawable pic) {
		m_imageView.setImageBitmap(pic.getBitmap());
		setSpinnerVisible(false);
	}

	private void onPictureBitmapDecoded(Bitmap bm) {
		m_imageView.setImageBitmap(bm);
		setSpinnerVisible(false);
	}
}
