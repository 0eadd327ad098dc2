// Stand-in for the rating SDK's RateViewListener: the rate view's button callbacks.
package net.valvinex.support.ui.rate;

public class RateViewListener {
  public void onNegativeClick() {
  }

  public void onPositiveClick() {
  }
}
