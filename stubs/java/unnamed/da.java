// Stand-in for the fragment library's FragmentTransaction (obfuscated name): wraps the framework FragmentTransaction.
package unnamed;

import androidx.fragment.app.Fragment;

public class da
{
  final android.app.FragmentTransaction transaction;

  da(android.app.FragmentTransaction transaction)
  {
    this.transaction=transaction;
  }

  public void a(Fragment fragment, String tag)
  {
    transaction.add(fragment, tag);
  }

  public int b()
  {
    return transaction.commit();
  }
}
