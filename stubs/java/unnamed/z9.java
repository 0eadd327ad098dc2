// Stand-in for the fragment library's FragmentManager (obfuscated name): wraps the framework FragmentManager.
package unnamed;

import androidx.fragment.app.Fragment;

public class z9
{
  final android.app.FragmentManager manager;

  z9(android.app.FragmentManager manager)
  {
    this.manager=manager;
  }

  public Fragment a(String tag)
  {
    return (Fragment)manager.findFragmentByTag(tag);
  }

  public da a()
  {
    return new FragmentTransaction(manager.beginTransaction());
  }
}
