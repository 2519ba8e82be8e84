/*
 * Lets the user edit their own profile (first and last name, gender, date of birth, about-me text
 * and picture) and upload it through the API. On creation the views are wired up and then filled
 * from the first row of the local profile cursor. A new picture comes from the camera or the
 * gallery and goes through the retained loading fragment, an optional crop and re-encoding into a
 * large and a small JPEG in the cache directory. Tapping OK validates the form and uploads the
 * text data. When its response arrives, the picture is uploaded if one was chosen, and then the
 * screen returns to the user profile. API callbacks are posted through a Handler, and a single
 * progress dialog field is shared by both uploads.
 */
package com.renlenix.spotbroslib;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.MemoryManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.CommonUtils;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.dialogs.DatePickerDialog;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.fragments.LoadImageTaskFragment;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.emojis.EmojiManager;
import com.renlenix.utils.emojis.EmojiPopupWindowHelper;
import com.renlenix.views.EditProfileSummaryBar;
import com.renlenix.views.Spinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class UserDataActivity extends RenlenixFragmentActivity implements 
    CApiEventResponseObserver, EmojiLayout.EmojiClickListener, LoadImageTaskFragment.ILoadImageTaskListener, EditProfileSummaryBar.IEditProfileSummaryBarListener
{
		/**
		 * Used only by the error log in startCropIntent; the other log helpers pass their own
		 * literal tag.
		 */
		private static final String TAG = "MainActivity";

		// request codes for startActivityForResult
		private static final int CAMERA_RESULT = 1;
		/**
		 * The gallery result carries a content URI, which is handed to the image-loading fragment
		 * rather than decoded here.
		 */
		private static final int REQ_CODE_PICK_IMAGE = 2;
		/**
		 * The crop result is expected to hold the cropped bitmap in the "data" extra, because
		 * startCropIntent asks for return-data.
		 */
		private static final int CROP_IMAGE = 3;
		
		/**
		 * Preference key that holds the camera output path during the camera round trip, so
		 * onActivityResult can find the file even if the activity was recreated in between.
		 */
		private static final String TMP_TAKEN_FILE = "tmp_taken_file";
		
		public static final String INPUT_TYPE = "TYPE";
		public static final int TYPE_EDIT_MYPROFILE = 1;
	

		/**
		 * Bounds are inclusive and apply to trimmed text in verifyInputData, so a 3-character name
		 * passes and a 21-character one fails.
		 */
		public static final int MIN_LAST_NAME_LENGTH = 3;
		public static final int MIN_NAME_LENGTH = 3;
		public static final int MAX_NAME_LENGTH = 20;
		public static final int MAX_LAST_NAME_LENGTH = 20;
		
		/**
		 * Earliest date offered by the birth-date picker. GregorianCalendar months are zero-based,
		 * so the month argument 1 is the second month.
		 */
		private static GregorianCalendar LOWEST_DATE_OF_BIRTH = new GregorianCalendar(1910, 1, 1);
		/**
		 * Built when the class loads, so it holds the date and time at that moment; loadMyData
		 * uses it when neither the record nor the intent gives a birth date.
		 */
		private static GregorianCalendar DEFAULT_DATE_OF_BIRTH = new GregorianCalendar();
		static{
			// Moves the lower bound forward 21 years only when the load-time date is not after it;
			// otherwise both calendars stay as built.
			if (!DEFAULT_DATE_OF_BIRTH.after(LOWEST_DATE_OF_BIRTH)){
				LOWEST_DATE_OF_BIRTH.add(GregorianCalendar.YEAR, 21);
			}
		}
		
		/**
		 * Birth-date string from the "DOB" intent extra. It is used only when the stored profile
		 * has none and is parsed in the same day-month-year dash form.
		 */
		private String m_dob;
		private EmojiPopupWindowHelper m_emojiWindow;

		private EditText m_nameEditText;
		private EditText m_lastNameEditText;

		private TextView  m_dateOfBirthTextView;
		/**
		 * Stays null until setDateOfBirth first runs. It is the value that validation, upload and
		 * saved state read, while the text view only displays it.
		 */
		private GregorianCalendar m_dateOfBirth;

		private Spinner   m_genderSpinner;
		/**
		 * Holds "M", "F" or null. It is overwritten from the cursor in loadMyData and again by the
		 * spinner listener; a null value blocks verifyInputData.
		 */
		private String    m_gender = "M";   

		private NameWatcher          m_nameWatcher;

		/**
		 * Newly chosen picture. A non-null value means ProcessResponseEvent follows the data
		 * upload with a picture upload.
		 */
		private Bitmap    m_newImgBmp;
		/**
		 * Small and large JPEG files written by finalizeProfileImage and read back by
		 * doProfilePicUpload.
		 */
		private File      m_profileFilename;
		private File      m_profileFileXLname;
		/**
		 * Bytes and digest of the small file, kept so the picture-upload response can store the
		 * same picture locally.
		 */
		private byte[]    m_profilePicBA;
		private String    m_currProfilePicMd5 = ""; 
		private EditText  m_aboutMeEditText;
		
		/**
		 * Looked up by the tag "loadImageTask" so an existing instance is reused across
		 * recreation.
		 */
		private LoadImageTaskFragment m_loadImageTaskFragment;
		/**
		 * Progress dialog currently shown for an upload. Both uploads share it, and closeDialog
		 * dismisses and clears it.
		 */
		private AlertDialog           m_currentDialog;
		/**
		 * Created in onCreateInternal on the UI thread; every API callback runs its UI work by
		 * posting to it.
		 */
		private Handler               m_handler;
		
		private EditProfileSummaryBar m_summaryBar;
		
//*******************  AbstractActivity Methods  *****************************

		@Override
		protected void onCreateInternal(Bundle savedInstanceState) 
		{
				// Enables the home button as an up arrow; onOptionsItemSelected routes it to
				// onBackPressed.
				ActionBar mActionBar = getSupportActionBar();
				mActionBar.setHomeButtonEnabled(true);
				mActionBar.setDisplayShowHomeEnabled(true);
				mActionBar.setDisplayHomeAsUpEnabled(true);

				if (getIntent().hasExtra("DOB")){
							m_dob = getIntent().getStringExtra("DOB");
				}
				m_emojiWindow = new EmojiPopupWindowHelper(this);
		    m_emojiWindow.setEmojiClickListener(this);

		    setContentView(R.layout.edit_profile_layout);
		    // The result starts as canceled; only doProfileDataUpload changes it to RESULT_OK.
		    setResult(RESULT_CANCELED);

				m_handler = new Handler();

				m_newImgBmp = null;

				// findViews must run before loading, because loadMyData writes into the fields,
				// the spinner and the summary bar.
				findViews();


				loadMyDataAndPrepareActivity();

				
				if(!getActivityBase().getSettings().getAllowLandscapeMode())
				{
							this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}

				setResult(RESULT_CANCELED);
				
				// Runs after loadMyData, so a birth date saved in onSaveInstanceState overrides
				// the one read from the database. The saved millis are split back into year, month
				// and day.
				if (savedInstanceState != null && savedInstanceState.containsKey("birthDate")){
										GregorianCalendar cal = new GregorianCalendar();
										cal.setTime(new Date(savedInstanceState.getLong("birthDate")));
										setDateOfBirth(cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH), cal.get(GregorianCalendar.DAY_OF_MONTH));
				}
				
				// Reuse the image loading fragment if it already exists
       	m_loadImageTaskFragment = (LoadImageTaskFragment) getSupportFragmentManager().findFragmentByTag("loadImageTask");
       	// A fragment added in an earlier instance is found by its tag, so a load it started can
       	// still report back here after recreation.
       	if ((m_loadImageTaskFragment == null))
       	{
       			m_loadImageTaskFragment = new LoadImageTaskFragment();
       			getSupportFragmentManager().beginTransaction().add(m_loadImageTaskFragment, "loadImageTask").commit();
       	}

       	setSupportProgressBarIndeterminateVisibility(false);
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) 
		{
				super.onConfigurationChanged(newConfig);
		}
		
		/**
		 * Replaces the default back behaviour: it opens the user's own profile screen and
		 * finishes. Once finishing, further calls do nothing.
		 */
		@Override
		public void onBackPressed() 
		{
				if (!isFinishing())
				{
						m_activityBase.startUserProfileActivity(this, RenleNixDataBaseApi.OwnSBCode, true);
						this.finish();
				}
		}
		
		@Override
		protected void onDestroy() 
		{
				super.onDestroy();

				cancelSentTasks();
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
												super.onSaveInstanceState(outState);
												// Saved only when set; onCreateInternal checks
												// containsKey before restoring it.
												if (m_dateOfBirth != null)
																		outState.putLong("birthDate", m_dateOfBirth.getTimeInMillis());
		}

		/**
		 * Any exception from loading stops the fill where it happened, and the form keeps whatever
		 * was already set.
		 */
		private void loadMyDataAndPrepareActivity()
		{
				try
				{
						loadMyData();
				}
				catch (Exception e)
				{
						return;
				}
		}

		/**
		 * Reads the first profile row by column index: 1 name, 2 last name, 4 gender, 8 birth-date
		 * string, 13 about-me. It then sets the summary bar picture and closes the cursor.
		 */
		private void loadMyData()
		{
				Cursor c = null;
				String str = null;
				String[] dateArray;

				c = getActivityBase().getDataBase().getProfileDetails(false);
				// With no row, the cursor is closed and the form stays empty. m_dateOfBirth then
				// stays null unless saved state restores it.
				if (!c.moveToFirst())
				{
						if(c != null && !c.isClosed()) c.close();
						return;
				}
				m_nameEditText.setText(c.getString(1));
				m_lastNameEditText.setText(c.getString(2));

				str = c.getString(8);

				if (str == null && m_dob != null){
										str = m_dob;
				}

				if(str != null){
						// The raw string is shown first; setDateOfBirth then replaces it with the
						// locale-formatted date.
						m_dateOfBirthTextView.setText(str);

						// Example: "07-03-1990" splits to ["07","03","1990"], giving year 1990,
						// month 3 shifted to 2 and day 7. Fewer than three parts or non-numeric
						// text throws, and the date falls back to today.
						dateArray = str.split("-");
						try{
								Integer month;
								Integer year = Integer.valueOf(dateArray[2]);
								month = Integer.valueOf(dateArray[1]);
								Integer day = Integer.valueOf(dateArray[0]);

								//0 based months
								if (month > 0)
									month = month - 1;
								
								setDateOfBirth(year, month, day);
						}
						catch(Exception e){
								setDateOfBirth(new GregorianCalendar());
						}
				}
				else
				{
					// No stored or passed date: the form shows the class-load date.
					setDateOfBirth(DEFAULT_DATE_OF_BIRTH);
				}
		
				// Any non-null value other than "M" selects position 2. The positions match the
				// spinner mapping in findViews: 0 none, 1 "M", 2 "F".
				m_gender = c.getString(4);
				if(m_gender != null)
				{
						if (m_gender.equals("M"))
						{
								m_genderSpinner.setSelection(1); 
						}
						else
						{ 
								m_genderSpinner.setSelection(2); 
						}
				}
				else
				{
					m_genderSpinner.setSelection(0); 
				}

				// The about-me text is left as laid out when the column is null.
				str = c.getString(13);
				if(str != null )
				{
					  m_aboutMeEditText.setText(str);
				}

				m_summaryBar.setImageDrawable(m_activityBase.getProfilePicMngr().GetOwnProfilePic());

				if(c != null && !c.isClosed()) c.close();
		}

		/**
		 * Binds every view and listener. The name and about-me watchers keep the summary bar in
		 * step with the fields as they change.
		 */
		private void findViews()
		{
				//init variables
				m_summaryBar = (EditProfileSummaryBar)findViewById(R.id.summary_bar);
				m_summaryBar.setEditProfileSummaryBarListener(this);

				m_genderSpinner = (Spinner)findViewById(R.id.genderSpinner);
			
				// Selecting an item rewrites m_gender, so a selection made in loadMyData also
				// feeds back here when the listener fires.
				m_genderSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener()
				{
						@Override
						public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id)
						{
								switch (position) 
								{
									// The mapping assumes the gender string array lists the empty
									// choice, then male, then female.
									case 0:
											m_gender = null;
											break;
									case 1:
											m_gender = "M";
											break;
									case 2:
											m_gender = "F"; 
											break;
									default:
								}
						}

						@Override
						public void onNothingSelected(IcsAdapterView<?> parent)
						{
						}
				});
			
				// Font and text size are adjusted only on newly inflated rows; recycled rows
				// already carry the change.
				ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(
								UserDataActivity.this, android.R.layout.simple_spinner_item, RenlenixApplication.getAppContext().getResources().getStringArray(R.array.gender)){

										@Override
										public View getView(int position, View convertView, ViewGroup parent) {
														View view = super.getView(position, convertView, parent);
														if (convertView == null){
																								UIUtils.modifyFont(view);
																								
																								UIUtils.modifyTextSizeBySettingsFactor(view);
														}
														return view;
										}

										@Override
										public View getDropDownView(int position, View convertView, ViewGroup parent) {
														View view = super.getDropDownView(position, convertView, parent);
														if (convertView == null){
																								UIUtils.modifyFont(view);
																								UIUtils.modifyTextSizeBySettingsFactor(view);
														}
														return view;
										}
				};

				genderAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				m_genderSpinner.setAdapter(genderAdapter);

				// One watcher serves both name fields, so an edit to either refreshes the full
				// name in the summary bar.
				m_nameWatcher = new NameWatcher();
				m_nameEditText = (EditText)findViewById(R.id.nameEditText);
				m_nameEditText.addTextChangedListener(new EmojiManager.EmojiTextWatcher(m_nameEditText.getTextSize()));
				m_nameEditText.addTextChangedListener(m_nameWatcher);

				m_lastNameEditText = (EditText)findViewById(R.id.lastNameEditText);
				m_lastNameEditText.addTextChangedListener(new EmojiManager.EmojiTextWatcher(m_lastNameEditText.getTextSize()));
				m_lastNameEditText.addTextChangedListener(m_nameWatcher);

				//The date should be clicked to open a DatePickerDialog.
				m_dateOfBirthTextView = (TextView)findViewById(R.id.dateOfBirthTextView);
				m_dateOfBirthTextView.setOnClickListener(new View.OnClickListener() {

										public void onClick(View v) {
												  
												  Date date;
			   
												  if (m_dateOfBirth == null) {
																	date = new Date();
												  } 
												  else {
																	date = m_dateOfBirth.getTime();
				   
												  }
												  // The picker is limited to the range from
												  // LOWEST_DATE_OF_BIRTH to now. It opens on the
												  // current birth date, or on today when none is set.
												  DatePickerDialog dialog = new DatePickerDialog(UserDataActivity.this, LOWEST_DATE_OF_BIRTH.getTime(), new Date(System.currentTimeMillis()), date);
												  dialog.setDateSelectedListener(new DatePickerDialog.IDateSelectedListener() {
																				  
																					 public void dateSelected(Date date) {
																												GregorianCalendar calendar = new GregorianCalendar();
																												calendar.setTime(date);
																												setDateOfBirth(calendar);
																					 }
																				});
												  dialog.show();
											  }
										});
				
				// Enterprise behaviour hides the date-of-birth label and field. verifyInputData
				// still needs a non-null date but skips the age check.
				int visibilityToSet = Properties.isEnterpriseBehaviour() ? View.GONE : View.VISIBLE;
				findViewById(R.id.dateOfBirthLabel).setVisibility(visibilityToSet);
				m_dateOfBirthTextView.setVisibility(visibilityToSet);
				
				m_aboutMeEditText   = (EditText)findViewById(R.id.aboutMeEditText);
				// The length filter stops typing at the maximum; onOkItemClick checks the minimum
				// and maximum again on the trimmed text.
				final InputFilter[] aboutMeFilter = new InputFilter[]{new InputFilter.LengthFilter(RenlenixApplication.getAppContext().getResources().getInteger(R.integer.sb_aboutme_max_length))};
				m_aboutMeEditText.setFilters(aboutMeFilter);
				m_aboutMeEditText.addTextChangedListener(new EmojiManager.EmojiTextWatcher(m_aboutMeEditText.getTextSize()));
				m_aboutMeEditText.addTextChangedListener(new TextWatcher(){

										@Override
										public void onTextChanged(CharSequence s, int start, int before, int count) {}

										@Override
										public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

										@Override
										public void afterTextChanged(Editable s) {
														m_summaryBar.setAboutMe(s.toString());
										}
				});
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) 
		{
				MenuInflater inflater = getSupportMenuInflater();
				inflater.inflate(R.menu.user_data_activity, menu);
				return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
				// Home, emoji and OK are handled here and report true; any other item goes to the
				// superclass.
				boolean handled = true;
				
				final int itemId = item.getItemId();
				if(itemId == android.R.id.home)
				{
				        onBackPressed();
				}
				else if (itemId == R.id.insertEmojiMenu)
				{
						m_emojiWindow.showAtTopOfActivity(this);
				}
				else if (itemId == R.id.ok)
				{
						onOkItemClick();
				}
				else
				{
					handled = super.onOptionsItemSelected(item);
				}
				return handled;
		}
		
		// we need to check the picture size in order to pass to cropping if necessary or not
		private void processSelectedOrTakenImage(String file) 
		{		
				try 
				{
						BitmapFactory.Options o = new BitmapFactory.Options();
						// A bounds-only decode reads the size without loading pixels. An outWidth
						// of -1 means the file could not be decoded, and the method returns
						// without action. Example: a 1024-pixel-wide image goes to cropping, while
						// one 300 pixels wide or less is finalized directly.
						o.inJustDecodeBounds = true;

						BitmapFactory.decodeFile(file, o);
						if(o.outWidth == -1) return;

						// picture is bigger than 300px
						if (o.outWidth > 300)
						{
								// crop then set
								startCropIntent(Uri.fromFile(new File(file)));
						}
						else
						{
								//avoid crop
								finalizeProfileImage(file);
						}
				} 
				catch (Exception e) 
				{
						e.printStackTrace();
						showToast(getString(R.string.error_picked_photo));
				}
				catch (OutOfMemoryError e)
				{
						// Asks the memory manager to free memory before reporting the failure to
						// the user.
						MemoryManager.getInstance().requestMemory();
						e.printStackTrace();
						showToast(getString(R.string.out_of_memory_image));
				}
		}

		/**
		 * Overwrites the file with the bitmap as JPEG at quality 100 minus 5 per iteration:
		 * iteration 0 gives 100 and iteration 3 gives 85. The callers increment the iteration
		 * until the size fits.
		 */
		private void compressFile(Bitmap bmp, File compressedImageFile, int currentIteration)
		{
				FileOutputStream compressedFileOutput = null;
				try
				{
						compressedFileOutput = new FileOutputStream(compressedImageFile);
				}
				catch (FileNotFoundException e1)
				{
						e1.printStackTrace();
				}

				// quality drops 5 points on each iteration
				int compression = 100 - currentIteration * 5;
				bmp.compress(Bitmap.CompressFormat.JPEG, compression, compressedFileOutput);
				try
				{
						compressedFileOutput.flush();
						compressedFileOutput.close();
				}
				catch (IOException e1)
				{
						e1.printStackTrace();
				}
		}

		/**
		 * Writes the large file at quality 100 and recompresses it until it is at most 50 KB. It
		 * then writes the small file: when the large file is over 7 KB, it scales the bitmap down
		 * and recompresses until the small file is at most 7 KB; otherwise it copies the large
		 * file. Requires m_newImgBmp to be non-null.
		 */
		private void finalizeProfileImage()
		{
				String imgPath = RenlenixApplication.getAppContext().getCacheDir() + "/OwnProfilePic/";
				
				FileOutputStream fOutputStream = null;
				
				File tmp = new File(imgPath);
				// The cache subfolder may already exist; mkdirs then does nothing.
				tmp.mkdirs();

				m_profileFileXLname = new File(tmp, "profile_pic_xl.jpg");
				
				// Removes earlier output so a failed write does not leave an old picture behind.
				if (m_profileFileXLname.exists()) m_profileFileXLname.delete();
				
				try 
				{
						fOutputStream = new FileOutputStream(m_profileFileXLname);
						m_newImgBmp.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
						
						// Removes the shared temp.jpg from getTempFile once the large file has
						// been written.
						final File streamToClose = new File(getTempFile().getAbsolutePath());
					  streamToClose.delete(); 
				}
				catch (FileNotFoundException e) 
				{
						logError("[FinalizeProfileImage] FileNotFoundException localMsg: " + e.getLocalizedMessage() + "msg: " + e.getMessage(), 1);
				}

				byte[] imageBytes = null;
				try
				{
						imageBytes = CommonUtils.GetBytesFromFile(m_profileFileXLname);
				}
				catch (IOException e1)
				{
						logError("[FinalizeProfileImage] IOException e1 localMsg: " + e1.getLocalizedMessage() + "msg: " + e1.getMessage(), 1);
				}
				
				int iterationNum = 0;
				try
				{
						// Limit is 51200 bytes. Example: a 120 KB first write is rewritten at
						// quality 100, then 95, then 90, and so on, re-reading the size after each
						// pass until it is 51200 bytes or less.
						if (imageBytes.length > 50*1024)
						{
								while (imageBytes.length > 50*1024)
								{
					          logWarning("[FinalizeProfileImage] File size too big: " + imageBytes.length);
					          
					          compressFile(m_newImgBmp, m_profileFileXLname, iterationNum);
					          
					          imageBytes = CommonUtils.GetBytesFromFile(m_profileFileXLname);
					          
					          iterationNum++;
							  }
						}
				}
				catch (Exception e)
				{
						logError("[FinalizeProfileImage] Exception XL localMsg: " + e.getLocalizedMessage() + "msg: " + e.getMessage(), 1);
				}

				m_profileFilename = new File(tmp, "profile_pic.jpg");
          
				if (m_profileFilename.exists()) m_profileFilename.delete();
				
				try
				{
						// Limit is 7168 bytes, checked against the final size of the large file.
						if (imageBytes.length > 7*1024)
						{
								iterationNum = 0;
								try
								{
										fOutputStream = new FileOutputStream(m_profileFilename);
										
										// Scales to a square whose side is one third of the
										// height; a 300x300 crop becomes 100x100. The scaled
										// bitmap replaces m_newImgBmp, so the summary bar and the
										// later upload both use it.
										m_newImgBmp = Bitmap.createScaledBitmap(m_newImgBmp, m_newImgBmp.getHeight()/3, m_newImgBmp.getHeight()/3, true);
										
										m_newImgBmp.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
										fOutputStream.flush();
										fOutputStream.close();

										imageBytes = CommonUtils.GetBytesFromFile(m_profileFilename);
								}
								catch (FileNotFoundException e)
								{
										logError("[FinalizeProfileImage] FileNotFoundException localMsg: " + e.getLocalizedMessage() + "msg: " + e.getMessage(), 1);
								}
								
								// The quality restarts at 100 because iterationNum was reset to 0
								// above.
								while (imageBytes.length > 7*1024)
								{
				           logWarning("[FinalizeProfileImage] File size too big: " + imageBytes.length);
				           
				           compressFile(m_newImgBmp, m_profileFilename, iterationNum);
				           
				           imageBytes = CommonUtils.GetBytesFromFile(m_profileFilename);
				           iterationNum++;
								}
						}
						else
						{
								// The large file is already under 7 KB, so the same bytes serve as
								// the small picture.
								FileUtils.copyFile(m_profileFileXLname.getAbsolutePath(), m_profileFilename.getAbsolutePath());
						}
				}
				catch (Exception e)
				{
						logError("[FinalizeProfileImage] Exception localMsg: " + e.getLocalizedMessage() + "msg: " + e.getMessage(), 1);
				}

				m_summaryBar.setImageBitmap(m_newImgBmp);
		}
		
		/**
		 * Decodes a picture file and finalizes it. When decoding runs out of memory, the new
		 * picture is cleared, the summary bar gets null and finalizing is skipped.
		 */
		private void finalizeProfileImage(String file)
		{
				try 
				{
						m_newImgBmp = BitmapFactory.decodeFile(file);
				}
				catch(OutOfMemoryError e)
				{
						MemoryManager.getInstance().requestMemory();
						m_newImgBmp = null;
						m_summaryBar.setImageBitmap(m_newImgBmp);
						e.printStackTrace();
						return;
				}
				
				finalizeProfileImage();
		}
		
		/**
		 * Entry point for the bitmap returned inline by the crop activity.
		 */
		private void finalizeProfileImage(Bitmap bitmap)
		{
				m_newImgBmp = bitmap;
				finalizeProfileImage();
		}
		
		private void logWarning(String msg)
		{
				Log.w("UserDataActivity", msg);
		}

    /**
     * Logs at warning level and appends the numeric code to the message.
     */
    private void logError(String msg, int error)
    {
    		Log.w("UserDataActivity", msg + ", Error: "+ error);
    }
		
		/**
		 * Computes age in whole years: the year difference is reduced by one when this year's
		 * birthday has not yet come. Example: a year difference of 14 with the birthday later this
		 * month gives 13, which fails the minimum of 14.
		 */
		private boolean validateDOB()
		{
				if (m_dateOfBirth == null) 
				{
						return false;
				} 
				else 
				{
						GregorianCalendar today = new GregorianCalendar();
						int curYear  = today.get(GregorianCalendar.YEAR);
						int curMonth = today.get(GregorianCalendar.MONTH);
						int curDay   = today.get(GregorianCalendar.DAY_OF_MONTH);
			
			
						int year  = m_dateOfBirth.get(GregorianCalendar.YEAR);
						int month = m_dateOfBirth.get(GregorianCalendar.MONTH);
						int day   = m_dateOfBirth.get(GregorianCalendar.DAY_OF_MONTH);
			
						// age in whole years
						int age = curYear - year;
						if (curMonth < month) 
			
						{
								age--;
						} 
						else if (month == curMonth && curDay < day) 
						{
								age--;
						}
						return age >= 14;
				}
		}
		
		/**
		 * Ignores the edit details and rebuilds the whole name from both fields on every change.
		 */
		private class NameWatcher implements TextWatcher
		{
				@Override
				public void afterTextChanged(Editable s) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
						m_summaryBar.setName(getFullName().toString());
				}
		}

		/**
		 * The output file name is the current millis with ".jpg". Its path is saved in preferences
		 * before the camera starts, so the result handler can find it. With no temp directory, or
		 * no camera app to handle the intent, nothing happens.
		 */
		private void doTakePhotoAction() 
		{
				// Intent to be send for result
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				String tmpDir = FileSystemManager.getTmpDirectory();
				if(tmpDir != null)
				{
				    File tmpTakenFile = new File(tmpDir + File.separator + String.valueOf(System.currentTimeMillis()) + ".jpg");
				    if (tmpTakenFile.exists())
				        tmpTakenFile.delete();
				    Uri uri = Uri.fromFile(tmpTakenFile);
				    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				    getPreferences(MODE_PRIVATE).edit().putString(TMP_TAKEN_FILE, tmpTakenFile.getAbsolutePath()).commit();
				    try 
				    {
				        // Will call back onActivityResult
				        startActivityForResult(intent, CAMERA_RESULT);
				    } 
				    catch (ActivityNotFoundException e) 
				    {
				        //Do nothing
				    }
				}
		}

		/**
		 * Checks run in order, and the first failure shows its own toast and returns false, so
		 * only one problem is reported per tap.
		 */
		private boolean verifyInputData()
		{
				//pick the data from the form
				String name     = m_nameEditText.getText().toString().trim();
				String lastname = m_lastNameEditText.getText().toString().trim();
			
				// validate all the data
				if (name.length() < MIN_NAME_LENGTH  || name.length() > MAX_NAME_LENGTH ) 
				{
						showToast(getString(R.string.error_no_name));
						return false;
				}
				if (lastname.length() < MIN_LAST_NAME_LENGTH    || lastname.length() > MAX_LAST_NAME_LENGTH ) 
				{
						showToast(getString(R.string.error_no_surname));
						return false;
				}
				if (m_gender == null) 
				{
						showToast(getString(R.string.error_no_gender));
						return false;
				}
				if (m_dateOfBirth == null) 
				{
						showToast(getString(R.string.error_no_day));
						return false;
				}
				if (!Properties.isEnterpriseBehaviour() && !validateDOB()) 
				{
						showToast(getString(R.string.error_age));
						return false;
				}

				return true;
		}

		/**
		 * Uploads trimmed names, gender, the date as dd-MM-yyyy (the form loadMyData parses) and
		 * the about-me text, which becomes a default line when empty. A request id of -1 means no
		 * request was made, so no dialog is shown.
		 */
		private void doProfileDataUpload()
		{
				long reqId;

				setResult(RESULT_OK);
				if(verifyInputData())
				{
						// Data is valid
						String dateStr = new SimpleDateFormat("dd-MM-yyyy").format(m_dateOfBirth.getTime());
						String aboutMe = StringUtils.removeNewLinesAndTrim(m_aboutMeEditText.getText().toString());
						if (aboutMe.length() == 0)
						{
								aboutMe = getString(R.string.i_am_new_to_renlenix, getString(R.string.app_name));
						}
						reqId = getActivityBase().getApi().UploadProfileData((m_nameEditText.getText().toString().trim()), (m_lastNameEditText.getText().toString().trim()), m_gender, dateStr, aboutMe, UserDataActivity.this);
						if (reqId != -1L)
						{
								// And show a progress dialog to avoid a double update before request is processed
								ProgressDialog dialog = new ProgressDialog(UserDataActivity.this);
								dialog.setMessage(getString(R.string.updating_profile));
								dialog.setIndeterminate(true);
								dialog.show();
								m_currentDialog = dialog;
				
								// Registers the request id of the upload just sent.
								addTask(getActivityBase().getApi().GetLastRequestId());
						}
				}
		}

		/**
		 * getTempUri is used only to check that a temp directory is available; the pick intent
		 * gets no output URI.
		 */
		private void startGalleryPickActivity()
		{
        final Uri output = getTempUri();
        if (output == null)
        {
          showOkErrorDialog(getString(R.string.error_sdcard_mounted_or_space, getString(R.string.support_email)), null);
        }
        else
        {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, REQ_CODE_PICK_IMAGE);
        }
		}
		
    private Uri getTempUri() 
    {
        File file = getTempFile();
        return (file != null)? Uri.fromFile(file) : null;
    }

    /**
     * Always the same temp.jpg path in the temp directory, or null when there is no such
     * directory.
     */
    private File getTempFile() 
    {
        String tmpDirectory = FileSystemManager.getTmpDirectory();
        return (tmpDirectory != null)? new File(tmpDirectory + File.separator + "temp.jpg"): null;
    }
    
		/**
		 * Gallery results are loaded asynchronously by the fragment and come back through
		 * onLoadImagePostExecute. Camera results go to cropping. Crop results are finalized
		 * directly from their bitmap extra.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
				super.onActivityResult(requestCode, resultCode, data);

				//We start a new Task to load the image chosen from gallery
				if(requestCode == REQ_CODE_PICK_IMAGE && resultCode == RESULT_OK)
				{
						// Copies the picked content into a new temp file on the fragment's task,
						// not on this thread.
						m_loadImageTaskFragment.loadImage(data.getData(), FileSystemManager.getNewTmpFile());
				} 
				else if(requestCode == CAMERA_RESULT && resultCode == RESULT_OK)
				{
						String tmp_file_path = getPreferences(MODE_PRIVATE).getString(TMP_TAKEN_FILE, null);
						if(tmp_file_path != null)
						{
		            File tmp_file = new File(tmp_file_path);
		            if (tmp_file != null && tmp_file.exists())
		            {
										Uri uri = Uri.fromFile(tmp_file);
	  
										// Now we can call the cropper application
										startCropIntent(uri);
										// The stored path is cleared once cropping starts, so a
										// later camera result cannot reuse a stale file.
										getPreferences(MODE_PRIVATE).edit().putString(TMP_TAKEN_FILE, null).commit();
										return;
		            }
						} 
						logWarning("[onActivityResult] error: " + getString(R.string.error_no_photo_picked)); 
						showToast(getString(R.string.error_no_photo_picked));
				} 
				else if (requestCode == CROP_IMAGE && data != null)
				{
						if (!data.hasExtra("data"))
						{
								showToast(getString(R.string.error_no_photo_picked));
						}
						else
						{
              finalizeProfileImage((Bitmap) data.getParcelableExtra("data"));
						}
		    }
		}

		/**
		 * One entry of the crop-app chooser: its label, icon and an intent aimed at that app's
		 * activity.
		 */
		class CropOption 
		{
				CharSequence TITLE;
				Drawable     ICON;
				Intent       CROP_APP;
		}

		/**
		 * Shows each crop app as an icon and label row in the chooser dialog.
		 */
		class CropOptionAdapter extends ArrayAdapter<CropOption> 
		{
				private List<CropOption> _items;
				private Context _ctx;
			
				CropOptionAdapter(Context ctx, List<CropOption> items) 
				{
						super(ctx, R.layout.app_row_layout, items);
						_items = items;
						_ctx = ctx;
				}

				/**
				 * Returns null for a null list item, and the inflated row otherwise.
				 */
				public View getView(int position, View convertView, ViewGroup parent) 
				{
						if (convertView == null) 
						{
							LayoutInflater inflater = LayoutInflater.from(_ctx);
							convertView = inflater.inflate(R.layout.app_row_layout, null);
						}
						CropOption item = _items.get(position);
						if (item != null) 
						{
								((ImageView)convertView.findViewById(R.id.icon)).setImageDrawable(item.ICON);
								((TextView)convertView.findViewById(R.id.label)).setText(item.TITLE);
								return convertView;
						}
						return null;
				}
		}
		
		/**
		 * Asks the package manager which activities handle the crop action. With exactly one, it
		 * is launched directly. Otherwise a chooser lists each app, and cancelling the chooser
		 * shows an error dialog. With zero matches the toast is shown and the chooser branch still
		 * runs.
		 */
		private void startCropIntent(final Uri uri)
		{
        try 
        {
						final List<CropOption> cropOptions = new ArrayList<CropOption>();
	
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(uri, "image/*");
	
						List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
	
						if (list.size() == 0) 
						{
								showToast("No application found to crop image!");
						}
	
						// Requests a 300x300 square output, scaled and returned inline as the
						// "data" extra that onActivityResult reads.
						intent.putExtra("outputX", 300);
						intent.putExtra("outputY", 300);
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("scale", true);
						intent.putExtra("return-data", true);
	
						if (list.size() == 1) 
						{
								Intent i = new Intent(intent);
								ResolveInfo res = list.get(0);

								i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
								startActivityForResult(i, CROP_IMAGE);
						} 
						else 
						{
								for (ResolveInfo res : list) 
								{
										CropOption co = new CropOption();
										co.TITLE = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
										co.ICON        = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
										// Each entry gets its own copy of the base intent, so all
										// keep the extras but point at different components.
										co.CROP_APP    = new Intent(intent);
										co.CROP_APP.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
										cropOptions.add(co);
								}
	
								CropOptionAdapter adapter = new CropOptionAdapter(UserDataActivity.this, cropOptions);
	
								AlertDialog.Builder app_chooser_builder = new AlertDialog.Builder(UserDataActivity.this);
								app_chooser_builder.setTitle(R.string.text_crop);
								app_chooser_builder.setAdapter(adapter, new DialogInterface.OnClickListener() 
								{
										public void onClick(DialogInterface dialog, int item) 
										{
												startActivityForResult(cropOptions.get(item).CROP_APP, CROP_IMAGE);
										}
								});
	
								app_chooser_builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
								{
										@Override
										public void onCancel(DialogInterface dialog) 
										{
												if(uri != null)
												{
														try
														{
																showOkErrorDialog(getString(R.string.error_crop_not_found, getString(R.string.support_email)), null);
														}
														catch(Exception e2){}
												}
										}
								});
		
								AlertDialog alert = app_chooser_builder.create();
								alert.show();
						}
				}
				catch (Exception e) 
				{
						// Any failure while querying or launching is only logged.
						Log.e(TAG, "processing capture", e);
				}

		}

		/**
		 * Safe to call when no dialog is showing; it also clears the field so the next upload
		 * creates a fresh dialog.
		 */
		private void closeDialog()
		{
			if(m_currentDialog != null)
			{
			        m_currentDialog.dismiss();
			        m_currentDialog = null;
			}
		}
		
