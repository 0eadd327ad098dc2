// Stand-in for the fragment library's FragmentPagerAdapter: adds every page fragment into the pager at once.
package androidx.fragment.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter
{
  private final android.app.FragmentManager manager;

  /**
   * The behavior argument is ignored; in androidx it chooses whether only the current page is
   * resumed.
   */
  public FragmentPagerAdapter(FragmentManager fm, int behavior)
  {
    manager=fm.manager;
  }

  public abstract Fragment getItem(int position);

  public abstract int getCount();

  public CharSequence getPageTitle(int position)
  {
    return null;
  }

  // A page restored after the activity was recreated is found again by its tag.
  public Fragment[] instantiateItems(ViewGroup pager)
  {
    android.app.FragmentTransaction t=manager.beginTransaction();
    Fragment[] pages=new Fragment[getCount()];
    for (int i=0; i<pages.length; i++)
    {
      String tag="android:switcher:"+pager.getId()+":"+i;
      pages[i]=(Fragment)manager.findFragmentByTag(tag);
      if (pages[i]==null)
      {
        pages[i]=getItem(i);
        t.add(pager.getId(), pages[i], tag);
      }
    }
    t.commit();
    return pages;
  }
}
