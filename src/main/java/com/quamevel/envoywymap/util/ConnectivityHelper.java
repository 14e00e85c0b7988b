/*
 * Reports device network state for any caller holding an Android Context. The instance method
 * scans every network the ConnectivityManager lists and looks for one in the CONNECTED state. The
 * static method reads the airplane-mode setting, choosing the settings table by API level. The
 * single instance is built eagerly, is reached through getInstance, and holds no state.
 */
package com.quamevel.envoywymap.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class ConnectivityHelper {

    private static final ConnectivityHelper ourInstance = new ConnectivityHelper();

    public static ConnectivityHelper getInstance() {
        return ourInstance;
    }

    private ConnectivityHelper() {
    }

    public boolean hasConnectionToInternet(Context context)
    {
        boolean connectedToInternet = false;
        // in certain cases we can be connected but not currently reach the internet!
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // If the connectivity service is unavailable, the method reports no connection rather than
        // failing.
        if (cm != null) {

            //test for connection
            NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();

            if (allNetworkInfo != null) {
                for (NetworkInfo ni : allNetworkInfo) {
                    // One connected network is enough for true; later networks in other states
                    // cannot reset the flag.
                    if (ni.getState() ==  android.net.NetworkInfo.State.CONNECTED) {
                        connectedToInternet = true;
                    }
                }
            }
        }

        return connectedToInternet;
    }

    @SuppressWarnings("deprecation")
    public static boolean hasAirplaneModeOn(Context context) {

        boolean airplaneModeOn = false;
        // Below API 17 the value is read through Settings.System and from API 17 on through
        // Settings.Global. A missing setting defaults to 0, and any nonzero value counts as on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            airplaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            airplaneModeOn = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return airplaneModeOn;
    }

}
