package com.renlenix.views;

import android.annotation.SuppressLint;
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

/**
 * The widget which contains profile information about a spot
 * For instance, the name, creator, category etc.
 */
public class SpotProfileView extends LinearLayout {

  /**
   * The listener used to communicate with the component
   * this SpotProfileView is contained in.
   */
  public interface ISpotProfileListener {
    /**
     * Called when the spot associated with this view
     * has been rated by the user.
     *
     * @param rating The rating given by the user, at least 1.
     */
    void spotRated(int rating);

    /**
     * Called when the creator name text view has been clicked.
     */
    void creatorNameClicked();

    /**
     * Called when the SBCode text view has been clicked.
     *
     * @param sbCode The SBCode that is currently displayed.
     */
    void sbCodeClicked( String sbCode );
  }

  /**
   * The ISpotProfileListener whose methods are to be called when
   * certain events associated with this controller occur.
   */
  private ISpotProfileListener m_spotProfileListener;

  /**
   * The text view that displays the category of the spot.
   */
  private TextView m_categoryTextView;

  /**
   * The String which contains the spot's current category to
   * be displayed in the category text view.
   */
  private String m_strCategory;

  /**
   * The text view that displays the language of the spot.
   */
  private TextView m_languageTextView;

  /**
   * The String which contains the spot's current language to
   * be displayed in the language text view.
   */
  private String m_strLanguage;

  /**
   * The View which contains the second page of text views displaying
   * profile information such as language or rating.
   */
  private View m_secondInfoPage;

  /**
   * The View which contains the first page of text views displaying
   * profile information such as spot name and spot description.
   */
  private View m_firstInfoPage;

  /**
   * The ProgressBar which is to be shown when the spot's avatar is
   * loading.
   */
  private IcsProgressBar m_progressBar;

  /**
   * The ImageView where the spot's avatar is set.
   */
  private ImageView m_avatarImageView;

  /**
   * The String which contains the spot's current SBCode to be displayed
   * in the SBCode text view.
   */
  private String m_strSBCode;

  /**
   * The text view that displays the SBCode of the spot
   */
  private TextView m_sbCodeTextView;

  /**
   * The text view that displays the creator of the spot
   */
  private TextView m_creatorNameTextView;

  /**
   * The String which contains the spot's current creator name to be displayed
   * in the creator name text view.
   */
  private CharSequence m_strCreatorName;

  /**
   * The avatar whose bitmap data is currently displayed in the ImageView.
   */
  private Bitmap m_avatar;

  /**
   * The float containing the spot's current rating which is the string to displayed
   * in the rating text view.
   */
  private float m_rating;

  /**
   * The TextView which is to display the spot's current rating.
   */
  private TextView m_ratingTextView;

  /**
   * The RatingBar which the user can use to rate the spot.
   */
  private RatingBar m_ratingBar;

   /**
   * The text view that displays the name of the spot.
   */
  private TextView m_spotNameTextView;

  /**
   * The String which contains the spot's current name to be displayed
   * in the name text view.
   */
  private CharSequence m_strName;

  /**
   * The text view that displays the description of the spot.
   */
  private TextView m_descriptionTextView;

  /**
   * The string which holds the spot's current description to be displayed in the
   * description text view.
   */
  private CharSequence m_strDescription;

  /**
   * The boolean which keeps track of whether or not the first page of information
   * (name, description) is shown.
   */
  private boolean m_bShowingFirstPage = true;

  /**
   * The boolean which keeps track of whether or not the first info page is currently
   * in the middle of animating between atop and hidden.
   */
  private boolean m_bAnimatingFirstPage = false;

  /**
   * The Animation to be shown when hiding the first page.
   */
  private Animation m_slideBottomAnimation;

  /**
   * The Animation to be shown when re-showing the first page.
   */
  private Animation m_slideTopAnimation;

  /**
   * The SpotProfile's page which is currently being shown.
   * Will be in the range [0, 1].
   */
  private int m_currentPage = 0;

  /**
   * The ViewPager which is used to contain both information pages.
   */
  private ViewPager m_viewPager;

  /**
   * The CirclePageIndicator which indicates which information page is currently being
   * shown.
   */
  private CirclePageIndicator m_viewPagerIndicator;

  /**
   * Used to keep track of when the ViewPager is being scrolled by track the
   * ViewPager's scroll state.
   */
  private int m_viewPagerScrollState = ViewPager.SCROLL_STATE_IDLE;

  /**
   * Constructs a new SpotProfileView for use through code only.
   *
   * @param context The Context the View is running in, through which it can
   *                access the current theme, resources, etc..
   */
  public SpotProfileView( Context context ) {
    this( context, null );
  }

