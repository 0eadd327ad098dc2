/*
 * Changes the selected flag of file-list entries in three ways: a long-press popup menu, a small
 * activity that asks for a mask, and maskSelect, which applies a mask. The mask menu items start
 * this activity with request code 29 and a "maskselect" flag. The activity returns the typed mask
 * as "resstr" with the same flag and saves it as "last_mask" to prefill the next prompt. Entries
 * whose isDummy() is true are skipped in every selection loop here.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

public class SelectionMenu extends AppCompatActivity {

	/**
	 * Flags are changed in place on the given list; fileListAdapter and status may be null and are
	 * then not refreshed.
	 */
	public static void setListener(final View menuButton,
			final FileListAdapter fileListAdapter, final Activity activity,
			final Status status, final List<ListItem> list) {
		menuButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				PopupMenu popupMenu = new PopupMenu(activity, view);
				MenuInflater menuInflater = popupMenu.getMenuInflater();
				menuInflater.inflate(R.menu.select, popupMenu.getMenu());
				popupMenu
						.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								switch (item.getItemId()) {
								case R.id.menu_select_select_all:
								case R.id.menu_select_unselect_all:
									boolean selected = item.getItemId() == R.id.menu_select_select_all;
									for (ListItem listItem : list) {
										// A failure on one entry is printed and the loop goes on
										// with the next.
										try {
											if (!listItem.isDummy())
												listItem.selected = selected;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									if (fileListAdapter != null)
										fileListAdapter.notifyDataSetChanged();
									if (status != null)
										status.setSelected();
									break;
								case R.id.menu_select_invert:
									for (ListItem listItem : list) {
										try {
											if (!listItem.isDummy())
												listItem.selected = !listItem.selected;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									if (fileListAdapter != null)
										fileListAdapter.notifyDataSetChanged();
									if (status != null)
										status.setSelected();
									break;
								case R.id.menu_select_select_by_mask:
								case R.id.menu_select_unselect_by_mask:
									// Reuses the selected variable declared in the earlier case,
									// which is in scope across the whole switch.
									selected = item.getItemId() == R.id.menu_select_select_by_mask;
									Intent intent = new Intent(activity,
											SelectionMenu.class);
									intent.putExtra("maskselect", selected);
									// The result reaches the calling activity's onActivityResult
									// with request code 29.
									activity.startActivityForResult(intent, 29);
									break;
								}
								return true;
							}
						});
				popupMenu.show();
				return true;
			}
		});
	}

	public static void maskSelect(FileListViewer fileListViewer, String mask,
                                  boolean select) {
		// Escapes regex metacharacters, then turns ? into .? and * into .*, with (?i) for
		// case-insensitive matching. matches() needs the whole name to match. E.g. "*.TXT" becomes
		// (?i).*\.TXT and matches "notes.txt", while "a?c" matches both "ac" and "abc".
		String regex = "(?i)"
				+ mask.replaceAll("\\.|\\+|\\^|\\\\|\\[|\\]|\\{|\\}|\\(|\\)|\\$|&|\\|",
						"\\\\$0").replace("?", ".?").replace("*", ".*");
		for (ListItem li : fileListViewer.fileList)
			if (!li.isDummy() && li.name.matches(regex))
				li.selected = select;

		// Assumes the list view's adapter is a FileListAdapter; any other adapter throws
		// ClassCastException.
		FileListAdapter adapter = ((FileListAdapter) fileListViewer.listView
				.getAdapter());
		adapter.notifyDataSetChanged();
		fileListViewer.status.setSelected();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the views created next.
		SystemF.setTheme(this, 3);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_string);
		setTitle(getIntent().getBooleanExtra("maskselect", true) ? R.string.menu_select_select_by_mask
				: R.string.menu_select_unselect_by_mask);

		TextView getStringInfo = (TextView) findViewById(R.id.getstring_info);
		getStringInfo.setText(R.string.file_mask_info);

		EditText getstrString = (EditText) findViewById(R.id.getstring_string);
		// append puts the cursor after the saved mask, which defaults to "*".
		getstrString.append(SystemF.getSharedPref().getString("last_mask", "*"));
	}

	public void btnok_clicked(View v) {
		String selectMask = ((EditText) findViewById(R.id.getstring_string))
				.getText().toString();
		// The flag is passed back unchanged so the receiver knows whether to select or unselect.
		boolean select = getIntent().getBooleanExtra("maskselect", true);

		SharedPreferences.Editor ed = SystemF.getSharedPref().edit();
		ed.putString("last_mask", selectMask); // For next time.
		ed.apply();

		Intent result = new Intent();
		result.putExtra("resstr", selectMask);
		result.putExtra("maskselect", select);

		setResult(RESULT_OK, result);
		finish();
	}

	public void btncancel_clicked(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
