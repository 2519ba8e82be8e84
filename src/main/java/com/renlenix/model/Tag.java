package com.renlenix.model;

import android.content.Context;

/**
 * This class represents a tag which can be attached to a spot or used by the application.
 *
 */
public class Tag {

    /**
     * The attributes of a tag used by the application.
     */
    public static class ApplicationTagAttributes {
        /**
         * The tag order.
         */
        public final int order;

        /**
         * Creates a new {@link ApplicationTagAttributes} instance.
         *
         * @param order The tag order
         */
        public ApplicationTagAttributes(int order) {
            this.order = order;
        }
    }

    /**
     * This class contains some attributes of a specific tag.
     */
    public static class SpotTagAttributes {
        /**
         * The tag order.
         */
        public final int order;

        /**
         * If the tag can be assigned.
         */
        public final boolean assignable;

        /**
         * Creates a new {@link SpotTagAttributes} instance.
         * @param order The tag order
         * @param assignable If the tag can be assigned
         */
        public SpotTagAttributes(int order, boolean assignable) {
            this.order = order;
            this.assignable = assignable;
        }
    }

    /**
     * The tag name.
     */
    public final String name;

    /**
     * The tag string resource.
     */
    public final int descriptionRes;

    /**
     * The tag attributes for a spot.
     */
    public final SpotTagAttributes spotTagAttributes;

    /**
     * The tag attributes for the application.
     */
    public final ApplicationTagAttributes applicationTagAttributes;

    /**
     * Creates a new {@link Tag} instance.
     *
     * @param name The tag name
     * @param descriptionRes The tag string resource
     * @param spotTagAttributes The tag attributes for a spot
     * @param applicationTagAttributes The tag attributes for the application
     */
    public Tag(String name, int descriptionRes, SpotTagAttributes spotTagAttributes, ApplicationTagAttributes applicationTagAttributes) {
        // Either attribute object may be null. A null value marks the tag as not being that kind,
        // as isSpotTag and isApplicationTag show.
        this.name = name;
        this.descriptionRes = descriptionRes;
        this.spotTagAttributes = spotTagAttributes;
        this.applicationTagAttributes = applicationTagAttributes;
    }

    /**
     * Returns if this {@link Tag} instance represents a spot tag.
     *
     * @return If this {@link Tag} instance represents a spot tag
     */
    public boolean isSpotTag() {
        // A tag counts as a spot tag only when it carries spot attributes. This check is
        // independent of isApplicationTag, so one tag can be both kinds, or neither.
        return spotTagAttributes != null;
    }

    /**
     * Returns if this {@link Tag} instance represents an application tag.
     *
     * @return If this {@link Tag} instance represents an application tag
     */
    public boolean isApplicationTag() {
        // This is true only when application attributes were given. A tag with both attribute
        // objects answers true here and in isSpotTag.
        return applicationTagAttributes != null;
    }

    /**
     * Generates the description text for this tag.
     *
     * @param context The {@link Context} for loading string resources
     * @return  The description text for this tag
     */
    public String getDescriptionText(Context context) {
        // descriptionRes must be a valid string resource id in this context. Otherwise Android's
        // getString throws Resources.NotFoundException.
        return context.getString(descriptionRes);
    }
}
