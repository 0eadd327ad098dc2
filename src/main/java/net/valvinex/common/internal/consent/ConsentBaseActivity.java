/*
 * Subclasses pass resource names, which ConsentResources.resolve turns into ids in the app
 * package. ConsentSdk.initWith must therefore have stored the context first. The status bar and
 * toolbar helpers accept -1 for an id the caller could not resolve.
 */
package net.valvinex.common.internal.consent;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the consent screens: layouts and views are found by resource name.
 */
public abstract class ConsentBaseActivity extends AppCompatActivity {

    public void setContentView(String layoutName) {
        setContentView(ConsentResources.resolve(layoutName, "layout"));
    }

    public <T extends View> T findViewById(String idName) {
        // This String overload sits beside the platform findViewById(int); a name that does not
        // resolve throws instead of returning null.
        return findViewById(ConsentResources.resolve(idName, "id"));
    }

    /**
     * -1 (colour not resolved) keeps the theme's status bar colour.
     */
    public void setColorStatusbar(int colorResId) {
        if (colorResId != -1) {
            getWindow().setStatusBarColor(getResources().getColor(colorResId, getTheme()));
        }
    }

    /**
     * Shows the toolbar's back button; -1 (icon not resolved) keeps the default icon.
     */
    public void setIconBackToolbar(int drawableResId) {
        // Without a support action bar, for example when no toolbar is set, nothing changes.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (drawableResId != -1) {
                getSupportActionBar().setHomeAsUpIndicator(drawableResId);
            }
        }
    }
}
