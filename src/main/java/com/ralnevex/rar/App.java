/*
 * Process-wide setup that runs before any activity. attachBaseContext installs MultiDex first.
 * onCreate then publishes the instance through a static field and sets up, in order, the HTTP
 * clients, logging, preferences, Firebase with the config and analytics SDKs, release checks,
 * consent, ads and the app platform. It ends by resetting the stored main-resume count. Keys for
 * the SDKs and the consent documents come from CipherClient. The list fields and libLoadError are
 * left for other code to fill.
 */
package com.ralnevex.rar;

import android.app.Application;
import android.content.Context;

import app.fenvavia.Firelytic;

import com.admatrix.AdMatrix;
import com.admatrix.channel.admob.AdMobConfiguration;
import com.admatrix.options.AdMatrixOptions;
import com.appplatform.commons.AppPlatformManager;
import com.cprextract.rarzip.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralnevex.config.RxPreference;
import com.ralnevex.utils.AppPreference;
import com.rxconfig.app.RxConfigApp;

import java.util.ArrayList;

import net.valvinex.common.internal.consent.ConsentAboutConfiguration;
import net.valvinex.common.internal.consent.ConsentFirebaseAnalytics;
import net.valvinex.common.internal.consent.ConsentSdk;
import net.valvinex.common.internal.consent.ConsentViewerConfiguration;
import net.valvinex.common.internal.logger.ASLogger;
import net.valvinex.common.latestrelease.LatestRelease;
import net.idik.lib.cipher.so.CipherClient;

import androidx.multidex.MultiDex;
import com.androidnetworking.AndroidNetworking;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import okhttp3.OkHttpClient;

public class App extends Application {
    /**
     * Reference to App object. Use in case we need reference to some values or methods.
     */
    public static App appContext;
    /**
     * These lists are not assigned in this class, so they stay null until other code sets them.
     */
    public ArrayList<ListItem> fileList;
    public ArrayList<ListItem> arcList;
    public ArrayList<ListItem> arcListResult;
    public boolean libLoadError;

    /**
     * Return the App object.
     *
     * @return Instance of App class which may be used to access its member functions.
     */
    public static App ctx() {
        // Returns null if called before onCreate has run.
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any init call, so code run during the init calls below can already reach
        // the instance through ctx().
        appContext = this;

        initOkhttpClient();
        ASLogger.plant(new ASLogger.DebugTree());
        AppPreference.init(this);
        initSDK();
        initLatestRelease();
        // Comes after initSDK because it asks FirebaseAnalytics for an instance, which relies on
        // the FirebaseApp that initSDK initializes.
        initConsentSdk();
        initAdMatrix();

        AppPlatformManager.init(this);
        AppPlatformManager.getInstance().setEnableLogging(true);
        // AppPreference.init ran earlier in onCreate, so getInstance here has preferences to write
        // to; the count restarts at zero on each process start.
        AppPreference.getInstance().setNumberResumeMain(0);
    }

    public final void initAdMatrix() {
        AdMatrixOptions options = new AdMatrixOptions.Builder()
                .withAdMob(getString(R.string.admob_app_id))
                .build();
        AdMatrix.initialize(this, options);
        AdMobConfiguration.initSdk(this, getString(R.string.admob_app_id));

        RxPreference.init(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes from secondary dex files can be loaded by every init
        // step.
        MultiDex.install(this);
    }

    public final void initOkhttpClient() {
        AndroidNetworking.initialize(App.this, new OkHttpClient.Builder().build());
        Picasso.Builder builder = new Picasso.Builder(App.this);
        // Picasso gets its own client, separate from the one passed to AndroidNetworking.
        builder.downloader(new OkHttp3Downloader(new OkHttpClient.Builder().build()));
        // Image load failures are only printed and are not passed on to callers.
        builder.listener((picasso, uri, e) -> e.printStackTrace());
        builder.build();
    }

    public final void initSDK() {
        // The FirebaseApp returned here is passed to Firelytic so that both use the same instance.
        FirebaseApp app = FirebaseApp.initializeApp(this);
        RxConfigApp.initialize(new RxConfigApp.Options(this)
                .appCode(CipherClient.devKey()));
        Firelytic.initialize(new Firelytic.Options(this, CipherClient.devKey())
                .firebaseApp(app));
    }

    public final void initLatestRelease() {
        LatestRelease.config(this, new LatestRelease.Options(CipherClient.devKey(), true)
                .cache(10, 12));
    }

    public final void initConsentSdk() {
        ConsentSdk
                .initWith(this,
                        new ConsentViewerConfiguration()
                                .useZoom(false)
                                .withTosDocument(CipherClient.tos())
                                .withPolicyDocument(CipherClient.policy()),
                        new ConsentAboutConfiguration()
                                .activity(AboutRAR.class)
                                .analytics(new ConsentFirebaseAnalytics(FirebaseAnalytics.getInstance(this))));

    }

}
