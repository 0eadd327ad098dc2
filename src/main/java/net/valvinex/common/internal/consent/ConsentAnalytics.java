/*
 * An implementation is stored through ConsentAboutConfiguration.analytics and read back by
 * getAnalytics.
 */
package net.valvinex.common.internal.consent;

import android.app.Activity;
import android.view.View;

/**
 * Receives the consent screens' click and screen events.
 */
public interface ConsentAnalytics {
    void onClickEvent(String itemName, View view);

    void onViewScreen(String screenName, Activity act);
}
