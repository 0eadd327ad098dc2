// Stand-in for androidx DrawerLayout: a FrameLayout whose child with layout_gravity start is the drawer, shown or hidden at once.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class DrawerLayout extends FrameLayout
{
  public interface DrawerListener
  {
    void onDrawerSlide(View drawerView, float slideOffset);
    void onDrawerOpened(View drawerView);
    void onDrawerClosed(View drawerView);
    void onDrawerStateChanged(int newState);
  }

  private final ArrayList<DrawerListener> listeners=new ArrayList<>();

  public DrawerLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public void onViewAdded(View child)
  {
    super.onViewAdded(child);
    if (child==drawer())
      child.setVisibility(GONE);
  }

  private View drawer()
  {
    for (int i=0; i<getChildCount(); i++)
    {
      int g=((LayoutParams)getChildAt(i).getLayoutParams()).gravity;
      if ((g&Gravity.HORIZONTAL_GRAVITY_MASK)==Gravity.LEFT)
        return getChildAt(i);
    }
    return null;
  }

  public void addDrawerListener(DrawerListener listener)
  {
    listeners.add(listener);
  }

  public boolean isDrawerOpen(int gravity)
  {
    View d=drawer();
    return d!=null && d.getVisibility()==VISIBLE;
  }

  /**
   * The gravity argument is ignored and the drawer appears at once; androidx DrawerLayout slides
   * it in, calling onDrawerSlide and onDrawerStateChanged, which this stub never calls.
   */
  public void openDrawer(int gravity)
  {
    show(true);
  }

  public void closeDrawer(int gravity)
  {
    show(false);
  }

  private void show(boolean open)
  {
    View d=drawer();
    if (d==null || isDrawerOpen(0)==open)
      return;
    d.setVisibility(open ? VISIBLE : GONE);
    for (DrawerListener l : new ArrayList<>(listeners))
      if (open)
        l.onDrawerOpened(d);
      else
        l.onDrawerClosed(d);
  }
}
