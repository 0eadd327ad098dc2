/*
 * Rating prompt view whose content depends on the stored rated flag in AppPreference. Before
 * rating it shows the prompt text and the rate button. Tapping the button sets the flag, opens the
 * store through RateUtil, and a second later shows a guide toast and re-checks the state. After
 * that the button and the five-star note are hidden and the exit text is shown.
 */
package com.ralnevex.utils;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import net.valvinex.support.ui.rate.RateUtil;
import net.valvinex.support.ui.rate.guide.RateGuideToast;

// View asking the user to rate the app
public class RateView extends FrameLayout implements View.OnClickListener {

    public TextView tvDesc;
    public View btRate;
    public View tv5StarMeaning;

    public RateView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Inflating with this as the root attaches the layout to the frame. All three fields must be
     * set before the state check, which uses each of them.
     */
    public final void initView(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_rate, this);
        btRate = view.findViewById(R.id.asr_tv_positive);
        tvDesc = (TextView) view.findViewById(R.id.asr_tv_rate_desc);
        tv5StarMeaning = view.findViewById(R.id.tv_5star_meaning);

        btRate.setOnClickListener(this);

        checkAndShowViewByState(context);
    }

    public void checkAndShowViewByState(Context context) {
        /**
         * Check if user rated then show tv_exit desc
         * Else show ask rate desc
         */
        if (AppPreference.getInstance().isRated()) {
            btRate.setVisibility(GONE);
            tv5StarMeaning.setVisibility(GONE);
            tvDesc.setText(R.string.exa_text_activity_exit_2);
        } else {
            // The string resource is parsed as HTML, so it can carry markup that is kept as spans.
            tvDesc.setText(Html.fromHtml(context.getString(R.string.exa_text)), TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The flag is set as soon as the store is opened, whether or not a rating is actually
        // left.
        AppPreference.getInstance().setIsRated(true);
        RateUtil.openMarketPlace(getContext());

        // show the rating guide and refresh the view state
        new Handler().postDelayed(() -> {
            RateGuideToast.show(getContext());
            checkAndShowViewByState(v.getContext());
        }, 1000);
    }
}
