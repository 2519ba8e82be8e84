/*
 * Screen that lets the user pick one or several contacts and returns the choice to the caller as a
 * list of codes, a list of Contact objects, or both. Intent extras set the title, the mode, the
 * company filter, the return type, the check limit and the codes to check at start.
 * onCreateInternal reads these extras and then starts a loader. The loader's cursor feeds an
 * adapter that builds the rows and an alphabetical index, and the first load checks the requested
 * codes. Profile pictures are requested for visible rows after each load and when scrolling stops,
 * and the manager's callback refreshes the visible rows. accept and onBackPressed both build the
 * result from the list's checked positions.
 */
package com.renlenix.spotbroslib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.layout.ContactItem;
import com.renlenix.model.Contact;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.Utils;
import com.renlenix.views.CheckableLayout;
import com.renlenix.views.IndexableListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ContactPickerActivity extends RenlenixFragmentActivity implements ProfilePicObserver, LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {
	/** Display a title for the activity */
	public static final String INPUT_TITLE = "title";
	/** Display a subtitle for the activity */
	public static final String INPUT_SUBTITLE = "subtitle";

	/** A hint that determines if selection will be Multiple or Single mode */
	public static final String INPUT_MODE = "Mode";
	/**
	 * Only these two mode values are accepted; validateSelectionMode throws for any other value.
	 */
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTIPLE = 1;

	/** A string array list with SBCodes of already checked items */
	public static final String INPUT_CHECKED_ITEMS = "CheckedItems";

	/** A hint to filter just the "from my company" contacts */
	public static final String INPUT_FROM_MY_COMPANY_ONLY = "FromMyCompanyOnly";

	/** A hint to know the sbcode of the "source" group */
	public static final String INPUT_SOURCE_GROUP_SBCODE = "SourceGroupSBCode";

	/**
	 * This has effect only under enterprise behaviour. When it is set, accept asks for
	 * confirmation if any checked contact has a company id other than the user's own.
	 */
	public static final String INPUT_CONFIRM_SELECT_PEOPLE_FROM_OTHER_COMPANIES = "ConfirmSelectPeopleFromOtherCompanies";

	/** The 'return' type can be one or many of the <b>RETURN_TYPE_XXX</b> constants */
	public static final String INPUT_RETURN_TYPE = "ReturnType";
	/**
	 * Bit flags that may be combined: 0x03 returns both lists. validateReturnType rejects a value
	 * with neither bit set, such as 0 or 0x04.
	 */
	public static final int RETURN_TYPE_SBCODE = 0x01;
	public static final int RETURN_TYPE_WHOLE_CONTACT = 0x02;

	/** An integer hint to limit the number of contacts that are selectable in MODE_MULTIPLE */
	public static final String INPUT_MAX_CHECKED_COUNT = "maxCheckedCount";

	public static final String OUTPUT_SBCODE_LIST = "sbcodeList";
	public static final String OUTPUT_CONTACT_LIST = "contactList";

	/**
	 * Used when the caller passes no limit, so in multiple mode the 26th check is undone.
	 */
	private final static int DEFAULT_MAX_CHECKED_COUNT = 25;

	private IndexableListView m_listView;
	private ContactsAdapter m_contactsAdapter;
	private int m_selectionMode;
	/**
	 * Stays true until the first onLoadFinished and is kept in the saved state. Later loads and
	 * recreated instances therefore skip the initial checks and the fade animation.
	 */
	private boolean m_bLoadedFirstTime = true;
	private boolean m_fromMyCompanyOnly;
	private String m_sourceGroupSBCode;
	private boolean m_confirmSelectPeopleFromOtherCompanies;
	private int m_returnType;
	private int m_maxCheckedCount;

	private View m_progressBar;
	private View m_listViewContainer;
	
	private Handler m_handler;
	/**
	 * Null when the extra is absent, and then no row is checked at load.
	 */
	private List<String> m_initiallyCheckedItems;
	private ProfilePicManager m_profilePictureManager;

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {

		m_contentView = getLayoutInflater().inflate(R.layout.contact_picker_fragment, null);
		UIUtils.modifyFont(m_contentView);
		UIUtils.modifyTextSizeBySettingsFactor(m_contentView);
		setContentView(m_contentView);

		String title = getIntent().getStringExtra(INPUT_TITLE);
		if (title == null) {
			title = getString(R.string.invite_contacts);
		}

		getSupportActionBar().setTitle(title);
		getSupportActionBar().setSubtitle(getIntent().getStringExtra(INPUT_SUBTITLE));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		m_selectionMode = getIntent().getIntExtra(INPUT_MODE, MODE_SINGLE);
		// An invalid mode throws here, before any view or loader is created.
		validateSelectionMode();

		m_fromMyCompanyOnly = getIntent().getBooleanExtra(INPUT_FROM_MY_COMPANY_ONLY, false);
		m_sourceGroupSBCode = getIntent().getStringExtra(INPUT_SOURCE_GROUP_SBCODE);
		m_confirmSelectPeopleFromOtherCompanies = getIntent().getBooleanExtra(INPUT_CONFIRM_SELECT_PEOPLE_FROM_OTHER_COMPANIES, false);

		m_returnType = getIntent().getIntExtra(INPUT_RETURN_TYPE, RETURN_TYPE_SBCODE);
		// A return type with neither known bit throws here.
		validateReturnType();
		
		m_maxCheckedCount = getIntent().getIntExtra(INPUT_MAX_CHECKED_COUNT, DEFAULT_MAX_CHECKED_COUNT);
		m_initiallyCheckedItems = getIntent().getStringArrayListExtra(INPUT_CHECKED_ITEMS);

		m_handler = new Handler();

		initViews();

		if (savedInstanceState != null) {
			m_bLoadedFirstTime = savedInstanceState.getBoolean("loadedFirstTime");
		}

		// The default result is a cancel with no data. This is what the caller gets when the
		// activity finishes by the Up button or in any other way without accept.
		setResult(RESULT_CANCELED);
		
		setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.contact_picker_activity, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only multiple mode shows OK. In single mode a tap on a row accepts the contact at once.
		menu.findItem(R.id.ok).setVisible(m_selectionMode == MODE_MULTIPLE);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = true;
		int itemId = item.getItemId();
		if (itemId == R.id.ok) {
			accept();
		} else if (itemId == android.R.id.home) {
			finish();
		} else {
			toReturn = super.onOptionsItemSelected(item);
		}
		return toReturn;
	}

	@Override
	public void onBackPressed() {
		// Back still reports the current selection, but with RESULT_CANCELED, so the caller can
		// tell it apart from an accept.
		Intent resultData = new Intent();
		if (isReturnTypeSBCodeList()) {
			resultData.putExtra(OUTPUT_SBCODE_LIST, (ArrayList<String>) getSelectedSBCodeList());
		}
		if (isReturnTypeContactList()) {
			resultData.putExtra(OUTPUT_CONTACT_LIST, (ArrayList<Contact>) getSelectedContactsList());
		}
		setResult(RESULT_CANCELED, resultData);
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("loadedFirstTime", m_bLoadedFirstTime);
	}

	@Override
	protected void onDestroy() {
		// Pairs with AddObserver in initViews, so the manager no longer calls back into this
		// destroyed activity.
		m_profilePictureManager.RemoveObserver(this);
		Utils.unbindDrawables(m_contentView);
		super.onDestroy();
	}

	private View m_contentView;

	@Override
	public void profilePicUpdated(String sbcode) {		
		// The Handler was created in onCreateInternal, so the refresh runs on that thread's
		// looper. Every visible row is refreshed, whichever code changed.
		m_handler.post(new Runnable(){
			@Override
			public void run() {
				try {
					// Loop over visible children to update their profile picture
					for (int i = m_listView.getFirstVisiblePosition(); i <= m_listView.getLastVisiblePosition(); i++) {
						// Child views are indexed from the first visible row. For example, if the
						// first visible position is 10, position 12 is child 2.
						int lvChildIndex = i - m_listView.getFirstVisiblePosition();
						View lvChild = m_listView.getChildAt(lvChildIndex);
						ContactItem ci = null;
						if (lvChild instanceof ContactItem) {
							ci = (ContactItem) lvChild;
						} else {
							// In multiple mode each row is a CheckableLayout that wraps the
							// ContactItem, as newView builds it.
							CheckableLayout cl = (CheckableLayout) lvChild;
							ci = (ContactItem) cl.getCheckableView();
						}
						ci.updateProfilePicture();
					}
				} catch (Exception e) {
				}
			}});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pictures are fetched only once scrolling stops, so rows that fly past during a fling
		// cause no requests.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			queryProfilePicturesForVisibleItems();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void initViews() {		
		m_progressBar = findViewById(R.id.progressBar);
		m_listViewContainer = findViewById(R.id.listViewContainer);
		m_contactsAdapter = new ContactsAdapter(this, null);

		m_listView = (IndexableListView) findViewById(R.id.listView);
		// The list is always in multiple-choice mode, even in MODE_SINGLE. The mode changes the
		// row views, whether OK is visible and whether a tap accepts the contact at once.
		m_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		m_listView.setIndexAlwaysVisible(true);
		m_listView.setIndexScrollerHorizontalMargin(5);
		m_listView.setAdapter(m_contactsAdapter);
		m_listView.setEmptyView(findViewById(android.R.id.empty));
		m_listView.setFastScrollEnabled(true);
		m_listView.setOnScrollListener(this);
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_selectionMode == MODE_SINGLE) {
					m_listView.clearChoices();
					m_listView.setItemChecked(position, true);
					accept();
					return;
				}
				if (m_listView.isItemChecked(position)){
					// The count already includes the item just checked. With a limit of 25, the
					// 26th check is undone.
					if (getCheckedItemCount() > m_maxCheckedCount){
						m_listView.setItemChecked(position, false);
						showToast(getString(R.string.contact_limit_exceeded, m_maxCheckedCount));
					}
				}
			}
		});

		// The observer registered here is removed in onDestroy.
		m_profilePictureManager = ProfilePicManager.GetInstance(getActivityBase().getDataBase());
		m_profilePictureManager.AddObserver(this);

		// Loader id 0 leads to onCreateLoader, and its cursor arrives in onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	private void validateSelectionMode() {
		switch (m_selectionMode) {
		case MODE_SINGLE:
		case MODE_MULTIPLE:
			break;
		default:
			throw new RuntimeException("Invalid selection mode: " + m_selectionMode);
		}
	}
	
	private void validateReturnType() {
		// At least one known bit must be set. For example, 2 passes because 2 & 3 is 2, and 4
		// fails because 4 & 3 is 0.
		if ((m_returnType & (RETURN_TYPE_SBCODE | RETURN_TYPE_WHOLE_CONTACT)) == 0) {
			throw new RuntimeException("Invalid return type: " + m_returnType);
		}
	}

	private void queryProfilePicturesForVisibleItems() {
		for (int i = m_listView.getFirstVisiblePosition(); i <= m_listView.getLastVisiblePosition(); i++) {
			Contact contact = buildContact(i);
			if (contact != null) {
				int profilePicType = ProfilePicManager.genderToProfilePicType(contact.gender);
				// The request carries the stored MD5, and the outcome comes back through
				// profilePicUpdated.
				m_profilePictureManager.GetProfilePic(contact.sbCode, contact.profilePicMD5, profilePicType);
			}
		}
	}
	
	/**
	 * Reads columns by fixed index: 1 is the name, 2 the last name, 3 the code, 4 the gender and 6
	 * the picture MD5. This depends on the column order of the loader's query, and the method
	 * returns null when the adapter or the row is missing.
	 */
	private Contact buildContact(int position) {
		Contact contact = null;
		if (m_contactsAdapter != null) {
			Cursor c = (Cursor) m_contactsAdapter.getItem(position);
			if (c != null) {
				contact = new Contact();
				contact.name = c.getString(1);
				contact.lastName = c.getString(2);
				contact.sbCode = c.getString(3);
				contact.gender = c.getString(4);
				contact.profilePicMD5 = c.getString(6);
			}
		}
		return contact;
	}

	private boolean isReturnTypeSBCodeList() {
		return (m_returnType & RETURN_TYPE_SBCODE) != 0;
	}

	private boolean isReturnTypeContactList() {
		return (m_returnType & RETURN_TYPE_WHOLE_CONTACT) != 0;
	}
	
	private List<String> getSelectedSBCodeList() {
		List<String> result = new ArrayList<String>();
		SparseBooleanArray checkedPositions = m_listView.getCheckedItemPositions();

		// SparseBooleanArray.get returns false for positions never touched, so only checked rows
		// count. A row that was checked and then unchecked holds false.
		for (int i = 0; i < m_contactsAdapter.getCount(); i++) {
			if (checkedPositions.get(i)) {
				result.add(getSBCode(i));
			}
		}

		return result;
	}
	
	private List<Contact> getSelectedContactsList() {
		ArrayList<Contact> result = new ArrayList<Contact>();
		SparseBooleanArray checkedPositions = m_listView.getCheckedItemPositions();

		for (int i = 0; i < m_contactsAdapter.getCount(); i++) {
			if (checkedPositions.get(i)) {
				Contact contact = buildContact(i);
				if (contact != null) {
					result.add(contact);
				}
			}
		}

		return result;
	}
	
	/**
	 * Unlike the other two lists, this one keeps only checked rows whose company id differs from
	 * the user's own. The company column is looked up by its name.
	 */
	private List<Contact> getSelectedContactsFromOtherCompaniesList() {
		if (!Properties.isEnterpriseBehaviour()) {
			throw new IllegalStateException("This method can only be invoked for enterprise features.");
		}
		
		ArrayList<Contact> result = new ArrayList<Contact>();
		SparseBooleanArray checkedPositions = m_listView.getCheckedItemPositions();

		for (int i = 0; i < m_contactsAdapter.getCount(); i++) {
			if (checkedPositions.get(i)) {
				Cursor c = (Cursor) m_contactsAdapter.getItem(i);
				if (c != null){
					String contactCompanyId = c.getString(c.getColumnIndex("tbRenleNixContactsCompanyId"));
					String ownCompanyId = m_activityBase.getDataBase().GetOwnCompanyId();
					
					// A row with a null company id differs from the own id, so it counts as
					// another company's contact.
					if (!ownCompanyId.equals(contactCompanyId)) {
						Contact contact = buildContact(i);
						if (contact != null) {
							result.add(contact);
						}
					}
				}
			}
		}

		return result;
	}
	
	private String getSBCode(int position) {
		return ((Cursor) m_contactsAdapter.getItem(position)).getString(3);
	}
	
	/**
	 * Scans every row of the list and counts only in multiple mode, so single mode always yields
	 * 0.
	 */
	private int getCheckedItemCount(){
		int result = 0;
		if (m_selectionMode == MODE_MULTIPLE) {
			for (int i = 0; i < m_listView.getCount(); i++) {
				if (m_listView.isItemChecked(i)) {
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * Builds the result from the checked rows, sets RESULT_OK and finishes. If a confirmation
	 * dialog is shown, Cancel leaves the activity open with the checks unchanged.
	 */
	private void accept() {
		final Runnable acceptRunnable = new Runnable() {			
			@Override
			public void run() {
				Intent result = new Intent();
				if (isReturnTypeSBCodeList()) {
					result.putExtra(OUTPUT_SBCODE_LIST, (ArrayList<String>) getSelectedSBCodeList());
				}
				if (isReturnTypeContactList()) {
					result.putExtra(OUTPUT_CONTACT_LIST, (ArrayList<Contact>) getSelectedContactsList());
				}
				setResult(RESULT_OK, result);
				finish();
			}
		};
		
		// The dialog appears only when three things hold: enterprise behaviour is on, the caller
		// asked for confirmation, and at least one checked contact is from another company. In
		// every other case the result is returned at once.
		if (Properties.isEnterpriseBehaviour() && m_confirmSelectPeopleFromOtherCompanies){
			if (!getSelectedContactsFromOtherCompaniesList().isEmpty()){
				new AlertDialog.Builder(this)
					.setMessage(R.string.dlg_confirm_select_people_from_other_company_msg)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							acceptRunnable.run();
						}
					})
					.setNegativeButton(android.R.string.cancel, null).show();
			} else {
				acceptRunnable.run();
			}
		} else {
			acceptRunnable.run();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// This decides whether the loaded contacts are limited to the user's company. Without
		// enterprise behaviour there is never a filter. An explicit extra wins even when it is
		// false. Otherwise a source group whose scope is "1" turns the filter on.
		boolean filterByCompany = false;
		if (Properties.isEnterpriseBehaviour()) {
			if (getIntent().hasExtra(INPUT_FROM_MY_COMPANY_ONLY)) {
				filterByCompany = m_fromMyCompanyOnly;
			} else if (m_sourceGroupSBCode != null) {
				String groupScope = m_activityBase.getDataBase().getGroupScope(m_sourceGroupSBCode);
				if ("1".equals(groupScope)) {
					filterByCompany = true;
				}
			}
		}
		return getActivityBase().getDataBase().getContactNoAppsCursorLoader(filterByCompany);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {		
		// The cursor is swapped first so that the adapter's count, rows and sections match the new
		// data before rows are checked.
		m_contactsAdapter.swapCursor(cursor);

		if (m_bLoadedFirstTime && m_initiallyCheckedItems != null) {
			for (int i = 0; i < m_contactsAdapter.getCount(); i++) {
				// Matches the code in column 3 against the requested codes, and checks every row
				// whose code appears in that list.
				String itemSBCode = ((Cursor) m_contactsAdapter.getItem(i)).getString(3);
				if (m_initiallyCheckedItems.contains(itemSBCode)) {
					m_listView.setItemChecked(i, true);
				}
			}
		}
		
		m_progressBar.setVisibility(View.GONE);
		m_listViewContainer.setVisibility(View.VISIBLE);
		
		if (m_bLoadedFirstTime) {
			m_progressBar.startAnimation(AnimationUtils.loadAnimation(ContactPickerActivity.this, android.R.anim.fade_out));
			m_listViewContainer.startAnimation(AnimationUtils.loadAnimation(ContactPickerActivity.this, android.R.anim.fade_in));
		}

		// This is posted so that it runs after the list has laid out the new rows. That way the
		// visible positions refer to the new data.
		m_handler.post(new Runnable(){
			@Override
			public void run() {
				queryProfilePicturesForVisibleItems();                	
			}});

		m_bLoadedFirstTime = false;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is about to release.
		m_contactsAdapter.swapCursor(null);
	}

	private class ContactsAdapter extends CursorAdapter implements SectionIndexer {
		/**
		 * Maps each section index to the cursor position of its first row. m_sections holds the
		 * upper-cased first letter of each section in the same order.
		 */
		private TreeMap<Integer, Integer> m_positionForSectionMap = new TreeMap<Integer, Integer>();
		private ArrayList<String> m_sections = new ArrayList<String>();

		public ContactsAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ContactItem ci = null;
			if (view instanceof CheckableLayout) {
				CheckableLayout cl = (CheckableLayout) view;
				ci = (ContactItem) cl.getCheckableView();
			} else {
				ci = (ContactItem) view;
			}

			if (ci != null) {
				ci.setContactValues(cursor);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			ContactItem ci = new ContactItem(context, false);
			ci.setProfilePictureClickable(false);
			ci.hideSeparator();

			View result;

			// Only multiple mode wraps the row in a CheckableLayout. In single mode the bare
			// ContactItem is used.
			if (m_selectionMode == MODE_MULTIPLE) {
				CheckableLayout cl = new CheckableLayout(context);
				cl.setCheckableView(ci);
				cl.showSeparator(false);
				
				int scrollbarRMarginPx = (int) UIUtils.convertDpToPixel(10, context);
				// The right padding keeps the row's content clear of the index scroller: three
				// quarters of the scroller's width plus 10dp. For example, a 40px scroller at
				// density 2 gives 30 + 20 = 50px.
				int rPaddingPx = (int) (m_listView.getIndexScrollerWidth() * 0.75) + scrollbarRMarginPx;
				cl.setPadding(0, 0, rPaddingPx, 0);
				result = cl;				
			} else {
				result = ci;
			}

			return result;
		}

		@Override
		public Cursor swapCursor(Cursor newCursor) {
			// Sections are computed from the new cursor before the base class swaps it in, so the
			// index matches the rows the list will show.
			computeSections(newCursor);
			return super.swapCursor(newCursor);
		}

		private void computeSections(Cursor c) {
			m_positionForSectionMap.clear();
			m_sections.clear();

			if (c == null || c.isClosed() || c.getCount() == 0) {
				return;
			}

			// The cursor is shared with the adapter, so its position is restored at the end of the
			// scan.
			final int initialPosition = c.getPosition();

			// Starts before the first row, so the first moveToNext lands on row 0.
			c.moveToPosition(-1);
			c.moveToPrevious();

			CharSequence previousSectionCharacter = null;
			Collator collator = Collator.getInstance();
			// With PRIMARY strength, letters that differ only in case or accent compare equal, so
			// "a", "A" and "á" stay in one section. Only neighbouring rows are compared, so the
			// sections follow the cursor's sort order.
			collator.setStrength(Collator.PRIMARY);

			while (c.moveToNext()) {
				String userName = c.getString(1);
				String character = userName.substring(0, 1);

				if (previousSectionCharacter != null && collator.compare(previousSectionCharacter.toString(), character.toString()) == 0) {
					continue;
				} else {
					previousSectionCharacter = character;
					// The new section's index is the current size of the list. For example, the
					// third distinct letter gets index 2 and the position of its first row.
					m_positionForSectionMap.put(m_sections.size(), c.getPosition());
					m_sections.add(character.toUpperCase());
				}
			}

			c.moveToPosition(initialPosition);
		}

		@Override
		public int getPositionForSection(int sectionIdx) {
			// Returns 0 when there are no sections. Otherwise the map must hold the index, because
			// unboxing a missing entry would throw.
			return (m_sections == null || m_sections.size() == 0) ? 0 : m_positionForSectionMap.get(sectionIdx);
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position reports section 0.
			return 0;
		}

		@Override
		public String[] getSections() {
			// Returns null, not an empty array, when the cursor produced no sections.
			String[] sec = null;
			if (m_sections != null && m_sections.size() != 0) {
				sec = new String[m_sections.size()];
				sec = m_sections.toArray(sec);
			}
			return sec;
		}
	}

	/**
	 * This screen reacts to no notifications.
	 */
	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int subType, List<String> ids) {
	}
}
