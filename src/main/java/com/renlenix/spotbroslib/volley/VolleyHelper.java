package com.renlenix.spotbroslib.volley;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;

import com.renlenix.base.AvatarConfig;
import com.renlenix.utils.ProfilePicManager;

/**
 * Avatar addresses and the avatar shown when a contact has none.
 */
public class VolleyHelper {

    private static VolleyHelper s_instance;

    public static synchronized VolleyHelper getInstance(Context context) {
        if (s_instance == null) {
            s_instance = new VolleyHelper();
        }
        return s_instance;
    }

    /**
     * The profile picture URL of a contact whose photo is given by its md5 (Mode.hash), large when
     * xl; "" when there is no photo.
     */
    public String getAvatarUrl(String id, String photo, String fullName, String sbCode, boolean xl, AvatarConfig.Mode mode) {
        if (TextUtils.isEmpty(photo)) {
            return "";
        }
        return ProfilePicManager.getProfilePictureUrlByMd5(photo, xl);
    }

    /** A plain round placeholder, coloured after the initial ("U" for a user). */
    public static Drawable getDefaultAvatar(String initial) {
        final int[] colors = {0xFF607D8B, 0xFF3F51B5, 0xFF009688, 0xFF795548};
        ShapeDrawable avatar = new ShapeDrawable(new OvalShape());
        avatar.getPaint().setColor(colors[Math.abs(String.valueOf(initial).hashCode()) % colors.length]);
        avatar.setIntrinsicWidth(96);
        avatar.setIntrinsicHeight(96);
        return avatar;
    }
}
