/*
 * Builds a compound Android view that shows a user profile. The root layout holds an avatar, a
 * progress spinner and a rating bar, and two separately inflated page views sit in a two-page
 * ViewPager with a circle indicator. Setters push values into the child views and keep copies that
 * the getters return, and the constructor feeds XML attributes through those same setters. A
 * gesture detector on the pager turns single taps on page 0 into slide animations that hide or
 * reveal the bottom view. Rating changes, contacts-row clicks and code clicks go to an optional
 * IUserProfileListener.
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

public class UserProfileView extends LinearLayout {

    /**
     * Callbacks for the host; every callback is skipped while no listener is set.
     */
    public static interface IUserProfileListener {
        /**
         * As called below, rating is the bar value truncated to int and raised to at least 1, and
         * fromUser is always true.
         */
        public void userRated(int rating, boolean fromUser);
        
        public void listUserContactsClicked();
        
        public void sbCodeClicked (String sbCode);
    }

    private class ProfilePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Fixed page count: position 0 is the bottom view and position 1 is the top view.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page key objects are the page views themselves, so a reference comparison is
            // enough.
            return (arg1 == arg0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View result;
            // The same two view instances are reused on every call, so destroyItem must remove a
            // view before it is added again; adding a view that already has a parent throws.
            if (position == 0) {
                result = m_profileBottomView;
                container.addView(result);
            } else {
                result = m_profileTopView;
                container.addView(result);
            }
            return result;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    private TextView m_topUsernameTextView;
    private TextView m_bottomUsernameTextView;
    private TextView m_aboutTextView;
    private ImageView m_avatarImageView;
    private RatingBar m_ratingBar;
    private TextView m_ratingTextView;
    private TextView m_genderTextView;
    private TextView m_sbCodeTextView;
    private View m_listUserContactsView;

    private ViewPager m_viewPager;
    private CirclePageIndicator m_viewPagerIndicator;
    private IcsProgressBar m_progressBar;

    /**
     * True while the bottom view is shown (the starting state); each accepted tap flips it.
     */
    private boolean m_bShowingFirstPage = true;
    /**
     * Set by an accepted tap and flipped back in onAnimationEnd, so taps are ignored while a slide
     * is running.
     */
    private boolean m_bAnimatingFirstPage = false;

    private Animation m_slideTopAnimation;
    private Animation m_slideBottomAnimation;

    private View m_profileBottomView;
    private View m_profileTopView;

    private CharSequence m_strName;
    private CharSequence m_strAbout;
    private String m_strGender;
    private Bitmap m_avatar;
    private String m_strSBCode;

    private boolean m_bRatingEnabled;
    private float m_rating;// ie: 9.5, 7.0
    private boolean m_bListUserContactsEnabled;

    /**
     * Current pager page and scroll state, kept by the page change listener so the tap handler can
     * check them.
     */
    private int m_currentPage = 0;
    private int m_viewPagerScrollState = 0;

    private IUserProfileListener m_userProfileListener;

    public UserProfileView(Context context) {
        this(context, null);
    }

    public UserProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserProfileView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed to the superclass; it is only used when the styled attributes are
        // read below.
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated against this view for its layout params only, then added explicitly to fill the
        // whole view.
        View root = inflater.inflate(R.layout.user_profile_layout, this, false);
        addView(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The page views are not attached here; the pager adapter adds them when it instantiates
        // pages.
        m_profileTopView = inflater.inflate(R.layout.user_profile_top, this, false);
        m_profileBottomView = inflater.inflate(R.layout.user_profile_bottom, this, false);

        UIUtils.modifyFont(m_profileTopView);
        UIUtils.modifyTextSizeBySettingsFactor(m_profileTopView);

        UIUtils.modifyFont(m_profileBottomView);
        UIUtils.modifyTextSizeBySettingsFactor(m_profileBottomView);

        // These ids are found through this view's own hierarchy, which so far contains only the
        // root layout.
        m_progressBar = (IcsProgressBar) findViewById(R.id.progressBar);
        m_avatarImageView = (ImageView) findViewById(R.id.avatarImageView);

        m_viewPager = (ViewPager) findViewById(R.id.pager);
        m_ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        // The page views are not in this hierarchy yet, so their children are looked up on each
        // page view directly.
        m_genderTextView = (TextView) m_profileTopView.findViewById(R.id.genderTextView);
        m_aboutTextView = (TextView) m_profileBottomView.findViewById(R.id.aboutTextView);
        m_ratingTextView = (TextView) m_profileTopView.findViewById(R.id.ratingTextView);
        m_sbCodeTextView = (TextView) m_profileTopView.findViewById(R.id.sbcodeTextView);
        m_topUsernameTextView = (TextView) m_profileTopView.findViewById(R.id.usernameTextView);
        // Both page layouts use the same username id, so each page has to be searched separately
        // to get both text views.
        m_bottomUsernameTextView = (TextView) m_profileBottomView.findViewById(R.id.usernameTextView);
        m_listUserContactsView = m_profileTopView.findViewById(R.id.listUserContactsViewRow);

        m_viewPager.setAdapter(new ProfilePageAdapter());

        m_viewPagerIndicator = (CirclePageIndicator) findViewById(R.id.viewPagerIndicator);
        m_viewPagerIndicator.setViewPager(m_viewPager);

        m_slideBottomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sb_slide_bottom_from_0);
        m_slideBottomAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Toggles instead of clearing; this relies on the tap having set the flag to true
                // before the animation started.
                m_bAnimatingFirstPage = !m_bAnimatingFirstPage;
            }
        });

        m_slideTopAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sb_slide_top_from_minus_100);
        m_slideTopAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_bAnimatingFirstPage = !m_bAnimatingFirstPage;
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector keep tracking the gesture, so it
				// can report onSingleTapUp.
				return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap is accepted only on page 0, with the pager idle (not dragging or settling)
                // and no slide running.
                if (m_currentPage == 1) {
                    return false;
                }

                if (m_viewPagerScrollState != ViewPager.SCROLL_STATE_IDLE) {
                    return false;
                }

                if (m_bAnimatingFirstPage) {
                    return false;
				}

				// Set before the animation starts, so a second tap that arrives before
				// onAnimationEnd is rejected.
				m_bAnimatingFirstPage = !m_bAnimatingFirstPage;

                // While showing, the bottom view slides down and becomes invisible; otherwise it
                // slides back in from above and becomes visible.
                if (m_bShowingFirstPage) {
                    m_profileBottomView.startAnimation(m_slideBottomAnimation);
                    m_profileBottomView.setVisibility(View.INVISIBLE);
                } else {
                    m_profileBottomView.startAnimation(m_slideTopAnimation);
                    m_profileBottomView.setVisibility(View.VISIBLE);
                }

                m_bShowingFirstPage = !m_bShowingFirstPage;
				// Returns false so the tap is not reported as consumed.
				return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        m_viewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector only observes the events; returning false leaves the pager free to
                // handle swipes itself.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator in step with the page and records the page for the tap
                // check.
                m_currentPage = position;
                m_viewPagerIndicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Holds a ViewPager scroll state; only SCROLL_STATE_IDLE lets a tap through.
                m_viewPagerScrollState = arg0;
            }
        });

        m_ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Example: a user drags the bar to 0, the listener receives 1, and the bar is then
                // reset to 1 below. That programmatic setRating reports fromUser as false, so it
                // does not reach the listener again.
                if (m_userProfileListener != null && fromUser) {
                    m_userProfileListener.userRated((int) Math.max(1f, rating), fromUser);
                }
                
                if (fromUser && rating < 1f) {
                    m_ratingBar.setRating(1f);
                }
            }
        });
        
        m_listUserContactsView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (m_userProfileListener != null) {
                    m_userProfileListener.listUserContactsClicked();
                }
            }
        });
        
        m_sbCodeTextView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A click does nothing until a non-null code has been set.
                if (m_userProfileListener != null && m_strSBCode != null) {
                    m_userProfileListener.sbCodeClicked(m_strSBCode);
                }
            }
        });

        // Attributes are read by position within the UserProfileView styleable, so the order of
        // that styleable must match the indices below.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UserProfileView, defStyle, 0);

        // Attribute indices within the UserProfileView styleable
        setAvatar(ImageUtils.secureDrawableToBitmap(ta.getDrawable(0)));
        setName(ta.getString(1));
        setAbout(ta.getString(2));
        setSBCode(ta.getString(3));
        setGender(ta.getString(4));
        setRating(ta.getFloat(5, 0f));
        // Defaults: bar rating 1, bar disabled and contacts row shown when the attributes are
        // absent.
        setRatingBarRating(ta.getFloat(6, 1f));
        setRatingBarEnabled(ta.getBoolean(7, false));
        setListUserContactsEnabled(ta.getBoolean(8, true));

        // The TypedArray is recycled only after every value has been read.
        ta.recycle();
    }

    public void setAvatar(Bitmap avatar) {
        m_avatar = avatar;
        // A null avatar keeps whatever image is already shown and only clears the stored copy.
        if (avatar != null) {
            m_avatarImageView.setImageBitmap(avatar);
        }
    }

    public void setName(CharSequence name) {
        m_strName = name;
        m_bottomUsernameTextView.setText(name);
        m_topUsernameTextView.setText(name);
    }

    public void setAbout(CharSequence about) {
        m_strAbout = about;
        m_aboutTextView.setText(about);
    }

    public void setSBCode(String sbCode) {
        m_strSBCode = sbCode;
        if (sbCode != null) {
            // The underline covers the whole code; a null code clears the text without any span.
            SpannableString content = new SpannableString(sbCode);
            content.setSpan(new UnderlineSpan(), 0, sbCode.length(), 0);
            m_sbCodeTextView.setText(content);
        } else {
            m_sbCodeTextView.setText(sbCode);
        }
    }

    public void setGender(String gender) {
        m_strGender = gender;
        m_genderTextView.setText(gender);
    }

    public void setRating(float rating) {
        m_rating = rating;
        // Float concatenation always shows a decimal: 9.5 gives "9.5/10" and 7 gives "7.0/10".
        m_ratingTextView.setText(rating + "/10");
    }
    
    public void setRatingBarRating(float rating) {
        // Negative values are raised to 0; the value goes to the bar unscaled.
        m_ratingBar.setRating(Math.max(0, rating));
    }
    
    public void setRatingBarEnabled(boolean enable) {
        m_bRatingEnabled = enable;
        m_ratingBar.setEnabled(enable);
        // An editable bar moves in whole steps, while a read-only bar can show half steps.
        if (enable) {
            m_ratingBar.setStepSize(1f);
        }
        else {
            m_ratingBar.setStepSize(0.5f);
        }
    }
    
    public void setListUserContactsEnabled(boolean enable) {
        m_bListUserContactsEnabled = enable;
        // INVISIBLE hides the row but keeps its space in the layout.
        m_listUserContactsView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setUserProfileListener(IUserProfileListener userProfileListener) {
        m_userProfileListener = userProfileListener;
    }

    public CharSequence getName() {
        return m_strName;
    }

    public String getGender() {
        return m_strGender;
    }

    public CharSequence getAbout() {
        return m_strAbout;
    }

    public Bitmap getAvatar() {
        return m_avatar;
    }

    public float getRating() {
        return m_rating;
    }
    
    public float getRatingBarRating() {
        // Returns twice the bar value, so 3.5 stars reads as 7.0; after setRatingBarRating(3) this
        // returns 6.0.
        return m_ratingBar.getRating() * 2;
    }
    
    public boolean getRatingEnabled() {
        return m_bRatingEnabled;
    }
    
    public boolean getListUserContactsEnabled() {
        return m_bListUserContactsEnabled;
    }

    public float getMainNameTextSize() {
        // Reads the size from the bottom page's username view only.
        return m_bottomUsernameTextView.getTextSize();
    }

    public float getAboutTextSize() {
        return m_aboutTextView.getTextSize();
    }
    
    public void showProgressBar(boolean display) {
        // The spinner and the avatar swap places; exactly one of them is visible after each call.
        if (display) {
            m_progressBar.setVisibility(View.VISIBLE);
            m_avatarImageView.setVisibility(View.INVISIBLE);
        }
        else {
            m_progressBar.setVisibility(View.INVISIBLE);
            m_avatarImageView.setVisibility(View.VISIBLE);
        }
    }
    
    public void setImageScaleType(ImageView.ScaleType scaleType) {
        // Applies only to the avatar image view.
        m_avatarImageView.setScaleType(scaleType);
    }

}
