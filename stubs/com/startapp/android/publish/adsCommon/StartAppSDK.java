/* Stand-in for the StartApp SDK (an ad service, not served): init does nothing. */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {
    public static void init(Activity activity, String appId) {
    }
}
