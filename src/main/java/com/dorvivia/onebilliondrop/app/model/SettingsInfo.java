/*
 * Reads and writes the user's steps and weight settings, each call making a new AppSharePreference
 * over the given context and touching one key. The reads fall back to defaults from AppUtility
 * when a key was never saved.
 */
package com.dorvivia.onebilliondrop.app.model;

import android.content.Context;

import com.dorvivia.onebilliondrop.app.utility.AppSharePreference;
import com.dorvivia.onebilliondrop.app.utility.AppUtility;

/**
 * The user's settings, kept through AppSharePreference.
 */
public class SettingsInfo {

    /**
     * Values are stored under these exact strings, so changing one loses what was saved under the
     * old name.
     */
    private static final String STEPS_UNIT_KEY = "STEPS_UNIT_KEY";
    private static final String STEPS_SIZE_KEY = "STEPS_SIZE_KEY";
    private static final String WEIGHT_GOAL_KEY = "WEIGHT_GOAL_KEY";
    private static final String WEIGHT_UNIT_KEY = "WEIGHT_UNIT_KEY";

    public static String getStepsUnit(Context context) {
        return new AppSharePreference(context).getValue_string(STEPS_UNIT_KEY, AppUtility.DEFAULT_STEP_UNIT);
    }

    public static float getStepsSize(Context context) {
        return new AppSharePreference(context).getValue_float(STEPS_SIZE_KEY, AppUtility.DEFAULT_STEP_SIZE);
    }

    public static int getMyWeightGoal(Context context) {
        return new AppSharePreference(context).getValue_int(WEIGHT_GOAL_KEY, AppUtility.WEIGHT_GOAL);
    }

    public static void saveMyWeightGoal(Context context, int weightGoal) {
        new AppSharePreference(context).setValue_int(WEIGHT_GOAL_KEY, weightGoal);
    }

    public static void saveWeightUnit(Context context, String unit) {
        new AppSharePreference(context).setValue_string(WEIGHT_UNIT_KEY, unit);
    }
}
