// Stand-in for the fragment library's FragmentTransaction: the same type as da, under a readable name.
package unnamed;

import androidx.fragment.app.Fragment;

public class SupportFragmentTransaction extends da
{
  SupportFragmentTransaction(android.app.FragmentTransaction transaction)
  {
    super(transaction);
  }

  public void add(Fragment fragment, String tag)
  {
    a(fragment, tag);
  }

  public int commit()
  {
    return b();
  }
}
