// Stand-in for the maker's ad SDK. There is no ad network here: each ad call writes a log line
// that names it, and the exit dialog is a plain AlertDialog.
package com.evnetia.star;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

import com.evnetia.star.ads.AdBannerType;
import com.evnetia.star.ads.dialog.listener.OnExitListener;

public final class SDK {
    private static final String TAG = "SDK";

    public static void onCreate(Activity activity) {}
    public static void onStart(Activity activity) {}
    public static void onResume(Activity activity) {}
    public static void onPause(Activity activity) {}
    public static void onDestroy(Activity activity) {}

    public static void showFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void adRequestBanner(Activity activity, AdBannerType type) {
        Log.d(TAG, "adRequestBanner " + type);
    }

    public static void showGameAd(Activity activity) {
        Log.d(TAG, "showGameAd");
    }

    public static void showMoreGames(Activity activity) {
        Log.d(TAG, "showMoreGames");
    }

    // Nothing in the SDK takes the back press, so the game's exit dialog is always wanted.
    public static boolean onBackPressed() {
        return true;
    }

    public static void exit(Activity activity, final OnExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExitEvent();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void exitExtra() {
        Log.d(TAG, "exitExtra");
    }
}
