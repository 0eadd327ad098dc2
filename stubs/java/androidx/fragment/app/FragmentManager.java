// Stand-in for the fragment library's FragmentManager: wraps the framework FragmentManager.
package androidx.fragment.app;

public class FragmentManager
{
  final android.app.FragmentManager manager;

  public FragmentManager(android.app.FragmentManager manager)
  {
    this.manager=manager;
  }

  public Fragment findFragmentByTag(String tag)
  {
    return (Fragment)manager.findFragmentByTag(tag);
  }

  public FragmentTransaction beginTransaction()
  {
    return new FragmentTransaction(manager.beginTransaction());
  }
}
