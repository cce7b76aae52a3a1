/*
 * Chooses branding drawables, welcome text and surcharge labels by reading the current location
 * group id from the app's private shared preferences and comparing it with fixed event ids. Each
 * public method reads the preference afresh, so a changed id takes effect on the next call. An id
 * that was never stored reads as 0, matches none of the constants and takes the default branch.
 */
package com.garbevia.bestring.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.models.LocationGroup;

public class BrandingUtils {

    /**
     * The only event id tied to the side and banner images.
     */
    private static final long INNINGS_2023_EVENT_ID = 17677;

    // test ids
    private static final long TEST_INNINGS_2023_EVENT_ID = 263388;
    private static final long BR_QA_EVENT_REGISTRATION_TEST = 263368;
    private static final long TEST_STUDIO_GHIBLI_ALL_EVENT = 263100;


    /**
     * The four ids below form one group that shares the Metcalf welcome background and message.
     */
    private static final long METCALF_BBQ_GRACELAND_ID = 16915;
    private static final long METCALF_BBQ_MEAN_EYED_CAT_ID = 16916;
    private static final long METCALF_BBQ_STAGGER_LEE_ID = 17206;
    private static final long METCALF_BBQ_FARMERS_MARKET_ID = 17388;


    /**
     * Returns false for every input; neither the context nor the asset id is read.
     */
    public static boolean isSolanaPayEnabled(Context context, String assetId) {
        return false;
    }

    /**
     * Returns a drawable resource id, or -1 when the current event has no side image, so callers
     * must check for -1 before loading it.
     */
    public static int getLeftBrandingImage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long eventId = sharedPreferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);

        if (eventId == INNINGS_2023_EVENT_ID) {
            return R.drawable.img_sides_innings_2023;
        } else {
            return -1;
        }
    }

    /**
     * Gives the same drawable as the left side for the same event, and -1 otherwise.
     */
    public static int getRightBrandingImage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long eventId = sharedPreferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);

        if (eventId == INNINGS_2023_EVENT_ID) {
            return R.drawable.img_sides_innings_2023;
        } else {
            return -1;
        }
    }

    /**
     * Banner counterpart of the side images, again with -1 meaning no image.
     */
    public static int getBannerBrandingImage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long eventId = sharedPreferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);

        if (eventId == INNINGS_2023_EVENT_ID) {
            return R.drawable.img_banner_innings_2023;
        } else {
            return -1;
        }
    }

    public static int getStandaloneWelcomeBackground(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long eventId = sharedPreferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);

        // Any of the four grouped ids selects the Metcalf background; every other id, including 0,
        // falls back to the default.
        if (eventId == METCALF_BBQ_GRACELAND_ID ||
                eventId == METCALF_BBQ_FARMERS_MARKET_ID ||
                eventId == METCALF_BBQ_MEAN_EYED_CAT_ID ||
                eventId == METCALF_BBQ_STAGGER_LEE_ID ) {
            return R.drawable.welcome_metcalf;
        } else {
            return R.drawable.standalone_welcome_default;
        }
    }

    public static int getStandaloneWelcomeMessage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long eventId = sharedPreferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);

        // Tests the same four ids as the background, so the welcome image and message change
        // together.
        if (eventId == METCALF_BBQ_GRACELAND_ID ||
                eventId == METCALF_BBQ_FARMERS_MARKET_ID ||
                eventId == METCALF_BBQ_MEAN_EYED_CAT_ID ||
                eventId == METCALF_BBQ_STAGGER_LEE_ID ) {
            return R.string.standalone_welcome_message_metcalf;
        } else {
            return R.string.standalone_welcome_message_default;
        }

    }

    public static String getSurchargeLabel(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long eventId = sharedPreferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
        // Builds an example LocationGroup holding only the stored id, so the DAO lookup matches on
        // that id.
        LocationGroup locationGroup = new LocationGroup();
        locationGroup.setId(eventId);

        LocationGroupDao locationGroupDao = new LocationGroupDao(context);

        locationGroup = locationGroupDao.findOneByExample(locationGroup);

        // When the custom name is enabled it is inserted into the label_surcharge_custom format
        // string; otherwise the plain surcharge label is returned.
        if (locationGroup.isSurchargeDisplayNameEnabled()) {
            return context.getString(R.string.label_surcharge_custom, locationGroup.getSurchargeDisplayName());
        } else {
            return context.getString(R.string.label_surcharge);
        }
    }


    public static boolean useBanner(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long eventId = sharedPreferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);

        // True only while the stored id equals the test event constant, a check separate from the
        // one getBannerBrandingImage makes.
        return eventId == TEST_STUDIO_GHIBLI_ALL_EVENT;
    }
}
