/*
 * Configures the superclass's about screen: it supplies color, drawable and icon resource ids,
 * hides the help item and shows the rate and feedback items. Feedback goes through AppUtils to an
 * address held in a string resource. Rate and update both open the app's store page, and rate also
 * shows a guide toast. The overrides that only call super leave the superclass behavior as it is.
 */
package com.ralnevex.rar;

import android.os.Bundle;
import android.view.View;

import com.cprextract.rarzip.R;
import com.ralnevex.utils.AppUtils;

import net.valvinex.common.internal.consent.ConsentAboutActivity;
import net.valvinex.support.ui.rate.RateUtil;
import net.valvinex.support.ui.rate.guide.RateGuideToast;

public class AboutRAR extends ConsentAboutActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public int getUpdateButtonFontColor() {
        return super.getUpdateButtonFontColor();
    }

    @Override
    public int getUpdateButtonBackgroundDrawable() {
        return super.getUpdateButtonBackgroundDrawable();
    }

    @Override
    public void onPrivacyPolicyClicked(View view) {
        super.onPrivacyPolicyClicked(view);
    }

    @Override
    public void onTosClicked(View view) {
        super.onTosClicked(view);
    }

    @Override
    public void onFeedbackClicked(View view) {
        // Replaces the superclass feedback behavior and sends feedback through AppUtils, using the
        // address from the email_feedback string resource.
        AppUtils.sendFeedback(this, getString(R.string.email_feedback));
    }

    @Override
    public void onHelpClicked(View view) {
        super.onHelpClicked(view);
    }

    @Override
    public void onRateClicked(View view) {
        RateUtil.openMarketPlace(this);
        // The guide toast is shown after the store is opened, so it appears over the store page
        // that was just launched.
        RateGuideToast.show(this);
    }

    @Override
    public void onUpdateClicked(View view) {
        RateUtil.openMarketPlace(this);
    }

    @Override
    public int getStatusBarColor() {
        // This and the getters below return resource ids, not resolved color or drawable values.
        return R.color.color_primary;
    }

    @Override
    public int getToolBarBackgroundColor() {
        return R.color.color_primary;
    }

    @Override
    public int getToolBarTitleColor() {
        return R.color.white;
    }

    @Override
    public int getToolBarBackIcon() {
        return R.drawable.ic_keyboard_arrow_left_black_24dp;
    }

    @Override
    public int getProgressBarIndeterminateTintColor() {
        return R.color.color_primary_dark;
    }

    /**
     * True hides the help item, so onHelpClicked is only a pass-through to super.
     */
    @Override
    public boolean isHelpItemHidden() {
        return true;
    }

    @Override
    public boolean isRateItemHidden() {
        return false;
    }

    @Override
    public boolean isFeedbackItemHidden() {
        return false;
    }
}
