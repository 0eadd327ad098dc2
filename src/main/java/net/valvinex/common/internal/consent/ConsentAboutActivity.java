/*
 * About screen that shows the app's icon, name and version, a themed toolbar and an update status.
 * onCreate sets the layout and calls loadConfiguration, which takes the ConsentSdk singleton, its
 * about configuration and their analytics, each possibly null. It then reports the screen view and
 * calls setupViews. setupViews looks up views and resources by name and registers a LatestRelease
 * callback, which onDestroy disposes. Click handlers log through analytics when it is present, and
 * the terms and privacy handlers hand off to ConsentSdk. The styling getters return -1 when a
 * lookup fails, and the four item-hidden getters return true, so those rows stay hidden unless a
 * subclass overrides them.
 */
package net.valvinex.common.internal.consent;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import net.valvinex.common.internal.logger.ASLogger;
import net.valvinex.common.latestrelease.LatestRelease;
import net.valvinex.common.latestrelease.LatestReleaseCallback;
import net.valvinex.common.latestrelease.LatestReleaseInfo;

import androidx.core.content.ContextCompat;

public class ConsentAboutActivity extends ConsentBaseActivity {

    public Toolbar toolbar;
    public View toolbarView;
    public CardView cardView;
    public TextView titleView, appNameView, versionView,
            updateButton, updateTextView;
    public ImageView appIconView;

    public View checkUpdateView, rateView,
            feedbackView, helpView;
    public ProgressBar progressBar;

    /**
     * All three stay null until loadConfiguration runs; every later use checks them for null
     * first.
     */
    public ConsentSdk consentSdk = null;
    public ConsentAboutConfiguration aboutConfiguration = null;
    public ConsentAnalytics analytics = null;

    /**
     * The chain stops at the first null, leaving the later fields null.
     */
    private void loadConfiguration() {
        consentSdk = ConsentSdk.instance();
        if (consentSdk != null) {
            aboutConfiguration = consentSdk.getAboutConfiguration();
            if (aboutConfiguration != null) {
                analytics = aboutConfiguration.getAnalytics();
            }
        }
    }

    private void logClickEvent(String name, View view){
        if(analytics != null){
            analytics.onClickEvent(name, view);
        }
    }

