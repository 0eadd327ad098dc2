/*
 * Sends consent-screen analytics to Firebase Analytics. A click becomes an event named after the
 * item, with an empty parameter bundle, and a screen view sets the current screen on the given
 * activity.
 */
package net.valvinex.common.internal.consent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ConsentFirebaseAnalytics implements ConsentAnalytics {

    public FirebaseAnalytics firebaseAnalytics;

    public ConsentFirebaseAnalytics(FirebaseAnalytics fa){
        firebaseAnalytics = fa;
    }

    @Override
    public void onClickEvent(String itemName, View view) {
        // The clicked view is not read; the event carries only its name.
        Bundle params = new Bundle();
        firebaseAnalytics.logEvent(itemName, params);
    }

    @Override
    public void onViewScreen(String screenName, Activity act) {
        firebaseAnalytics.setCurrentScreen(act, screenName, null);
    }
}
