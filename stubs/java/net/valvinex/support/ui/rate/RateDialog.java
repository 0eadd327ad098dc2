// Stand-in for the rating SDK's RateDialog: a Dialog holding a rate view built in code.
package net.valvinex.support.ui.rate;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RateDialog extends Dialog {
  final RateView rateView;
  RateViewListener listener;

  public RateDialog(Context context, int stars) {
    super(context);
    rateView = new RateView(context);
    setContentView(rateView);
  }

  public RateView getRateView() {
    return rateView;
  }

  public void setRateViewListener(RateViewListener listener) {
    this.listener = listener;
  }

  public class RateView extends LinearLayout {
    final ImageView icon;
    final TextView tvDesc;
    final RatingBar ratingBar;
    final Button negative;

    RateView(Context context) {
      super(context);
      setOrientation(VERTICAL);
      icon = new ImageView(context);
      addView(icon);
      tvDesc = new TextView(context);
      addView(tvDesc);
      ratingBar = new RatingBar(context);
      addView(ratingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      Button positive = new Button(context);
      positive.setText("Rate");
      positive.setOnClickListener(v -> {
        RateUtil.openMarketPlace(getContext());
        listener.onPositiveClick();
      });
      addView(positive);
      negative = new Button(context);
      negative.setText("Later");
      negative.setOnClickListener(v -> {
        dismiss();
        listener.onNegativeClick();
      });
      addView(negative);
    }

    public void setIcon(int icon) {
      this.icon.setImageResource(icon);
    }

    public void setEnableLowRateFeedback(boolean enable) {
    }

    public void setHideNegativeButton(boolean hide) {
      negative.setVisibility(hide ? GONE : VISIBLE);
    }

    public TextView getTvDesc() {
      return tvDesc;
    }

    public void setTurnOffRatingBar(boolean off) {
      ratingBar.setVisibility(off ? GONE : VISIBLE);
    }
  }
}
