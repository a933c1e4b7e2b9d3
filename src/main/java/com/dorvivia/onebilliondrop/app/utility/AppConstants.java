package com.dorvivia.onebilliondrop.app.utility;

import okhttp3.MediaType;

/**
 * Fixed values shared by the screens, and the address of the web service.
 */
public class AppConstants {

    /**
     * The web service every ServerComHandler call posts to. Runs and tests point it at this
     * machine; the default is the stand-in server started as README says.
     */
    public static String SERVER_URL = "http://localhost:8080/ws";

    public static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    /**
     * Day intervals that earn a reward; AppUtility.getRewardId gives the index of one as its id.
     */
    public static final int[] arrRewardsInterval = {1, 3, 7, 14, 30, 60, 90, 180, 365};

    /**
     * The weight unit labels, in the order of the unit picker's indexes 0 and 1.
     */
    public static String[] getWeightUnitList() {
        return new String[]{"kg", "lb"};
    }
}
