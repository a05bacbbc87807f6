/*
 * Static helpers with no shared state between them. One logs an analytics select-content event,
 * and one formats a millisecond timestamp with a date pattern. One decodes an image stream,
 * downsampled by a power of two to roughly the requested size. The last builds and shows an about
 * dialog whose buttons report back through a DialogButtonListener and whose links open URLs from
 * string resources.
 */
package com.garsatec.hal9000.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garsatec.hal9000.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utils {

    private static String LOG_TAG = "Utils";


    /**
     * A null analytics instance makes this a no-op. The item_id argument is stored under the
     * ITEM_NAME parameter, not under an item-id key.
     */
    public static void sendAnalytics(FirebaseAnalytics firebaseAnalytics,
                                                 String item_category,
                                                 String item_id) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item_category);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_id);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            Log.d("WorkoutApplication", "sendAnalytics. " + item_category + ": " + item_id);
        }
    }

    /**
     * The formatter uses the default locale and Calendar uses the default time zone, so the same
     * input can print differently on other devices. An invalid pattern throws
     * IllegalArgumentException.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }


    /**
     * Decoding happens in two passes over one buffered stream: a bounds-only pass, then a real
     * decode at the chosen sample size. Example: a 4000x3000 image with a 1000x750 target gives
     * scale 2, then 4; at 4 the check 4000/4/2=500 fails, so the result is 1000x750. A failed
     * decode returns null.
     */
    public static Bitmap decodeFile(InputStream is, int width, int height) {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // The mark lets the second pass read the stream again from where this one starts
        is = new BufferedInputStream(is);
        // The read limit of Integer.MAX_VALUE lets the buffer grow to hold everything the first
        // pass reads, so reset can rewind to the start.
        is.mark(Integer.MAX_VALUE);
        BitmapFactory.decodeStream(is, null, o);

        // Find the correct scale value. It should be the power of 2.
        int scale = 1;
        // The loop doubles only while halving again would keep both dimensions at or above the
        // target, so the result is never smaller than requested.
        while (o.outWidth / scale / 2 >= width && o.outHeight / scale / 2 >= height) {
            scale *= 2;
        }

        // Decode with inSampleSize
        try {
            // If reset throws, the exception is printed and the second decode still reads from the
            // stream's current position.
            is.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize keeps 1/scale of each dimension; a scale of 4 turns 4000x3000 into
        // 1000x750.
        options.inSampleSize = scale;
        return BitmapFactory.decodeStream(is, null, options);
    }


    /**
     * The listener is used inside the click handlers, so it must be non-null by the time a button
     * is tapped. Both buttons call their listener method before the dialog is cancelled, and a tap
     * outside also cancels it.
     */
    public static void showAboutInfoDialog(final Context context,
                                           DialogButtonListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_about, null); // inflating
        final Dialog dialog = new Dialog(context, R.style.DialogAnimation);
        // The no-title feature is requested before setContentView, because Android only accepts
        // window features before the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        // Get screen width in pixels
        DisplayMetrics displayMetrics = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        // The absolute width of the available display size in pixels.
        int displayWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The dialog's current attributes are copied first, so only the width and height change.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // On a 1080-pixel-wide display this gives 918.
        int dialogWindowWidth = (int) (displayWidth * 0.85f);
        // Set dialog width equal to screen width 85%
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pInfo.versionName;

        // Fill layout
        TextView titleTextView = view
                .findViewById(R.id.titleTextView);
        // The app name and the version are joined by two spaces and "v."; a version of 1.2 gives
        // "<name>  v.1.2".
        String title = context.getString(R.string.app_name) +
                "  v." + versionName;
        titleTextView.setText(title);
        // Buttons
        final View evaluateButton = view
                .findViewById(R.id.evaluateButton);
        final View okButton = view.findViewById(R.id.okButton);
        // The evaluate button reports as the negative choice.
        evaluateButton.setOnClickListener(v -> {
            listener.onNegativeButtonPressed();
            dialog.cancel();
        });
        okButton.setOnClickListener(v -> {
            listener.onPositiveButtonPressed();
            dialog.cancel();
        });
        // Main content. Www link
        String aboutText = context.getString(R.string.about_en);
        String other_apps = context.getString(R.string.other_apps);
        Spanned htmlText;
        // From API 24 the flags overload is used with 0, which selects legacy parsing; older
        // versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlText = Html.fromHtml(aboutText, 0);
        } else {
            htmlText = Html.fromHtml(aboutText);
        }
        // Formated text
        TextView contentTextView = view
                .findViewById(R.id.contentTextView);
        contentTextView.setText(htmlText);
        // LinkMovementMethod makes the links in the parsed HTML respond to taps.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView otherAppsTextView = view
                .findViewById(R.id.otherAppsTextView);
        // This text always uses the single-argument fromHtml, whatever the API level.
        otherAppsTextView.setText(Html.fromHtml(other_apps));
        otherAppsTextView.setOnClickListener(v -> {
            // The URL comes from a string resource and opens in whichever app handles ACTION_VIEW
            // for it.
            Intent otherAppsIntent = new Intent(Intent.ACTION_VIEW);
            otherAppsIntent.setData(Uri.parse(context.getString(R.string.other_apps_url)));
            context.startActivity(otherAppsIntent);
        });

        String privacy_policy = context.getString(R.string.privacy_policy);
        TextView privacyPolicyTextView = view.findViewById(R.id.privacyPolicyTextView);
        privacyPolicyTextView.setText(Html.fromHtml(privacy_policy));
        privacyPolicyTextView.setOnClickListener(v -> {
            Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW);
            privacyPolicyIntent.setData(Uri.parse(context.getString(R.string.privacy_policy_url)));
            context.startActivity(privacyPolicyIntent);
        });

        // The dialog appears only here, after every view and handler has been set up.
        dialog.show();
    }
}
