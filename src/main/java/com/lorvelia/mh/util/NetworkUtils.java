/*
 * Checks whether the device has an active, connected network, and can show a long toast with a
 * string resource when it does not.
 */
package com.lorvelia.mh.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvelia.mh.R;
import com.lorvelia.mh.ui.base.BaseActivity;

public class NetworkUtils {
    // 判断网络是否可用
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;

        boolean available = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        assert cm != null;
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network gives false; an available network must also be connected.
        if (ni != null && ni.isAvailable())
            available = ni.isConnected();

        return available;
    }

    /**
     * Returns the same result so the caller can stop its work when it is false.
     */
    public static boolean checkNetworkAndTip(BaseActivity activity) {
        boolean result = isNetworkAvailable(activity);
        if (!result) {
            String tip = activity.getString(R.string.tip_network_unavailable);
            activity.showLongToast(tip);
        }

        return result;
    }
}
