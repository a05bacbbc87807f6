/*
 * A live wallpaper that paints one bitmap resource centred on a black screen and plays a random
 * sound clip on a double tap. Each engine reads the default shared preferences, registers itself
 * as their listener, loads the bitmap and the list of clip ids, and reads the display size and the
 * scale preference. Every redraw is done by posting drawRunner to the engine's handler. Preference
 * changes, surface size changes and becoming visible all re-read the metrics and post a redraw.
 * The draw itself runs only while hasActiveHolder is true, a flag set and cleared by the surface
 * callbacks under the engine's lock.
 */
package com.garsatec.hal9000.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.garsatec.hal9000.R;

import java.util.ArrayList;
import java.util.Random;

public class HalWallpaperService extends WallpaperService {
    private final boolean DEBUG = false;
    /**
     * Boolean preference that turns the double-tap sounds on or off; onDoubleTap treats a missing
     * value as true.
     */
    private static final String DOUBLE_TOUCH_KEY = "doubleTouch";
    private static final String LOG_TAG = "HalWallpaperService";
    /**
     * Integer preference holding the image scale as a percentage; initFrame uses 50 when it is
     * missing.
     */
    private static final String SEEK_BAR_KEY = "seekBarPreference";
    /**
     * Each engine's constructor reassigns this field, so it holds the preferences object fetched
     * by the most recently created engine.
     */
    private SharedPreferences mPreferences;

    private class MyWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private Bitmap halBitmap;
        GestureDetector gestureDetector;
        /**
         * True between onSurfaceCreated and onSurfaceDestroyed; it is read and written only while
         * holding the engine's monitor.
         */
        private boolean hasActiveHolder;
        /**
         * The no-argument Handler binds to the looper of the thread that builds the engine, so
         * every posted draw runs on that thread.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunner = () -> draw();

        /**
         * Resource ids of the sound clips; this stays null until initRaws fills it, and
         * onDoubleTap checks for null.
         */
        private ArrayList<Integer> raws;
        private Resources res = HalWallpaperService.this.getResources();
        /**
         * Percentage taken from the preference, so 50 draws the image at half its fitted size.
         */
        private float scalePrefs;
        private int displayDensity;
        private int displayHeight;
        private int displayWidth;

        /**
         * mPreferences must be assigned before the onSharedPreferenceChanged call, because
         * initFrame reads it; the null key only forces the first read. The draw posted at the end
         * does nothing if no surface exists yet.
         */
        public MyWallpaperEngine() {
            HalWallpaperService.this.mPreferences = PreferenceManager.getDefaultSharedPreferences(HalWallpaperService.this);
            HalWallpaperService.this.mPreferences.registerOnSharedPreferenceChangeListener(this);
            onSharedPreferenceChanged(HalWallpaperService.this.mPreferences, null);
            this.gestureDetector = new GestureDetector(HalWallpaperService.this.getApplicationContext(), new GestureListener());
            initRaws();
            initFrame();
            this.handler.post(this.drawRunner);
        }

        /**
         * Touches reach this method only because onCreate enables touch events.
         */
        public void onTouchEvent(MotionEvent event) {
            this.gestureDetector.onTouchEvent(event);
        }

