/*
 * Keeps the user's favorite folders as two parallel string lists, names and locations, in shared
 * preferences. getFavStrings builds the list that callers see: optionally device storage and each
 * removable volume first, then the stored entries. It deletes any stored entry that repeats a
 * fixed location, and drops the "ext_card_path" entry. The activity adds or replaces one stored
 * entry and saves the whole list again. getLocation turns a list position into a folder path, or
 * null when that folder is missing.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.cprextract.rarzip.R;

import java.io.File;
import java.util.ArrayList;

import androidx.appcompat.app.AppCompatActivity;

public class FavoritesAdd extends AppCompatActivity
{
  public enum FAV_TYPES {FAV_DIR,FAV_INTCARD,FAV_EXTCARD,FAV_USB};

  /**
   * Any of the three output lists may be null to skip it; those that are given are cleared and
   * refilled so they line up index by index.
   */
  public static void getFavStrings(final ArrayList<String> Names,final ArrayList<String> Locations,
                                   final ArrayList<FAV_TYPES> Types,final boolean updateState)
  {
    SharedPreferences Pref=SystemF.getSharedPref();
    ArrayList<String> AllNames=new ArrayList<>();
    ArrayList<String> AllLocs=new ArrayList<>();
    ArrayList<FAV_TYPES> AllTypes=new ArrayList<>();

    // We put "device storage" and "external card" at the top of list.
    if (updateState)
      getFixedStrings(AllNames, AllLocs, AllTypes);


    ArrayList<String> nm = SystemF.prefStringsRead(Pref, "FavNames");
    ArrayList<String> loc = SystemF.prefStringsRead(Pref, "FavLocations");

    // Deleting duplicate paths if we add a path having fixed favorite entry.
    boolean delete = false;
    // Duplicates are checked only against fixed entries, so nothing is removed when updateState is
    // false. Each fixed location removes at most one stored entry.
    for (String l : AllLocs)
    {
      int pos=loc.indexOf(l);
      if (pos!=-1)
      {
        nm.remove(pos);
        loc.remove(pos);
        delete=true;
      }
    }
    // Stored entries are all typed FAV_DIR, one per name, so Types stays aligned with the fixed
    // entries added before them.
    for (int i=0; i<nm.size(); i++)
      AllTypes.add(FAV_TYPES.FAV_DIR);
    // The cleanup is written back so the duplicate does not come back on the next read.
    if (delete)
      saveFavStrings(nm, loc);
    AllNames.addAll(nm);
    AllLocs.addAll(loc);

    // Remove an entry stored with the "ext_card_path" location.
    int extcpos=AllLocs.indexOf("ext_card_path");
    // Only the first such entry is removed.
    if (extcpos!=-1 && extcpos<AllNames.size() && extcpos<AllLocs.size())
    {
      AllNames.remove(extcpos);
      AllLocs.remove(extcpos);
      AllTypes.remove(extcpos);
    }

    if (Names!=null)
    {
      Names.clear();
      Names.addAll(AllNames);
    }
    if (Locations!=null)
    {
      Locations.clear();
      Locations.addAll(AllLocs);
    }
    if (Types!=null)
    {
      Types.clear();
      Types.addAll(AllTypes);
    }
  }


  public static void getFixedStrings(final ArrayList<String> AllNames,final ArrayList<String> AllLocs,
                                     final ArrayList<FAV_TYPES> AllTypes)
  {
    // Device storage always comes first, so getLocation position 0 is this folder when fixed
    // entries are included.
    AllNames.add(StrF.st(R.string.navmenu_device_storage));
    AllLocs.add(Environment.getExternalStorageDirectory().getAbsolutePath());
    AllTypes.add(FAV_TYPES.FAV_INTCARD);

    ArrayList<ExternalCard.ExDirItem> extcards = ExternalCard.getDirList();
    for (ExternalCard.ExDirItem i : extcards)
      try
      {
        // Only non-first volumes with a known root become fixed entries; an error on one volume
        // skips just that one.
        if (i.intCard || i.rootDir==null)
          continue;
        String shortname = StrF.st(i.usb ? R.string.navmenu_usb_drive : R.string.navmenu_extsdcard);
        String path = PathF.pointToName(i.rootDir);
        // The shortened path goes on a second small line under the label, so the name is HTML.
        path = StrF.truncate(path,20);
        path = "<br><small>" + path + "</small>";

        AllNames.add(shortname + path);
        AllLocs.add(i.rootDir);
        AllTypes.add(i.usb ? FAV_TYPES.FAV_USB : FAV_TYPES.FAV_EXTCARD);
      }
      catch (Exception E)
      {
        E.printStackTrace();
      }
  }


  /**
   * position counts fixed entries first, since updateState is true. Past the end it returns null
   * without a message. A location that is no longer a directory shows a notice and returns null.
   */
  public static String getLocation(final AppCompatActivity activity,final int position)
  {
    ArrayList<String> locations = new ArrayList<>();
    getFavStrings(null, locations, null, true);
    String fullname=position<locations.size() ? locations.get(position) : null;

    if (fullname!=null && !(new File(fullname)).isDirectory())
    {
      Log.i("devlog", "getLocation: favorties add");
      MessageBox.show(activity, 0,
              StrF.st(R.string.notification),
              String.format(StrF.st(R.string.fav_missing), fullname),
              44);
      return null;
    }
    return fullname;
  }
  public static void initFavList() {

  }



  
  public static void saveFavStrings(final ArrayList<String> Names,final ArrayList<String> Locations)
  {
    SharedPreferences Pref=SystemF.getSharedPref();
    SharedPreferences.Editor Ed=Pref.edit();
    SystemF.prefStringsSave(Ed, "FavNames", Names);
    SystemF.prefStringsSave(Ed, "FavLocations", Locations);
    // apply writes in the background; later reads in this process already see the new values.
    Ed.apply();
  }


  public void btncancel_clicked(View view)
  {
    setResult(RESULT_CANCELED);
    finish();
  }


  public void btnhelp_clicked(View view)
  {
    Intent help=new Intent(this, Help.class);
    help.putExtra("helptopic", "favorites_add.html");
    startActivity(help);
  }
    
    
  /**
   * Names are kept unique. Example: stored [A,B,C], editing B at favpos 1 renamed to C removes B
   * to give [A,C], then removes the old C to give [A], and pos 1 equals the size, so C is
   * appended: [A,C].
   */
  public void btnok_clicked(View view)
  {
    String name=((EditText)findViewById(R.id.favadd_name)).getText().toString();
    String loc=((EditText)findViewById(R.id.favadd_location)).getText().toString();

    SystemF.getSharedPref();

    ArrayList<String> Names=new ArrayList<>();
    ArrayList<String> Locations=new ArrayList<>();
    // Fixed entries are excluded, so positions match the stored lists, not the navigation list.
    getFavStrings(Names, Locations, null, false);

    // A new favorite goes at the end unless a replace gives its position.
    int pos=Names.size();

    Intent intent=getIntent();
    if (intent.getBooleanExtra("favreplace", false))
    {
      pos=intent.getIntExtra("favpos", 0);
      if (pos>=0 && pos<Names.size())
      {
        Names.remove(pos);
        Locations.remove(pos);
      }
    }

    int namespos = Names.indexOf(name);
    if (namespos>=0 && namespos<Names.size())
    {
      Names.remove(namespos);
      Locations.remove(namespos);
    }

    // Removing the same-named entry can shorten the list below pos, so pos is reduced to the new
    // size.
    if (pos>Names.size())
      pos=Names.size();
    Names.add(pos,name);
    Locations.add(pos,loc);

    saveFavStrings(Names,Locations);

    setResult(RESULT_OK);
    finish();
  }


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this,2);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_favorites_add);

    // The fields are filled from the "favname" and "favloc" extras sent by the caller, such as the
    // edit action here.
    Intent intent=getIntent();
    ((EditText)findViewById(R.id.favadd_name)).append(intent.getStringExtra("favname"));
    ((EditText)findViewById(R.id.favadd_location)).append(intent.getStringExtra("favloc"));

    MixF.disableOkIfEmpty(this, R.id.favadd_location, R.id.btnok);
  }
}