//*******************  API Events Methods  **********************************
		
		@Override
		public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int eventType, List<String> otherData)
		{
				//Not used
		}
		
		/**
		 * Runs on the UI thread through m_handler. After the data upload it updates the static
		 * own-name fields. It then starts the picture upload, keeping the dialog open, or closes
		 * the dialog and leaves when there is no new picture. After the picture upload it stores
		 * the picture locally and leaves.
		 */
		@Override
		public void ProcessResponseEvent(final CApiEvent apiEvent)
		{
				m_handler.post(new Runnable() 
				{
						@Override
						public void run() 
						{
							switch (apiEvent.GetEventType())
							{
									// profile data uploaded
									case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_DATA_R:

											//Update the Name on the RenleNixDataBaseInstance
											RenleNixDataBaseApi.OwnName = m_nameEditText.getText().toString();
											RenleNixDataBaseApi.OwnLastName = m_lastNameEditText.getText().toString();
											RenleNixDataBaseApi.OwnFullName = RenleNixDataBaseApi.OwnName + " " + RenleNixDataBaseApi.OwnLastName;
									
										  if (m_newImgBmp != null)
										  {
												  //If the name was updated and the picture was taken, we still have to upload the picture
										  		if (!doProfilePicUpload())
										  		{
										  				// The picture upload did not start, so the dialog is
										  				// closed and the screen stays open.
										  				closeDialog();
										  		}
										  }
										  else
										  {
										  		//Name was updated, but picture was not so the work is done
										  		closeDialog();
										  		onBackPressed();
										  }
											break;

									// profile picture uploaded
									case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC_R:
										  // Stores the same small-picture bytes and digest that
										  // were uploaded, then refreshes the summary bar from the
										  // stored copy.
										  getActivityBase().getProfilePicMngr().InsertOwnProfilePic(m_currProfilePicMd5, m_profilePicBA);
										  closeDialog();
										  m_summaryBar.setImageDrawable(getActivityBase().getProfilePicMngr().GetOwnProfilePic());
										  onBackPressed();
										  break;
							}
						}
				});
		}
		
		/**
		 * Every error closes the progress dialog first. A data-upload failure shows a toast; a
		 * picture-upload failure shows a retry dialog.
		 */
		@Override
		public void ProcessErrorNotification(NotificationsDefinitions.NotificationType notificationType, final int eventType)
		{
				m_handler.post(new Runnable() 
				{
						
						@Override
						public void run() 
						{
								closeDialog();
								switch (eventType)
								{
										case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_DATA:
												showToast(getString(R.string.msg_disconnected_try_later));
												break;

										case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC:
												showOkErrorDialog(getString(R.string.error_profile_pic_upload_retry), null);
												break;
								}
						}
				});
		}
		
		@Override
		public void ProcessEventTaskProgress(TaskProgressData taskProgressData) {}
		
