// Stand-in for the fragment library's FragmentTransaction: wraps the framework FragmentTransaction.
package androidx.fragment.app;

public class FragmentTransaction
{
  final android.app.FragmentTransaction transaction;

  FragmentTransaction(android.app.FragmentTransaction transaction)
  {
    this.transaction=transaction;
  }

  public FragmentTransaction add(Fragment fragment, String tag)
  {
    transaction.add(fragment, tag);
    return this;
  }

  public FragmentTransaction add(int containerViewId, Fragment fragment)
  {
    transaction.add(containerViewId, fragment);
    return this;
  }

  public int commit()
  {
    return transaction.commit();
  }
}
