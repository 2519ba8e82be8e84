/*
 * Shows one search result, which is a user, a spot or an app, and reports a tap on it with that
 * result's code. The constructor inflates the cell layout, finds its views, stores the listener
 * and attaches one click handler to the container. Each of setUserData, setSpotData and setAppData
 * fills the same shared views. It clears the other two data fields, records the cell type, resets
 * which attribute rows are visible, and sets the texts, title color, icons and picture. The click
 * handler picks its callback from whichever data field is non-null, so the setter called last
 * decides what a tap reports.
 */
package com.renlenix.views.sbsearch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenix.api.events.ApplicationSearchDataSt;
import com.renlenix.api.events.SpotSearchDataSt;
import com.renlenix.api.events.UserSearchDataSt;
import com.renlenix.base.ActivityBase;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.StringUtils;

public class SBSearchResultCell extends FrameLayout {

	/**
	 * Each callback gets the code of the shown result; the data field set last decides which one
	 * is called.
	 */
	public static interface ISBSearchResultCellListener{
		public void selectedUserResultWithSBCode(String sbcode);
		public void selectedSpotResultWithSBCode(String sbcode);
		public void selectedAppResultWithSBCode(String sbcode);
	}
	
	/**
	 * Recorded by every setter for callers of getCellType; the click handler does not read it.
	 */
	public enum CellType{
		USER,
		SPOT,
		APP
	}
	
	private View m_resultCellView;
	private ImageView m_profilePic;
	private ImageView m_categoryIcon;
	private UserSearchDataSt m_userData;
	private SpotSearchDataSt m_spotData;
	private ApplicationSearchDataSt m_appData;
	private TextView m_nameLabel;
	private TextView m_descriptionLabel;
	private TextView m_typeText;
	private ImageView m_attrIcon1;
	private ImageView m_attrIcon2;
	private ImageView m_attrIcon3;
	private TextView m_attrText1;
	private TextView m_attrText2;
	private TextView m_attrText3;
	private LinearLayout m_titleLayout;
	private ISBSearchResultCellListener m_cellListener;
	private CellType m_cellType;
	private View m_containerView;
	
