/*
 * Declares tag strings that profile code matches against users' tag lists.
 */
package com.renlenix.api.events;

public interface UserProfileTags {
    public static final String TAG_EMAIL_VALID = "emailok";
    public static final String TAG_AMBASSADOR = "ambassador";
    public static final String TAG_PROMO_ACTIVATED = "promo_0713";
}
