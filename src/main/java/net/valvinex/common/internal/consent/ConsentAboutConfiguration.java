/*
 * Builder-style holder whose setters return this so that calls chain. Both fields stay null until
 * set. AppUtils.checkUpdate reads the activity class to decide whether it can open the About
 * screen.
 */
package net.valvinex.common.internal.consent;

import android.app.Activity;

/**
 * The app's About screen and where its events go.
 */
public class ConsentAboutConfiguration {
    private Class<? extends Activity> activity;
    private ConsentAnalytics analytics;

    public ConsentAboutConfiguration activity(Class<? extends Activity> activity) {
        this.activity = activity;
        return this;
    }

    public ConsentAboutConfiguration analytics(ConsentAnalytics analytics) {
        this.analytics = analytics;
        return this;
    }

    public Class<? extends Activity> getActivity() {
        return activity;
    }

    public ConsentAnalytics getAnalytics() {
        return analytics;
    }
}
