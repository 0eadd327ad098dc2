/*
 * Sets up the splash screen by filling in the hooks of ObSplashActivity: the consent text, the
 * splash ad, and the splash page's look along with the activity opened after it (MainActivity).
 * configAd builds a SplashAdConfig whose native ad comes from configNativeAd. configNativeAd reads
 * its switches, ad unit id and priority from the shared RxPreference instance. The remaining
 * overrides only pass through to the superclass.
 */
package com.ralnevex.rar;

import android.os.Bundle;
import android.widget.TextView;

import valvinex.exitad.R;

import com.admatrix.channel.admob.AdMobNativeOptions;
import com.admatrix.nativead.MatrixNativeAd;
import com.admatrix.nativead.template.TemplateStyle;
import com.ralnevex.ads.AdUtil;
import com.ralnevex.ads.NativeAdMediaViewImpl;
import com.ralnevex.config.RxPreference;

import net.valvinex.common.internal.consent.ConsentSdk;
import net.valvinex.support.ui.ObSplashActivity;
import net.valvinex.support.ui.ObSplashConfig;
import net.valvinex.support.ui.SplashAdConfig;
import net.valvinex.support.ui.TextConfig;

public class SplashActivity extends ObSplashActivity {


    @Override
    public void inflateConsentText(TextView textView) {

        // Any exception from the consent SDK is printed and swallowed, so the splash still opens
        // and the text view keeps its prior text.
        try {
            ConsentSdk.instance().inflateAgreementString(this, textView);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isAcceptPolicy() {
        return super.isAcceptPolicy();
    }

    @Override
    public SplashAdConfig configAd() {

        // The ad type is read from stored preferences at each call, not fixed here.
        return new SplashAdConfig()
                .setAdType(RxPreference.get().getSplashTypeShow())
                .setImageLoader(new NativeAdMediaViewImpl(this))
                .setNativeAdOption(configNativeAd());
    }


    public final MatrixNativeAd.Builder configNativeAd() {

        RxPreference rxPreference = RxPreference.get();

        // The placement and its AdMob channel are both gated by the "nt_splash_live" key, through
        // two different checks. The unit id is looked up under the "nt_splash" key, with a
        // built-in string passed alongside.
        return new MatrixNativeAd.Builder(this)
                .setEnabled(rxPreference.isLivePlacement("nt_splash_live"))
                .setAdMobOptions(new AdMobNativeOptions.Builder()
                        .setEnabled(rxPreference.isLiveAdMob("nt_splash_live"))
                        .setAdUnitId(rxPreference.getAdMobUnitId("nt_splash", "Y2EtYXBwLXB1Yi00ODIzMzAxNzk0MDUyOTAxLzM5NDYyMDYwNjA="))
                        .setDeviceList(AdUtil.getTestDevices())
                        .build())
                .setAdPriority(rxPreference.getPriority())
                .setTemplateStyle(TemplateStyle.INFEED_3_NEW)
                .setAdPlacementName(RxPreference.AdPosition.SPLASH.getValue());
    }

    @Override
    public ObSplashConfig configSplash() {

        // The slogan size is passed as a dimension resource id, not a raw size.
        TextConfig sloganConfig = new TextConfig();
        sloganConfig.setTextSize(R.dimen.sp20);
        TextConfig buttonTextConfig = new TextConfig();
        buttonTextConfig.setAllCaps(true);

        // The icon and slogan resources come from R classes other than the imported one.
        return new ObSplashConfig()
                .setAppIcon(com.cprextract.rarzip.R.mipmap.ic_launcher)
                .setSplashStyle(0)
                .setAppSlogan(com.admatrix.R.string.app_name)
                .setAppSloganConfig(sloganConfig)
                .setButtonAcceptConfig(buttonTextConfig)
                .setNextActivity(MainActivity.class);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void setAcceptPolicy() {
        super.setAcceptPolicy();
    }
}
