/*
 * Composite profile card: it inflates a header with avatar, progress bar and rating bar, plus a
 * three-page ViewPager whose pages setters and XML attributes fill. Pager touches also go to a
 * gesture detector, so a tap on page 0 slides the first info page away or back. That tap is gated
 * by page, scroll-state and animation flags kept current by the pager and animation listeners.
 * Rating changes and SB code clicks go to the optional IApplicationProfileListener.
 */
package com.renlenix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.ImageUtils;
import com.renlenix.utils.UIUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class ApplicationProfileView extends LinearLayout
{
	private Bitmap 			m_avatar;
	private String 			m_strCategory;
	private String			m_strName;
	private String			m_strDescription;
	private String			m_strSBCode;
	private float 			m_rating;
	private int  			m_permissions;
	private IApplicationProfileListener m_applicationProfileListener;
	private boolean			m_bRatingEnabled;
	/**
	 * m_bShowingFirstPage records whether page 1 is slid in. m_bAnimatingFirstPage is true from a
	 * tap until the slide's onAnimationEnd flips it back, which blocks overlapping slides.
	 */
	private boolean			m_bShowingFirstPage   	= true;
	private boolean			m_bAnimatingFirstPage 	= false;
	/**
	 * Both mirror the pager listener; the initial 0 equals ViewPager.SCROLL_STATE_IDLE.
	 */
	private int				m_currentPage 			= 0;
	private int				m_viewPagerScrollState	= 0;
	
	private IcsProgressBar	m_progressBar;
	private ImageView    	m_avatarImageView;
	private ViewPager		m_viewPager;
	private RatingBar		m_ratingBar;
	private View 			m_infoPage1;
	private View       		m_infoPage2; 
	private View       		m_infoPage3; 
	private TextView		m_descriptionTextView;
	private TextView        m_sbCodeTextView;
	private TextView		m_ratingTextView;
	private TextView		m_firstInfoPageUsernameTextView;
	private TextView		m_secondInfoPageUsernameTextView;
	private TextView		m_categoryTextView;

	private CirclePageIndicator m_viewPagerIndicator;
	
	private Animation		m_slideBottomAnimation;
	private Animation		m_slideTopAnimation;
	
	private View			m_profilePermissionView;
	private View			m_emailPermissionView;
	private View			m_locationPermissionView;
	private View			m_phoneNumberPermissionView;
	
	private View			m_emailPermissionSeparatorView;
	private View			m_profilePermissionSeparatorView;
	private View			m_locationPermissionSeparatorView;
	
	/**
	 * Bit flags combined with OR for setPermissions; for example, 6 means public profile plus
	 * email.
	 */
	public static final int PERMISSION_NONE  			 	= 0;
	public static final int PERMISSION_VIEW_PUBLIC_PROFILE  = 2;
	public static final int PERMISSION_VIEW_EMAIL	 		= 4;
	public static final int	PERMISSION_ACCESS_LOCATION		= 8;
	public static final int	PERMISSION_VIEW_PHONE_NUMBER	= 16;
	
	/**
	 * Both callbacks fire only on user actions. applicationRated gets a whole rating of at least
	 * 1, and sbCodeClicked gets the current non-null code.
	 */
	public interface IApplicationProfileListener
	{	
		void applicationRated(int rating);
		void sbCodeClicked	 (String sbCode);
	}
	
	public ApplicationProfileView(Context context)
	{
		this(context,null);
	}
	
	public ApplicationProfileView(Context context, AttributeSet attributeSet)
	{
		this(context,attributeSet,0);	
	}

	public ApplicationProfileView(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context,attributeSet);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated unattached and then added to fill this view; the ids found by findViewById on
		// this come from this layout.
		View layout = inflater.inflate(R.layout.application_profile_layout,this,false);
		
		addView(layout,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		// These pages are not attached to this view yet, so their children are found through each
		// page's own findViewById. Pages 1 and 2 both use nameTextView, and the per-page lookup
		// keeps the two apart.
		m_infoPage1 = inflater.inflate(R.layout.application_info_page_1,this,false);
		m_infoPage2 = inflater.inflate(R.layout.application_info_page_2,this,false);
		m_infoPage3 = inflater.inflate(R.layout.application_info_page_3,this,false);
		
		UIUtils.modifyFont	            (m_infoPage1);
		UIUtils.modifyTextSizeBySettingsFactor(m_infoPage1);
		UIUtils.modifyFont	            (m_infoPage2);
		UIUtils.modifyTextSizeBySettingsFactor(m_infoPage2);
		UIUtils.modifyFont	            (m_infoPage3);
		UIUtils.modifyTextSizeBySettingsFactor(m_infoPage3);
		
		m_progressBar			= (IcsProgressBar)findViewById(R.id.progressBar);		
		m_avatarImageView 		= (ImageView)	 findViewById(R.id.avatarImageView);	
		m_viewPager				= (ViewPager)	 findViewById(R.id.pager);			
		m_ratingBar				= (RatingBar)	 findViewById(R.id.ratingBar);	
		m_descriptionTextView 	= (TextView)	 m_infoPage1.findViewById(R.id.aboutTextView);	
		m_ratingTextView 		= (TextView)	 m_infoPage2.findViewById(R.id.ratingTextView);	
		m_sbCodeTextView 		= (TextView)	 m_infoPage2.findViewById(R.id.sbcodeTextView);
		m_firstInfoPageUsernameTextView = (TextView) m_infoPage1.findViewById(R.id.nameTextView);
		m_secondInfoPageUsernameTextView = (TextView)  m_infoPage2.findViewById(R.id.nameTextView);
		m_categoryTextView = (TextView) 	 m_infoPage2.findViewById(R.id.categoryTextView);
		
		m_profilePermissionView = m_infoPage3.findViewById(R.id.permissionPublicProfileView);
		m_emailPermissionView =  m_infoPage3.findViewById(R.id.permissionEmailView);
		m_locationPermissionView =  m_infoPage3.findViewById(R.id.permissionLocationView);
		m_phoneNumberPermissionView =  m_infoPage3.findViewById(R.id.permissionPhoneNumberView);
		m_emailPermissionSeparatorView = m_infoPage3.findViewById(R.id.permissionSeparatorEmailView);
		m_profilePermissionSeparatorView = m_infoPage3.findViewById(R.id.permissionSeparatorPublicProfileView);
		m_locationPermissionSeparatorView = m_infoPage3.findViewById(R.id.permissionSeparatorLocationView);
		
		m_viewPager.setAdapter(new ProfilePageAdapter());
		// A limit of 4 is more than the three pages need, so all of them stay instantiated while
		// paging.
		m_viewPager.setOffscreenPageLimit(4);
		
        m_viewPagerIndicator = (CirclePageIndicator)findViewById(R.id.viewPagerIndicator);
        m_viewPagerIndicator.setViewPager(m_viewPager);
		
		m_slideBottomAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.sb_slide_bottom_from_0);
		m_slideBottomAnimation.setAnimationListener(new Animation.AnimationListener()
        {
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation){ }
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Both listeners flip the flag rather than clear it. The tap handler set it to
				// true just before the slide started, so this returns it to false.
				m_bAnimatingFirstPage = !m_bAnimatingFirstPage;
			}
        });
			
		m_slideTopAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.sb_slide_top_from_minus_100);
		m_slideTopAnimation.setAnimationListener(new Animation.AnimationListener()
        {
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation){ }
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				m_bAnimatingFirstPage = !m_bAnimatingFirstPage;
			}
        });
		
		final GestureDetector gestureDetector = new GestureDetector(getContext(),
			new GestureDetector.OnGestureListener()
			{
				@Override
				public boolean onDown(MotionEvent e)
				{
					return true;
				}
	
				@Override
				public void onShowPress(MotionEvent e)
				{
					
				}
	
				@Override
				public boolean onSingleTapUp(MotionEvent e)
				{
					// Toggles only on page 0, only while the last reported scroll state is
					// idle, and only when no slide is running.
					if(m_currentPage==0 && m_viewPagerScrollState==ViewPager.SCROLL_STATE_IDLE && !m_bAnimatingFirstPage)
					{
						// Set before the slide starts, so a tap during it is ignored.
						m_bAnimatingFirstPage = !m_bAnimatingFirstPage;
						
						if(m_bShowingFirstPage)
						{
							m_infoPage1.startAnimation(m_slideBottomAnimation);
							m_infoPage1.setVisibility(View.INVISIBLE);
						}
						else
						{
							m_infoPage1.startAnimation(m_slideTopAnimation);						
							m_infoPage1.setVisibility(View.VISIBLE);	
						}
						
						m_bShowingFirstPage = !m_bShowingFirstPage;
					}
					// The touch listener discards the detector's result, so this return value has
					// no effect.
					return false;
				}
	
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
				{
					
					return false;
				}
	
				@Override
				public void onLongPress(MotionEvent e)
				{
					
				}
	
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
				{
					return false;
				}
			});
		
		m_viewPager.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				gestureDetector.onTouchEvent(event);
				
				// Returning false leaves the event to the ViewPager, so swiping still works while
				// the detector only watches for taps.
				return false;
			}		
		});
		
		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{		
			@Override
			public void onPageSelected(int position)
			{
				// Records the page for the tap guard and keeps the circle indicator in step.
				m_currentPage 			= position;
				m_viewPagerIndicator.setCurrentItem(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
				m_viewPagerScrollState = state;
			}
		});
		
		m_ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				if(m_applicationProfileListener!=null && fromUser)
				{
					// Ratings below 1 are reported as 1 and fractions are truncated: a drag to 0.5
					// sends 1, and 3.5 sends 3.
					m_applicationProfileListener.applicationRated((int)Math.max(1, rating));
				}
				
				if (fromUser && rating < 1.0f) 
				{
					// Pushes the bar back up to 1. This is a programmatic change, so it arrives
					// with fromUser false and is not reported again.
					m_ratingBar.setRating(1.0f);
				}
			}
		});
		
		m_sbCodeTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(m_applicationProfileListener!=null && m_strSBCode!=null)
				{
					m_applicationProfileListener.sbCodeClicked(m_strSBCode);
				}				
			}
		});
		
		TypedArray ta = context.obtainStyledAttributes(	attributeSet, 
														R.styleable.ApplicationProfileView,
														defStyle, 											
														0);
	
		// Styleable indices: 0 avatar, 1 name, 2 description, 3 SB code, 4 rating bar enabled, 5 rating
		setAvatar(ImageUtils.secureDrawableToBitmap(ta.getDrawable(0)));
		setName(ta.getString(1));
		setDescription(ta.getString(2));
		setSBCode(ta.getString(3));
		setRating(ta.getFloat(5, 0.0f));
		// The rating bar stays hidden unless the attribute turns it on.
		setRatingBarEnabled(ta.getBoolean(4, false));
		// Clears all flags, so every permission row and separator starts hidden.
		setPermissions(0);
		
		ta.recycle();
	}
	
	/**
	 * Serves the three pre-inflated page views by position 0, 1 and 2. destroyItem only detaches a
	 * view, and the fields keep it for re-adding.
	 */
	private class ProfilePageAdapter extends PagerAdapter
    {
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View result = null;

            switch(position)
            {
            	case 0:
            	{
            		result = m_infoPage1;
            		break;
            	}
            	
            	case 1:
            	{
            		result = m_infoPage2;
            		break;
            	}
            	
            	case 2:
            	{
            		result = m_infoPage3;
            		break;
            	}
            }

            container.addView(result);

            return result;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page is its own key, since instantiateItem returns the view itself.
            return object == view;
        }
    }
	
	public void setAvatar(Bitmap avatar)
	{
		m_avatar = avatar;
		
		// A null avatar replaces the stored value but leaves the current image on screen.
		if(avatar!=null)
		{
			m_avatarImageView.setImageBitmap(avatar);
		}
	}	
	
	public void setName(String name)
	{
		m_strName = name;
		m_firstInfoPageUsernameTextView.setText(name);
		m_secondInfoPageUsernameTextView.setText(name);
	}
	
	public void setDescription(String description)
	{
		m_strDescription = description;
		m_descriptionTextView.setText(description);
	}
	
	public void setSBCode(String sbCode)
	{
		m_strSBCode = sbCode;
		
		// Underlines the whole code, so "AB12" gets one span over characters 0 to 4. A null code
		// clears the text.
		if(sbCode!=null)
		{
			SpannableString content = new SpannableString(sbCode);
			content.setSpan(new UnderlineSpan(), 0, sbCode.length(), 0);
		
			m_sbCodeTextView.setText(content);
		}
		else
		{
			m_sbCodeTextView.setText(sbCode);
		}
	}
	
	public void setRating(float rating)
	{	
		m_rating = rating;
		// Built by string concatenation, so 7.5 shows as "7.5/10".
		m_ratingTextView.setText(rating+"/10");
	}
	
	/**
	 * Passes the value to the bar unscaled; see getRatingBarRating for the value read back.
	 */
	public void setRatingBarRating(float rating)
	{	
		m_ratingBar.setRating(rating);
	}
	
	public void setRatingBarEnabled(boolean bEnable)
	{	
		m_bRatingEnabled = bEnable;
		m_ratingBar.setVisibility(bEnable ? View.VISIBLE : View.GONE);	
	}
	
	public void setApplicationProfileListener(IApplicationProfileListener applicationProfileListener)
	{
		m_applicationProfileListener = applicationProfileListener;
	}
	
	public void setCategory(String categoryName)
	{
		m_strCategory = categoryName;
		m_categoryTextView.setText(categoryName);
	}
	
	public String getCategory()
	{
		return m_strCategory;
	}
	
	public void setPermissions(int permissionsFlags)
	{
		m_permissions = permissionsFlags;
		
		boolean bPublicProfilePermission 	= (permissionsFlags&PERMISSION_VIEW_PUBLIC_PROFILE)  		!=0;
		boolean bViewEmailPermission     	= (permissionsFlags&PERMISSION_VIEW_EMAIL)	 		 		!=0;
		boolean	bViewPhoneNumberPermission 	= (permissionsFlags&PERMISSION_VIEW_PHONE_NUMBER)	 		!=0;
		boolean	bAccessLocationPermission 	= (permissionsFlags&PERMISSION_ACCESS_LOCATION)	 	 		!=0;
		
		// With flags 10 (2|8), the profile and location rows show with their separators, and the
		// email and phone rows are gone.
		m_profilePermissionView.setVisibility			 (bPublicProfilePermission ? VISIBLE : GONE);
		m_profilePermissionSeparatorView.setVisibility   (bPublicProfilePermission ? VISIBLE : GONE);
		
		m_emailPermissionView.setVisibility				 (bViewEmailPermission ? VISIBLE : GONE);
		m_emailPermissionSeparatorView.setVisibility	 (bViewEmailPermission ? VISIBLE : GONE);
		
		// The phone-number row has no separator view, so only the row itself is toggled.
		m_phoneNumberPermissionView.setVisibility		 (bViewPhoneNumberPermission ? VISIBLE : GONE);
		
		m_locationPermissionView.setVisibility			 (bAccessLocationPermission ? VISIBLE : GONE);		
		m_locationPermissionSeparatorView.setVisibility  (bAccessLocationPermission ? VISIBLE : GONE);
	}
	
	public String getName()
	{
		return m_strName;
	}
	
	public String getAbout()
	{
		return m_strDescription;
	}
	
	public Bitmap getAvatar()
	{
		return m_avatar;
	}
	
	public float getRating()
	{
		return m_rating;
	}
	
	public float getRatingBarRating()
	{
		// Doubles the star value onto the ten-point scale: a bar at 3.5 returns 7.0.
		return 2*m_ratingBar.getRating();
	}
	
	public boolean getRatingEnabled()
	{
		return m_bRatingEnabled;
	}
	
	public int getPermissions()
	{
		return m_permissions;
	}
	
	public void showProgressBar(boolean bShow)
	{
		// The two views swap between VISIBLE and INVISIBLE, so the header keeps its size while
		// loading.
		if(bShow)
		{
			m_progressBar.setVisibility(VISIBLE);
			m_avatarImageView.setVisibility(INVISIBLE);
		}
		else
		{
			m_progressBar.setVisibility(INVISIBLE);
			m_avatarImageView.setVisibility(VISIBLE);
		}
	}

	public void setImageScaleType(ImageView.ScaleType scaleType) 
	{
		m_avatarImageView.setScaleType(scaleType);
	}
}
