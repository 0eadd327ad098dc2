// Stand-in for the fragment library's FragmentTransaction: the same type as SupportFragmentTransaction and da, returned by beginTransaction.
package unnamed;

import androidx.fragment.app.Fragment;

public class FragmentTransaction extends SupportFragmentTransaction
{
  FragmentTransaction(android.app.FragmentTransaction transaction)
  {
    super(transaction);
  }

  public void add(int containerViewId, Fragment fragment)
  {
    transaction.add(containerViewId, fragment);
  }
}
