/*
 * Lets the user check stored favorites (without the fixed device and card entries) and then
 * delete, edit or select all of them. Deletions change only the in-memory list and are remembered
 * by name in deletedNames. Editing opens FavoritesAdd, which saves at once; on its OK result the
 * list is reloaded from storage and the remembered deletions are filtered out again. OK writes the
 * in-memory list back to storage. Cancel leaves storage as it was, apart from edits FavoritesAdd
 * has already saved.
 */
package com.ralnevex.rar;

import android.content.Context;
import android.content.Intent;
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
import java.util.Objects;

import androidx.appcompat.app.AppCompatActivity;

public class FavoritesOrganize extends AppCompatActivity {
    /**
     * One row: the stored name and location, plus whether its checkbox is ticked.
     */
    public class FavItem {
        public String name;
        public String location;
        public boolean selected;
    }

    /**
     * adapter and favorites are replaced on each reload; handlers and the adapter always read the
     * current favorites field.
     */
    public FavListAdapter adapter;
    public ArrayList<FavItem> favorites;
    // Names deleted here and not yet saved, kept out of the list when it is reloaded.
    public ArrayList<String> deletedNames = new ArrayList<>();

    public void btncancel_clicked(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void btndelete_clicked(View view) {
        // The iterator's remove is used so items can be dropped while walking the list; the
        // adapter wraps this same list, so notifying it is enough to redraw.
        Iterator<FavItem> i = favorites.iterator();
        while (i.hasNext()) {
            FavItem item = i.next();
            if (item.selected) {
                deletedNames.add(item.name);
                i.remove();
            }
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Only the first selected item is edited. favpos is its index in the stored list, which
     * FavoritesAdd changes; stored names are unique.
     */
    public void btnedit_clicked(View view) {
        for (int i = 0; i < favorites.size(); i++) {
            try {
                FavItem item = favorites.get(i);
                if (item.selected) {
                    ArrayList<String> storedNames = new ArrayList<>();
                    FavoritesAdd.getFavStrings(storedNames, null, null, false);
                    Intent edit = new Intent(this, FavoritesAdd.class);
                    edit.putExtra("favname", item.name);
                    edit.putExtra("favloc", item.location);
                    // The stored index is looked up by name, because positions here shift after
                    // local deletions. Example: stored [A,B,C] with B deleted gives [A,C], so C is
                    // at row 1 but stored index 2.
                    edit.putExtra("favpos", storedNames.indexOf(item.name));
                    edit.putExtra("favreplace", true);
                    startActivityForResult(edit, 14);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void btnhelp_clicked(View view) {
        Intent help = new Intent(this, Help.class);
        help.putExtra("helptopic", "favorites_organize.html");
        startActivity(help);
    }

    public void btnok_clicked(View view) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> locations = new ArrayList<>();

        // The list order is saved as shown, so the stored entries become exactly the rows left
        // here.
        Iterator<FavItem> i = favorites.iterator();
        while (i.hasNext()) {
            FavItem item = i.next();
            names.add(item.name);
            locations.add(item.location);
        }

        FavoritesAdd.saveFavStrings(names,locations);
        FavoritesAdd.initFavList();

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Selects every row if any row is unchecked, otherwise clears all; an empty list leaves select
     * false and changes nothing.
     */
    public void btnselectall_clicked(View view) {
        boolean select = false;
        try {
            Iterator<FavItem> i=favorites.iterator();
            while (i.hasNext())
                if (!i.next().selected) {
                    select = true;
                    break;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Iterator<FavItem> i = favorites.iterator();
        while (i.hasNext())
            i.next().selected = select;

        adapter.notifyDataSetChanged();
    }

    /**
     * Each row's checkbox writes straight into its FavItem, so the button handlers read selection
     * from the model and not from views.
     */
    public class FavListAdapter extends ArrayAdapter<FavItem> {
        public Context context;
        public List<FavItem> objects;

        public FavListAdapter(Context context, List<FavItem> objects) {
            super(context, R.layout.listview_profile, objects);
            this.context = context;
            this.objects = objects;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            FavItem entry = objects.get(position);

            LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // A new row view is inflated on every call, so the recycled view passed in is not
            // reused.
            view = inflater.inflate(R.layout.listview_favorite, parent, false);

            TextView tvname = view.findViewById(R.id.favlist_name);
            tvname.setText(entry.name);

            TextView tvlocation = view.findViewById(R.id.favlist_location);
            tvlocation.setText(entry.location);

            CheckBox cb = view.findViewById(R.id.favlist_checkbox);
            // The entry is stored as the tag so the listener updates the item for this row. The
            // checked state is set before the listener is attached, so filling the row does not
            // change the model.
            cb.setTag(entry);
            cb.setChecked(entry.selected);
            cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FavItem model = (FavItem) buttonView.getTag();
                    model.selected = buttonView.isChecked();
                }
            });

            return view;
        }
    }

    public final void displayFavorites() {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> locations = new ArrayList<>();
        // Names and locations come from storage without fixed entries, so the rows match the
        // stored lists.
        FavoritesAdd.getFavStrings(names, locations, null, false);

        favorites = new ArrayList<>();

        // Iterating to the shorter list keeps a length mismatch in storage from indexing past the
        // end.
        int size = Math.min(names.size(), locations.size());
        for (int i = 0; i < size; i++) {
            // A name deleted earlier in this screen stays hidden even though storage still holds
            // it until OK.
            if (deletedNames.contains(names.get(i)))
                continue;
            FavItem item = new FavItem();
            item.name = names.get(i);
            item.location = locations.get(i);
            item.selected = false;
            favorites.add(item);
        }

        ListView list = (ListView) findViewById(R.id.favorg_list);
        adapter = new FavListAdapter(this, favorites);

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap anywhere on the row toggles the same flag as the checkbox, and the redraw
                // updates the box.
                FavItem item = favorites.get(position);
                item.selected = !item.selected;
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 14:
                if (resultCode == RESULT_OK) {
                    // Reloads from storage, which keeps unsaved deletions and drops all selections.
                    displayFavorites();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SystemF.setTheme(this, 2);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_organize);

        // The list is built after setContentView, since displayFavorites looks up the list view by
        // id.
        displayFavorites();
    }
}