//********************* Other Methods **********************************
		
		public class WaitForConnectionTimer extends AsyncTask<Void, Void, Void> 
		{
				@Override
				protected void onPreExecute() 
				{
						super.onPreExecute();
						if(m_currentDialog != null) m_currentDialog.setMessage(getString(R.string.msg_waiting_online_to_upload_profile_pic));
				}
	
				@Override
				protected Void doInBackground(Void... params) 
				{
					try
					{
	        	Thread.sleep(10000);
					} 
					catch (InterruptedException e) 
					{  
						// interrupted. Just ignore. 
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) 
				{
						super.onPostExecute(result);
						if (!isFinishing()) 
								showOkErrorDialog(getString(R.string.msg_timeout_pic), null);
				}
		}
		
		/**
		 * Reuses one calendar, so only its date changes while its time of day stays from creation.
		 * Shows the date in the device's locale format.
		 */
		private void setDateOfBirth(int year, int month, int day){
							if (m_dateOfBirth==null){
											m_dateOfBirth = new GregorianCalendar();
							}
						 	m_dateOfBirth.set(year, month, day);
						  m_dateOfBirthTextView.setText(DateFormat.getDateFormat(this).format(m_dateOfBirth.getTime()));
		}

		/**
		 * Takes only the year, month and day fields from the given calendar.
		 */
		private void setDateOfBirth(Calendar calendar){
										setDateOfBirth(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH), calendar.get(GregorianCalendar.DAY_OF_MONTH));
		}
		
