package com.renlenix.spotbroslib;

/**
 * Resource ids of the library, grouped by kind, under the names the screens use.
 */
public final class AppResources
{
    public static final class Layout
    {
        public static final int activity_message_details = R.layout.activity_message_details;
        public static final int biometric_activity = R.layout.biometric_activity;
        public static final int custom_about_activity = R.layout.custom_about_activity;
        public static final int item_background = R.layout.item_background;
        public static final int phone_verification_activity = R.layout.phone_verification_activity;
        public static final int row_contact_checked = R.layout.row_contact_checked;
        public static final int search = R.layout.search;
    }

    public static final class Id
    {
        public static final int contactUsButton = R.id.contactUsButton;
        public static final int contactUsButtonPhone = R.id.contactUsButtonPhone;
        public static final int container = R.id.container;
        public static final int customLogo = R.id.customLogo;
        public static final int detailsList = R.id.detailsList;
        public static final int fragmentContainer = R.id.fragmentContainer;
        public static final int imboxBlock = R.id.imboxBlock;
        public static final int imboxBlockDescription = R.id.imboxBlockDescription;
        public static final int imboxUnlock = R.id.imboxUnlock;
        public static final int progressBar = R.id.progressBar;
        public static final int search = R.id.search;
        public static final int searchTextView = R.id.searchTextView;
        public static final int termsOfUse = R.id.termsOfUse;
    }

    public static final class StringRes
    {
        public static final int about_contact_email = R.string.about_contact_email;
        public static final int about_contact_phone = R.string.about_contact_phone;
        public static final int app_name = R.string.app_name;
        public static final int biometric_blocked_access = R.string.biometric_blocked_access;
        public static final int biometric_blocked_access_description = R.string.biometric_blocked_access_description;
        public static final int cap_other_notifications = R.string.cap_other_notifications;
        public static final int could_not_find_email_application = R.string.could_not_find_email_application;
        public static final int custom_about_app = R.string.custom_about_app;
        public static final int sending_location = R.string.sending_location;
        public static final int service_foregraound_notification_content = R.string.service_foregraound_notification_content;
        public static final int terms_of_use = R.string.terms_of_use;
    }

    public static final class DrawableRes
    {
        public static final int logo_notif_large = R.drawable.logo_notif_large;
    }

    public static final class Menu
    {
        public static final int activity_message_details = R.menu.activity_message_details;
        public static final int search = R.menu.search;
    }
}
