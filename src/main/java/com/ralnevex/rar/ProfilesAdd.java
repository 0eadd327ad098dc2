/*
 * Stores named archiving profiles in the shared preferences and lets the user type a name for a
 * new one. Each profile is a set of keys "CP_<name>_<option>", the list of names sits under
 * "CProfNames" and the default name under "CProfDefault". saveProfile writes a profile from an
 * ArchivingOptions object, and LoadProfile, LoadProfileById and loadDefaultProfile fill such an
 * object back. FillProfileMenu and LoadProfileById walk the same stored name list, so a menu item
 * ID equals the index of its name in that list. The activity itself only returns a name and a
 * default flag to its caller and saves nothing.
 */
package com.ralnevex.rar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cprextract.rarzip.R;

import java.util.ArrayList;
import java.util.Collections;

import androidx.appcompat.app.AppCompatActivity;

public class ProfilesAdd extends AppCompatActivity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The theme is applied before super.onCreate and setContentView so that the inflated views are
    // created with it.
    SystemF.setTheme(this,2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profiles_add);
    fillAutocompleteList();
  }

  @SuppressLint("ResourceType")
  public void fillAutocompleteList()
  {
    AutoCompleteTextView text=findViewById(R.id.profadd_name);
    // Suggests the names of existing profiles, so typing one of them leads saveProfile to
    // overwrite that profile's keys rather than add a second entry.
    ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,readProfNames(SystemF.getSharedPref()));
    text.setAdapter(adapter);
  }

  public static void FillProfileMenu(Menu menu)
  {
    SharedPreferences sp=SystemF.getSharedPref();
    ArrayList<String> names=readProfNames(sp);
    // IDs start at 0 and follow the stored order of names, which LoadProfileById relies on to map
    // a chosen item back to its profile.
    int ProfID=0;
    String DefProf=sp.getString("CProfDefault","");
    for (String profName:names)
    {
      String Prefix=(profName.equals(DefProf) ? "●" : "○");  // Mark default profile. 0x25CF=●  0x25CB=○
      // If the stored default matches no name, for example when it is empty, every item gets the
      // hollow mark.
      menu.add(0,ProfID++,0,Prefix+"\t"+profName);
    }
  }


  // Profile ID in menu is 0 based.
  public static void LoadProfileById(int ProfID,GetArcNameActivity.ArchivingOptions op)
  {
    SharedPreferences sp=SystemF.getSharedPref();
    int CurProfID=0;
    for (String profName:readProfNames(sp))
      if (CurProfID++ == ProfID)
      {
        LoadProfile(sp,profName,op);
        return;
      }
    // An ID past the end of the list, such as 5 with three names, reaches here and loads with an
    // empty name, reading keys like "CP__Format", so the fallback values in LoadProfile apply
    // unless such keys were stored.
    String EmptyName="";
    LoadProfile(sp,EmptyName,op); // Load defaults.
  }

  public static void LoadProfile(SharedPreferences sp,String profName,GetArcNameActivity.ArchivingOptions op)
  {
    // Every field read here is overwritten, and each fallback gives the value used when the key is
    // missing, such as compression method 3 or the mask "yyyymmddhhmmss".
    op.arcFormat=sp.getInt("CP_"+profName+"_Format",0);
    op.rar4=sp.getBoolean("CP_"+profName+"_RAR4",false);
    op.delFiles=sp.getBoolean("CP_"+profName+"_DelFiles",false);
    op.solid=sp.getBoolean("CP_"+profName+"_Solid",false);
    op.compMethod=sp.getInt("CP_"+profName+"_Method",3);
    op.dictSize=sp.getInt("CP_"+profName+"_DictSize",0);
    op.recoverySize=sp.getInt("CP_"+profName+"_RecSize",0);
    op.volSize=sp.getLong("CP_"+profName+"_VolSize",0);
    op.volPause=sp.getBoolean("CP_"+profName+"_VolPause",false);
    op.recVolNum=sp.getInt("CP_"+profName+"_RecVolNum",0);
    op.testArchived=sp.getBoolean("CP_"+profName+"_TestArc",false);
    op.separateArc=sp.getBoolean("CP_"+profName+"_SepArc",false);
    op.blake2=sp.getBoolean("CP_"+profName+"_Blake2",false);
    op.showTime=sp.getBoolean("CP_"+profName+"_ShowTime",false);
    op.genArcName=sp.getBoolean("CP_"+profName+"_GenName",false);
    op.arcNameMask=sp.getString("CP_"+profName+"_ArcMask","yyyymmddhhmmss");
  }

  public static void loadDefaultProfile(GetArcNameActivity.ArchivingOptions op)
  {
    SharedPreferences sp=SystemF.getSharedPref();
    ArrayList<String> names=readProfNames(sp);  // Load list of profile names.
    String defProf=sp.getString("CProfDefault","");
    // Falls back the same way as LoadProfileById when CProfDefault is empty or names a profile
    // that is no longer in the list.
    for (String profName:names)
      if (profName.equals(defProf))
      {
        LoadProfile(sp,profName,op);
        return;
      }
    String emptyName="";
    LoadProfile(sp,emptyName,op); // Load defaults.
  }



  /**
   * With dflt false the stored default is left as it was, even when it already names this profile.
   */
  public static void saveProfile(String name, boolean dflt, GetArcNameActivity.ArchivingOptions op)
  {
    SharedPreferences sp=SystemF.getSharedPref();
    ArrayList<String> names=readProfNames(sp);  // Load list of profile names.
    while (names.remove(name)); // Remove the added profile name or earlier profile record with same name if any.
    names.add(name); // Add the saved profile name.
    // Sorting keeps the stored list, and so the menu IDs, in lexicographic order; saving "b" into
    // the list "a","c" moves "c" from ID 1 to ID 2.
    Collections.sort(names);

    // The name list, the default and all option keys go through one editor and are written
    // together by apply(), which stores them asynchronously.
    SharedPreferences.Editor ed=sp.edit();
    if (dflt)
      ed.putString("CProfDefault",name);
    saveProfNames(ed,names);

    ed.putInt("CP_"+name+"_Format",op.arcFormat);
    ed.putBoolean("CP_"+name+"_RAR4",op.rar4);
    ed.putBoolean("CP_"+name+"_DelFiles",op.delFiles);
    ed.putBoolean("CP_"+name+"_Solid",op.solid);
    ed.putInt("CP_"+name+"_Method",op.compMethod);
    ed.putInt("CP_"+name+"_DictSize",op.dictSize);
    ed.putInt("CP_"+name+"_RecSize",op.recoverySize);
    ed.putLong("CP_"+name+"_VolSize",op.volSize);
    ed.putBoolean("CP_"+name+"_VolPause",op.volPause);
    ed.putInt("CP_"+name+"_RecVolNum",op.recVolNum);
    ed.putBoolean("CP_"+name+"_TestArc",op.testArchived);
    ed.putBoolean("CP_"+name+"_SepArc",op.separateArc);
    ed.putBoolean("CP_"+name+"_Blake2",op.blake2);
    ed.putBoolean("CP_"+name+"_ShowTime",op.showTime);
    ed.putBoolean("CP_"+name+"_GenName",op.genArcName);
    ed.putString("CP_"+name+"_ArcMask",op.arcNameMask);
    ed.apply();
  }

  public static ArrayList<String> readProfNames(SharedPreferences sp)
  {
    return SystemF.prefStringsRead(sp,"CProfNames");
  }

  public static void saveProfNames(SharedPreferences.Editor ed,ArrayList<String> names)
  {
    SystemF.prefStringsSave(ed,"CProfNames",names);
  }

  /**
   * Only the option keys are removed; the name list and CProfDefault are left for the caller to
   * update.
   */
  public static void DeleteProfileData(SharedPreferences.Editor ed,String Name)
  {
    ed.remove("CP_"+Name+"_Format");
    ed.remove("CP_"+Name+"_RAR4");
    ed.remove("CP_"+Name+"_DelFiles");
    ed.remove("CP_"+Name+"_Solid");
    ed.remove("CP_"+Name+"_Method");
    ed.remove("CP_"+Name+"_DictSize");
    ed.remove("CP_"+Name+"_Recovery");
    ed.remove("CP_"+Name+"_RecSize");
    ed.remove("CP_"+Name+"_VolSize");
    ed.remove("CP_"+Name+"_VolPause");
    ed.remove("CP_"+Name+"_RecVolNum");
    ed.remove("CP_"+Name+"_TestArc");
    ed.remove("CP_"+Name+"_SepArc");
    ed.remove("CP_"+Name+"_Blake2");
    ed.remove("CP_"+Name+"_ShowTime");
    ed.remove("CP_"+Name+"_GenName");
    ed.remove("CP_"+Name+"_ArcMask");
  }
  /**
   * Hands the typed name, which may be empty, and the default flag back to the starting activity
   * under "profname" and "profdef"; no profile is written here.
   */
  public void btnok_clicked(View v)
  {
    Intent result=new Intent();
    EditText name=findViewById(R.id.profadd_name);
    result.putExtra("profname",name.getText().toString());
    CheckBox def=findViewById(R.id.profadd_setdefault);
    result.putExtra("profdef",def.isChecked());
    setResult(RESULT_OK,result);
    finish();
  }

  public void btncancel_clicked(View v)
  {
    setResult(RESULT_CANCELED);
    finish();
  }
  public void btnhelp_clicked(View v)
  {
    Intent i=new Intent(this,Help.class);
    i.putExtra("helptopic","profiles_add.html");
    startActivity(i);
  }
}
