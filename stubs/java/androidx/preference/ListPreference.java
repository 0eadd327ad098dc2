// Stand-in for androidx ListPreference: a click offers the entries in a single-choice dialog and stores the chosen value.
package androidx.preference;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;

public class ListPreference extends Preference
{
  CharSequence[] entries;
  CharSequence[] entryValues;
  String value;

  public ListPreference(Fragment host, XmlResourceParser p)
  {
    super(host, p);
    entries=array(p, "entries");
    entryValues=array(p, "entryValues");
    value=prefs.getString(key, defaultString());
  }

  CharSequence[] array(XmlResourceParser p, String name)
  {
    int id=p.getAttributeResourceValue(NS, name, 0);
    return id==0 ? null : host.getResources().getTextArray(id);
  }

  public void setEntries(CharSequence[] items)
  {
    entries=items;
  }

  public void setEntryValues(CharSequence[] values)
  {
    entryValues=values;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String v)
  {
    value=v;
    prefs.edit().putString(key, v).apply();
  }

  @Override
  void onClick(Context c)
  {
    // Missing entries or values make the click do nothing here; androidx ListPreference throws
    // IllegalStateException when its dialog opens without them.
    if (entries==null || entryValues==null)
      return;
    int checked=-1;
    for (int i=0; i<entryValues.length; i++)
      if (entryValues[i].toString().equals(value))
        checked=i;
    new AlertDialog.Builder(c).setTitle(title)
      .setSingleChoiceItems(entries, checked, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface d, int which)
        {
          setValue(entryValues[which].toString());
          d.dismiss();
        }
      })
      .setNegativeButton(android.R.string.cancel, null).show();
  }
}
