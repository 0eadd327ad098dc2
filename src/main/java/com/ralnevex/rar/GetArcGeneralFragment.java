/*
 * Drives the General page of the archive dialog: the archive name field, the RAR/RAR4/ZIP format
 * radios, and the delete-files and solid checkboxes. onCreateView proposes a name from the host
 * intent's selected paths, applies the host's shared ArchivingOptions, then wires listeners that
 * keep the format, the name's extension and the host's option state in step. A radio change writes
 * into hostActivity.opt and rewrites the extension, and typing a name ending in .rar or .zip flips
 * the radios back, so format and name move together. The browse, password and destination buttons
 * open other screens or cycle candidate folders, and their results go back into the name field or
 * the host's password fields. hostActivity must be set in onAttach before onCreateView runs.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cprextract.rarzip.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class GetArcGeneralFragment extends Fragment {
	/**
	 * Set in onAttach; onCreateView and every listener read and write its opt and password fields
	 * through it.
	 */
	public GetArcNameActivity hostActivity;
	/**
	 * Taken from the host intent's "destpath" extra; it feeds the autocomplete list and is the
	 * browse start folder when the typed name has no folder part.
	 */
	public String listDir;
	/**
	 * Index into the destination list built by btnarcname_clicked. It starts at 0, the bare-name
	 * entry, so the first click already moves on to entry 1.
	 */
	public int arcNameType;
	/**
	 * Kept so a new destination toast can cancel the previous one instead of queueing behind it.
	 */
	public Toast arcNameTypeToast;

	public GetArcGeneralFragment() {
	}

	/**
	 * Selects from PathF.getNamePos up to the last dot, so typing replaces only the base name; in
	 * "/sdcard/report.rar" the last dot is at index 14. A name with no dot, or whose only dot is
	 * its first character, keeps its current selection.
	 */
	public static void selectNameOnly(EditText NameCtrl) {
		String ArcName=NameCtrl.getText().toString();
		int extPos=ArcName.lastIndexOf('.');
		if (extPos>0)
			NameCtrl.setSelection(PathF.getNamePos(ArcName), extPos);
	}

	// update archive extension
	public static void setArcExt (View rootView)
	{
		// Only the zip radio is tested, so both RAR and RAR4 give "rar".
		boolean zip=((RadioButton)rootView.findViewById(R.id.getarc_format_zip)).isChecked();
		String newExt=zip ? "zip" : "rar";

		final EditText Name=(EditText)rootView.findViewById(R.id.getarc_name);
		// Saved here because setText resets the cursor.
		int selStart=Name.getSelectionStart();
		int selEnd=Name.getSelectionEnd();

		String newName=PathF.setExt (Name.getText().toString(), newExt);

		Name.setText(newName);

		// Ensure that cursor stays in the valid position.
		int SetLen=newName.length();
		// Example: a selection of 10..12 on a name that becomes 8 characters long ends as 8..8.
		Name.setSelection(Math.min(SetLen,selStart),Math.min(SetLen,selEnd));
	}

	/**
	 * Enables or disables the RAR-only controls; the id list here holds just the solid checkbox.
	 */
	public static void setControlState (View rootView, boolean rar)
	{
		for (int id : new int[] {R.id.getarc_solid})
		{
			View v = rootView.findViewById(id);
			v.setEnabled(rar);
		}
	}

	// show archiving options from profile
	public static void setFromProfile (View rootView, GetArcNameActivity.ArchivingOptions opt)
	{
		RadioGroup FormatType=(RadioGroup)rootView.findViewById(R.id.getarc_format_group);
		// arcFormat 1 means zip; any other value picks RAR or RAR4 by the rar4 flag.
		if (opt.arcFormat==1)
			FormatType.check(R.id.getarc_format_zip);
		else
			if (opt.rar4)
				FormatType.check(R.id.getarc_format_rar4);
			else
				FormatType.check(R.id.getarc_format_rar);

		((CheckBox)rootView.findViewById(R.id.getarc_delfiles)).setChecked(opt.delFiles);
		((CheckBox)rootView.findViewById(R.id.getarc_solid)).setChecked(opt.solid);

		// Runs after the radio check so the extension matches the format just chosen.
		GetArcGeneralFragment.setArcExt(rootView);

		GetArcGeneralFragment.setControlState(rootView, opt.arcFormat==0);
	}

	/**
	 * Cycles the name field through candidate destinations, one step per click. The map keeps
	 * insertion order: the bare name (current folder), each usable external dir, then the internal
	 * storage root. With no external dirs there are 2 entries, and clicks alternate between the
	 * internal root path and the bare name. Two entries with the same path collapse into one,
	 * because put replaces the earlier value.
	 */
	public void btnarcname_clicked (View rootView, String arcName, String[] selNames)
	{
		String innerPhone=Environment.getExternalStorageDirectory().getAbsolutePath();
		String intSdRootPath=PathF.addEndSlash(innerPhone)+arcName;

		LinkedHashMap<String,String> Paths=new LinkedHashMap<String,String>();
		Paths.put(arcName,StrF.st(R.string.arc_current_folder));

		for (ExternalCard.ExDirItem DirItem : ExternalCard.getDirList())
		{
			if (DirItem.intCard)
				continue; // intcard is added below in any case
			// Dirs lacking either path never join the cycle.
			if (DirItem.rootDir==null || DirItem.fileDir==null)
				continue;
			
			// prefer root if full card is writable, file dir otherwise
			boolean FullCardWriteable=ExternalCard.isEntireCardWritable() || DirItem.usb;
			String path=PathF.addEndSlash(FullCardWriteable ? DirItem.rootDir:DirItem.fileDir)+arcName;
			// USB dirs are always labelled as roots; SD cards get the root or home label matching
			// the path chosen above.
			int title=DirItem.usb ? R.string.arc_extusb_root : (FullCardWriteable ? R.string.arc_extsd_root : R.string.arc_extsd_home);
			Paths.put(path,StrF.st(title));
		}	

		Paths.put(intSdRootPath,StrF.st(R.string.arc_intsd_root));

		// The size is rebuilt on every click, so the modulo keeps the index in range even when
		// cards come and go between clicks.
		arcNameType=(arcNameType+1)%Paths.size();
		String arcNamePath=new ArrayList<>(Paths.keySet()).get(arcNameType);
		String arcNamePrompt=new ArrayList<>(Paths.values()).get(arcNameType);

		EditText arcNameEdit = (EditText)rootView.findViewById(R.id.getarc_name);
		arcNameEdit.setText(""); // clear old path before appending the new one
		// append leaves the cursor at the end of the new path.
		arcNameEdit.append(arcNamePath);

		if (arcNameTypeToast!=null)
			arcNameTypeToast.cancel();
		arcNameTypeToast = Toast.makeText(getActivity(), arcNamePrompt, Toast.LENGTH_SHORT);
		arcNameTypeToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		arcNameTypeToast.show();
	}

	/**
	 * Opens Browse at the folder of the typed name, or at listDir when the name has none; the
	 * choice comes back in onActivityResult with code 3.
	 */
	public void btnbrowse_clicked (View v)
	{
		Intent intent=new Intent(hostActivity,Browse.class);
		intent.putExtra("browseflonly",false);
		intent.putExtra("browsetitle",R.string.browse_for_archive);
		EditText arcNameEdit = (EditText)getView().findViewById(R.id.getarc_name);
		String path = PathF.removeNameFromPath(arcNameEdit.getText().toString());
		if (path.isEmpty())
			path=listDir;
				
		intent.putExtra("browsesrc",path);
		intent.putExtra("browseflt",new String[] {".rar", ".zip"});
		startActivityForResult(intent,3);
	}

	/**
	 * Asks for a password suited to the current format; the answer arrives with request code 10.
	 */
	public void btnsetpsw_clicked (View v)
	{
		Intent intent=new Intent(hostActivity,GetPassword.class);
		intent.putExtra("arcfmt",hostActivity.opt.arcFormat);
		intent.putExtra("cmdoptype",1);
		intent.putExtra("pswtype",Def.UIPASSWORD_TYPE.UIPASSWORD_GLOBAL.ordinal());
		startActivityForResult(intent,10);
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		View rootView = getView();

		switch(requestCode)
		{
			case 10:
			{
				// A cancelled dialog clears only pswCode; pswResult keeps whatever it held before.
				if (resultCode==Activity.RESULT_OK)
				{
					// Stored on the host, which copies it into the options in getArchivingOptions
					// and keeps it across recreation.
					hostActivity.pswResult=data.getCharArrayExtra("respsw");
					hostActivity.pswCode=data.getStringExtra("resstr");
				} 
				else
					hostActivity.pswCode=null;
				break;
			}
			case 3:
			{
				if (resultCode==Activity.RESULT_OK) 
				{
					String arcName = data.getStringExtra("browseres");
					AutoCompleteTextView arcNameEdit = (AutoCompleteTextView)rootView.findViewById(R.id.getarc_name);
					// A folder was selected, so keep the current archive name in it.
					if (arcName.endsWith("/"))
						arcName+=PathF.pointToName(arcNameEdit.getText().toString());
					// Setting the text fires the watcher, which may switch the format radio to
					// match the chosen file's extension.
					arcNameEdit.setText(arcName);
					arcNameEdit.setSelection(arcNameEdit.getText().length());
				} 
				break;
			}
		}
	}

	/**
	 * Builds the page and wires its listeners. The order matters: the name is proposed first, the
	 * profile is applied second, and only then are listeners attached.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_getarcname_general, container, false);

		Intent intent=hostActivity.getIntent();
		final String[] selNames=intent.getStringArrayExtra("selnames");
		// True only on first creation, so the external card notice in setProposedArcName is not
		// shown again after recreation.
		boolean doGetNames=savedInstanceState==null;
		// Runs before setFromProfile, so its own setArcExt sees the layout's default radio;
		// setFromProfile then reapplies the extension for the profile's format.
		setProposedArcName(rootView, selNames, doGetNames);

		// Applied before the radio listener exists, so this initial check neither writes back into
		// opt nor calls hostActivity.setControlState.
		GetArcGeneralFragment.setFromProfile(rootView, hostActivity.opt);

		RadioGroup formatGroup = (RadioGroup)rootView.findViewById(R.id.getarc_format_group);
		formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int checked) {
				// Both RAR radios map to arcFormat 0, and rar4 is true only for the RAR4 radio.
				boolean rar = checked==R.id.getarc_format_rar || checked==R.id.getarc_format_rar4;
				hostActivity.opt.arcFormat=rar ? 0 : 1;
				hostActivity.opt.rar4=checked==R.id.getarc_format_rar4;
				// The host refreshes the enabled state on all three pages, since the format
				// affects controls on each.
				hostActivity.setControlState();
				GetArcGeneralFragment.setArcExt(rootView);
			}
		});

		Button btnbrowse = (Button) rootView.findViewById(R.id.btnbrowse);
		View.OnClickListener listenerArcBrowse =
				new View.OnClickListener () { public void onClick(View v) { btnbrowse_clicked(v); } };
		btnbrowse.setOnClickListener(listenerArcBrowse);

		Button btnsetpsw = (Button) rootView.findViewById(R.id.getarc_setpsw);
		View.OnClickListener listenerSetPsw =
				new View.OnClickListener () { public void onClick(View v) { btnsetpsw_clicked(v); } };
		btnsetpsw.setOnClickListener(listenerSetPsw);

		final EditText NameCtrl = (EditText)rootView.findViewById(R.id.getarc_name);
		Button btnarcnamebtn = (Button) rootView.findViewById(R.id.getarc_arcnamebtn);
		btnarcnamebtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) 
			{ 
				String arcName=PathF.pointToName(NameCtrl.getText().toString()); 
				btnarcname_clicked(rootView, arcName, selNames);
			} 
		});

		// The loop stops after one round. check() fires the radio listener, whose setArcExt
		// rewrites the text and re-enters here, but the name then matches the mode. Example: in
		// zip mode the user types "a.rar", rar gets checked, the extension is set to rar, and the
		// watcher sees rar mode with no ".zip" and stops.
		NameCtrl.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				String Name=s.toString();
				RadioGroup FormatGroup=(RadioGroup)rootView.findViewById(R.id.getarc_format_group);
				if (FormatGroup.getCheckedRadioButtonId()==R.id.getarc_format_zip)
				{
					// If in zip mode and user entered ".rar" file name , select rar mode.
					if (Name.endsWith(".rar"))
						FormatGroup.check(R.id.getarc_format_rar);
				}
				else
				{
					// If in rar mode and user entered ".zip" file name , select zip mode.
					if (Name.endsWith(".zip"))
						FormatGroup.check(R.id.getarc_format_zip);
				}
			}
		});

		Intent hostIntent = hostActivity.getIntent();
		listDir = hostIntent.getStringExtra("destpath");
		// Suggestions come from archives already in the destination folder.
		setArcNameAutocomplete(rootView, listDir);

		// Wired last, after the text has its final value.
		setNameSelection(rootView);

		return rootView;
	}

	/**
	 * Offers the .rar and .zip files in path as suggestions, matching the extension in any case,
	 * sorted by String natural order, so upper-case names come before lower-case ones. A null path
	 * or view sets no adapter; an unreadable folder, where listFiles returns null, gets an empty
	 * one.
	 */
	public final void setArcNameAutocomplete(View rootView, String path) {
		List<String> values = new ArrayList<String>();
		if (path != null && rootView != null) {
			final File[] files = new File(path).listFiles();
			if (files != null) {
				for (File file : files) {
					// The try sits inside the loop, so one failing entry doesn't end the scan.
					try {
						if (file.isDirectory() == false) {
							String fileName = file.getName();
							String lowerName = fileName.toLowerCase(Locale.US);
							if (lowerName.endsWith(".rar") || lowerName.endsWith(".zip")) {
								values.add(fileName);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			Collections.sort(values);

			AutoCompleteTextView autoComplete = (AutoCompleteTextView) rootView.findViewById(R.id.getarc_name);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(hostActivity, android.R.layout.simple_dropdown_item_1line, values);
			autoComplete.setAdapter(adapter);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof Activity){
			// The cast needs a GetArcNameActivity host; any other Activity fails with
			// ClassCastException.
			hostActivity = (GetArcNameActivity) context;
		}
	}

	@Override
	public void setMenuVisibility (boolean isVisibleToUser) 
	{
		super.setMenuVisibility(isVisibleToUser);
		// The pager calls this as pages change, so the help topic follows this page while it is
		// shown. hostActivity can still be null if this runs before attach.
		if (isVisibleToUser && hostActivity != null)
			hostActivity.setHelpTopic("arcopt_general.html");
	}

	public void setNameSelection(View rootView)
	{
		final EditText nameCtrl=(EditText)rootView.findViewById(R.id.getarc_name);
		// Focus first selects all text; the focus listener below then narrows the selection to the
		// base name when the name has an extension.
		nameCtrl.setSelectAllOnFocus(true);
		nameCtrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					selectNameOnly(nameCtrl);
			}
		});
	}

	/**
	 * Proposes an archive name from the selected items. askExtPath controls whether the external
	 * card notice is shown.
	 */
	public final void setProposedArcName (View rootView, String[] selNames, boolean askExtPath)
	{
		try{
			if (selNames==null || selNames.length==0)
				return;

			EditText ArcNameEdit=(EditText)rootView.findViewById(R.id.getarc_name);

			String ProposedArcName;

			boolean singleItem = selNames.length == 1;

			// A single item without wildcards names the archive after itself.
			if (singleItem && !PathF.isWildcard(selNames[0]))
			{
				ProposedArcName = PathF.pointToName(selNames[0]);

				File fi=new File(selNames[0]);
				// A folder "photos" becomes "photos.ext" before setArcExt below applies the
				// format's extension.
				if (fi.isDirectory())
					ProposedArcName+=".ext";
			}
			else
			{
				// Several items, or a wildcard, name the archive after the first item's folder; if
				// that gives an empty name, "archive" is used.
				String Path=PathF.removeNameFromPath(selNames[0]);
				ProposedArcName=PathF.pointToName(Path);
				if (ProposedArcName.isEmpty())
					ProposedArcName="archive";
			}

			// When the first item's path is not writable and an external card path exists, the
			// archive is placed under that path instead.
			boolean IsExtCard = !ExternalCard.isPathWritable(selNames[0]);
			if (IsExtCard && ExternalCard.getExtCardPath(true)!=null)
			{
				ProposedArcName=PathF.addEndSlash(ExternalCard.getExtCardPath(true))+ProposedArcName;
				if (askExtPath)
				{
					ExternalCard.homeUsedInfo(getActivity());
				}
			}

			ArcNameEdit.setText(ProposedArcName);

			// Set the extension matching the selected archive format.
			GetArcGeneralFragment.setArcExt(rootView);

			// Cursor goes to the end so the user sees the extension.
			ArcNameEdit.setSelection(ArcNameEdit.getText().length());
		}
		catch (Exception e)
		{
			// On any exception the stack trace is printed and the field keeps whatever was set so
			// far.
			e.printStackTrace();
		}
	}
}
