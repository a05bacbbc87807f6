/*
 * Checks three helpers of Utils: decoding an image sampled down to a target size, the analytics
 * event sent for an action, and date formatting in the default time zone.
 */
package com.garsatec.hal9000.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void decodeFileSamplesDownByAPowerOfTwoKeepingTheTargetSize() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // For a 100 x 70 target the sample size is 4, the largest power of two keeping both sides
        // at least the target: 400 x 300 / 4 = 100 x 75, while 8 would give 50 x 37.
        Bitmap bitmap = Utils.decodeFile(new ByteArrayInputStream(png.toByteArray()), 100, 70);
        assertEquals(100, bitmap.getWidth());
        assertEquals(75, bitmap.getHeight());
    }

    @Test
    public void sendAnalyticsLogsTheSelectedContent() {
        // A null analytics instance sends nothing, so nothing is logged.
        Utils.sendAnalytics(null, Constants.ANALYTICS_ACTION, Constants.ANALYTICS_DOUBLE_TOUCH);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
        Utils.sendAnalytics(new FirebaseAnalytics(), Constants.ANALYTICS_ACTION, Constants.ANALYTICS_DOUBLE_TOUCH);
        String logged = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(logged.startsWith("select_content"));
        assertTrue(logged.contains("item_category=Action"));
        // Bundle keys have no fixed order, so each parameter is checked on its own.
        assertTrue(logged.contains("item_name=double_touch_clicked"));
    }

    @Test
    public void getDateFormatsInTheDefaultTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            // One day after the epoch is 1970-01-02 00:00 UTC, which reads 02:00 two hours ahead.
            assertEquals("1970-01-02 02:00", Utils.getDate(24 * 60 * 60 * 1000L, "yyyy-MM-dd HH:mm"));
        } finally {
            // The default time zone is shared by the whole JVM, so it is put back for the tests
            // that follow.
            TimeZone.setDefault(zone);
        }
    }
}
