/*
 * Static helpers that start outside work: an update check, an analytics event and a feedback
 * e-mail. checkUpdate asks LatestRelease for release info and, on success, opens the About
 * activity from the ConsentSdk configuration. So ConsentSdk.initWith must have run with an About
 * activity set, or nothing opens. Failures while fetching, logging and finding a mail app are
 * swallowed.
 */
package com.ralnevex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.valvinex.common.internal.consent.ConsentAboutConfiguration;
import net.valvinex.common.internal.consent.ConsentSdk;
import net.valvinex.common.latestrelease.LatestRelease;
import net.valvinex.common.latestrelease.LatestReleaseCallback;
import net.valvinex.common.latestrelease.LatestReleaseInfo;

public class AppUtils {
  /**
   * When a newer version is found, the About screen opens, where the update button shows.
   */
  public static void checkUpdate(final Activity a) {
    LatestRelease.what().callback(a, new LatestReleaseCallback() {
      @Override
      public void onFetching() {
      }

      @Override
      public void onFetchFailure(Throwable error) {
      }

      @Override
      public void onFetchSuccess(LatestReleaseInfo info) {
        ConsentSdk sdk = ConsentSdk.instance();
        ConsentAboutConfiguration about = sdk == null ? null : sdk.getAboutConfiguration();
        // The activity may have finished while the fetch ran, and in that case nothing is started
        // from it.
        if (about != null && about.getActivity() != null && !a.isFinishing()
            && LatestRelease.isUpdateAvailable(a, info)) {
          a.startActivity(new Intent(a, about.getActivity()));
        }
      }
    });
  }

  public static void logEvent(Context c, String eventName) {
    try {
      FirebaseAnalytics.getInstance(c).logEvent(eventName, new Bundle());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void sendFeedback(Context c, String email) {
    try {
      // ACTION_SENDTO with a mailto URI is answered only by mail apps; if none is installed the
      // exception is printed and nothing shows.
      c.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }
}
