// Stand-in for androidx CardView: a FrameLayout clipped to rounded corners.
package androidx.cardview.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class CardView extends FrameLayout
{
  public CardView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void setRadius(final float radius)
  {
    setOutlineProvider(new ViewOutlineProvider()
    {
      @Override
      public void getOutline(View v, Outline outline)
      {
        outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
      }
    });
    setClipToOutline(true);
  }
}
