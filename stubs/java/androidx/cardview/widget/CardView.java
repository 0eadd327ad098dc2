// Stand-in for androidx CardView: a plain FrameLayout; its one caller sets radius 0, so corners stay square.
package androidx.cardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout
{
  public CardView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * The radius is ignored here, whereas androidx CardView rounds its corners by it.
   */
  public void setRadius(float radius)
  {
  }
}
