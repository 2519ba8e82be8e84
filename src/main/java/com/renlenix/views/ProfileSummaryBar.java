/*
 * Shows a profile picture and a name for one entity, identified by its sbcode, as one of four
 * types: the local user, another user, a spot or group, or an app. update chooses the data source
 * by type. The local user's data comes from the picture manager and a static name field. The other
 * types query a content provider by sbcode and read the picture MD5, gender or spot type, and name
 * from the first row. While attached to a window, the bar observes the picture manager and swaps
 * in a new picture on the handler's thread when an update's sbcode matches its own. The sbcode and
 * type come from XML attributes and have setters, but the setters do not refresh the display;
 * update must be called after them.
 */
package com.renlenix.views;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenix.base.ActivityBase;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.database.RenleNixDataBaseUtils;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.Utils;

public class ProfileSummaryBar extends RelativeLayout implements ProfilePicObserver {

  // =========================
  // Private Data Members
  // =========================

  private ImageView m_profilePictureView;
  private TextView m_userNameView;
  /**
   * The last name shown; it stays null until an update succeeds, and a failed update leaves the
   * previous value.
   */
  private String m_strName;

  private ActivityBase m_activityBase;
  private ProfilePicManager m_profilePicMngr;
  /**
   * The picture type chosen by the last user or spot update, reused by profilePicUpdated when it
   * reads from the cache.
   */
  private int m_profilePicType;
  /**
   * Created in the constructor, so it posts to the looper of the thread that builds the view.
   */
  private Handler m_handler;
  private String m_strSbCode;
  /**
   * One of the TYPE_ constants; any other value makes update do nothing and return false.
   */
  private int m_type;

  // =========================
  // Constants
  // =========================

  public static final int TYPE_OWN = 0;
  public static final int TYPE_USER = 1;
  public static final int TYPE_SPOT = 2;
  public static final int TYPE_APP = 3;

  // =========================
  // Constructors
  // =========================

  public ProfileSummaryBar(Context context) {
    this(context, null);
  }

