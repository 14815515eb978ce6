// Stand-in for the WAMS ad SDK (com.wamslib), which can't be had: it shows no ads, so
// showInterstitial answers false (the callers close at once) and addBanner answers null.
package com.wamslib;

import android.app.Activity;
import android.view.View;

public class WAMS {

    private static final WAMS instance = new WAMS();

    public static WAMS getInstance() {
        return instance;
    }

    public boolean showInterstitial(Activity activity, String actionId, WAMSActivity listener) {
        return false;
    }

    public View addBanner(Activity activity, String actionId) {
        return null;
    }
}
