/*
 * Checks AppUtility's static helpers: duration text, time differences and "ago" labels, day titles
 * and day stepping, array lookups and reward ids, options kept in preferences, the rate-app
 * counter, calorie estimates, number pickers, the alert notification, JPEG bytes from a bitmap,
 * and JSON or map lookups. A fixed local time is set before each test and the earlier zone
 * restored after it, so clock-based results are predictable. Robolectric resets preferences
 * between tests, so counters and flags start unset in each one.
 */
package com.dorvivia.onebilliondrop.app.utility;

import static com.dorvivia.onebilliondrop.app.utility.AppUtility.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.NumberPicker;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.activity.AppMainActivity;

import java.util.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AppUtilityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance per test, so this holds the zone in force before noonHere
     * changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** A time zone where it is now 12:00:30, so "HH:mm" times of today never cross midnight. */
    @Before
    public void noonHere() {
        // 43230000 ms is 12:00:30; subtracting the milliseconds already past UTC midnight gives an
        // offset between about minus 12 and plus 12 hours, which always fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (43230000L - new Date().getTime() % 86400000L), "noon"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void durationsDropWholeDaysAndShowHoursOnlyWhenSet() {
        // 90061 seconds is one day plus 3661; the whole day is dropped, leaving 01:01:01. Hours
        // appear only when non-zero, and exactly one day shows 00:00.
        assertEquals("01:01:01", getDurationBreakdown(90061));
        assertEquals("59:59", getDurationBreakdown(3599));
        assertEquals("00:00", getDurationBreakdown(86400));
        assertEquals("1 hours 1 mins 1 secs", getDurationBreakdownInText(90061));
        assertEquals("59 mins 59 secs", getDurationBreakdownInText(3599));
        assertThrows(IllegalArgumentException.class, () -> getDurationBreakdown(-1));
        assertThrows(IllegalArgumentException.class, () -> getDurationBreakdownInText(-1));
    }

    @Test
    public void timeDiffsAndTimeAgo() {
        // The two-argument form returns signed seconds from the first time to the second, here 90
        // minutes as 5400, and 0 when a time cannot be parsed.
        assertEquals(5400, getTimeDiffBy("10:00", "11:30"));
        assertEquals(-5400, getTimeDiffBy("11:30", "10:00"));
        assertEquals(0, getTimeDiffBy("noon", "11:30"));
        // From 11:00 to the test's 12:00:30 the single-argument form gives 3600000, one hour in
        // milliseconds, so the current seconds are not counted; unparsable text gives 10000.
        assertEquals(3600000, getTimeDiffBy("11:00"));
        assertEquals(10000, getTimeDiffBy("noon"));
        String just = ctx.getString(R.string.just_text);
        // The current minute and any future time both read as just now; 11:55 is 5 minutes ago,
        // and 09:00, three hours and thirty seconds earlier, is 3 hours ago.
        assertEquals(just, getEventTimeAgo("12:00", ctx));
        assertEquals(just, getEventTimeAgo("13:00", ctx));
        assertEquals("5 " + ctx.getString(R.string.mins_ago_text), getEventTimeAgo("11:55", ctx));
        assertEquals("3 " + ctx.getString(R.string.hours_ago_text), getEventTimeAgo("09:00", ctx));
    }

    @Test
    public void dayTitlesCountWholeDays() {
        long now = new Date().getTime(), hour = 3600000;
        // Titles count whole 24-hour spans: 23 hours back, already on the previous calendar day,
        // is still today, and 25 hours back is yesterday. Future dates give "---".
        assertEquals("---", getTitleForTheDay(new Date(now + hour), ctx));
        assertEquals(ctx.getString(R.string.today_text), getTitleForTheDay(new Date(now - 23 * hour), ctx));
        assertEquals(ctx.getString(R.string.yesterday_text), getTitleForTheDay(new Date(now - 25 * hour), ctx));
        assertEquals("3 " + ctx.getString(R.string.days_ago_text), getTitleForTheDay(new Date(now - 73 * hour), ctx));
    }

    @Test
    public void dayStepsCarryOverMonthEnds() {
        Date mar1 = new GregorianCalendar(2016, 2, 1).getTime();
        // false steps back and true steps forward one day; in a leap year the first of March steps
        // back to the 29th of February, and 30 days after the year's last day lands on the 30th of
        // January.
        assertEquals(new GregorianCalendar(2016, 1, 29).getTime(), dayIncrementOrDecrementBy(mar1, false));
        assertEquals(new GregorianCalendar(2016, 2, 2).getTime(), dayIncrementOrDecrementBy(mar1, true));
        assertEquals(new GregorianCalendar(2016, 1, 28).getTime(), dayIncrementOrDecrementBy(mar1, -2));
        assertEquals(new GregorianCalendar(2017, 0, 30).getTime(),
                dayIncrementOrDecrementBy(new GregorianCalendar(2016, 11, 31).getTime(), 30));
    }

    @Test
    public void indexLookupsAndRewardIds() {
        String[] units = {"kg", "lb"};
        // getIndexOfArrBy returns 0 when the value is missing or the array is null. The string
        // form of getArrayIndex ignores case and also returns 0 when nothing matches, but the int
        // form returns -1.
        assertEquals(1, getIndexOfArrBy(units, "lb"));
        assertEquals(0, getIndexOfArrBy(units, "st"));
        assertEquals(0, getIndexOfArrBy(null, "lb"));
        assertEquals(1, getArrayIndex(units, "LB"));
        assertEquals(0, getArrayIndex(units, "st"));
        assertEquals(2, getArrayIndex(AppConstants.arrRewardsInterval, 7));
        assertEquals(-1, getArrayIndex(AppConstants.arrRewardsInterval, 8));
        // The reward id is the interval's index as text, and null for an interval not in the list.
        assertEquals("2", getRewardId(7));
        assertNull(getRewardId(2));
        // Only the string's first character is upper-cased and the rest lower-cased, not each
        // word.
        assertEquals("Hello world", toTitleString("hELLO wORLD"));
    }

    @Test
    public void savedOptionsReadBackWithTheirDefaults() {
        assertNull(getSavedLanguageOption(ctx));
        saveLanguageOption(ctx, "fr");
        assertEquals("fr", getSavedLanguageOption(ctx));
        assertFalse(getPedometerState(ctx));
        savePedometerState(ctx, true);
        assertTrue(getPedometerState(ctx));
        assertTrue(isFirstTimeLaunch(ctx));
        setFirstTimeLaunch(ctx, false);
        assertFalse(isFirstTimeLaunch(ctx));
        // Each read returns the stored index and then advances it, so two reads give 0 then 1, and
        // a saved 5 is returned next.
        assertEquals(0, getTipsItemIndex(ctx));
        assertEquals(1, getTipsItemIndex(ctx));
        saveTipsItemIndex(ctx, 5);
        assertEquals(5, getTipsItemIndex(ctx));
        // The first check returns true and the next false.
        assertTrue(isSameDayForTips(ctx));
        assertFalse(isSameDayForTips(ctx));
        // Each reward id is reported unseen once and seen on every later call; other ids keep
        // their own state.
        assertFalse(isRewardsShownBy(ctx, "2"));
        assertTrue(isRewardsShownBy(ctx, "2"));
        assertFalse(isRewardsShownBy(ctx, "3"));
    }

    @Test
    public void rateAppAsksOnTheEleventhCallThenEveryTenthUntilDone() {
        List<Integer> asked = new ArrayList<>();
        // Each call advances a counter: of thirty calls only the 11th and 21st ask, and after the
        // done flag is set none do.
        for (int i = 1; i <= 30; i++) if (isRateAppOption(ctx)) asked.add(i);
        assertEquals(List.of(11, 21), asked);
        setRateAppOptionDone(ctx);
        for (int i = 1; i <= 20; i++) assertFalse(isRateAppOption(ctx));
    }

    @Test
    public void caloriesFollowTheStepUnit() {
        AppSharePreference prefs = new AppSharePreference(ctx);
        // These keys must match the ones calculateCalories reads. Different units and step sizes
        // over the same 10000 steps and weight 70 give 371.7 and 171.35.
        prefs.setValue_string("STEPS_UNIT_KEY", "CM");
        prefs.setValue_float("STEPS_SIZE_KEY", 75f);
        assertEquals(371.7, calculateCalories(ctx, 10000, 70), 0.01);
        prefs.setValue_string("STEPS_UNIT_KEY", "ft");
        prefs.setValue_float("STEPS_SIZE_KEY", 2.5f);
        assertEquals(171.35, calculateCalories(ctx, 10000, 70), 0.01);
    }

    @Test
    public void pickersSpanTheirRanges() {
        // The weight picker spans 30 to 250 and wraps, the goal picker 1 to 100000, and the unit
        // picker indexes its list, so selecting 1 shows lb.
        NumberPicker weight = getWeightPicker(ctx, 75);
        assertEquals(List.of(30, 250, 75), List.of(weight.getMinValue(), weight.getMaxValue(), weight.getValue()));
        assertTrue(weight.getWrapSelectorWheel());
        NumberPicker goal = getGoalPicker(ctx, 10000);
        assertEquals(List.of(1, 100000, 10000), List.of(goal.getMinValue(), goal.getMaxValue(), goal.getValue()));
        NumberPicker unit = getWeightUnitPicker(ctx, AppConstants.getWeightUnitList(), 1);
        assertEquals(List.of(0, 1, 1), List.of(unit.getMinValue(), unit.getMaxValue(), unit.getValue()));
        assertEquals("lb", unit.getDisplayedValues()[unit.getValue()]);
    }

    @Test
    public void alertNotificationOpensTheMainScreenUntilCancelled() {
        // The alert is posted under a fixed tag with the given id, on a channel that exists
        // afterwards, and its tap intent opens AppMainActivity; cancelNotification removes it.
        createNotificationForAlert(ctx, 1);
        NotificationManager manager = ctx.getSystemService(NotificationManager.class);
        Notification n = shadowOf(manager).getNotification("com.dorvivia.getup.notify.tag", 1);
        assertEquals(ctx.getString(R.string.notify_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.clean_water, n.getSmallIcon().getResId());
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        assertEquals(AppMainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        cancelNotification(ctx);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapBytesAreAJpegOfTheSameSize() {
        // Native graphics mode makes Robolectric really encode and decode the image. JPEG data
        // starts with the FF D8 start-of-image marker, so byte 1 is 0xD8.
        byte[] jpeg = getByteArrFromBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(List.of(40, 30), List.of(back.getWidth(), back.getHeight()));
    }

    @Test
    public void mapAndJsonValues() throws Exception {
        JSONObject json = new JSONObject("{'a':'x'}");
        // A missing JSON key gives an empty string. A missing map key gives null for string values
        // but an empty string for object values, which are returned as text, and a null map gives
        // an empty string in both.
        assertEquals("x", parseJsonItemBy(json, "a"));
        assertEquals("", parseJsonItemBy(json, "b"));
        assertEquals("v", getValueFromItemBy(new HashMap<>(Map.of("k", "v")), "k"));
        assertNull(getValueFromItemBy(new HashMap<>(), "z"));
        assertEquals("", getValueFromItemBy(null, "k"));
        assertEquals("5", getValueFromItemObjBy(new HashMap<>(Map.of("n", 5)), "n"));
        assertEquals("", getValueFromItemObjBy(new HashMap<>(), "z") + getValueFromItemObjBy(null, "n"));
    }
}
