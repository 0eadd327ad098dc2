// Stand-in for appcompat's AppCompatActivity (obfuscated name): the framework Activity with its action bar and fragment manager.
package unnamed;

import android.app.ActionBar;
import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class h extends Activity
{
  private SupportActionBar supportBar;
  private FragmentManagerBase supportManager;

  // The toolbar shows the title and the options menu; its navigation button reaches
  // onOptionsItemSelected as android.R.id.home.
  public void setSupportActionBar(Toolbar toolbar)
  {
    setActionBar(toolbar);
  }

  public SupportActionBar getSupportActionBar()
  {
    ActionBar ab=getActionBar();
    if (ab==null)
      return null;
    if (supportBar==null || supportBar.bar!=ab)
      supportBar=new SupportActionBar(ab);
    return supportBar;
  }

  public void supportInvalidateOptionsMenu()
  {
    invalidateOptionsMenu();
  }

  // Back first returns from a fragment opened onto the back stack (a settings sub-screen).
  @Override
  public void onBackPressed()
  {
    android.app.FragmentManager fm=getFragmentManager();
    if (!fm.isStateSaved() && fm.popBackStackImmediate())
      return;
    super.onBackPressed();
  }

  public FragmentManagerBase getSupportFragmentManager()
  {
    if (supportManager==null)
      supportManager=new FragmentManagerBase(getFragmentManager());
    return supportManager;
  }
}
