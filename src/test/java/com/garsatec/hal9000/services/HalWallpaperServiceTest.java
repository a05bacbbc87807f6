/*
 * Plays the wallpaper host's part for HalWallpaperService's engine under Robolectric and checks
 * what it draws and plays. Frames are read back as the text the shadow canvas records, and clips
 * as the shadow media players created during a double tap. The tests cover fitting and scaling the
 * image, redrawing after a preference change or a turn of the display, and the double tap setting.
 */
package com.garsatec.hal9000.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HalWallpaperServiceTest {
    /**
     * How the shadow canvas names the drawn image resource in its description.
     */
    private static final String HAL = "Bitmap for resource:com.garsatec.hal9000:drawable/hal";

    /** Does the wallpaper host's part: attaches the engine, gives it a surface and shows it. */
    private static WallpaperService.Engine startEngine() {
        WallpaperService.Engine engine = Robolectric.setupService(HalWallpaperService.class).onCreateEngine();
        // The host normally sets this private flag of the engine; no host attaches the engine
        // here, so the test sets it by reflection.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        // A portrait 320 x 470 surface; these are the display sides the image is fitted to.
        engine.onSurfaceChanged(holder, 0, 320, 470);
        engine.onVisibilityChanged(true);
        return engine;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** What the engine drew last: black, then the image. */
    private static String lastFrame(WallpaperService.Engine engine) {
        // Runs whatever is queued on the main looper, so any drawing queued there is done before
        // the canvas is read.
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = ReflectionHelpers.getField(shadowOf(engine.getSurfaceHolder().getSurface()), "canvas");
        String drawn = shadowOf(canvas).getDescription();
        // The description piles up every frame, and each frame starts by filling the background,
        // so the text from the last draw color on is the last frame.
        return drawn.substring(drawn.lastIndexOf("draw color"));
    }

    /** Double taps the engine as the host hands on touches, and answers how many clips started. */
    private static int clipsStartedByDoubleTap(WallpaperService.Engine engine) {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Gives every data source a 300 ms duration and no preparation delay, so the shadow
        // players can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Two taps starting 100 ms apart at the same point, each lasting 20 ms from down to up.
        for (int down : new int[] {0, 100}) {
            engine.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
            engine.onTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
            assertEquals("raw", RuntimeEnvironment.getApplication().getResources().getResourceTypeName(player.getSourceResId()));
        }
        // One player is created for each clip, so the count of players is the count of clips
        // started.
        return players.size();
    }

    @Test
    public void drawsHalFittedAndScaledByTheSettingInTheCentreOnBlack() {
        // The fitted 320 x 320 at 50 percent is 160 x 160, centred at x = (320 - 160) / 2 = 80 and
        // y = (470 - 160) / 2 = 155.
        WallpaperService.Engine engine = startEngine();
        // 256 x 256 fitted to the 320 x 470 display is 320 x 320; the unset setting is 50 percent
        assertEquals("draw color -16777216\n" + HAL + " at (80,155) with height=160 and width=160 taken from Rect(0, 0 - 256, 256)",
                lastFrame(engine));
    }

    @Test
    public void redrawsWhenTheSettingChangesOrTheDisplayTurns() {
        WallpaperService.Engine engine = startEngine();
        // commit writes at once, so the new value is stored before the frame is read; at 100
        // percent the image is the full 320 x 320, centred at y = (470 - 320) / 2 = 75.
        prefs().edit().putInt("seekBarPreference", 100).commit();
        assertTrue(lastFrame(engine).contains(HAL + " at (0,75) with height=320 and width=320"));
        // Turned, the display is wider than high, and the image is fitted to its height
        RuntimeEnvironment.setQualifiers("land");
        // Height 320 is now the shorter side, so the image stays 320 x 320 and is centred at x =
        // (470 - 320) / 2 = 75.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 470, 320);
        assertTrue(lastFrame(engine).contains(HAL + " at (75,0) with height=320 and width=320"));
    }

    @Test
    public void doubleTapPlaysOneClipUnlessTurnedOff() {
        WallpaperService.Engine engine = startEngine();
        assertEquals(1, clipsStartedByDoubleTap(engine));
        prefs().edit().putBoolean("doubleTouch", false).commit();
        assertEquals(0, clipsStartedByDoubleTap(engine));
        prefs().edit().putBoolean("doubleTouch", true).commit();
        // Playing again once the setting is back on shows the engine follows each change, not only
        // the value it started with.
        assertEquals(1, clipsStartedByDoubleTap(engine));
    }
}
