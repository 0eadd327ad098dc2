/*
 * Lets the user check, delete and mark as default stored profiles on a working copy, writing to
 * the shared preferences only when OK is pressed. displayProfiles builds the profiles list from
 * the stored names, and the adapter holds that same list, so the button handlers change it in
 * place and then call notifyDataSetChanged. Deletions are queued in deletedProfiles, which
 * survives activity recreation through onSaveInstanceState. btnok_clicked writes the remaining
 * names and the chosen default and removes the option keys of each queued name, while Cancel
 * discards all of it.
 */
package com.ralnevex.rar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

public class ProfilesOrganize extends AppCompatActivity
{
  /**
   * Name shown as default in the list and written on OK; btnsetdefault_clicked changes it only in
   * memory.
   */
  public String defProfile;

  /**
   * One list row: the profile name and its check state, which both the row click and the row's
   * checkbox update.
   */
  public class ProfItem
  {
    public String name;
    public boolean selected;
  }
  public ArrayList<ProfItem> profiles;
  /**
   * Names already taken out of the list whose option keys are removed only when OK is pressed.
   */
  public ArrayList<String> deletedProfiles;
  public ProfListAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this,2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profiles_organize);
    // After recreation the pending deletions are restored, while the check marks and a changed
    // default are rebuilt from the stored values.
    if (savedInstanceState!=null)
      deletedProfiles=savedInstanceState.getStringArrayList("DeletedProfiles");
    if (deletedProfiles==null)
      deletedProfiles=new ArrayList<String>();
    displayProfiles();
  }

  public final void displayProfiles()
  {
    SharedPreferences sp=SystemF.getSharedPref();
    defProfile=sp.getString("CProfDefault","");
    ArrayList<String> names=ProfilesAdd.readProfNames(sp);
    // Names queued for deletion stay out of the list, also after recreation.
    names.removeAll(deletedProfiles);
    profiles=new ArrayList<>();

    for (String profname:names)
      try
      {
        ProfItem p=new ProfItem();
        p.name=profname;
        p.selected=false;
        profiles.add(p);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

    ListView list=findViewById(R.id.proforg_list);
    // The adapter keeps this same list object, so removing items from profiles changes what the
    // list view shows.
    adapter=new ProfListAdapter(this,profiles);
    list.setAdapter(adapter);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> adapterView,View view,int position,long id)
      {
        ProfItem p=profiles.get(position);
        p.selected=!p.selected;
        adapter.notifyDataSetChanged();
      }
    });
  }

  public void btnhelp_clicked(View v)
  {
    Intent i=new Intent(this,Help.class);
    i.putExtra("helptopic","profiles_organize.html");
    startActivity(i);
  }

  public void btnselectall_clicked(View v)
  {
    boolean SelectAll=false; // Set check marks instead of removing if any list item is unchecked.
    for (ProfItem item:profiles)
      if (!item.selected)
      {
        SelectAll=true;
        break;
      }

    // With three items of which one is unchecked, all three become checked; pressing again with
    // all checked clears them all. An empty list leaves SelectAll false and changes nothing.
    for (ProfItem item:profiles)
      item.selected=SelectAll;
    if (adapter!=null)
      adapter.notifyDataSetChanged();
  }

  public void btnsetdefault_clicked(View v)
  {
    // The first checked item in list order becomes default; with none checked the default stays as
    // it was.
    for (ProfItem item:profiles)
      if (item.selected)
      {
        defProfile=item.name;
        break;
      }
    if (adapter!=null)
      adapter.notifyDataSetChanged();
  }


  public void btndelete_clicked(View v)
  {
    // An explicit iterator is used because removing from profiles inside a for-each loop would
    // throw ConcurrentModificationException.
    Iterator<ProfItem> it=profiles.iterator();
    while (it.hasNext())
    {
      ProfItem item=it.next();
      if (item.selected)
      {
        deletedProfiles.add(item.name);
        it.remove();
      }
    }
    adapter.notifyDataSetChanged();
  }



  public void btncancel_clicked(View v)
  {
    setResult(RESULT_CANCELED);
    finish();
  }
  public void btnok_clicked(View v)
  {
    SharedPreferences.Editor ed=SystemF.getSharedPref().edit();
    // defProfile is written as it stands, and the remaining items give the new name list in their
    // displayed order.
    ed.putString("CProfDefault",defProfile);
    ArrayList<String> names=new ArrayList<>();
    for (ProfItem item:profiles)
      names.add(item.name);
    ProfilesAdd.saveProfNames(ed,names);
    // The option keys of queued names are removed in the same editor, so one apply() commits the
    // list, the default and the removals together.
    for (String name:deletedProfiles)
      ProfilesAdd.DeleteProfileData(ed,name);

    ed.apply();
    Intent result=new Intent();
    setResult(RESULT_OK,result);
    finish();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putStringArrayList("DeletedProfiles",deletedProfiles);
  }

  public class ProfListAdapter extends ArrayAdapter<ProfItem>
  {
    public Context context;
    public List<ProfItem> objects;
    public ProfListAdapter(Context context,List<ProfItem> objects)
    {
      super(context,R.layout.listview_profile,objects);
      this.context=context;
      this.objects=objects;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent)
    {
      // A new row is inflated on every call and convertView is not reused, so each checkbox
      // carries only its own item and listener.
      ProfItem item=objects.get(position);
      LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View row=inflater.inflate(R.layout.listview_profile,parent,false);

      TextView name=row.findViewById(R.id.proflist_name);
      name.setText(item.name);

      TextView def=row.findViewById(R.id.proflist_default);
      if (item.name.equals(defProfile))
        def.setText(R.string.default_profile);
      else
        def.setText("");

      CheckBox check=row.findViewById(R.id.proflist_checkbox);
      // The item is kept as the tag so the listener updates the row it belongs to; setChecked runs
      // before the listener is attached, so it does not fire for this initial state.
      check.setTag(item);
      check.setChecked(item.selected);
      check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton bv,boolean isChecked)
        {
          ProfItem setitem=(ProfItem)bv.getTag();
          setitem.selected=bv.isChecked();
        }
      });

      return row;
    }
  }

}
