/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest and its Builder (a() builds), with the error
 * codes a load reports. A load takes LOAD_MS and fails when the device reports no network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    static final long LOAD_MS = 500;

    AdRequest() {
    }

    static boolean online(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static final class Builder {

        public AdRequest a() {
            return new AdRequest();
        }
    }
}
