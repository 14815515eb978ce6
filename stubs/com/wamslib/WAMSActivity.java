// Stand-in for the WAMS ad SDK (com.wamslib), which can't be had: an Activity with the SDK's
// callbacks that the app's screens implement. No ads are loaded, so none is ever called.
package com.wamslib;

import android.app.Activity;

public abstract class WAMSActivity extends Activity {

    public abstract void onWAMSBannerReady(String actionId);

    public abstract void onAppStartReady(boolean ready);

    public abstract void onInterstitialClose(String actionId);
}