	/**
	 * findViews must run before the click handler is attached, since the handler is set on
	 * m_containerView. A null listener means taps do nothing until setListener is called.
	 */
	public SBSearchResultCell(Context context, ISBSearchResultCellListener listener) {
		super(context);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_resultCellView = layoutInflater.inflate(R.layout.sbsearch_result_cell, this, true);
		
		findViews();
		
		setListener(listener);
		
		// Before any setter runs, all three data fields are null and a tap does nothing.
		// Afterwards, only the field set last is non-null, so exactly one branch can match.
		m_containerView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				if(m_cellListener != null){
					if(m_appData != null && m_cellListener != null){
						m_cellListener.selectedAppResultWithSBCode(m_appData.GetSbcode());
					}else if(m_userData != null && m_cellListener != null){
						m_cellListener.selectedUserResultWithSBCode(m_userData.GetuserSBCode());
					}else if(m_spotData != null && m_cellListener != null){
						m_cellListener.selectedSpotResultWithSBCode(m_spotData.Getsbcode());
					}
				}
			}
		});
	}
	
	/**
	 * Replaces the listener; the click handler reads this field at tap time.
	 */
	public void setListener(ISBSearchResultCellListener listener){
		m_cellListener = listener;
	}
	
	/**
	 * Every view ID used here belongs to the sbsearch_result_cell layout inflated in the
	 * constructor.
	 */
	private void findViews(){
		// Findviews:
		m_nameLabel = (TextView)m_resultCellView.findViewById(R.id.sboogleResultCellTitleText);
		m_descriptionLabel = (TextView)m_resultCellView.findViewById(R.id.sboogleResultCellDescriptionText);
		m_typeText = (TextView)m_resultCellView.findViewById(R.id.sboogleResultAttrTypeText);
		m_attrText1 = (TextView)m_resultCellView.findViewById(R.id.sboogleResultAttrText1);
		m_attrText2 = (TextView)m_resultCellView.findViewById(R.id.sboogleResultAttrText2);
		m_attrText3 = (TextView)m_resultCellView.findViewById(R.id.sboogleResultAttrText3);
		m_attrIcon1 = (ImageView)m_resultCellView.findViewById(R.id.sboogleResultAttrIcon1);
		m_attrIcon2 = (ImageView)m_resultCellView.findViewById(R.id.sboogleResultAttrIcon2);
		m_attrIcon3 = (ImageView)m_resultCellView.findViewById(R.id.sboogleResultAttrIcon3);
		m_categoryIcon = (ImageView)m_resultCellView.findViewById(R.id.sboogleResultCellCategoryIcon);
		m_profilePic = (ImageView)m_resultCellView.findViewById(R.id.sboogleResultCellProfilePic);
		m_titleLayout = (LinearLayout)m_resultCellView.findViewById(R.id.sboogleResultCellTitleLayout);
		m_containerView = m_resultCellView.findViewById(R.id.sboogleResultCellContainerView);
	}
	
	/**
	 * Shows the rating and gender rows and hides the third row, and in enterprise mode it hides
	 * the rating row too. userData and its name, gender and code getters are dereferenced, so they
	 * must not be null.
	 */
	public void setUserData(UserSearchDataSt userData, ActivityBase activityBase){
		
		m_spotData = null;
		m_appData = null;

		m_userData = userData;
		m_cellType = CellType.USER;
		
		// All six rows are reset on every call because an earlier setter on this same cell may
		// have hidden or shown them.
		m_attrText1.setVisibility(View.VISIBLE);
		m_attrIcon1.setVisibility(View.VISIBLE);
		m_attrText2.setVisibility(View.VISIBLE);
		m_attrIcon2.setVisibility(View.VISIBLE);
		m_attrText3.setVisibility(View.GONE);
		m_attrIcon3.setVisibility(View.GONE);
		
		// Joins first name and last name with one space.
		String userName = userData.GetuserName() + " " + userData.GetuserLastName();
		
		m_nameLabel.setText(StringUtils.toEmojiText(userName, m_nameLabel.getTextSize()));
		m_descriptionLabel.setText(StringUtils.toEmojiText(userData.GetuserAbout(), m_descriptionLabel.getTextSize()));
		m_typeText.setText(getResources().getString(R.string.sbsearch_result_type_user));
		m_titleLayout.setBackgroundColor(getResources().getColor(R.color.sb_sboogleresult_title_background_for_users));
		m_categoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.sb_ic_sboogle_result_type_user));

		if(Properties.isEnterpriseBehaviour()){
			m_attrIcon1.setVisibility(View.GONE);
			m_attrText1.setVisibility(View.GONE);
		}else{
			m_attrIcon1.setImageDrawable(getResources().getDrawable(R.drawable.sb_ic_sboogle_rating));
			// A null rating shows "N/A"; any other string is shown as is.
			m_attrText1.setText(userData.GetuserRating() == null ? "N/A" : userData.GetuserRating());
		}
		
		m_attrIcon2.setImageDrawable(getResources().getDrawable(R.drawable.sb_ic_sboogle_male));
		// Only the exact string "M" shows the male text. "F", a lowercase "m" or any other value
		// shows the female text.
		m_attrText2.setText(userData.GetuserGender().equals("M") ? 
				getResources().getString(R.string.text_male) : getResources().getString(R.string.text_female) );

		// The own user's picture comes from the own-picture getter; other users are looked up by
		// code and picture MD5.
		if(userData.GetuserSBCode().equals(RenleNixDataBaseApi.OwnSBCode)){
			m_profilePic.setImageDrawable(activityBase.getProfilePicMngr().GetOwnProfilePic());
		}else{
			Drawable m_image = activityBase.getProfilePicMngr()
					.GetProfilePic(userData.GetuserSBCode(), userData.GetuserProfilePicMD5(), 1);

			// With no picture the image view is cleared. The spot and app setters
			// fall back to a generic picture instead.
			if(m_image != null){
				m_profilePic.setImageDrawable(m_image);
			}else{
				m_profilePic.setImageDrawable(null);
			}
		}
	}
	
	public UserSearchDataSt getUserData(){
		return m_userData;
	}
	
	/**
	 * Shows all three rows: rating, member count and language. The type label uses the group chat
	 * name string.
	 */
	public void setSpotData(SpotSearchDataSt spotData, ActivityBase activityBase){
		
		m_userData = null;
		m_appData = null;

		m_spotData = spotData;
		m_cellType = CellType.SPOT;
		
		m_attrText1.setVisibility(View.VISIBLE);
		m_attrIcon1.setVisibility(View.VISIBLE);
		m_attrText2.setVisibility(View.VISIBLE);
		m_attrIcon2.setVisibility(View.VISIBLE);
		m_attrText3.setVisibility(View.VISIBLE);
		m_attrIcon3.setVisibility(View.VISIBLE);
		
		m_nameLabel.setText( StringUtils.toEmojiText(spotData.GetspotName(), m_nameLabel.getTextSize()) );
		m_descriptionLabel.setText( StringUtils.toEmojiText(spotData.GetspotDescription(), m_descriptionLabel.getTextSize()) );		
		m_typeText.setText(getResources().getString(R.string.group_chat_name));
		m_titleLayout.setBackgroundColor(getResources().getColor(R.color.sb_sboogleresult_title_background_for_spots));
		
		
		// Every category shows the generic icon; the category is still parsed
		Integer.parseInt( spotData.GetspotCategory() );

		// Reached only if the category parsed above. A non-numeric value makes parseInt throw
		// NumberFormatException, so the icon, attributes and picture below keep whatever an
		// earlier call set.
		Drawable drawableResource;		
		drawableResource = getResources().getDrawable(
				R.drawable.sb_ic_sboogle_result_type_others );

		m_categoryIcon.setImageDrawable( drawableResource );
		
		m_attrIcon1.setImageDrawable(getResources().getDrawable(R.drawable.sb_ic_sboogle_rating));
		m_attrText1.setText(spotData.GetspotRating());
		m_attrIcon2.setImageDrawable(getResources().getDrawable(R.drawable.sb_ic_sboogle_members));
		// Appending "" turns the member count into a String before it is shown.
		m_attrText2.setText(spotData.GetspotMembersNum() + "");
		m_attrIcon3.setImageDrawable(getResources().getDrawable(R.drawable.sb_ic_sboogle_languaje));
		m_attrText3.setText(spotData.GetspotLanguage());
		
		Drawable m_image = activityBase.getProfilePicMngr()
				.GetProfilePic(spotData.Getsbcode(), spotData.GetspotProfilePicMD5(), 4);

		// When no picture is found, the generic spot picture is taken through
		// ActivityBase.getInstance(), not through the activityBase argument.
		if (m_image == null) {
			m_image = ActivityBase.getInstance().getProfilePicMngr().getGenericSpotPicture();
		}
		m_profilePic.setImageDrawable(m_image);
	}
	
	public SpotSearchDataSt getSpotData(){
		return m_spotData;
	}

	/**
	 * Shows only the rating row, and uses the same generic category icon as spot results.
	 */
	public void setAppData(ApplicationSearchDataSt appData, ActivityBase activityBase){
		
		m_userData = null;

		m_appData = appData;
		m_spotData = null;
		m_cellType = CellType.APP;
		
		m_attrText1.setVisibility(View.VISIBLE);
		m_attrIcon1.setVisibility(View.VISIBLE);
		m_attrText2.setVisibility(View.GONE);
		m_attrIcon2.setVisibility(View.GONE);
		m_attrText3.setVisibility(View.GONE);
		m_attrIcon3.setVisibility(View.GONE);
		
		m_nameLabel.setText(StringUtils.toEmojiText(appData.GetAppName(), m_nameLabel.getTextSize()));
		m_descriptionLabel.setText(StringUtils.toEmojiText(appData.GetAppDesc(), m_descriptionLabel.getTextSize()));
		m_typeText.setText(getResources().getString(R.string.sbsearch_result_type_app));
		m_titleLayout.setBackgroundColor(getResources().getColor(R.color.sb_sboogleresult_title_background_for_apps));
		m_categoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.sb_ic_sboogle_result_type_others));
		m_attrIcon1.setImageDrawable(getResources().getDrawable(R.drawable.sb_ic_sboogle_rating));
		m_attrText1.setText(appData.GetAppRating());
		
		Drawable m_image = activityBase.getProfilePicMngr()
				.GetProfilePic(appData.GetSbcode(), appData.GetAppProfilePicMD5(), 6);

		// Same fallback as for spots, but with the generic app picture.
		if (m_image == null) {
			m_image = ActivityBase.getInstance().getProfilePicMngr().getGenericAppPicture();
		}
		m_profilePic.setImageDrawable(m_image);
	}
	
	public ApplicationSearchDataSt getAppData(){
		return m_appData;
	}
	
	/**
	 * Null until one of the three setters has been called.
	 */
	public CellType getCellType(){
		return m_cellType;
	}
	
	public void turnHeaderBlue(){
		// Applies the spot title color whatever the current type is; the next setter call
		// overwrites it.
		m_titleLayout.setBackgroundColor(getResources().getColor(R.color.sb_sboogleresult_title_background_for_spots));
	}
}