        /**
         * The canvas is locked under the monitor, so onSurfaceDestroyed cannot clear the flag
         * partway through a frame. The finally block posts the canvas even if drawHal throws. A
         * null canvas from lockCanvas skips both drawing and posting.
         */
        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                synchronized (this) {
                    if (this.hasActiveHolder) {
                        canvas = holder.lockCanvas();
                        if (canvas != null) {
                            drawHal(canvas);
                        }
                    }
                }
            } finally {
                if (canvas != null) {
                    try {
                        // An IllegalArgumentException thrown while posting is printed and
                        // swallowed, so a failed post does not stop later redraws.
                        holder.unlockCanvasAndPost(canvas);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Every key, including null, causes a full re-read and a redraw; the key itself is never
         * examined.
         */
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            initFrame();
            this.handler.post(this.drawRunner);
        }

        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            setTouchEventsEnabled(true);
        }

        public void onDestroy() {
            super.onDestroy();
            // Without this, the preferences object would keep calling back into a destroyed
            // engine.
            HalWallpaperService.this.mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        public void onVisibilityChanged(boolean visible) {
            // Hiding the wallpaper does nothing, because there is no running animation loop to
            // pause.
            if (visible) {
                this.handler.post(this.drawRunner);
            }
        }

        /**
         * initFrame reads the default display's metrics, not the width and height passed in here.
         */
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            Log.d(HalWallpaperService.LOG_TAG, "onSurfaceChanged");
            initFrame();
            this.handler.post(this.drawRunner);
        }

        public void onSurfaceCreated(SurfaceHolder holder) {
            // The flag is set under the same lock that draw takes, so draw sees either the old
            // value or the new one.
            synchronized (this) {
                this.hasActiveHolder = true;
                notifyAll();
            }
        }

        public void onSurfaceDestroyed(SurfaceHolder holder) {
            synchronized (this) {
                this.hasActiveHolder = false;
                notifyAll();
            }
        }

        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        }

        private void initFrame() {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) HalWallpaperService.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            this.displayWidth = metrics.widthPixels;
            this.displayHeight = metrics.heightPixels;
            this.displayDensity = metrics.densityDpi;
            // getInt returns an int, which is widened into the float field here.
            this.scalePrefs = HalWallpaperService.this.mPreferences.getInt(HalWallpaperService.SEEK_BAR_KEY, 50);
        }

        /**
         * The scale is the smaller of the two screen-to-bitmap ratios, so the whole bitmap fits.
         * Example: a 1000x2000 bitmap on a 1080x1920 display gives 1920/2000=0.96 against
         * 1080/1000=1.08, so the scale is 0.96. A preference of 50 makes it 0.48, which gives a
         * 480x960 image at x=300, y=480.
         */
        private void drawHal(Canvas c) {
            // The whole canvas is cleared to black on every frame, even when the bitmap failed to
            // load.
            c.drawColor(Color.BLACK);
            if (this.halBitmap != null) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                int newWidth = this.halBitmap.getWidth();
                int newHeight = this.halBitmap.getHeight();
                // A bitmap with zero width or height is skipped, which avoids dividing by zero in
                // the ratios.
                if (newHeight != 0 && newWidth != 0) {
                    float scale;
                    Rect src = new Rect();
                    // Fit the bitmap to the screen, then apply the user's scale preference
                    if (((float) this.displayHeight) / newHeight >= ((float) this.displayWidth) / newWidth) {
                        scale = ((float) this.displayWidth) / newWidth;
                    } else {
                        scale = ((float) this.displayHeight) / newHeight;
                    }
                    // A preference above 100 makes the image larger than the screen; the offsets
                    // then turn negative and the edges are cropped.
                    scale *= this.scalePrefs / 100.0f;
                    src.set(0, 0, this.halBitmap.getWidth(), this.halBitmap.getHeight());
                    newHeight = (int) (newHeight * scale);
                    newWidth = (int) (newWidth * scale);
                    // Integer division centres the image; an odd leftover pixel ends up on the
                    // bottom or right side.
                    int yOffset = (this.displayHeight - newHeight) / 2;
                    int xOffset = (this.displayWidth - newWidth) / 2;
                    c.drawBitmap(this.halBitmap, src, new Rect(xOffset, yOffset, xOffset + newWidth, yOffset + newHeight), paint);
                }
            }
        }

        /**
         * The bitmap is first decoded at full size. On OutOfMemoryError it is decoded again with
         * inSampleSize 8, which keeps 1/8 of each dimension and 1/64 of the pixels. If the retry
         * also fails, the error leaves the constructor.
         */
        private void initRaws() {
            try {
                this.halBitmap = BitmapFactory.decodeResource(this.res, R.drawable.hal);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                this.halBitmap = BitmapFactory.decodeResource(this.res, R.drawable.hal, options);
            }
            // There are 21 clip ids; their order only matters as the range for the random index.
            this.raws = new ArrayList<>();
            this.raws.add(Integer.valueOf(R.raw.cantdo));
            this.raws.add(Integer.valueOf(R.raw.completed));
            this.raws.add(Integer.valueOf(R.raw.disconne));
            this.raws.add(Integer.valueOf(R.raw.error));
            this.raws.add(Integer.valueOf(R.raw.fault));
            this.raws.add(Integer.valueOf(R.raw.function));
            this.raws.add(Integer.valueOf(R.raw.goodbye));
            this.raws.add(Integer.valueOf(R.raw.hal_game));
            this.raws.add(Integer.valueOf(R.raw.hal_sorr));
            this.raws.add(Integer.valueOf(R.raw.hal_than));
            this.raws.add(Integer.valueOf(R.raw.ignition));
            this.raws.add(Integer.valueOf(R.raw.just1mom));
            this.raws.add(Integer.valueOf(R.raw.message));
            this.raws.add(Integer.valueOf(R.raw.mission));
            this.raws.add(Integer.valueOf(R.raw.moment));
            this.raws.add(Integer.valueOf(R.raw.noquesti));
            this.raws.add(Integer.valueOf(R.raw.operatio));
            this.raws.add(Integer.valueOf(R.raw.sure));
            this.raws.add(Integer.valueOf(R.raw.well));
            this.raws.add(Integer.valueOf(R.raw.worry));
            this.raws.add(Integer.valueOf(R.raw.good_morning_dave));
        }

        private class GestureListener extends GestureDetector.SimpleOnGestureListener {
            /**
             * Returning true on down keeps the detector receiving the rest of the gesture, which
             * it needs to see a double tap.
             */
            public boolean onDown(MotionEvent event) {
                return true;
            }

            public boolean onDoubleTap(MotionEvent event) {
                // The preference is read again on every tap, so a change takes effect without
                // rebuilding the engine.
                boolean isDoubleTouchEnabled = HalWallpaperService.this.mPreferences.getBoolean(HalWallpaperService.DOUBLE_TOUCH_KEY, true);
                if (MyWallpaperEngine.this.raws != null && isDoubleTouchEnabled) {
                    try {
                        // nextInt(size) returns a value from 0 to size-1, so every clip can be
                        // chosen.
                        int rawIndex = new Random().nextInt(MyWallpaperEngine.this.raws.size());
                        // A new player is created for every tap, and released when its clip ends.
                        MediaPlayer player = MediaPlayer.create(HalWallpaperService.this.getApplicationContext(),
                                MyWallpaperEngine.this.raws.get(rawIndex));
                        player.setOnCompletionListener(MediaPlayer::release);
                        player.start();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                // The tap is reported as handled even when the sounds are turned off.
                return true;
            }
        }
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public Engine onCreateEngine() {
        // Every engine registers its own preference listener and reassigns the shared mPreferences
        // field.
        return new MyWallpaperEngine();
    }
}