    /**
     * All setup runs in one try block, so any failed view or resource lookup logs the error, shows
     * a toast and closes the screen.
     */
    private void setupViews() {
        try {

            setColorStatusbar(getStatusBarColor());

            // The string-based findViewById is not Android's id lookup; it is the base class
            // overload that finds views by resource name.
            toolbar = (Toolbar) findViewById("toolbar");
            setSupportActionBar(toolbar);
            setIconBackToolbar(getToolBarBackIcon());
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the base class back handling, so the toolbar arrow acts like the
                    // system back button.
                    ConsentAboutActivity.super.onBackPressed();
                }
            });


            cardView = findViewById("consent_card_view");
            cardView.setRadius(0f);

            titleView = findViewById("consent_toolbar_title");
            titleView.setText(ConsentResources.resolveString("consent_aboutactivity_title"));
            // The color is applied only when ConsentResources.hasResource accepts the id, so a
            // failed lookup keeps the layout's own color.
            if (ConsentResources.hasResource(this, getToolBarTitleColor())) {
                titleView.setTextColor(ContextCompat.getColor(this, getToolBarTitleColor()));
            }

            toolbarView = findViewById("consent_activity_toolbar");
            if (ConsentResources.hasResource(this, getToolBarBackgroundColor())) {
                toolbarView.setBackgroundColor(ContextCompat.getColor(this, getToolBarBackgroundColor()));
            }

            appIconView = findViewById("consent_iv_app_icon");
            Drawable appIcon = getAppIcon();
            // A null icon, which happens when the lookup throws, hides the image view.
            if (appIcon != null) {
                appIconView.setVisibility(View.VISIBLE);
                appIconView.setImageDrawable(appIcon);
            } else {
                appIconView.setVisibility(View.GONE);
            }

            appNameView = findViewById("consent_tv_appname");
            appNameView.setText(getAppName());


            versionView = findViewById("consent_tv_version");
            versionView.setText(getCurrentAppVersionName());


            progressBar = findViewById("consent_progress_bar");
            // SRC_IN keeps the drawable's shape and alpha and replaces its color. This styling and
            // the update button's have no resource check, so their lookups must resolve or the
            // outer catch closes the screen.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this, getProgressBarIndeterminateTintColor()), PorterDuff.Mode.SRC_IN);

            updateTextView = findViewById("consent_text_update");

            updateButton = findViewById("consent_tv_update_btn");

            updateButton.setTextColor(ContextCompat.getColor(this, getUpdateButtonFontColor()));
            updateButton.setBackground(ContextCompat.getDrawable(this, getUpdateButtonBackgroundDrawable()));

            // While fetching, only the progress bar shows. A second after success, it shows either
            // the update button with its text or just the last-update text.
            LatestRelease.what().callback(this, new LatestReleaseCallback() {
                @Override
                public void onFetching() {
                    progressBar.setVisibility(View.VISIBLE);
                    updateButton.setVisibility(View.GONE);
                    updateTextView.setVisibility(View.GONE);
                }

                @Override
                public void onFetchFailure(Throwable error) {
                    Toast.makeText(ConsentAboutActivity.this, "(Error) Please try again!", Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }

                @Override
                public void onFetchSuccess(LatestReleaseInfo info) {
                    if (LatestRelease.isUpdateAvailable(ConsentAboutActivity.this, info)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                updateButton.setVisibility(View.VISIBLE);
                                updateTextView.setVisibility(View.VISIBLE);
                            }
                        }, 1000);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateButton.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                try {
                                    // resolveString returns a resource id here, so it goes through
                                    // getString; a failure is only logged and the text is still
                                    // shown.
                                    updateTextView.setText(getString(ConsentResources.resolveString("consent_aboutactivity_text_last_update")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                updateTextView.setVisibility(View.VISIBLE);
                            }
                        }, 1000);

                    }
                }
            });

            // Check update
            checkUpdateView = findViewById("consent_view_checkupdate");
            // Each row's visibility comes from an overridable getter that returns true here, so
            // all four rows start hidden.
            checkUpdateView.setVisibility(isCheckUpdateItemHidden() ? View.GONE : View.VISIBLE);

            // Feedback
            feedbackView = findViewById("consent_view_feedback");
            feedbackView.setVisibility(isFeedbackItemHidden() ? View.GONE : View.VISIBLE);

            // Rate
            rateView = findViewById("consent_view_rate");
            rateView.setVisibility(isRateItemHidden() ? View.GONE : View.VISIBLE);

            // Help
            helpView = findViewById("consent_view_help");
            helpView.setVisibility(isHelpItemHidden() ? View.GONE : View.VISIBLE);

        } catch (Exception e) {
            ASLogger.e(e);
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The configuration must load before the screen event, because the event needs
            // analytics; setupViews runs last.
            setContentView("consentsdk_activity_about");
            loadConfiguration();
            onFirebaseScreenEvent();
            setupViews();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the LatestRelease callback registered in setupViews.
        LatestRelease.dispose();
    }

    /**
     * These handlers only record the click; they take no other action here.
     */
    public void onUpdateClicked(View v) {
        logClickEvent("ABOUT_CLICKED_UPDATE", v);
    }

    public void onCheckUpdateClicked(View view) {
        logClickEvent("ABOUT_CLICKED_CHECK_UPDATE", view);
    }

    public void onRateClicked(View view) {
        logClickEvent("ABOUT_CLICKED_VIEW_RATE", view);
    }

    public void onFeedbackClicked(View view) {
        logClickEvent("ABOUT_CLICKED_VIEW_FEEDBACK", view);
    }

    public void onHelpClicked(View view) {
        logClickEvent("ABOUT_CLICKED_VIEW_HELP", view);
    }

    /**
     * Without the SDK there is nothing to open, so the screen closes instead.
     */
    public void onTosClicked(View view) {
        if (consentSdk != null) {
            logClickEvent("ABOUT_CLICKED_VIEW_TOS", view);
            consentSdk.viewTermsOfService(ConsentAboutActivity.this);
        } else {
            finish();
        }
    }

    public void onPrivacyPolicyClicked(View view) {
        if (consentSdk != null) {
            logClickEvent("ABOUT_CLICKED_VIEW_POLICY", view);
            consentSdk.viewPrivacyPolicy(ConsentAboutActivity.this);
        } else {
            finish();
        }
    }

    public String getAppName() {
        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo = getApplicationInfo();
        return pm.getApplicationLabel(appInfo).toString();
    }

    /**
     * Returns null when the package lookup throws, which setupViews treats as no icon.
     */
    public Drawable getAppIcon() {
        Drawable appIcon = null;
        try {
            PackageManager pm = getPackageManager();
            appIcon = pm.getApplicationIcon(getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appIcon;
    }

    /**
     * Returns an empty string when the package info cannot be read.
     */
    public String getCurrentAppVersionName() {
        PackageManager pm = getPackageManager();
        try {
            return pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * -1 signals a failed lookup. It is also returned by the other color and drawable getters.
     */
    public int getStatusBarColor(){
        try {
            return ConsentResources.resolveColor("consent_statusbar_color");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getToolBarTitleColor(){
        try {
            return ConsentResources.resolveColor("consent_toolbar_title_color");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getToolBarBackgroundColor(){
        try {
            return ConsentResources.resolveColor("consent_toolbar_bg_color");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The drawable id is found by name in the R.drawable class.
     */
    public int getToolBarBackIcon(){
        try {
            return ConsentResources.resolveResourceId(R.drawable.class,"consent_ic_back");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getUpdateButtonBackgroundDrawable(){
        try {
            return ConsentResources.resolveResourceId(R.drawable.class, "update_btn");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getUpdateButtonFontColor(){
        try {
            return ConsentResources.resolveColor("consent_update_btn_text_color");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getProgressBarIndeterminateTintColor(){
        try {
            return ConsentResources.resolveColor("consent_pbar_tint_color");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public boolean isCheckUpdateItemHidden(){
        return true;
    }

    public boolean isRateItemHidden(){
        return true;
    }

    public boolean isFeedbackItemHidden(){
        return true;
    }

    public boolean isHelpItemHidden(){
        return true;
    }


    /**
     * Does nothing when no analytics was configured.
     */
    public void onFirebaseScreenEvent(){
        if(analytics != null){
            analytics.onViewScreen("ABOUT_ACTIVITY", this);
        }
    }

}
