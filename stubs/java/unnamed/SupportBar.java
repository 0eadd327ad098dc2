// Stand-in for appcompat's ActionBar: the same type as ActionBarApi, under another name.
package unnamed;

import android.app.ActionBar;

public class SupportBar extends ActionBarApi
{
  SupportBar(ActionBar bar)
  {
    super(bar);
  }
}
