// Stand-in for the splash SDK's ObSplashConfig: what the splash shows and the activity it opens next.
package net.valvinex.support.ui;

public class ObSplashConfig {
  int appIcon;
  int appSlogan;
  TextConfig sloganConfig;
  TextConfig buttonConfig;
  Class<?> nextActivity;

  public ObSplashConfig setAppIcon(int icon) {
    appIcon = icon;
    return this;
  }

  public ObSplashConfig setSplashStyle(int style) {
    return this;
  }

  public ObSplashConfig setAppSlogan(int slogan) {
    appSlogan = slogan;
    return this;
  }

  public ObSplashConfig setAppSloganConfig(TextConfig config) {
    sloganConfig = config;
    return this;
  }

  public ObSplashConfig setButtonAcceptConfig(TextConfig config) {
    buttonConfig = config;
    return this;
  }

  public ObSplashConfig setNextActivity(Class<?> activity) {
    nextActivity = activity;
    return this;
  }
}
