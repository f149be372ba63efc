package com.miviza.wounddesk.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.dialogs.DialogManager;

/**
 * Network state checks.
 */
public final class NetworkUtils {

    private static final String logTag = LogUtils.makeLogTag(NetworkUtils.class);

    // Prevents the initialization of this utility class
    private NetworkUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    /**
     * Returns true when a network is connected. When none is and showDialog is set, an error
     * dialog on the given activity tells the user so.
     */
    public static boolean isConnected(Context context, final Activity activity, boolean showDialog) {
        LogUtils.LOGD(logTag, "--- isConnected() ---");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean connected = info != null && info.isConnected();
        LogUtils.LOGD(logTag, "-   connected: " + connected);

        if (!connected && showDialog && activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = DialogManager.showErrorDialog(activity,
                            activity.getString(R.string.msg_error_general),
                            activity.getString(R.string.msg_error_no_network),
                            true, null, null, activity.getString(R.string.btn_ok), null, null, null);
                    if (dialog != null) {
                        dialog.show();
                        DialogManager.setDialogBorderColor(dialog, activity.getResources().getColor(R.color.green));
                    }
                }
            });
        }
        return connected;
    }
}
