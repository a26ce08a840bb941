/*
 * Stand-in for the app store's licence check (Kiwi), which cannot be had here. Like a licence
 * server that can't verify this copy, it always refuses: onCreate shows its dialog, and
 * dismissing that dialog finishes the activity. The lifecycle calls do nothing.
 */
package com.amazon.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

public final class Kiwi {
    /** The id of the licence dialog, away from ids an app would use. */
    private static final int DIALOG_LICENSE = 0x4b697769;

    public static void onCreate(Activity activity, boolean checkLicense) {
        if (checkLicense) {
            activity.showDialog(DIALOG_LICENSE);
        }
    }

    public static Dialog onCreateDialog(final Activity activity, int id) {
        if (id != DIALOG_LICENSE) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Licence")
                .setMessage("The licence of this app could not be verified.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                activity.finish();
            }
        });
        return dialog;
    }

    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void onStart(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    public static void onStop(Activity activity) {}

    public static void onDestroy(Activity activity) {}
}