  /**
   * Constructs a new SpotProfileView from the given attributes.
   *
   * @param context The Context the View is running in, through which it can
   *                access the current theme, resources, etc..
   * @param attributeSet The attribute set of the view.
   */
  public SpotProfileView( Context context, AttributeSet attributeSet ) {
    this( context, attributeSet, 0 );
  }

  /**
   * Constructs a new SpotProfileView from the given attributes and default style.
   *
   * @param context The Context the View is running in, through which it can
   *                access the current theme, resources, etc..
   * @param attributeSet The attribute set of the view.
   * @param defStyle The default style to apply to this view. If 0, no style
   *                 will be applied (beyond what is included in the theme).
   *                 This may either be an attribute resource, whose value will be
   *                 retrieved from the current theme, or an explicit style resource.
   */
  @SuppressLint( "ClickableViewAccessibility" )
  public SpotProfileView( Context context, AttributeSet attributeSet, int defStyle ) {
    //Super call
    super( context, attributeSet );

    //Inflate the profile layout
    LayoutInflater layoutInflater
      = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    View profileLayout = layoutInflater.inflate( R.layout.spot_profile_layout, this, false );
    // -1 is MATCH_PARENT for both width and height, so the inflated layout fills this view. It was
    // inflated with attachToRoot false so that addView can apply these sizes. The findViewById
    // calls below only find its children once this line has run.
    addView( profileLayout, -1, -1 );

    //Inflate info pages
    m_secondInfoPage = layoutInflater.inflate( R.layout.spot_info_page_2, this, false );
    // Both info pages are inflated with this view as parent only to resolve their layout params
    // and are not attached. The adapter attaches them to the ViewPager later, so their text views
    // must be looked up on the page roots rather than on this view.
    m_firstInfoPage = layoutInflater.inflate( R.layout.spot_info_page_1, this, false );
    // Font and text size are adjusted here, once per page, before any text is set. Because the
    // adapter reuses these same page views, the changes last for the lifetime of the view.
    UIUtils.modifyFont( m_secondInfoPage );
    UIUtils.modifyTextSizeBySettingsFactor( m_secondInfoPage );
    UIUtils.modifyFont( m_firstInfoPage );
    UIUtils.modifyTextSizeBySettingsFactor( m_firstInfoPage );

    //Get views
    m_progressBar = (IcsProgressBar)findViewById( R.id.progressBar );
    m_avatarImageView = (ImageView)findViewById( R.id.avatarImageView );
    m_viewPager = (ViewPager)findViewById( R.id.pager );
    m_ratingBar = (RatingBar)findViewById( R.id.ratingBar );
    m_descriptionTextView = (TextView)m_firstInfoPage.findViewById( R.id.descriptionTextView );
    m_ratingTextView = (TextView)m_secondInfoPage.findViewById( R.id.ratingTextView );
    m_sbCodeTextView = (TextView)m_secondInfoPage.findViewById( R.id.sbcodeTextView );
    m_spotNameTextView = (TextView)m_firstInfoPage.findViewById( R.id.nameTextView );
    m_creatorNameTextView = (TextView)m_secondInfoPage.findViewById( R.id.creatorTextView );
    m_categoryTextView = (TextView)m_secondInfoPage.findViewById( R.id.categoryTextView );
    m_languageTextView = (TextView)m_secondInfoPage.findViewById( R.id.languageTextView );

    //Set view pager adapter & indicator
    m_viewPager.setAdapter( new ProfilePageAdapter() );
    m_viewPagerIndicator = (CirclePageIndicator)findViewById( R.id.viewPagerIndicator );
    // setOnPageChangeListener below keeps only one listener and so replaces any listener
    // registered earlier, such as by setViewPager. For that reason onPageSelected moves the
    // indicator itself.
    m_viewPagerIndicator.setViewPager( m_viewPager );

    //Animation to be triggered when just the first page is to be hidden or shown again.
    m_slideBottomAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.sb_slide_bottom_from_0 );
    m_slideBottomAnimation.setAnimationListener( new Animation.AnimationListener() {

      @Override
      public void onAnimationStart( Animation animation ) {

      }

      @Override
      public void onAnimationRepeat( Animation animation ) {

      }

      @Override
      public void onAnimationEnd( Animation animation ) {
        // The flag is toggled, not cleared. It is set to true when the animation starts and
        // flipped back to false here. Every start must be paired with exactly one end, or the flag
        // stays inverted and blocks or allows taps wrongly.
        m_bAnimatingFirstPage = !m_bAnimatingFirstPage;
      }
    } );
    m_slideTopAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.sb_slide_top_from_minus_100 );
    m_slideTopAnimation.setAnimationListener( new Animation.AnimationListener() {

      @Override
      public void onAnimationStart( Animation animation ) {

      }

      @Override
      public void onAnimationRepeat( Animation animation ) {

      }

      @Override
      public void onAnimationEnd( Animation animation ) {
        // Same pairing rule as the slide-bottom listener. A true flag set at start becomes false
        // here.
        m_bAnimatingFirstPage = !m_bAnimatingFirstPage;
      }
    } );

    //Gesture detector which takes care of toggling the first info page
    //between shown or hidden.
    final GestureDetector gestureDetector = new GestureDetector( getContext(), new GestureDetector.OnGestureListener() {

      @Override
      public boolean onDown( MotionEvent motionEvent ) {
        // Returning true from onDown makes the detector keep following the gesture. Without it,
        // onSingleTapUp would not be reported.
        return true;
      }

      @Override
      public void onShowPress( MotionEvent arg0 ) {

      }

      // A toggle needs three things: the current page is not page 1, the pager's scroll state is
      // idle, and no slide animation is still running. The last check stops a second tap from
      // starting an overlapping animation.
      @Override
      public boolean onSingleTapUp( MotionEvent arg0 ) {
        //On a tap outside the second page, while the ViewPager's scroll state is idle
        //and no animation is running, toggle the firstInfoPage's visibility
        if( m_currentPage != 1 && m_viewPagerScrollState == ViewPager.SCROLL_STATE_IDLE && !m_bAnimatingFirstPage ) {
          //Set the view to animating
          m_bAnimatingFirstPage = !m_bAnimatingFirstPage;

          //Toggle the visibility of the firstInfoPage depending on if it's
          //currently shown or hidden
          if( m_bShowingFirstPage ) {
            m_firstInfoPage.startAnimation( m_slideBottomAnimation );
            // The visibility set here is the state the page ends in. m_bShowingFirstPage is
            // flipped afterwards so the next tap runs the opposite animation.
            m_firstInfoPage.setVisibility( View.INVISIBLE );
          } else {
            m_firstInfoPage.startAnimation( m_slideTopAnimation );
            m_firstInfoPage.setVisibility( View.VISIBLE );
          }

          //The info page's visibility has now been toggled
          m_bShowingFirstPage = !m_bShowingFirstPage;
        }
        // Returning false leaves the tap unconsumed, so it is not swallowed here.
        return false;
      }

      @Override
      public boolean onScroll( MotionEvent arg0, MotionEvent arg1, float arg2, float arg3 ) {
        return false;
      }

      @Override
      public void onLongPress( MotionEvent arg0 ) {

      }

      @Override
      public boolean onFling( MotionEvent arg0, MotionEvent arg1, float arg2, float arg3 ) {
        return false;
      }
    } );

    //Pass all touch events to the gesture detector
    m_viewPager.setOnTouchListener( new View.OnTouchListener() {

      @Override
      public boolean onTouch( View v, MotionEvent event ) {
        gestureDetector.onTouchEvent( event );
        // Returning false means the detector only observes events. The ViewPager still receives
        // every event and handles swipes as usual.
        return false;
      }
    } );

    //Keep track of the current page and the scroll state
    m_viewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageSelected( int position ) {
        // m_currentPage stays in [0, 1] because the adapter reports exactly two pages.
        // onSingleTapUp reads it to ignore taps while page 1 is shown.
        m_currentPage = position;
        m_viewPagerIndicator.setCurrentItem( position );
      }

      @Override
      public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

      }

      @Override
      public void onPageScrollStateChanged( int state ) {
        // The value is one of ViewPager's SCROLL_STATE_* constants.
        m_viewPagerScrollState = state;
      }
    } );

    //Listen to rating changes
    m_ratingBar.setOnRatingBarChangeListener( new RatingBar.OnRatingBarChangeListener() {

      @Override
      public void onRatingChanged( RatingBar ratingBar, float rating, boolean fromUser ) {
        //Tell m_spotProfileListener that the spot has been rated
        if( m_spotProfileListener != null && fromUser ) {
          // The listener is only told about ratings made by the user, clamped to at least 1 and
          // truncated. For example, 0.5 is reported as 1 and 3.5 as 3.
          m_spotProfileListener.spotRated( (int)Math.max( 1, rating ) );
        }
        if( fromUser && rating < 1 ) {
          // A user rating below 1 is pushed back to 1 on the bar. That setRating call re-enters
          // this method with fromUser false, so spotRated is not called a second time.
          m_ratingBar.setRating( 1.0f );
        }
      }
    } );

    //Pass on SBCode click events

    m_sbCodeTextView.setOnClickListener( new View.OnClickListener() {

      @Override
      public void onClick( View v ) {
        // A click while no SBCode is set is ignored, so sbCodeClicked never receives null.
        if( ( m_spotProfileListener != null ) && ( m_strSBCode != null ) ) {
          m_spotProfileListener.sbCodeClicked( m_strSBCode );
        }
      }
    } );

    //Pass on creator name click events
    m_creatorNameTextView.setOnClickListener( new View.OnClickListener() {

      @Override
      public void onClick( View view ) {
        if( m_spotProfileListener != null ) {
          m_spotProfileListener.creatorNameClicked();
        }
      }
    } );

    //Get default data information
    TypedArray typedArray = context.obtainStyledAttributes( attributeSet, R.styleable.SpotProfileView, defStyle, 0 );

    //Set information
    setAvatar( ImageUtils.secureDrawableToBitmap( typedArray.getDrawable( 0 ) ) );
    // Attribute indexes 0 to 6 follow the order of R.styleable.SpotProfileView: avatar, name,
    // description, SBCode, rating, category, language. Reordering the styleable changes which
    // value feeds which setter. A rating that is not given defaults to 0. The typed array is
    // recycled afterwards and must not be read after that.
    setName( typedArray.getString( 1 ) );
    setDescription( typedArray.getString( 2 ) );
    setSBCode( typedArray.getString( 3 ) );
    setRating( typedArray.getFloat( 4, 0 ) );
    setCategory( typedArray.getString( 5 ) );
    setLanguage( typedArray.getString( 6 ) );

    //Recycle the typed array
    typedArray.recycle();
  }

  /**
   * Sets the avatar of this SpotProfileView.
   * @param bitmap The new avatar. The ImageView is left unchanged
   * if this is null.
   */
  public void setAvatar( Bitmap bitmap ) {
    m_avatar = bitmap;
    // A null bitmap still clears m_avatar but keeps the previous image on screen. In that case
    // getAvatar returns null even though an image is visible.
    if( bitmap != null ) {
      m_avatarImageView.setImageBitmap( bitmap );
    }
  }

  /**
   * Sets the name of this SpotProfileView
   * @param name The new name to be shown.
   */
  public void setName( CharSequence name ) {
    m_strName = name;
    m_spotNameTextView.setText( name );
  }

  /**
   * Sets the displayed creator name of this SpotProfileView.
   *
   * @param name The spot's creator's name to be shown. Can be null.
   */
  public void setCreatorName( CharSequence name ) {
    m_strCreatorName = name;
    if( name != null ) {
      // The whole name is underlined, from 0 to length, so it looks like a link to the click
      // handler. An empty name gives a zero-length span. A null name clears the text view without
      // any span.
      final SpannableString content = new SpannableString( name );
      content.setSpan( new UnderlineSpan(), 0, name.length(), 0 );
      m_creatorNameTextView.setText( content );
    } else {
      m_creatorNameTextView.setText( name );
    }

  }

  /**
   * Sets the displayed description text of this SpotProfileView.
   *
   * @param description The description of this spot profile to
   * be shown.
   */
  public void setDescription( CharSequence description ) {
    m_strDescription = description;
    m_descriptionTextView.setText( description );
  }

  /**
   * Displays the SBCode of this spot to be shown.
   *
   * @param sbCode Can be null.
   */
  public void setSBCode( String sbCode ) {
    m_strSBCode = sbCode;

    if( sbCode != null ) {
      // The SBCode is underlined over its full length, as with the creator name. A null code
      // clears the text and also disables the click callback.
      SpannableString content = new SpannableString( sbCode );
      content.setSpan( new UnderlineSpan(), 0, sbCode.length(), 0 );
      m_sbCodeTextView.setText( content );
    } else {
      m_sbCodeTextView.setText( sbCode );
    }

  }

  /**
   * Displays the given rating as the spot's current rating.
   *
   * @param rating The float containing the rating.
   */
  public void setRating( float rating ) {
    m_rating = rating;
    // Float concatenation always prints a decimal. For example, 7.5f is shown as "7.5/10" and 7f
    // as "7.0/10".
    m_ratingTextView.setText( rating + "/10" );
  }

  /**
   * Sets the rating shown in the rating bar.
   * @param rating The rating to be shown.
   */
  public void setRatingBarRating( float rating ) {
    // This only moves the bar. Because the change is not from the user, no spotRated call results,
    // and values below 1 are not clamped.
    m_ratingBar.setRating( rating );
  }

  /**
   * Sets the ISpotProfile listener to listen to the events of this SpotProfileView.
   * @see ISpotProfileListener
   *
   * @param listener The listener which is to respond to the events of this SpotProfileView.
   * Can be null, indicating no listener at all.
   */
  public void setSpotProfileListener( ISpotProfileListener listener ) {
    m_spotProfileListener = listener;
  }

  /**
   * Displays the given language as the spot's current language.
   *
   * @param language Can be null.
   */
  public void setLanguage( String language ) {
    m_strLanguage = language;
    m_languageTextView.setText( language );
  }

  /**
   * Displays the given category as the spot's current category
   *
   * @param category Can be null.
   */
  public void setCategory( String category ) {
    m_strCategory = category;
    m_categoryTextView.setText( category );
  }

  /**
   * @return CharSequence The name of this SpotProfileView as it's being currently shown.
   * Can be null.
   */
  public CharSequence getName() {
    return m_strName;
  }

  /**
   * Gets the creator's name as currently shown in the spotProfileView
   * or null.
   *
   * @return The currently shown name of the creator of the spot in question.
   */
  public CharSequence getCreatorName() {
    return m_strCreatorName;
  }

  /**
   * @return CharSequence The string which is currently being shown as
   * this spot profile's description.
   */
  public CharSequence getDescription() {
    return m_strDescription;
  }

  /**
   * @return Bitmap The bitmap currently set as the avatar.
   * Can be null.
   */
  public Bitmap getAvatar() {
    return m_avatar;
  }

  /**
   * Gets the rating this spot profile is currently being shown with or <b>0</b>.
   *
   * @return The rating currently displayed for this spot.
   */
  public float getRating() {
    return m_rating;
  }

  /**
   * Gets the text size currently set for this spot's name.
   *
   * @return The text size for the name (in pixels).
   */
  public float getNameTextSize() {
    return m_spotNameTextView.getTextSize();
  }

  /**
   * Gets the text size of the currently set spot description.
   *
   * @return The text size of the spot description (in pixels).
   */
  public float getDescriptionTextSize() {
    return m_descriptionTextView.getTextSize();
  }

  /**
   * @return The language as it's being currently displayed.
   */
  public String getLanguage() {
    return m_strLanguage;
  }

  /**
   * @return The category as it's being currently displayed.
   */
  public String getCategory() {
    return m_strCategory;
  }

  /**
   * Shows either the ProgressBar or the avatar ImageView.
   */
  public void showProgressBar( boolean bShow ) {
    if( bShow ) {
      //Show the progress bar and hide the avatar view
      m_progressBar.setVisibility( View.VISIBLE );
      // INVISIBLE rather than GONE keeps both views' space in the layout, so switching between
      // progress bar and avatar does not shift the layout.
      m_avatarImageView.setVisibility( View.INVISIBLE );
    } else {
      //Hide the progress bar and show the avatar view
      m_progressBar.setVisibility( View.INVISIBLE );
      m_avatarImageView.setVisibility( View.VISIBLE );
    }
  }

  /**
   * Gets the text size of the currently set creator name.
   *
   * @return The text size of the spot creator name (in pixels).
   */
  public float getCreatorNameTextSize() {
    return m_creatorNameTextView.getTextSize();
  }

  /**
   * Sets the image scale type of this SpotProfileView's ImageView.
   *
   * @param type ScaleType with which the avatar is to be scaled.
   */
  public void setImageScaleType( ImageView.ScaleType type ) {
    m_avatarImageView.setScaleType( type );
  }

  /**
   * The PagerAdapter which manages the ViewPager's pages containing
   * the SpotProfile's information. Since there are only ever two pages,
   * instantiateItem just adds and returns the prebuilt info pages.
   */
  private class ProfilePageAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return 2;
    }

    @Override
    public boolean isViewFromObject( View arg0, Object arg1 ) {
      // instantiateItem returns the page view itself as the key, so identity comparison is enough.
      return arg1 == arg0;
    }

    @Override
    public Object instantiateItem( ViewGroup container, int position ) {
      View result;
      if( position == 0 ) {
        result = m_firstInfoPage;
        // The same two prebuilt views are reused for every instantiation. A view can only have one
        // parent, so this add relies on destroyItem having removed the page first.
        container.addView( result );
      } else {
        result = m_secondInfoPage;
        container.addView( result );
      }
      return result;
    }

    @Override
    public void destroyItem( ViewGroup container, int position, Object object ) {
      // Removing the page frees it so a later instantiateItem can add it again without an error
      // about an existing parent.
      container.removeView( (View)object );
    }
  }
}
