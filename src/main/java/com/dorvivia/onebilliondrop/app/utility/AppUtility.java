/*
 * Gathers static helpers shared across a step-counting app: day-boundary and duration arithmetic,
 * date and "time ago" labels, number pickers, dialogs, fonts, intents, image encoding and a
 * status-bar notification. Many helpers keep small pieces of state in AppSharePreference under
 * fixed string keys. Several of them both read and update a key in one call, such as the tips
 * index, the rate-app counter, the reward flag and the tips date, so each call moves that state
 * on. Calorie estimates combine the weight passed in with the step size and unit read from
 * SettingsInfo, which pair with the locale defaults declared here.
 */
package com.dorvivia.onebilliondrop.app.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.activity.AppMainActivity;
import com.dorvivia.onebilliondrop.app.model.SettingsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AppUtility {
	public static final int DEFAULT_GOAL = 10000;
	public static final int WEIGHT_GOAL = 75;
	private static AppUtility instance = null;
	public static boolean DEBUG = true;
	/**
	 * Chosen once at class load from the default locale, together with DEFAULT_STEP_UNIT below: a
	 * US locale gives 2.5 "ft", any other gives 75 "cm", which matches the two branches of
	 * calculateCalories.
	 */
	public static final float DEFAULT_STEP_SIZE = (Locale.US.equals(Locale.getDefault()) ? 2.5f : 75f);
	public static final String DEFAULT_STEP_UNIT = (Locale.US.equals(Locale.getDefault()) ? "ft" : "cm");

	private static double METRIC_RUNNING_FACTOR = 1.02784823;
	private static double IMPERIAL_RUNNING_FACTOR = 0.75031498;
	private static double METRIC_WALKING_FACTOR = 0.708;
	private static double IMPERIAL_WALKING_FACTOR = 0.517;

	/**
	 * Creates the single instance on the first call and hands back that same object afterwards;
	 * the private constructor blocks construction from elsewhere.
	 */
	public static AppUtility getInstance() {
		if (instance == null) {
			instance = new AppUtility();
		}
		return instance;
	}

	private AppUtility() {
	}

	public static void showToastMsg(Context mContext, String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Gives the y-axis ceiling per graph type: 0 gives 10000, 1 gives 3000, 2 gives 2000, and any
	 * other value falls through to the initial 10000.
	 */
	public static float getMaxGraphYVal(int graphType) {
		float retVal = 10000;
		switch (graphType) {
		case 0:
			retVal = 10000;
			break;
		case 1:
			retVal = 3000;
			break;
		case 2:
			retVal = 2000;
			break;
		}
		return retVal;
	}

	/**
	 * Returns the epoch millis of local midnight at the start of the current day, in the default
	 * time zone, by zeroing every field below the day.
	 */
	public static long getToday() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Same truncation as getToday but for the given date, so two times on the same local day map
	 * to one key.
	 */
	public static long getStartTimeBy(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static MaterialNumberPicker getWeightPicker(Context context,
			int defVal) {
		// The picker range is 30 to 250 and the wheel wraps, so scrolling past 250 returns to 30.
		MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(
				context).minValue(30).maxValue(250).defaultValue(defVal)
				.backgroundColor(Color.WHITE)
				.separatorColor(Color.parseColor("#EBEBEB"))
				.textColor(Color.BLACK).textSize(20)
				.enableFocusability(false).wrapSelectorWheel(true).build();

		return numberPicker;
	}

	public static MaterialNumberPicker getGoalPicker(Context context, int defVal) {
		MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(
				context).minValue(1).maxValue(100000).defaultValue(defVal)
				.backgroundColor(Color.WHITE)
				.separatorColor(Color.parseColor("#EBEBEB"))
				.textColor(Color.BLACK).textSize(20)
				.enableFocusability(false).wrapSelectorWheel(true).build();

		return numberPicker;
	}

	public static MaterialNumberPicker getWeightUnitPicker(Context context,
			String[] units, int defVal) {
		// The range 0..1 means exactly two choices, so units needs at least two entries;
		// NumberPicker rejects a displayed-values array shorter than the range.
		MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(
				context).minValue(0).maxValue(1).defaultValue(defVal)
				.backgroundColor(Color.WHITE)
				.separatorColor(Color.parseColor("#EBEBEB"))
				.textColor(Color.BLACK).textSize(20)
				.enableFocusability(false).wrapSelectorWheel(true).build();
		numberPicker.setDisplayedValues(units);

		return numberPicker;
	}

	@SuppressLint("NewApi")
	public static void showMessageDialog(final Activity mContext, String title,
			String desc) {
		// The theme constructor needs API 11, which is why NewApi lint is suppressed. The two
		// trailing newlines add space under the message, and the empty listener still lets the Ok
		// button dismiss the dialog.
		AlertDialog.Builder aldb = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		aldb.setTitle(title);
		aldb.setMessage(desc + "\n\n");
		aldb.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		aldb.show();
	}

	public static String getCurrTimeInHHMMFormat() {
		// Formats use the default locale and time zone, so results follow the device settings.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		return simpleDateFormat.format(Calendar.getInstance().getTime());
	}

	public static String getCurrDate() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(Calendar.getInstance().getTime());
	}

	public static String getCurrTimeInFormat() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(Calendar.getInstance().getTime());
	}

	public static String getDateStrByFormat(Date date, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(date);
	}

	public static String getDateInFormatForStatics(Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM yyyy");
		return simpleDateFormat.format(date);
	}

	public static String getDateInFormatForStatics(Date date, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(date);
	}

	/**
	 * Returns null when the key is absent from a non-null map, and "" only when the map itself is
	 * null.
	 */
	public static String getValueFromItemBy(HashMap<String, String> item,
			String key) {
		try {
			if (item != null) {
				return item.get(key);
			}
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * A missing key makes get return null, and the toString call on it throws; the catch turns
	 * that into "".
	 */
	public static String getValueFromItemObjBy(HashMap<String, Object> item,
			String key) {
		try {
			if (item != null) {
				return item.get(key).toString();
			}
		} catch (Exception ex) {
		}
		return "";
	}

	public static void setFontOnTextFld(Context context, TextView fld,
			String fontName) {
		try {
			// Loads the face from assets/fonts/<fontName>; if the file is missing the exception is
			// printed and the view keeps its current typeface.
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/"
					+ fontName);
			fld.setTypeface(tf);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void setFontOnEditFld(Context context, EditText fld,
			String fontName) {
		try {
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/"
					+ fontName);
			fld.setTypeface(tf);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void setFontOnButtonFld(Context context, Button fld,
			String fontName) {
		try {
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/"
					+ fontName);
			fld.setTypeface(tf);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The window token comes from the focused view; with nothing focused there is no token and the
	 * call does nothing.
	 */
	public static void hideKeybaordWindow(Activity context) {
		View view = context.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Splits seconds into clock fields; 3725 gives 1 hour, 2 minutes, 5 seconds, so "01:02:05",
	 * while 125 gives no hours and so "02:05". Negative input throws.
	 */
	public static String getDurationBreakdown(long seconds) {
		if (seconds < 0) {
			throw new IllegalArgumentException(
					"Duration must be greater than zero!");
		}

		long hours = TimeUnit.SECONDS.toHours(seconds) % 24;
		long minutes = TimeUnit.SECONDS.toMinutes(seconds) % 60;
		long secs = TimeUnit.SECONDS.toSeconds(seconds) % 60;

		return (hours > 0) ? String.format("%02d:%02d:%02d", hours, minutes,
				secs) : String.format("%02d:%02d", minutes, secs);
	}

	/**
	 * Same field split as getDurationBreakdown but as words: 3725 gives "1 hours 2 mins 5 secs"
	 * and 125 gives "2 mins 5 secs".
	 */
	public static String getDurationBreakdownInText(long seconds) {
		if (seconds < 0) {
			throw new IllegalArgumentException(
					"Duration must be greater than zero!");
		}

		long hours = TimeUnit.SECONDS.toHours(seconds) % 24;
		long minutes = TimeUnit.SECONDS.toMinutes(seconds) % 60;
		long secs = TimeUnit.SECONDS.toSeconds(seconds) % 60;

		return (hours > 0) ? String.format("%d hours %d mins %d secs",
				hours, minutes, secs) : String.format("%d mins %d secs", minutes, secs);
	}

	/**
	 * Both values are parsed as HH:mm on the same base day, so the result is the millisecond gap
	 * within one day. "08:30" read at 09:15 gives 2,700,000, and a time later than now gives a
	 * negative value. A parse failure returns 10,000 ms.
	 */
	public static long getTimeDiffBy(String time) {
		long difference = 0;
		try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");

			Date Date1 = format.parse(time);
			Date Date2 = format.parse(getCurrTimeInHHMMFormat());

			difference = Date2.getTime() - Date1.getTime();
		} catch (Exception ex) {
			ex.printStackTrace();
			difference = 10 * 1000;
		}

		return difference;
	}

	/**
	 * Unlike the one-argument version this returns seconds, not millis, and 0 on a parse failure;
	 * "10:00" to "10:30" gives 1800.
	 */
	public static long getTimeDiffBy(String time1, String time2) {
		long difference = 0;
		try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");

			Date Date1 = format.parse(time1);
			Date Date2 = format.parse(time2);

            difference = (Date2.getTime() - Date1.getTime()) /1000;
		} catch (Exception ex) {
			ex.printStackTrace();
			difference = 0;
		}

		return difference;
	}

	/**
	 * Converts the millisecond gap to seconds and then picks a label: under 60 seconds gives the
	 * "just" text, under an hour gives minutes, under a day gives hours. A gap of 4000 seconds
	 * fails the minute test, since 4000 / 60 = 66, and so shows 1 hour.
	 */
	public static String getEventTimeAgo(String time, Context context) {
		long difference = getTimeDiffBy(time) / 1000;
		long days = TimeUnit.SECONDS.toDays(difference);
		long hours = (TimeUnit.SECONDS.toHours(difference) % 24);
		long minutes = (TimeUnit.SECONDS.toMinutes(difference) % 60);

		String result;
		if (difference < 60) {
			result = context.getResources().getString(R.string.just_text);
		} else if (difference / 60 < 60) {
			result = minutes + " " + context.getResources().getString(R.string.mins_ago_text);
		} else if (difference / 3600 < 24) {
			result = hours + " " + context.getResources().getString(R.string.hours_ago_text);
		} else {
			result = days + " " + context.getResources().getString(R.string.days_ago_text);
		}

		return result;
	}

	/**
	 * Counts whole 24-hour periods, not calendar days. A date 2 hours back across midnight still
	 * gives 0, and 30 hours back gives 1. Any date after now returns -1.
	 */
	public static int getDayDiffFromToday(Date date) {
		Date today = new Date();
		long diff = today.getTime() - date.getTime();

		if (diff < 0) {
			return -1;
		}

		
		long difference = TimeUnit.MILLISECONDS.toDays((Math.abs(diff))) ;
		

		return (int) difference;
	}

	/**
	 * Maps the day count to a label: -1 becomes "---", 0 today, 1 yesterday, and 5 becomes "5 "
	 * plus the days-ago text.
	 */
	public static String getTitleForTheDay(Date date, Context context) {
		int numDay = getDayDiffFromToday(date);
		String result = "";

		if (numDay < 0) {
			result = "---";
		}else if(numDay == 0){
			result = context.getResources().getString(R.string.today_text);
		} else if(numDay == 1){
			result = context.getResources().getString(R.string.yesterday_text);
		} else if (numDay > 1) {
			result = ""+(numDay)+" " + context.getResources().getString(R.string.days_ago_text);
		}else{
			result = context.getResources().getString(R.string.today_text);
		}

		return result;
	}

	/**
	 * Calendar.add rolls over month and year ends, so stepping back from the first of a month
	 * lands on the last day of the month before.
	 */
	public static Date dayIncrementOrDecrementBy(Date currDate,
			boolean isIncement) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currDate);
		cal.add(Calendar.DATE, isIncement ? 1 : -1);
		System.out.println("Date after decrement: " + cal.getTime());
		return cal.getTime();
	}

	/**
	 * A negative count moves back and a positive count moves forward, despite the parameter name.
	 */
	public static Date dayIncrementOrDecrementBy(Date currDate,
			int daysToDecrement) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currDate);
		cal.add(Calendar.DATE, daysToDecrement);
		System.out.println("Date after decrement: " + cal.getTime());
		return cal.getTime();
	}

	/**
	 * Exact, case-sensitive match; no match or a null array returns 0, so a miss cannot be told
	 * apart from a match at index 0.
	 */
	public static int getIndexOfArrBy(String[] arr, String val) {
		int index = 0;
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].equals(val)) {
					index = i;
					break;
				}
			}
		}

		return index;
	}

	/**
	 * Lower-cases everything and then upper-cases only the first character, so "hELLO wORLD"
	 * becomes "Hello world". An empty string throws from substring.
	 */
	public static String toTitleString(String str) {
		str = str.toLowerCase();
		String first = str.substring(0, 1).toUpperCase();
		str = first + str.substring(1);
		return str;
	}

    /**
     * Returns true and records today's yyyy-MM-dd date the first time it runs on a date. Every
     * later call on that date finds the stored value equal and returns false.
     */
    public static boolean isSameDayForTips(Context context){
        String currDateStr = getCurrDate();

        AppSharePreference sharePreferenceClass = new AppSharePreference(context);
        String tipsDate = sharePreferenceClass.getValue_string("TIPS_DATE");

        if(currDateStr.equalsIgnoreCase(tipsDate)){
            return false;
        }else{
            sharePreferenceClass.setValue_string("TIPS_DATE", currDateStr);
            return true;
        }
    }

	/**
	 * Returns the flag's previous value and then marks it shown, so the first call for a reward id
	 * gives false and every later one gives true.
	 */
	public static boolean isRewardsShownBy(Context context, String rewardId) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		boolean isShown = sharePreferenceClass.getValue_bool(rewardId);
		sharePreferenceClass.setValue_bool(rewardId, true);

		return isShown;
	}

	/**
	 * The reward id is the position of days in AppConstants.arrRewardsInterval as a string; a days
	 * value not in the array gives null.
	 */
	public static String getRewardId(int days) {
		String rewardId = null;

		int indx = getArrayIndex(AppConstants.arrRewardsInterval, days);

		System.out.println("getRewardId " + indx);
		rewardId = (indx > -1 ? (indx + "") : null);
		return rewardId;
	}

	/**
	 * Returns -1 when the value is absent, unlike the String overload below, which returns 0 for a
	 * miss.
	 */
	public static int getArrayIndex(int[] arr, int value) {
		int k = -1;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == value) {
				k = i;
				break;
			}
		}
		return k;
	}

	/**
	 * Case-insensitive match; a null element in arr throws, and a miss returns 0.
	 */
	public static int getArrayIndex(String[] arr, String value) {
		int k = 0;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].equalsIgnoreCase(value)) {
				k = i;
				break;
			}
		}
		return k;
	}

	public static String getSavedLanguageOption(Context context) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		String lan = sharePreferenceClass.getValue_string("LANG_KEY");

		// An empty stored value is turned into null so callers can test for "no language chosen".
		lan = lan.length() > 0 ? lan : null;
		return lan;
	}

	public static void saveLanguageOption(Context context, String lang) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		sharePreferenceClass.setValue_string("LANG_KEY", lang);
	}

	public static void savePedometerState(Context context, boolean val) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		sharePreferenceClass.setValue_bool("PEDOMETER_STATE_KEY", val);
	}

	public static boolean getPedometerState(Context context) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		return sharePreferenceClass.getValue_bool("PEDOMETER_STATE_KEY");
	}

	public static void saveTipsItemIndex(Context context, int val) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		sharePreferenceClass.setValue_int("TIPS_INDEX_KEY", val);
	}

	/**
	 * Each read also stores index + 1, so successive calls give 0, 1, 2 and so on with no upper
	 * bound; callers must fit the value to their list.
	 */
	public static int getTipsItemIndex(Context context) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		int index = sharePreferenceClass.getValue_int("TIPS_INDEX_KEY");

		AppUtility.saveTipsItemIndex(context, (index+1));

		return index;
	}

	public static void saveSoundItemIndex(Context context, int val) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		sharePreferenceClass.setValue_int("SOUND_INDEX_KEY", val);
	}

	public static int getSoundItemIndex(Context context) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		int index = sharePreferenceClass.getValue_int("SOUND_INDEX_KEY");

		return index;
	}

	/**
	 * If no app can handle the URI the ActivityNotFoundException is swallowed and nothing opens.
	 */
	public static void openPlayStore(Context context, String appLink) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(appLink)));
		} catch (ActivityNotFoundException anfe) {
		}
	}

	public static void openWebLink(Context context, String appLink) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(appLink)));
		} catch (ActivityNotFoundException anfe) {
		}
	}

	/**
	 * Wraps the send intent in a chooser so the user picks the mail app; only the recipient is
	 * filled in.
	 */
	public static void composeMailBy(Context context, String email, int type) {
		try {
			String[] recipients = new String[] { email };
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, recipients);
			context.startActivity(Intent.createChooser(intent, "Send mail"));
		} catch (ActivityNotFoundException anfe) {
		}
	}

	public static void saveTimerStartTime(Context context, String val) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		sharePreferenceClass.setValue_string("SAVE_TIMER_START_TIME", val);
	}

	public static String getTimerStartTime(Context context) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		return sharePreferenceClass.getValue_string("SAVE_TIMER_START_TIME");
	}

	public static void setFirstTimeLaunch(Context context, boolean isFirstTime) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		sharePreferenceClass.setValue_bool("IS_FIRST_TIME_LAUNCH", isFirstTime);
	}

	public static boolean isFirstTimeLaunch(Context context) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		// Defaults to true, so a fresh install counts as a first launch until
		// setFirstTimeLaunch(false) is stored.
		return sharePreferenceClass.getValue_bool("IS_FIRST_TIME_LAUNCH", true);
	}

	/**
	 * Acts as a call counter. A stored 3 returns false and stores 4, while a stored 10 returns
	 * true, resets to 0 and stores 1. So after the counter reaches 10 the option shows once per
	 * ten further calls, until setRateAppOptionDone stores 99.
	 */
	public static boolean isRateAppOption(Context context) {
		boolean isShowRateOption = false;
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		int index = sharePreferenceClass.getValue_int("RATE_APP_INDEX_KEY");

		// 99 marks the rate option as done
		if (index == 99) {
			isShowRateOption = false;
		} else {
			if (index >= 10) {
				isShowRateOption = true;
				index = 0;
			}
			sharePreferenceClass.setValue_int("RATE_APP_INDEX_KEY", (++index));
		}

		return isShowRateOption;
	}

	public static void setRateAppOptionDone(Context context) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		sharePreferenceClass.setValue_int("RATE_APP_INDEX_KEY", 99);
	}

	public static void saveTimerStartTimeInMillis(Context context, long val) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		sharePreferenceClass.setValue_long("SAVE_TIMER_START_TIME_IN_MILLIS",
				val);
	}

	public static long getTimerStartTimeInMillis(Context context) {
		AppSharePreference sharePreferenceClass = new AppSharePreference(
				context);
		// A missing value reads as 0, which callers can take as "timer not started".
		return sharePreferenceClass.getValue_long(
				"SAVE_TIMER_START_TIME_IN_MILLIS", 0);
	}

	/**
	 * Distance times body weight times a walking factor. Metric example: 10000 steps of 75 cm is
	 * 750000 cm, or 7.5 km; 0.708 × 70 kg × 7.5 gives about 371.7. With mIsRunning false here, the
	 * walking factor is the one applied.
	 */
	public static float calculateCalories(Context context, int steps,
			int mBodyWeight) {
		boolean mIsRunning = false;

		float mCalories = 0;
		String stepsUnit = SettingsInfo.getStepsUnit(context);
		float mStepLength = SettingsInfo.getStepsSize(context);

		// 100000 is the centimetres in a kilometre; 5280 on the other branch is the feet in a
		// mile, the unit of the imperial default step.
		if (stepsUnit.equalsIgnoreCase("cm")) {
			mCalories += (mIsRunning ? METRIC_RUNNING_FACTOR
					: METRIC_WALKING_FACTOR)
					* mBodyWeight * steps * mStepLength / 100000;
		} else {
			mCalories += (mIsRunning ? IMPERIAL_RUNNING_FACTOR
					: IMPERIAL_WALKING_FACTOR)
					* mBodyWeight * steps * mStepLength / 5280;
		}

		return mCalories;
	}

	public static Uri getLocalBitmapUri(Context mContext, Bitmap bmp) {
		Uri bmpUri = null;
		try {
			
			File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
					"share_image_" + System.currentTimeMillis() + ".png");
			
			FileOutputStream out;


			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 70, out);
			out.close();

			bmpUri = Uri.fromFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmpUri;
	}

	/**
	 * Tapping the notification opens AppMainActivity through a one-shot PendingIntent. The
	 * notification is ongoing, so the user cannot swipe it away; it stays until cancelNotification
	 * clears it.
	 */
	public static void createNotificationForAlert(Context context,
			int status) {
		Intent resultIntent = new Intent(context, AppMainActivity.class);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				0, resultIntent, PendingIntent.FLAG_ONE_SHOT);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// From Android 8 a notification shows only on a channel that exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists leaves it unchanged, so this is safe to
			// repeat on every call.
			notificationManager.createNotificationChannel(new NotificationChannel("alert",
					context.getString(R.string.notify_title), NotificationManager.IMPORTANCE_DEFAULT));
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context, "alert").setContentTitle(context.getString(R.string.notify_title))
				.setSmallIcon(R.drawable.clean_water)
				.setOngoing(true);

		mBuilder.setContentIntent(resultPendingIntent);

		// The tag and id pair must match the one used in cancelNotification, or the cancel will
		// not find this notification.
		notificationManager.notify("com.dorvivia.getup.notify.tag",
				1, mBuilder.build());
	}

	public static void cancelNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel("com.dorvivia.getup.notify.tag",
				1);
	}

	/**
	 * Parses the HTML tags into styled spans for use in a TextView.
	 */
	public static Spanned getHtmlTxt(String txt) {
		return Html.fromHtml(txt);
	}

	/**
	 * ["a","b"] gives "a,b"; an empty list gives "".
	 */
	public static String getCommaSepStr(ArrayList<String> arrayList) {
		return TextUtils.join(",", arrayList);
	}

	/**
	 * Returns "" when the key is absent; when present, optString gives the value converted to a
	 * string.
	 */
	public static String parseJsonItemBy(JSONObject jsonTemp, String key)
			throws Exception {
		String retVal = "";
		if (jsonTemp.has(key)) {
			retVal = jsonTemp.optString(key);
			retVal = retVal != null ? retVal : "";
		}

		return retVal;
	}
	
	/**
	 * The same placeholder covers loading, empty URI and failure. RGB_565 uses two bytes per pixel
	 * with no alpha, half the memory of ARGB_8888.
	 */
	public static DisplayImageOptions getDisplayImageOptionsBy() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_photo)
				.showImageForEmptyUri(R.drawable.no_photo)
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
	
	/**
	 * JPEG at quality 70; transparency is not kept, since JPEG has no alpha channel.
	 */
	public static byte[] getByteArrFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		byte[] byteArray = stream.toByteArray();
		return byteArray;
	}
	
	/**
	 * compressPerc is the JPEG quality, from 0 to 100, where higher means larger output and less
	 * loss.
	 */
	public static byte[] getByteArrFromBitmap(Bitmap bitmap, int compressPerc) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, compressPerc, stream);
		byte[] byteArray = stream.toByteArray();
		return byteArray;
	}
	
	/**
	 * An inSampleSize of 1 decodes at full resolution. The finally block closes the stream even
	 * when decoding fails, and an unreadable image makes decodeStream return null.
	 */
	public static Bitmap decodeSampledBitmapFromUri(Context context,
			Uri sourceUri) throws Exception {
		InputStream is = context.getContentResolver().openInputStream(sourceUri);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = false;

		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			is.close();
		}
	}
}
