// Stand-in for the fragment library's FragmentManager: the same type as z9, under its readable name.
package unnamed;

import androidx.fragment.app.Fragment;

public class FragmentManagerBase extends z9
{
  FragmentManagerBase(android.app.FragmentManager manager)
  {
    super(manager);
  }

  public Fragment findFragmentByTag(String tag)
  {
    return a(tag);
  }

  public FragmentTransaction beginTransaction()
  {
    return new FragmentTransaction(manager.beginTransaction());
  }
}