  public ProfileSummaryBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProfileSummaryBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs);

    // Inflate UI using XML.
    inflate(getContext(), R.layout.profile_summary_bar, this);

    // References to UI items.
    m_profilePictureView = (ImageView) findViewById(R.id.profile_pic);
    m_userNameView = (TextView) findViewById(R.id.name);

    // References to singleton data members.
    m_activityBase = ActivityBase.getInstance();
    // The picture manager comes from the ActivityBase singleton, which must exist before this view
    // is built.
    m_profilePicMngr = m_activityBase.getProfilePicMngr();

    // The observer is registered in onAttachedToWindow, only outside the layout editor, and is
    // removed in onDetachedFromWindow.

    m_handler = new Handler();

    // Get the custom attributes.
    TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProfileSummaryBar, defStyle, 0);
    // The sbcode may be null if the attribute is absent; the user, spot and app updates then run
    // no query and return false.
    m_strSbCode = ta.getString(0);
    // A missing type attribute makes the bar show another user's profile.
    m_type = ta.getInt(1, TYPE_USER);

    // Get the name color attribute and set.
    int textColor = ta.getColor(3, Color.BLACK);
    m_userNameView.setTextColor(textColor);

    // The typed array is recycled only after every attribute has been read, because values cannot
    // be read once it is recycled.
    ta.recycle();

    // The first update uses the XML values, and its result is ignored.
    update();
  }

  // =========================
  // Override Functions
  // =========================

  @Override
  protected void onAttachedToWindow() {

    super.onAttachedToWindow();
    // Observing is skipped in the layout editor, where the picture manager is not used.
    if (!isInEditMode()) {
      m_profilePicMngr.AddObserver(this);
    }
  }

  @Override
  protected void onDetachedFromWindow() {

    // The observer is removed before the drawables are unbound, so no later update can set a
    // picture on the released view.
    m_profilePicMngr.RemoveObserver(this);
    Utils.unbindDrawables(this);
    super.onDetachedFromWindow();
  }

  // =========================
  // Public Functions
  // =========================

  @Override
  public void profilePicUpdated(final String sbcode) {

    // The update may arrive outside the main thread,
    // therefore we need to execute it in the main thread.
    m_handler.post(new Runnable() {

      @Override
      public void run() {

        // The sbcode comparison runs when the posted task executes, so it uses the bar's sbcode at
        // that time rather than when the update arrived.
        if (m_type == TYPE_OWN) {

          if (sbcode.equals(m_strSbCode)) {

            m_profilePictureView.setImageDrawable(m_profilePicMngr.GetOwnProfilePic());
          }
        }
        else {

          if (sbcode.equals(m_strSbCode)) {

            // Reads from the cache with the picture type recorded by the last successful update.
            m_profilePictureView.setImageDrawable(m_profilePicMngr.GetProfilePicFromCache(sbcode, m_profilePicType));
          }
        }
      }
    });
  }

  public boolean update() {

    boolean update = false;
    switch (m_type) {

      case TYPE_OWN:

        updateWithOwnData();
        // The own-profile path has no query that can fail, so it always reports success.
        update = true;
        break;

      case TYPE_USER:

        update = updateWithUserData();
        break;

      case TYPE_SPOT:

        update = updateWithSpotData();
        break;

      case TYPE_APP:

        update = updateWithAppData();
        break;
    }

    return update;
  }

  public String getSbCode() {

    return m_strSbCode;
  }

  public void setSbCode(String sbcode) {

    // Does not refresh the display; call update afterwards to reload the picture and name.
    m_strSbCode = sbcode;
  }

  public int getType() {

    return m_type;
  }

  public void setType(int type) {

    m_type = type;
  }

  public String getName() {

    return m_strName;
  }

  // =========================
  // Private Functions
  // =========================

  private void updateWithOwnData() {

    // Get own profile picture.
    m_profilePictureView.setImageDrawable(m_profilePicMngr.GetOwnProfilePic());

    // Get own name and change the style of it to be fully spannable.
    // TODO: what type of "name" we should use?
    // Currently uses full name.
    m_strName = RenleNixDataBaseApi.OwnFullName;
    // The name is converted to fully spannable text, sized to the name view's current text size.
    CharSequence spannable = StringUtils.toFullySpannableText(m_strName, m_userNameView.getTextSize());
    m_userNameView.setText(spannable);
  }

  private boolean updateWithUserData() {

    boolean update = false;
    Cursor c = getUserDataCursor();
    // Proceeds only with a non-null, open cursor that has at least one row; only the first row is
    // read.
    if (c != null && (!c.isClosed() && c.moveToFirst())) {

      // Get the MD5 of the contact's profile picture.
      String picMd5 = c.getString(c.getColumnIndex("tbRenleNixContactsProfilePicMd5"));
      String gender = c.getString(c.getColumnIndex("tbRenleNixContactsGender"));
      // The contact's gender decides which kind of profile picture the manager returns.
      m_profilePicType = ProfilePicManager.genderToProfilePicType(gender);

      Drawable d = m_profilePicMngr.GetProfilePic(m_strSbCode, picMd5, m_profilePicType);
      m_profilePictureView.setImageDrawable(d);

      // Set the contact's name and change the style of it to be fully spannable.
      String firstName = c.getString(c.getColumnIndex("tbRenleNixContactsName")).trim();
      // Both parts are trimmed and joined with one space, so an empty last name leaves a trailing
      // space.
      String lastName = c.getString(c.getColumnIndex("tbRenleNixContactsLastName")).trim();
      m_strName = firstName + " " + lastName;
      // TODO: what to do with a really long first or last name?

      CharSequence spannable = StringUtils.toFullySpannableText(m_strName, m_userNameView.getTextSize());
      m_userNameView.setText(spannable);

      // The cursor is closed on both the success and the empty-result paths.
      c.close();
      update = true;
    }
    else if (c != null) {
      c.close();
    }

    return update;
  }

  private boolean updateWithAppData() {

    // App profiles are read from the contacts table by sbcode, just like users.
    return updateWithUserData();
  }

  private boolean updateWithSpotData() {

    boolean update = false;
    Cursor c = getSpotDataCursor();
    if (c != null && (!c.isClosed() && c.moveToFirst())) {

      // Get the MD5 of the spot's profile picture.
      String picMd5 = c.getString(c.getColumnIndex("tbRenleNixGroupSpotTableGSProfilePicMD5"));
      String type = c.getString(c.getColumnIndex("tbRenleNixGroupSpotTableGSType"));
      // A type of "G", in either case, selects the group picture type; any other value selects the
      // spot type.
      m_profilePicType = (type.equalsIgnoreCase("G") ? ProfilePicManager.TYPE_GROUP : ProfilePicManager.TYPE_SPOT);

      Drawable d = m_profilePicMngr.GetProfilePic(m_strSbCode, picMd5, m_profilePicType);
      m_profilePictureView.setImageDrawable(d);
      m_strName = c.getString(c.getColumnIndex("tbRenleNixGroupSpotTableGSName")).trim();
      // Unlike the user path, the spot name is set as plain text, not as spannable text.
      m_userNameView.setText(m_strName);

      c.close();
      update = true;
    }
    else if (c != null) {
      c.close();
    }

    return update;
  }

  private Cursor getUserDataCursor() {

    Cursor cursor = null;
    // With no sbcode, no query runs and the null cursor makes the caller return false.
    if (m_strSbCode != null) {

      String[] projection =
          new String[] {
              "tbRenleNixContactsName",
              "tbRenleNixContactsLastName",
              "tbRenleNixContactsGender",
              "tbRenleNixContactsProfilePicMd5"
          };

      ContentResolver cr = getContext().getContentResolver();
      // The sbcode is passed as a bound selection argument for the single placeholder.
      cursor =
          cr.query(RenleNixDataBaseUtils.ContactsTableDefinitions.CONTENT_URI, projection,
              "tbRenleNixContactsSBCode = ?", new String[] { m_strSbCode }, null);
    }

    return cursor;
  }

  private Cursor getSpotDataCursor() {

    Cursor cursor = null;
    if (m_strSbCode != null) {

      String[] projection =
          new String[] {
              "tbRenleNixGroupSpotTableGSName",
              "tbRenleNixGroupSpotTableGSType",
              "tbRenleNixGroupSpotTableGSProfilePicMD5"
          };

      ContentResolver cr = getContext().getContentResolver();
      cursor =
          cr.query(RenleNixDataBaseUtils.GroupSpotTableDefinitions.CONTENT_URI, projection,
              "tbRenleNixGroupSpotTableGSSBCode = ?", new String[] { m_strSbCode }, null);
    }
    return cursor;
  }
}
