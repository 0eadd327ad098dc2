// Stand-in for appcompat's ActionBar: wraps the framework ActionBar.
package unnamed;

import android.app.ActionBar;

public class ActionBarApi
{
  final ActionBar bar;

  ActionBarApi(ActionBar bar)
  {
    this.bar=bar;
  }

  public void setDisplayHomeAsUpEnabled(boolean show)
  {
    bar.setDisplayHomeAsUpEnabled(show);
  }

  public void setDisplayShowHomeEnabled(boolean show)
  {
    bar.setDisplayShowHomeEnabled(show);
  }

  public void setHomeAsUpIndicator(int resId)
  {
    bar.setHomeAsUpIndicator(resId);
  }
}
