// Stand-in for appcompat's AppCompatActivity: the framework Activity with its action bar and fragment manager.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity
{
  // The toolbar shows the title and the options menu; its navigation button reaches
  // onOptionsItemSelected as android.R.id.home.
  public void setSupportActionBar(Toolbar toolbar)
  {
    setActionBar(toolbar);
  }

  public ActionBar getSupportActionBar()
  {
    android.app.ActionBar ab=getActionBar();
    return ab==null ? null : new ActionBar(ab);
  }

  public void supportInvalidateOptionsMenu()
  {
    invalidateOptionsMenu();
  }

  // Back first returns from a fragment opened onto the back stack (a settings sub-screen);
  // Robolectric's Activity.onBackPressed only finishes.
  @Override
  public void onBackPressed()
  {
    android.app.FragmentManager fm=getFragmentManager();
    if (!fm.isStateSaved() && fm.popBackStackImmediate())
      return;
    super.onBackPressed();
  }

  public FragmentManager getSupportFragmentManager()
  {
    // A new wrapper over the framework manager is made on each call, whereas AppCompat gives one
    // androidx FragmentManager per activity.
    return new FragmentManager(getFragmentManager());
  }
}
