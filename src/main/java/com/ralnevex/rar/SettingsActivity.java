/*
 * Shows the settings screens: the activity hosts a root preference fragment whose entries open
 * four sub-fragments by class name. The root fills the archive charset list from CharToWide's
 * locale map. The paths fragment lets the user pick a start folder and a default extraction folder
 * through the Browse activity, using request codes 35 and 36. It writes each choice to shared
 * preferences and shows it as the summary. The options menu opens AboutRAR.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.cprextract.rarzip.R;

import java.util.Map;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsActivity extends AppCompatActivity
{
  @Override
  public void onCreate(Bundle icicle)
  {
    SystemF.setTheme(this,0);
    super.onCreate(icicle);

    setContentView(R.layout.activity_settings);

    FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
    ft.add(R.id.settings_content_frame, new SettingsFragment());
    ft.commit();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.settings, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // true is returned for every item, handled or not.
    super.onOptionsItemSelected(item);

    if (item.getItemId()==R.id.cmd_about)
    {
      Intent intent = new Intent(this, AboutRAR.class);
      startActivity(intent);
    }
    return true;
  }

  public static class SettingsFragment extends PreferenceFragmentCompat
  {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
      // Load the preferences from an XML resource
      setPreferencesFromResource(R.xml.preferences, rootKey);

      try
      {
        // All four calls share one try, so if a key is missing the null from findPreference throws
        // and the remaining links are skipped; the exception is printed and charset setup still
        // runs.
        findPreference("prefs_interface").setFragment(InterfaceSettingsFragment.class.getName());
        findPreference("prefs_filelist").setFragment(FilelistSettingsFragment.class.getName());
        findPreference("prefs_paths").setFragment(PathsSettingsFragment.class.getName());
        findPreference("prefs_other").setFragment(OtherSettingsFragment.class.getName());
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      // Fill the archive charset list with available locales.
        CharToWide charToWide = new CharToWide();
        Map libraryMap = charToWide.getLocaleNames();
        ListPreference arcCharset = (ListPreference)findPreference("prefs_arc_charset");

        // Map keys become the displayed entries and map values the stored values; both arrays come
        // from the same map, so their iteration orders line up. A failure here is printed, but
        // setEntryValues below is not guarded.
        try { arcCharset.setEntries(((java.util.Set<CharSequence>) libraryMap.keySet()).toArray(new CharSequence[0])); }
        catch (Exception e) { e.printStackTrace(); }
        arcCharset.setEntryValues(((java.util.Collection<CharSequence>) libraryMap.values()).toArray(new CharSequence[0]));

        String defaultVal = charToWide.getDefaultLocale();
        arcCharset.setDefaultValue(defaultVal);
        // The default is stored only when no value has been saved yet, so an earlier choice is
        // kept.
        if (arcCharset.getValue() == null)
            arcCharset.setValue(defaultVal);
    }
  }

  public static String getInitExtrFolder()
  {
    // Built from the external storage root, with "rar" added after PathF.addEndSlash.
    String extrFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
    extrFolder = PathF.addEndSlash(extrFolder) + "rar";
    return extrFolder;
  }

  public static class PathsSettingsFragment extends PreferenceFragmentCompat
  {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
      setPreferencesFromResource(R.xml.preferences_paths, rootKey);
      final SharedPreferences sharedPref = SystemF.getSharedPref();
      // The summary shows the saved folder, or the external storage root when none is saved.
      String startFolder=sharedPref.getString("prefs_start_folder", Environment.getExternalStorageDirectory().getAbsolutePath());

      Preference pPrefStartFolder = (Preference)findPreference("prefs_start_folder");
      if (pPrefStartFolder!=null)
      {
        pPrefStartFolder.setSummary(startFolder);
        pPrefStartFolder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
          @Override
          public boolean onPreferenceClick(Preference prf)
          {
            Intent intent = new Intent(getActivity(), Browse.class);
            intent.putExtra("browseflonly", true);
            intent.putExtra("browsetitle", R.string.browse_for_folder);
            // The preference is read again at click time, so a folder chosen after the screen
            // opened becomes Browse's starting point.
            String startFolder = sharedPref.getString("prefs_start_folder", Environment.getExternalStorageDirectory().getAbsolutePath());
            intent.putExtra("browsesrc", startFolder);
            // Request codes 35 and 36 select the branch in onActivityResult below.
            startActivityForResult(intent, 35);
            return true;
          }
        });
      }

      String extrFolder=sharedPref.getString("prefs_def_extr_folder",getInitExtrFolder());

      Preference pPrefExtrFolder = (Preference)findPreference("prefs_def_extr_folder");
      if (pPrefExtrFolder !=null)
      {
        pPrefExtrFolder.setSummary(extrFolder);
        pPrefExtrFolder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
          @Override
          public boolean onPreferenceClick(Preference prf)
          {
            Intent intent = new Intent(getActivity(), Browse.class);
            intent.putExtra("browseflonly", true);
            intent.putExtra("browsetitle", R.string.browse_for_folder);
            String extrFolder = sharedPref.getString("prefs_def_extr_folder",getInitExtrFolder());
            intent.putExtra("browsesrc", extrFolder);
            startActivityForResult(intent, 36);
            return true;
          }
        });
      }
    }

    @Override
    public void onActivityResult (int requestCode,int resultCode, Intent data)
    {
      super.onActivityResult(requestCode,resultCode,data);

      switch (requestCode)
      {
        case 35:
          // A canceled browse leaves the preference and summary unchanged.
          if (resultCode==Activity.RESULT_OK)
          {
            String startFolder = data.getStringExtra("browseres");
            try
            {
              // A missing preference only skips the summary update; the folder is still saved
              // below.
              findPreference("prefs_start_folder").setSummary(startFolder);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }

            SharedPreferences.Editor ed=SystemF.getSharedPref().edit();
            ed.putString("prefs_start_folder",startFolder);
            // apply writes the preference file in the background.
            ed.apply();
          }
          break;
        case 36:
          if (resultCode==Activity.RESULT_OK)
          {
            String extrFolder = data.getStringExtra("browseres");
            try
            {
              findPreference("prefs_def_extr_folder").setSummary(extrFolder);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }

            SharedPreferences.Editor ed=SystemF.getSharedPref().edit();
            ed.putString("prefs_def_extr_folder",extrFolder);
            ed.apply();
          }
          break;
      }
    }
  }

  public static class InterfaceSettingsFragment extends PreferenceFragmentCompat
  {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
      // Only the XML is loaded; these screens add no handlers.
      setPreferencesFromResource(R.xml.preferences_interface,rootKey);
    }
  }

  public static class FilelistSettingsFragment extends PreferenceFragmentCompat
  {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
      setPreferencesFromResource(R.xml.preferences_filelist,rootKey);
    }
  }

  public static class OtherSettingsFragment extends PreferenceFragmentCompat
  {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
      setPreferencesFromResource(R.xml.preferences_other,rootKey);
    }
  }
}
