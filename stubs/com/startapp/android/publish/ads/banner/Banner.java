/* Stand-in for the StartApp SDK's banner (an ad service, not served): an empty view that shows no ad. */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;

public class Banner extends View {
    public Banner(Context context) {
        super(context);
    }
}
