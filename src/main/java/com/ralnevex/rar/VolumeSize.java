/*
 * Static helpers for a volume-size input made of a text field and a unit spinner. Spinner
 * positions 0 to 3 (B, KB, MB, GB) equal the number of times the typed value is multiplied by
 * 1024. getVolSize turns the field and spinner into a byte count, and setVolSizeValue splits a
 * byte count back into them. saveVolSize keeps a most-recent-first list of up to eight byte counts
 * in shared preferences under "vollist". fillVolSizeList offers those entries as suggestions
 * through volSizeToString, and its item listener parses the chosen text back into number and unit.
 */
package com.ralnevex.rar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.cprextract.rarzip.R;

import java.util.ArrayList;

public class VolumeSize
{
  /**
   * The item order fixes each index as a power of 1024, which getVolSize and setVolSizeValue rely
   * on.
   */
  @SuppressLint("ResourceType")
  public static void fillVolItemList(Activity act, Spinner vol_item)
  {
    ArrayList<String> items = new ArrayList<String>();
    items.add(StrF.st(R.string.b));
    items.add(StrF.st(R.string.kb));
    items.add(StrF.st(R.string.mb));
    items.add(StrF.st(R.string.gb));

    ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, items);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    vol_item.setAdapter(adapter);

    vol_item.setSelection(2); // Mb.
  }

  /**
   * Stored entries that do not parse as a long are logged and skipped, so a bad entry only drops
   * one suggestion.
   */
  public static void fillVolSizeList(Activity act, final AutoCompleteTextView volsize_tv, final Spinner vol_item)
  {
    ArrayList<String> vollist = SystemF.prefStringsRead(SystemF.getSharedPref(), "vollist");
    final ArrayList<String> str_vollist = new ArrayList<String>();

    for (String sz : vollist)
    {
      try
      {
        // For example, "10485760" becomes "10" plus the MB string, since it is 10 × 1024 × 1024.
        String s = volSizeToString(Long.valueOf(sz));
        str_vollist.add(s);
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
    }

    final ArrayAdapter<String> chooseVolSizeAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_dropdown_item_1line, str_vollist);
    volsize_tv.setAdapter(chooseVolSizeAdapter);
    // A tap opens the suggestion list without the user having to type first.
    volsize_tv.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        volsize_tv.showDropDown();
      }
    });

    volsize_tv.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id)
      {
        // A picked suggestion such as "10 MB" selects spinner index 2 and leaves only "10" in the
        // field. The leading space in the suffix test keeps "10 KB" from matching the bare B unit.
        String item = chooseVolSizeAdapter.getItem(position);
        final int [] volitemid = new int[] { R.string.b, R.string.kb, R.string.mb, R.string.gb };
        for (int v_i=0;v_i<volitemid.length;v_i++)
        {
          String scale = StrF.st(volitemid[v_i]);
          if (item!=null && item.endsWith(" "+scale))
          {
            vol_item.setSelection(v_i);
            String size = item.substring(0, item.length()-scale.length()-1);
            volsize_tv.setText("");
            volsize_tv.append(size);
            break;
          }
        }
      }
    });
  }

  /**
   * Digits build up the number, a letter multiplies what has been read so far, and the spinner
   * selection is applied last. For "10" with MB selected (position 2), nvol is 10 and is then
   * multiplied by 1024 twice, giving 10485760.
   */
  public static long getVolSize(EditText volsize_tv, Spinner vol_item)
  {
    String svol=volsize_tv.getText().toString();
    int vol_type=vol_item.getSelectedItemPosition();
    long nvol=0, number=0;

    for (int i=0;i<svol.length();i++)
    {
      try
      {
        char ch=svol.charAt(i);
        if (Character.isDigit(ch))
          nvol=nvol*10+ch-'0';
        else if (Character.isLetter(ch))
        {
          // A letter followed by B is taken as binary, so "KB" scales by 1024. The B itself is
          // then skipped.
          if (ch=='B' && i>0 && Character.isLetter(svol.charAt(i-1)))
            continue;
          // At the end of the text the look-ahead is 0, so a trailing letter is never treated as
          // binary by this test.
          char ch1=i+1<svol.length()?svol.charAt(i+1):0;
          if (Character.toUpperCase(ch1)=='B')
            ch=Character.toLowerCase(ch);
          // When the text ends with one of the unit strings, that unit's binary multiplier
          // overrides the letter just read.
          if (svol.endsWith(StrF.st(R.string.b)))
            ch='b';
          if (svol.endsWith(StrF.st(R.string.kb)))
            ch='k';
          if (svol.endsWith(StrF.st(R.string.mb)))
            ch='m';
          if (svol.endsWith(StrF.st(R.string.gb)))
            ch='g';

          // Upper case letters are decimal multipliers, lower case ones are binary.
          if (ch!='B')
          {
            switch(ch)
            {
              case 'G':
                number=1000000000; break;
              case 'K':
                number=1000; break;
              case 'M':
                number=1000000; break;
              case 'b':
                number=1; break;
              case 'g':
                number=1024*1024*1024; break;
              case 'k':
                number=1024; break;
              case 'm':
                number=1024*1024; break;
            }
            nvol*=number;
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    // An unselected spinner reports -1, so no scaling is applied.
    if (vol_type<=3)
      for (int j=0;j<vol_type;j++)
        nvol*=1024;

    return nvol;
  }

  /**
   * Zero and negative sizes are not stored.
   */
  public static void saveVolSize(long nvol)
  {
    if (nvol>0)
    {
      SharedPreferences sp = SystemF.getSharedPref();
      ArrayList<String> vol_list = SystemF.prefStringsRead(sp, "vollist");

      String sznvol = String.valueOf(nvol);

      // Removing the value first moves an existing entry to the front instead of duplicating it. A
      // ninth entry pushes out the oldest one, at the end.
      vol_list.remove(sznvol);
      vol_list.add(0, sznvol);
      if (vol_list.size() > 8)
        vol_list.remove(vol_list.size() - 1);

      SharedPreferences.Editor ed = sp.edit();
      SystemF.prefStringsSave(ed, "vollist", vol_list);
      ed.apply();
    }
  }

  /**
   * Picks the largest unit that divides evenly, capped at GB. 10485760 becomes 10 with MB
   * selected, and 1500 stays 1500 with B selected.
   */
  public static void setVolSizeValue(EditText volsize_tv, Spinner vol_item, long nvol)
  {
    int typenum=0;

    while (nvol%1024==0 && typenum<3)
    {
      nvol/=1024;
      typenum++;
    }
    volsize_tv.setText("");
    volsize_tv.append(String.valueOf(nvol));
    vol_item.setSelection(typenum);
  }

  /**
   * Works like setVolSizeValue but allows TB as a fifth unit, because the result is display text
   * rather than a spinner position.
   */
  public static String volSizeToString(long nvol)
  {
    int [] scaleid=new int[] { R.string.b, R.string.kb, R.string.mb, R.string.gb, R.string.tb };
    int typenum=0;

    while (nvol%1024==0 && typenum<scaleid.length-1)
    {
      nvol/=1024;
      typenum++;
    }
    return nvol+" "+StrF.st(scaleid[typenum]);
  }
}
