package com.renlenix.layout;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenix.base.ActivityBase;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.UIUtils;

/**
 * Row of a pending request (tbRenleNixNotificationTable): the requester's picture and name, what
 * is requested and when.
 */
public class RequestItemLayout extends LinearLayout
{
	/** Request types stored in tbRenleNixNotificationTableNotificationType */
	private static final int TYPE_CONTACT_REQUEST = 1;
	private static final int TYPE_GROUP_INVITATION = 4;

	private final ImageView m_profilePictureImageView;
	private final TextView m_nameTextView;
	private final TextView m_descriptionTextView;
	private final TextView m_dateTextView;

	public RequestItemLayout(Context context)
	{
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) UIUtils.convertDpToPixel(8, context);
		setPadding(padding, padding, padding, padding);
		m_profilePictureImageView = new ImageView(context);
		int pictureSize = (int) UIUtils.convertDpToPixel(40, context);
		addView(m_profilePictureImageView, new LayoutParams(pictureSize, pictureSize));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(padding, 0, 0, 0);
		m_nameTextView = new TextView(context);
		m_descriptionTextView = new TextView(context);
		m_dateTextView = new TextView(context);
		texts.addView(m_nameTextView);
		texts.addView(m_descriptionTextView);
		texts.addView(m_dateTextView);
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		UIUtils.modifyFont(this);
		UIUtils.modifyTextSizeBySettingsFactor(this);
	}

	/**
	 * Shows the request of the cursor's current row
	 */
	public void setValues(Cursor cursor)
	{
		String sbcode = cursor.getString(cursor.getColumnIndex("tbRenleNixNotificationTableFromSBCode"));
		String gender = cursor.getString(cursor.getColumnIndex("tbRenleNixNotificationTableUserGender"));
		String name = cursor.getString(cursor.getColumnIndex("tbRenleNixNotificationTableUserName"));
		String lastName = cursor.getString(cursor.getColumnIndex("tbRenleNixNotificationTableUserLastName"));
		String picMd5 = cursor.getString(cursor.getColumnIndex("tbRenleNixNotificationTableProfilePicMd5"));
		int type = cursor.getInt(cursor.getColumnIndex("tbRenleNixNotificationTableNotificationType"));
		long date = cursor.getLong(cursor.getColumnIndex("tbRenleNixNotificationTableNotificationDate"));

		m_nameTextView.setText((name == null ? "" : name) + (lastName == null ? "" : " " + lastName));
		switch (type)
		{
			case TYPE_CONTACT_REQUEST:
				m_descriptionTextView.setText(R.string.request_contact);
				break;
			case TYPE_GROUP_INVITATION:
				m_descriptionTextView.setText(R.string.request_group_invitation);
				break;
			default:
				m_descriptionTextView.setText("");
				break;
		}
		m_dateTextView.setText(date > 0 ? DateUtils.getRelativeTimeSpanString(date) : "");
		m_profilePictureImageView.setImageDrawable(ActivityBase.getInstance().getProfilePicMngr()
				.GetProfilePic(sbcode, picMd5, ProfilePicManager.genderToProfilePicType(gender)));
	}
}
