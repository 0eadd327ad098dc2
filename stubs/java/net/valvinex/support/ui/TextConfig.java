// Stand-in for the splash SDK's TextConfig: text size (a dimension resource) and caps of a splash text.
package net.valvinex.support.ui;

import android.util.TypedValue;
import android.widget.TextView;

public class TextConfig {
  int textSize;
  boolean allCaps;

  public void setTextSize(int dimenRes) {
    textSize = dimenRes;
  }

  public void setAllCaps(boolean allCaps) {
    this.allCaps = allCaps;
  }

  void apply(TextView tv) {
    if (textSize != 0)
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getResources().getDimension(textSize));
    tv.setAllCaps(allCaps);
  }
}
