// Stand-in for androidx PreferenceFragmentCompat: reads a preference XML screen and shows its rows in a scrolling list.
package androidx.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public abstract class PreferenceFragmentCompat extends Fragment
{
  private final ArrayList<Preference> preferences=new ArrayList<>();

  public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The root key passed here is always null, unlike androidx, which passes the key stored in the
    // fragment's arguments.
    onCreatePreferences(savedInstanceState, null);
  }

  // Every tag below the root screen becomes one row.
  public void setPreferencesFromResource(int preferencesResId, String key)
  {
    // The key argument is ignored here, unlike androidx, where it picks a nested screen as the
    // root.
    XmlResourceParser p=getResources().getXml(preferencesResId);
    try
    {
      int type;
      while ((type=p.next())!=XmlPullParser.END_DOCUMENT)
        if (type==XmlPullParser.START_TAG && p.getDepth()>1)
          preferences.add(p.getName().endsWith("ListPreference") ? new ListPreference(this, p) : new Preference(this, p));
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      p.close();
    }
  }

  public Preference findPreference(String key)
  {
    for (Preference p : preferences)
      if (key.equals(p.getKey()))
        return p;
    return null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Context c=getActivity();
    // Rows sit in a plain vertical LinearLayout inside a ScrollView, where androidx lists them in
    // a RecyclerView.
    LinearLayout list=new LinearLayout(c);
    list.setOrientation(LinearLayout.VERTICAL);
    for (Preference p : preferences)
      list.addView(p.getView(c));
    ScrollView scroll=new ScrollView(c);
    scroll.addView(list);
    return scroll;
  }
}
