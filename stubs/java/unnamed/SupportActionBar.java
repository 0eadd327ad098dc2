// Stand-in for appcompat's ActionBar: the same type as SupportBar and ActionBarApi, returned by getSupportActionBar.
package unnamed;

import android.app.ActionBar;

public class SupportActionBar extends SupportBar
{
  SupportActionBar(ActionBar bar)
  {
    super(bar);
  }

  public void setSubtitle(String subtitle)
  {
    bar.setSubtitle(subtitle);
  }
}
