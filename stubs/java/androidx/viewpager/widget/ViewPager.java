// Stand-in for androidx ViewPager: every page stays in the layout, a row of page titles switches the page shown.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

public class ViewPager extends LinearLayout
{
  private Fragment[] pages=new Fragment[0];
  private int current;

  public ViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  /**
   * Ignored, as every page stays in the layout; androidx ViewPager keeps this many pages on each
   * side of the current one.
   */
  public void setOffscreenPageLimit(int limit)
  {
  }

  public void setAdapter(FragmentPagerAdapter adapter)
  {
    LinearLayout titles=new LinearLayout(getContext());
    int pad=(int)(12*getResources().getDisplayMetrics().density);
    for (int i=0; i<adapter.getCount(); i++)
    {
      final int page=i;
      TextView t=new TextView(getContext());
      t.setText(adapter.getPageTitle(i));
      t.setGravity(Gravity.CENTER);
      t.setPadding(pad, pad, pad, pad);
      t.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          select(page);
        }
      });
      titles.addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
    addView(titles, 0);
    pages=adapter.instantiateItems(this);
    select(current);
  }

  private void select(int page)
  {
    current=page;
    for (int i=0; i<pages.length; i++)
      pages[i].setMenuVisibility(i==page);
    showCurrent();
  }

  @Override
  public void onViewAdded(View child)
  {
    super.onViewAdded(child);
    showCurrent();
  }

  private void showCurrent()
  {
    for (int i=0; i<pages.length; i++)
    {
      View v=pages[i].getView();
      if (v!=null)
        v.setVisibility(i==current ? VISIBLE : GONE);
    }
  }
}
