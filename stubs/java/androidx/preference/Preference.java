// Stand-in for androidx Preference: one row of a settings screen read from its XML tag; values live in the default SharedPreferences.
package androidx.preference;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Preference
{
  public interface OnPreferenceClickListener
  {
    boolean onPreferenceClick(Preference preference);
  }

  static final String NS="http://schemas.android.com/apk/res/android";

  final Fragment host;
  final SharedPreferences prefs;
  final String tag;
  final String key;
  CharSequence title;
  CharSequence summary;
  Object defaultValue;
  String fragment;
  OnPreferenceClickListener listener;
  TextView summaryView;
  CheckBox box;

  public Preference(Fragment host, XmlResourceParser p)
  {
    this.host=host;
    prefs=PreferenceManager.getDefaultSharedPreferences(host.getActivity());
    tag=p.getName();
    key=string(p, "key");
    title=text(p, "title");
    summary=text(p, "summary");
    // The default stays the attribute's text; androidx reads it by the preference's type, such as
    // a boolean for a CheckBoxPreference.
    defaultValue=string(p, "defaultValue");
  }

  CharSequence text(XmlResourceParser p, String name)
  {
    int id=p.getAttributeResourceValue(NS, name, 0);
    return id!=0 ? host.getResources().getText(id) : p.getAttributeValue(NS, name);
  }

  String string(XmlResourceParser p, String name)
  {
    CharSequence s=text(p, name);
    return s==null ? null : s.toString();
  }

  String defaultString()
  {
    return defaultValue==null ? null : defaultValue.toString();
  }

  public String getKey()
  {
    return key;
  }

  // A click opens this preference fragment in place of the current screen.
  public void setFragment(String fragmentClass)
  {
    fragment=fragmentClass;
  }

  public void setSummary(CharSequence text)
  {
    summary=text;
    if (summaryView!=null)
    {
      summaryView.setText(text);
      summaryView.setVisibility(text==null ? View.GONE : View.VISIBLE);
    }
  }

  public void setDefaultValue(Object value)
  {
    defaultValue=value;
  }

  public void setOnPreferenceClickListener(OnPreferenceClickListener listener)
  {
    this.listener=listener;
  }

  public View getView(Context c)
  {
    LinearLayout row=new LinearLayout(c);
    int pad=(int)(16*c.getResources().getDisplayMetrics().density);
    row.setPadding(pad, pad/2, pad, pad/2);
    row.setGravity(Gravity.CENTER_VERTICAL);
    LinearLayout texts=new LinearLayout(c);
    texts.setOrientation(LinearLayout.VERTICAL);
    TextView titleView=new TextView(c);
    titleView.setText(title);
    texts.addView(titleView);
    summaryView=new TextView(c);
    setSummary(summary);
    texts.addView(summaryView);
    row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    titleView.setTextAppearance(android.R.style.TextAppearance_Medium);
    // Any tag ending in CheckBoxPreference gets a check box here; androidx builds the row from the
    // class the tag names.
    if (tag.endsWith("CheckBoxPreference"))
    {
      box=new CheckBox(c);
      box.setClickable(false);
      box.setFocusable(false);
      box.setChecked(prefs.getBoolean(key, Boolean.parseBoolean(defaultString())));
      row.addView(box);
    }
    row.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        click();
      }
    });
    return row;
  }

  void click()
  {
    if (listener!=null && listener.onPreferenceClick(this))
      return;
    if (fragment!=null)
    {
      Fragment f=Fragment.instantiate(host.getActivity(), fragment);
      host.getFragmentManager().beginTransaction().replace(host.getId(), f).addToBackStack(null).commit();
    }
    else
      onClick(host.getActivity());
  }

  void onClick(Context c)
  {
    if (box!=null)
    {
      box.toggle();
      prefs.edit().putBoolean(key, box.isChecked()).apply();
    }
  }
}
