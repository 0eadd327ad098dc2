// Stand-in for appcompat's ActionBar: wraps the framework ActionBar.
package androidx.appcompat.app;

public class ActionBar
{
  final android.app.ActionBar bar;

  ActionBar(android.app.ActionBar bar)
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

  public void setSubtitle(CharSequence subtitle)
  {
    bar.setSubtitle(subtitle);
  }
}