//********************* EmojiClickListener Methods **********************************
		
		@Override
		public void emojiSelected(String emojiUnicode) 
		{
				// Inserts at the start of the selection in whichever EditText has focus; with no
				// focused EditText the emoji is dropped.
				final View currentFocus = getCurrentFocus();
				if (currentFocus != null && currentFocus instanceof EditText)
				{
						EditText editText = (EditText)currentFocus;
						int cursorPosition = editText.getSelectionStart();
						editText.getText().insert(cursorPosition, emojiUnicode);
				}
		}

//********************* ILoadImageTaskListener Methods **********************************
		
		@Override
		public void onLoadImagePreExecute() 
		{
				//nothing to do
		}

		@Override
		public void onLoadImagePostExecute(String destinationFile) 
		{
				// The loaded temp file goes through the same size check as any other picked image.
				processSelectedOrTakenImage(destinationFile);
		}

//********************* IEditProfileSummaryBarListener Methods **********************************

		@Override
		public void onProfilePictureClick()
		{
				// Offers two choices: index 0 takes a photo and index 1 picks from the gallery.
				// Without an SD card only a toast is shown.
				if (!CommonUtils.isSDCARDMounted()) 
				{
				  	showToast(getString(R.string.error_sdcard_mounted));
				} 
				else 
				{
						AlertDialog.Builder ab = new AlertDialog.Builder(this);
						 
						// Create items
						String[] options = {getString(R.string.op_take_photo), getString(R.string.op_get_photo)};
						ab.setItems(options, new DialogInterface.OnClickListener() 
						{
								public void onClick(DialogInterface dialog, int which) 
								{
										if (which == 0)  
										{
												doTakePhotoAction();
										} 
										else 
										{
												startGalleryPickActivity();
										}
								}
						});
			 
						ab.create().show();
				}
		}
		
		private void onOkItemClick()
		{
				// Empty about-me text is allowed. Otherwise the trimmed length must lie within the
				// resource bounds; with a minimum of 10, a length of 5 is rejected and 0 passes.
				final int minLength = RenlenixApplication.getAppContext().getResources().getInteger(R.integer.sb_aboutme_min_length);
				final int maxLength = RenlenixApplication.getAppContext().getResources().getInteger(R.integer.sb_aboutme_max_length);
				final int aboutMeLength = m_aboutMeEditText.getText().toString().trim().length();
				if ((aboutMeLength > 0 && aboutMeLength < minLength) || (aboutMeLength > maxLength))
				{
						String msg = String.format(getString(R.string.sb_error_aboutme_length), minLength, maxLength);
						showToast(msg);
				}
				else
				{
						doProfileDataUpload();
				}
		}
		
		/**
		 * Reads the small and large files written by finalizeProfileImage, hashes the small one
		 * and uploads both. A dialog still showing from the data upload is reused with a new
		 * message. Returns true only when a request was made; a read failure shows an error and
		 * returns false.
		 */
		private boolean doProfilePicUpload()
		{
				boolean success = false;
				if (m_newImgBmp != null)
				{
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						m_newImgBmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		      
						try
						{
								m_profilePicBA = CommonUtils.GetBytesFromFile(m_profileFilename);
								
								byte[] m_profilePicXlBA = CommonUtils.GetBytesFromFile(m_profileFileXLname);
								
								// Stays empty when the digest algorithm is unavailable, and the
								// upload still goes ahead.
								m_currProfilePicMd5 = "";
								try
								{
										m_currProfilePicMd5 = CommonUtils.GetMd5Digest(m_profilePicBA);
								}
								catch (NoSuchAlgorithmException e)
								{
										logWarning("[GetMd5Digest] NoSuchAlgorithmException, msg: " + e.getLocalizedMessage());
								}
								
								long reqId = getActivityBase().getApi().UploadProfilePic(m_profilePicBA, m_profilePicXlBA, m_currProfilePicMd5, UserDataActivity.this);
								if (reqId != -1L)
								{
										// And show a progress dialog to avoid a double update before request is processed
										if (m_currentDialog == null || !m_currentDialog.isShowing())
										{
												ProgressDialog dialog = new ProgressDialog(UserDataActivity.this);
												dialog.setMessage(getString(R.string.msg_updating_pic));
												dialog.setIndeterminate(true);
												dialog.show();
												m_currentDialog = dialog;
										}
										else
										{
												m_currentDialog.setMessage(getString(R.string.msg_updating_pic));
										}
										addTask(getActivityBase().getApi().GetLastRequestId());
										success = true;
								}
								
					  } 
					  catch (IOException e)
					  {
					  		showOkErrorDialog(getString(R.string.error_profile_pic_failed_read_file), null);
						  	e.printStackTrace();
							  return false;
					  }
				}
				return success;
		}
		
		/**
		 * Uses the untrimmed text of both fields joined by one space.
		 */
		private CharSequence getFullName()
		{
				return m_nameEditText.getText().toString() + " " + m_lastNameEditText.getText().toString();
		}
}
