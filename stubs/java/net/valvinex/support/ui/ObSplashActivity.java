// Stand-in for the splash SDK's ObSplashActivity: consent text and an accept button, no splash ad.
package net.valvinex.support.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class ObSplashActivity extends Activity {
  public abstract void inflateConsentText(TextView textView);

  public abstract SplashAdConfig configAd();

  public abstract ObSplashConfig configSplash();

  public boolean isAcceptPolicy() {
    return getSharedPreferences("ob_splash", MODE_PRIVATE).getBoolean("accept_policy", false);
  }

  public void setAcceptPolicy() {
    getSharedPreferences("ob_splash", MODE_PRIVATE).edit().putBoolean("accept_policy", true).apply();
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // configAd() is never called, so no splash ad shows; once the policy is accepted, the next
    // activity starts straight from onCreate.
    ObSplashConfig config = configSplash();
    if (isAcceptPolicy()) {
      next(config);
      return;
    }
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER);
    ImageView icon = new ImageView(this);
    icon.setImageResource(config.appIcon);
    layout.addView(icon);
    TextView slogan = new TextView(this);
    slogan.setText(config.appSlogan);
    config.sloganConfig.apply(slogan);
    layout.addView(slogan);
    TextView consent = new TextView(this);
    inflateConsentText(consent);
    layout.addView(consent);
    Button accept = new Button(this);
    accept.setText("Accept");
    config.buttonConfig.apply(accept);
    accept.setOnClickListener(v -> {
      setAcceptPolicy();
      next(config);
    });
    layout.addView(accept);
    setContentView(layout);
  }

  void next(ObSplashConfig config) {
    startActivity(new Intent(this, config.nextActivity));
    finish();
  }
}
