/*
 * Shows a user or application profile as a picture, name, rating bar, about-me text and a table of
 * optional rows (visibility, creator, scope, code, passport, company, gender, language, category,
 * numeric rating, permissions). The constructor inflates the layout, caches each child view and,
 * outside the layout editor, hides every optional row. Each later setter fills one row and shows
 * it only for a non-null value, and returns this so calls can be chained. Clicks on the picture,
 * rating bar, creator, code and passport, and rating changes, are sent to one listener that may be
 * null. Permission labels are cached in static fields on first construction and shared by all
 * instances.
 */
package com.renlenix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.renlenix.api.events.ApplicationManifestDataSt;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.FontUtils;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Class serve to view Profile
 *
 */
public class ProfileView
	extends FrameLayout
	implements View.OnClickListener, RatingBar.OnRatingBarChangeListener
{
	public static enum Visibility
	{
		PRIVATE,
		PUBLIC,
		DISTRIBUTION_LIST
	};

	public static enum Gender
	{
		GENDER_MALE,
		GENDER_FEMALE,
	}

	/**
	 * Receives the clicks and rating changes forwarded by onClick and onRatingChanged.
	 */
	public static interface IProfileViewListener
	{
		public void onProfilePictureClick();
		public void onProfileRatingBarClick();
		public void onProfileCreatorClick();
		public void onProfileSBCodeClick();
		public void onProfilePassportClick();
		public void onProfileRatingBarRatingChanged(float rating);
	}

	/**
	 * Empty creator and code handlers for callers that only care about the other events; as a
	 * non-static inner class, a subclass instance needs an enclosing ProfileView to be created.
	 */
	public abstract class DefaultUserProfileViewListener
		implements IProfileViewListener
	{
		@Override public void onProfileCreatorClick() {}
		@Override public void onProfileSBCodeClick() {}
	}

	/**
	 * Like the user variant but supplies only an empty creator handler, so subclasses must still
	 * implement the code click.
	 */
	public abstract class DefaultAppProfileViewListener
		implements IProfileViewListener
	{
		@Override public void onProfileCreatorClick() {}
	}

	/**
	 * Loaded once, from the first context that builds a ProfileView, and reused by
	 * setApplicationManifest in every instance.
	 */
	static private String s_strPermissionViewPublicProfile = null;
	static private String s_strPermissionViewEmail = null;
	static private String s_strPermissionAccessLocation = null;
	static private String s_strPermissionViewPhoneNumber = null;

	private AspectRatioImageView	m_profilePicView;
    private TextView  				m_nameView;
	private RatingBar 				m_ratingBar;
	private TextView 				m_aboutMeView;

	private View 					m_visibilityRow;
	private TextView 				m_visibilityView;

	private View					m_creatorRow;
    private TextView				m_creatorView;

    private View					m_scopeRow;
    private TextView				m_scopeView;

    private View 					m_sbcodeRow;
    private TextView 				m_sbcodeView;
    
    private View					m_passportRow;
    private TextView 				m_passportView;

    private View 					m_companyNameRow;
    private TextView 				m_companyNameView;

    private View					m_genderRow;
    private TextView				m_genderView;

	private View 					m_languageRow;
    private TextView 				m_languageView;

	private View 					m_categoryRow;
    private TextView 				m_categoryView;

	private View 					m_ratingRow;
	private TextView 				m_ratingView;

	private View 					m_permissionsRow;
	private TextView 				m_permissionsView;

	private View					m_ambassadorView;
	
	/**
	 * May stay null; each dispatch in onClick and onRatingChanged checks it first.
	 */
	IProfileViewListener            m_callback;

	public ProfileView(Context context)
	{
		this(context, null);
	}

	public ProfileView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ProfileView(Context context, AttributeSet attrs, int defStyle)
	{
		// The defStyle argument is not forwarded to the superclass.
		super(context, attrs);
		inflate(context, R.layout.profile_view, this);

		// Set the background color as resources (keep alpha component)
		int bkgColor = getResources().getColor(R.color.sb_chat_options_profile_summary_bar_bkg);
		setBackgroundColor(bkgColor);

		m_profilePicView = (AspectRatioImageView)findViewById(R.id.profile_pic);
		m_profilePicView.forceSquared(true);

		m_nameView = (TextView)findViewById(R.id.name);
		m_nameView.setText(null);

		m_ratingBar = (RatingBar)findViewById(R.id.rating_bar);

		m_aboutMeView = (TextView)findViewById(R.id.about_me);
		m_aboutMeView.setText(null);
		m_aboutMeView.setMovementMethod(null);

		m_visibilityRow = (TableRow)findViewById(R.id.visibility_row);
		m_visibilityView = (TextView)findViewById(R.id.visibility);

		m_creatorRow = (TableRow)findViewById(R.id.creator_row);
	    m_creatorView = (TextView)findViewById(R.id.creator);
	    
	    m_scopeRow = (TableRow)findViewById(R.id.scope_row);
	    m_scopeView = (TextView)findViewById(R.id.scope);

	    m_sbcodeRow = (TableRow)findViewById(R.id.sbcode_row);
		m_sbcodeView = (TextView)findViewById(R.id.sbcode);
		
		m_passportRow = (TableRow)findViewById(R.id.passport_row);
		m_passportView = (TextView)findViewById(R.id.passport);

		m_companyNameRow = (TableRow)findViewById(R.id.company_name_row);
		m_companyNameView = (TextView)findViewById(R.id.company_name);

		m_genderRow = (TableRow)findViewById(R.id.gender_row);
		m_genderView = (TextView)findViewById(R.id.gender);

		m_languageRow = (TableRow)findViewById(R.id.language_row);
	    m_languageView = (TextView)findViewById(R.id.language);

		m_categoryRow = (TableRow)findViewById(R.id.category_row);
	    m_categoryView = (TextView)findViewById(R.id.category);

		m_ratingRow = (TableRow)findViewById(R.id.rating_row);
		m_ratingView = (TextView)findViewById(R.id.rating);

		m_permissionsRow = (TableRow)findViewById(R.id.permission_list_row);
		m_permissionsView = (TextView)findViewById(R.id.permission_list);
		
		m_ambassadorView = findViewById(R.id.user_insignia);

		m_profilePicView.setOnClickListener(this);
	    m_ratingBar.setOnClickListener(this);
	    m_ratingBar.setOnRatingBarChangeListener(this);
	    m_creatorView.setOnClickListener(this);
	    m_sbcodeView.setOnClickListener(this);
	    m_passportView.setOnClickListener(this);

		// In the layout editor the rows keep their layout visibility so the preview shows them; at
		// run time each row stays hidden until its setter receives a value.
		if ( !isInEditMode() )
		{
			// Initial state
			m_ratingBar.setVisibility(View.INVISIBLE);
			m_visibilityRow.setVisibility(View.GONE);
			m_creatorRow.setVisibility(View.GONE);
			m_scopeRow.setVisibility(View.GONE);
			m_sbcodeRow.setVisibility(View.GONE);
			m_passportRow.setVisibility(View.GONE);
			m_companyNameRow.setVisibility(View.GONE);
			m_genderRow.setVisibility(View.GONE);
			m_languageRow.setVisibility(View.GONE);
			m_categoryRow.setVisibility(View.GONE);
			m_ratingRow.setVisibility(View.GONE);
			m_permissionsView.setText(null);
			m_permissionsRow.setVisibility(View.GONE);
		}

		// Load strings
		if (s_strPermissionViewPublicProfile==null )
		{
			s_strPermissionViewPublicProfile = context.getString(R.string.public_profile);
			s_strPermissionViewEmail = context.getString(R.string.email);
			s_strPermissionAccessLocation = context.getString(R.string.location);
			s_strPermissionViewPhoneNumber = context.getString(R.string.phone_number);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
        Utils.unbindDrawables(this);
		super.onDetachedFromWindow();
	}


	/**
	 * Gets
	 */
	public Bitmap getProfilePictureBitmap()
	{
		// The current drawable must be a BitmapDrawable: any other type throws ClassCastException,
		// and no drawable at all throws NullPointerException.
		BitmapDrawable bd = (BitmapDrawable)m_profilePicView.getDrawable();
		Bitmap bm = bd.getBitmap();

		return bm;
	}

	/**
	 * Encodes the current picture afresh on each call; PNG is lossless, so the quality value of
	 * 100 has no effect on the output.
	 */
	public byte[] getProfilePictureByteArray()
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		getProfilePictureBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	public Drawable getProfilePictureDrawable()
	{
		return m_profilePicView.getDrawable();
	}

	/**
	 * Sets
	 */
	public ProfileView setProfilePictureBitmap(Bitmap profilePicture)
	{
		m_profilePicView.setImageBitmap(profilePicture);
		return this;
	}

	public ProfileView setProfilePictureDrawable(Drawable profilePicture)
	{
		m_profilePicView.setImageDrawable(profilePicture);
		return this;
	}

    public ProfileView setName(CharSequence name)
    {
		m_nameView.setText(name, TextView.BufferType.SPANNABLE);
		return this;
    }

	/**
	 * Converts the plain string with StringUtils.toFullySpannableText, passing the name view's
	 * current text size, instead of setting the text directly as setName does.
	 */
	public ProfileView setNameSpannable(String name)
	{
		// Setup spannable name
		CharSequence spannableName = StringUtils.toFullySpannableText(name, m_nameView.getTextSize());
		m_nameView.setText(spannableName);
		return this;
	}

    public ProfileView setAboutMeSpannable(CharSequence aboutMe)
    {
		m_aboutMeView.setText(aboutMe, TextView.BufferType.SPANNABLE);
		return this;
    }
    
    /**
     * Writes the rating as text without showing the row; for example 4.5f becomes "4.5" and 4f
     * becomes "4.0". setNumericRatingVisible controls the row.
     */
    public ProfileView setRating(float rating)
    {
    	m_ratingView.setText(Float.toString(rating));
    	return this;
    }
    
	/**
	 * Hiding uses INVISIBLE, so the bar keeps its layout space.
	 */
	public ProfileView setRatingBarVisible(boolean visible) {
		m_ratingBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		return this;
	}

	public ProfileView setRatingBarEnabled(boolean enabled) {
		m_ratingBar.setEnabled(enabled);
		return this;
	}
	
	/**
	 * Any non-null text, including an empty string, shows the visibility row; null hides it.
	 */
	private ProfileView setSpotVisibilityText(CharSequence text)
    {
		m_visibilityView.setText(text);
		setDisplaySpotVisibility(text!=null);
		return this;
	}

	private ProfileView setSpotVisibilityText(int resId)
	{
		return setSpotVisibilityText(getContext().getString(resId));
	}

	/**
	 * v must not be null, since a switch on a null enum throws NullPointerException; every branch
	 * loads a string resource, so the row always becomes visible.
	 */
	public ProfileView setSpotVisibility(Visibility v)
    {
		switch (v)
		{
			case PRIVATE:
				setSpotVisibilityText(R.string.visibility_private);
				break;
			case PUBLIC:
				setSpotVisibilityText(R.string.visibility_public);
				break;
			case DISTRIBUTION_LIST:
				setSpotVisibilityText(R.string.visibility_distribution_list);
				break;
		}
		return this;
    }


	public ProfileView setSpotPublic(boolean isPublic)
    {
		setSpotVisibility(isPublic ? Visibility.PUBLIC : Visibility.PRIVATE);
		return this;
    }

	public ProfileView setDisplaySpotVisibility(boolean v)
	{
		m_visibilityRow.setVisibility(v ? View.VISIBLE : View.GONE);
		return this;
	}

	/**
	 * With bLink the text is underlined to mark it as clickable; the click itself is wired in the
	 * constructor whether or not bLink is set. Null hides the row.
	 */
	public ProfileView setCreatorName(CharSequence creator, boolean bLink)
	{
		m_creatorView.setText(bLink ? underlinedText(creator) : creator);
		m_creatorRow.setVisibility((creator != null) ? View.VISIBLE : View.GONE);
		return this;
	}

	public ProfileView setScope(CharSequence scope) 
	{
		if (scope == null)
		{
			m_scopeRow.setVisibility(View.GONE);
			return this;
		}

		int textResId;
		// String.equals only matches another String, so a scope passed as a SpannableString or
		// StringBuilder containing "1" or "0" still reaches the exception.
		if ("1".equals(scope)) textResId = R.string.spot_scope_my_company;
		else if ("0".equals(scope)) textResId = R.string.spot_scope_cross_company;
		else
			throw new IllegalArgumentException("Invalid scope: " + scope);
			
		m_scopeView.setText(textResId);
		m_scopeRow.setVisibility(scope!=null ? View.VISIBLE: View.GONE);
		return this;
	}
	
	public ProfileView setSBCode(CharSequence sbCode, boolean bLink)
	{
		m_sbcodeView.setText(bLink ? underlinedText(sbCode) : sbCode);
		m_sbcodeRow.setVisibility((sbCode != null) ? View.VISIBLE : View.GONE);
		return this;
	}

	public ProfileView setPassport(CharSequence passport, boolean bLink)
	{
		m_passportView.setText(bLink ? underlinedText(passport) : passport);
		m_passportRow.setVisibility((passport != null) ? View.VISIBLE : View.GONE);
		return this;
	}

	/**
	 * Sets the company name. Use null to remove.
	 */
	public ProfileView setCompanyName(CharSequence companyName)
	{
		m_companyNameView.setText(companyName);
		m_companyNameRow.setVisibility((companyName != null) ? View.VISIBLE : View.GONE);
		return this;
	}

	public ProfileView setGender(Gender gender)
	{
		// Index 0 of the gender_values array is shown for male and index 1 for female, so the
		// array order must match.
		String[] genderValues = getResources().getStringArray(R.array.gender_values);
		if (gender != null)
		{
			switch (gender)
			{
				case GENDER_MALE:
					m_genderView.setText(genderValues[0]);
					break;
				case GENDER_FEMALE:
					m_genderView.setText(genderValues[1]);
					break;
			}
		}
		// A null gender hides the row and leaves the previous text in place.
		m_genderRow.setVisibility((gender != null) ? View.VISIBLE : View.GONE);
		return this;
	}

	public ProfileView setLanguage(CharSequence language)
	{
		m_languageView.setText(language);
		m_languageRow.setVisibility((language != null) ? View.VISIBLE : View.GONE);
		return this;
	}

	public ProfileView setCategory(CharSequence category)
	{
		m_categoryView.setText(category);
		m_categoryRow.setVisibility((category != null) ? View.VISIBLE : View.GONE);
		return this;
	}

	public ProfileView setNumericRatingVisible(boolean bVisible)
	{
		m_ratingRow.setVisibility(bVisible ? View.VISIBLE : View.GONE);
		return this;
	}

	/**
	 * permissions must not be null; entries are appended after any permissions already shown
	 * rather than replacing them.
	 */
	public ProfileView setPermissionList(List<CharSequence> permissions)
	{
		for (CharSequence p : permissions)
		{
			addPermission(p);
		}
		m_permissionsRow.setVisibility(((m_permissionsView.getText() != null) ? View.VISIBLE : View.GONE));
		return this;
	}

	/**
	 * Manifest flags count only when equal to 1; any other value leaves that permission out. Each
	 * call appends again, so calling twice lists every permission twice.
	 */
	public ProfileView setApplicationManifest(ApplicationManifestDataSt manifest)
	{
		// Always display this permission
		addPermission(s_strPermissionViewPublicProfile);
		if ( manifest.GetuserEmail()==1 )
			addPermission(s_strPermissionViewEmail);
		if ( manifest.GetuserLocation()==1 )
			addPermission(s_strPermissionAccessLocation);
		if ( manifest.GetuserPhoneKey()==1 )
			addPermission(s_strPermissionViewPhoneNumber);

		return this;
	}

	/**
	 * Builds a newline-separated list: with "Public profile" already shown, adding "Email" gives
	 * "Public profile\nEmail", while the first entry gets no leading newline.
	 */
	public ProfileView addPermission(CharSequence permission)
	{
		StringBuilder permissions = new StringBuilder(m_permissionsView.getText());
		if ( permissions.length()>0 )
		{
			permissions.append("\n");
		}
		permissions.append(permission);
		m_permissionsView.setText(permissions.toString());
		m_permissionsRow.setVisibility(((m_permissionsView.getText() != null) ? View.VISIBLE : View.GONE));

		return this;
	}

	public ProfileView setProfileViewListener(IProfileViewListener callback)
	{
		m_callback = callback;
		return this;
	}
	
	/**
	 * Hiding uses INVISIBLE, so the insignia keeps its layout space.
	 */
	public ProfileView setAmbassador(boolean value)
	{
		m_ambassadorView.setVisibility( value? View.VISIBLE: View.INVISIBLE);
		return this;
	}

	public float getNameTextSize()
	{
		return m_nameView.getTextSize();
	}

	public float getAboutMeTextSize()
	{
		return m_aboutMeView.getTextSize();
	}

	public float getCreatorNameTextSize()
	{
		return m_creatorView.getTextSize();
	}


	/**
     * Handler for clicks on the profile views
    */
	@Override
	public void onClick(View v)
	{
	    // Dispatches on the clicked view's id; only the five views registered in the constructor
	    // reach here, and a null listener drops the event.
	    final int id = v.getId();

	    if ( id==R.id.profile_pic )
	    {
			if ( m_callback!=null ) m_callback.onProfilePictureClick();
		}

	    else if ( id==R.id.rating_bar )
	    {
			if ( m_callback!=null ) m_callback.onProfileRatingBarClick();
	    }

	    else if ( id==R.id.creator )
	    {
			if ( m_callback!=null ) m_callback.onProfileCreatorClick();
	    }

	    else if ( id==R.id.sbcode )
	    {
			if ( m_callback!=null ) m_callback.onProfileSBCodeClick();
	    }

	    else if(id==R.id.passport)
	    {
			if ( m_callback!=null ) m_callback.onProfilePassportClick();
	    }
	}

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
    {
    	// Forbid to go lower than 1
    	if ( rating<1 )
    	{
    		rating = 1;
    		setRating(rating);
    	}

    	// Changes made in code are not forwarded; only user changes reach the listener.
    	if ( fromUser )
    	{
			if ( m_callback!=null ) m_callback.onProfileRatingBarRatingChanged(rating);
    	}
    }

	/**
	 * Returns null for null input, so a null value with bLink set still clears the text and hides
	 * the row. For "Ann" the span covers offsets 0 to 3.
	 */
	private SpannableString underlinedText(CharSequence cs)
	{
		SpannableString result = null;
		if (cs != null)
		{
			result = new SpannableString(cs);
			result.setSpan(new UnderlineSpan(), 0, cs.length(), 0);
		}
		return result;
	}
	
	/**
	 * Applies Light to the about-me text and whole rows first, then Regular to the name and value
	 * views; where a value view sits inside its row, the second pass is what leaves it Regular, so
	 * this order must be kept.
	 */
	public void updateTypeface()
	{
		FontUtils.setRobotoFontRecursive(m_aboutMeView,FontUtils.FontTypes.Types.Light);
		FontUtils.setRobotoFontRecursive(m_categoryRow,FontUtils.FontTypes.Types.Light);
		FontUtils.setRobotoFontRecursive(m_visibilityRow,FontUtils.FontTypes.Types.Light);
		FontUtils.setRobotoFontRecursive(m_creatorRow,FontUtils.FontTypes.Types.Light);
		FontUtils.setRobotoFontRecursive(m_scopeRow,FontUtils.FontTypes.Types.Light);
		FontUtils.setRobotoFontRecursive(m_genderRow,FontUtils.FontTypes.Types.Light);
		FontUtils.setRobotoFontRecursive(m_languageRow,FontUtils.FontTypes.Types.Light);
		FontUtils.setRobotoFontRecursive(m_permissionsRow,FontUtils.FontTypes.Types.Light);
		FontUtils.setRobotoFontRecursive(m_ratingRow,FontUtils.FontTypes.Types.Light);
		FontUtils.setRobotoFontRecursive(m_sbcodeRow,FontUtils.FontTypes.Types.Light);
		FontUtils.setRobotoFontRecursive(m_passportRow,FontUtils.FontTypes.Types.Light);
		FontUtils.setRobotoFontRecursive(m_companyNameRow,FontUtils.FontTypes.Types.Light);

		FontUtils.setRobotoFontRecursive(m_categoryView,FontUtils.FontTypes.Types.Regular);
		FontUtils.setRobotoFontRecursive(m_visibilityView,FontUtils.FontTypes.Types.Regular);
		FontUtils.setRobotoFontRecursive(m_creatorView,FontUtils.FontTypes.Types.Regular);
		FontUtils.setRobotoFontRecursive(m_scopeView,FontUtils.FontTypes.Types.Regular);
		FontUtils.setRobotoFontRecursive(m_genderView,FontUtils.FontTypes.Types.Regular);
		FontUtils.setRobotoFontRecursive(m_languageView,FontUtils.FontTypes.Types.Regular);
		FontUtils.setRobotoFontRecursive(m_nameView,FontUtils.FontTypes.Types.Regular);
		FontUtils.setRobotoFontRecursive(m_permissionsView,FontUtils.FontTypes.Types.Regular);
		FontUtils.setRobotoFontRecursive(m_ratingView,FontUtils.FontTypes.Types.Regular);
		FontUtils.setRobotoFontRecursive(m_sbcodeView,FontUtils.FontTypes.Types.Regular);
		FontUtils.setRobotoFontRecursive(m_passportView,FontUtils.FontTypes.Types.Regular);
		FontUtils.setRobotoFontRecursive(m_companyNameView,FontUtils.FontTypes.Types.Regular);
	}


}
