/*
 * Hosts the three-page archive options dialog and owns the state those pages share. onCreate
 * restores any password from saved state, loads the default profile into opt, and builds a
 * ViewPager whose adapter creates the General, Advanced and Options fragments. The pages write
 * format choices into opt as the user changes them. getArchivingOptions later reads every control
 * on all pages through the activity's own view tree. OK packs those values into the result intent,
 * Cancel returns RESULT_CANCELED, and both then wipe the password characters; the profiles menu
 * saves the current options or pushes a stored profile into all three pages.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cprextract.rarzip.R;

import java.util.Arrays;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class GetArcNameActivity extends AppCompatActivity {
	/**
	 * Opened by btnhelp_clicked; pages replace it through setHelpTopic when they are shown.
	 */
	public String helpTopic="arcopt_general.html";

	/**
	 * Options for one archiving run, filled from the controls by getArchivingOptions and loaded
	 * from or saved to profiles by ProfilesAdd. Clean wipes only pswResult, in place.
	 */
	public static class ArchivingOptions
	{
		public String arcName;
		// 0 - rar, 1 - zip
		public int arcFormat;
		public boolean rar4;
		public boolean delFiles;
		public boolean solid;
		/**
		 * getArchivingOptions puts a copy here, so Clean never clears the activity's own
		 * pswResult.
		 */
		public char[] pswResult;
		public String pswCode;
		public int compMethod;
		// the value in bytes
		public int dictSize;
		/**
		 * getArchivingOptions reads defaultDictSizeMB and minDictMB from this to turn the spinner
		 * position into bytes.
		 */
		public GetArcAdvancedFragment.DictRange dictRange=new GetArcAdvancedFragment.DictRange();
		public int recoverySize;
		public long volSize;
		public boolean volPause;
		public int recVolNum;
		public boolean testArchived;
		public boolean separateArc;
		public boolean blake2;
		public boolean showTime;
		public boolean genArcName;
		public String arcNameMask;

		public void Clean ()
		{
			// Try to overwrite the password data, if possible.
			if (pswResult!=null)
				Arrays.fill(pswResult,'\0');
		}
	}

	/**
	 * Shared with the fragments: they read it in setFromProfile, and the General page's radio
	 * listener writes the format fields.
	 */
	public ArchivingOptions opt=new ArchivingOptions();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The theme is set before super.onCreate so the views created afterwards use it.
		SystemF.setTheme(this,2);
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
		{
			// Brings back the password kept by onSaveInstanceState, so it survives recreation.
			pswResult=savedInstanceState.getCharArray("respsw");
			pswCode=savedInstanceState.getString("resstr");
		}

		// Loaded before the fragments are created, because they read opt when they build their
		// views.
		ProfilesAdd.loadDefaultProfile(opt);
		setContentView(R.layout.activity_getarcname);

		// Create the adapter that will return a fragment for each of three
		// primary sections of the application.
		mSectionsPagerAdapter = 
				new SectionsPagerAdapter (getSupportFragmentManager ());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById (R.id.getarc_pager);
		// Keeps all three pages alive, so findViewById on the activity reaches controls on every
		// page. getArchivingOptions, setControlState and the profile menu depend on that.
		mViewPager.setOffscreenPageLimit (10);
		mViewPager.setAdapter (mSectionsPagerAdapter);
	}

	public final void doCancel ()
	{
		// Both password copies, in opt and in the activity, are wiped before the cancel result is
		// set.
		opt.Clean();
		if (pswResult!=null)
			Arrays.fill(pswResult,'\0');
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId ();
		switch (id)
		{
			// Option "Home" in title bar was pressed.
			case android.R.id.home:
			{
				doCancel();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// The password characters go into the Bundle so a recreated activity keeps them.
		outState.putCharArray("respsw",pswResult);
		outState.putString("resstr",pswCode);
	}

	public void setHelpTopic (String topic)
	{
		helpTopic=topic;
	}

	public void setControlState()
	{
		// The content root holds every page's views, so each page's static setControlState can
		// find its own controls there.
		View rootView = findViewById(android.R.id.content);
		boolean rar=opt.arcFormat==0;
		GetArcGeneralFragment.setControlState(rootView,rar);
		GetArcAdvancedFragment.setControlState(this,rootView);
		GetArcOptionsFragment.setControlState(rootView,rar,opt.rar4);
	}

	/**
	 * Overwrites the given options with the current state of the controls on all three pages.
	 */
	public void getArchivingOptions (ArchivingOptions opt)
	{
		final EditText MVName=(EditText)findViewById(R.id.getarc_name);
		opt.arcName=MVName.getText().toString();

		final RadioButton rb_rar4 = (RadioButton) findViewById(R.id.getarc_format_rar4);
		final RadioButton rb_rar = (RadioButton) findViewById(R.id.getarc_format_rar);
		// Either RAR radio gives 0; otherwise the format is zip, 1.
		opt.arcFormat = rb_rar.isChecked() || rb_rar4.isChecked() ? 0 : 1;
		opt.rar4 = rb_rar4.isChecked();

		final CheckBox DelCtrl=(CheckBox)findViewById(R.id.getarc_delfiles);
		opt.delFiles=DelCtrl.isChecked();

		final CheckBox msolid=(CheckBox)findViewById(R.id.getarc_solid);
		opt.solid=msolid.isChecked();

		// A copy, so the options' Clean wipes only its own array.
		if (pswResult != null)
			opt.pswResult=Arrays.copyOf(pswResult,pswResult.length);
		else
			opt.pswResult=null;
		opt.pswCode=pswCode;

		Spinner CompMethodCtrl=(Spinner)findViewById(R.id.getarc_compressionspinner);
		opt.compMethod=CompMethodCtrl.getSelectedItemPosition();

		Spinner DictSizeCtrl=(Spinner)findViewById(R.id.getarc_dictsizespinner);
		int DictItem=DictSizeCtrl.getSelectedItemPosition();
		// Spinner position N means minDictMB shifted left by N. With minDictMB 1 and position 3
		// that is 8 MB, stored as 8*1024*1024 = 8388608 bytes; position -1 falls back to
		// defaultDictSizeMB.
		if (DictItem==-1) // Could not detect the current selection.
			opt.dictSize=opt.dictRange.defaultDictSizeMB*1024*1024;
		else
			opt.dictSize=(opt.dictRange.minDictMB<<DictItem)*1024*1024;

		// Empty or non-numeric text leaves this at 0; recVolNum below behaves the same way.
		opt.recoverySize=0;
		try {
			EditText RecPreCtrl=(EditText)findViewById(R.id.getarc_recrecnum);
			opt.recoverySize=Integer.parseInt(RecPreCtrl.getText().toString());
		} catch (NumberFormatException e){
			e.printStackTrace();
		}

		EditText EVolSize=(EditText)findViewById(R.id.getarc_volsize);
		Spinner  VolSizeItem=(Spinner)findViewById(R.id.getarc_volsizeitem);
		// VolumeSize combines the number field with the unit spinner.
		opt.volSize=VolumeSize.getVolSize(EVolSize, VolSizeItem);

		CheckBox CbPauseBefore=(CheckBox)findViewById(R.id.getarc_volpause);
		opt.volPause=CbPauseBefore.isChecked();

		EditText ENumRecVol=(EditText)findViewById(R.id.getarc_recvolnum);
		String RecVolNum=ENumRecVol.getText().toString();
		opt.recVolNum=0;
		try {
			opt.recVolNum=Integer.parseInt(RecVolNum);
		} catch (NumberFormatException e){
			e.printStackTrace();
		}

		CheckBox CbTestArc=(CheckBox)findViewById(R.id.getarc_testarchived);
		opt.testArchived=CbTestArc.isChecked();

		CheckBox CbSeparateArc=(CheckBox)findViewById(R.id.getarc_separatearc);
		opt.separateArc=CbSeparateArc.isChecked();

		CheckBox CbUseBlake2=(CheckBox)findViewById(R.id.getarc_blake2);
		opt.blake2=CbUseBlake2.isChecked();

		CheckBox CbShowTime=(CheckBox)findViewById(R.id.getarc_showtime);
		opt.showTime=CbShowTime.isChecked();

		CheckBox CbGenArcName=(CheckBox)findViewById(R.id.getarc_genarcname);
		opt.genArcName=CbGenArcName.isChecked();

		EditText EArcNameMask=(EditText)findViewById(R.id.getarc_arcnamemask);
		opt.arcNameMask=EArcNameMask.getText().toString();
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			// Result of ProfilesAdd, started from the profiles menu. It saves the current options
			// under the returned name, as the default if "profdef" is set, then wipes the copied
			// password.
			case 13:
			{
				if (resultCode==RESULT_OK)
				{
					String ProfName=data.getStringExtra("profname");
					boolean SetDefault=data.getBooleanExtra("profdef",false);
					getArchivingOptions(opt);
					ProfilesAdd.saveProfile(ProfName,SetDefault,opt);
					opt.Clean();
				}
				break;
			}
			// Result of the browse button. A chosen folder keeps the current archive name.
			case 3:
			{
				if (resultCode==RESULT_OK)
				{
					String arcName=data.getStringExtra("browseres");
					EditText arcNameEdit=(EditText)findViewById(R.id.getarc_name);
					if (arcName.endsWith("/"))
						arcName+=PathF.pointToName(arcNameEdit.getText().toString());
					arcNameEdit.setText(arcName);
					arcNameEdit.setSelection(arcNameEdit.getText().length());
				}
				break;
			}
		}
	}

	/**
	 * The {@link ViewPager} for switching between the sections.
	 */
	public ViewPager mViewPager;
	public SectionsPagerAdapter mSectionsPagerAdapter;
	public char[] pswResult;
	public String pswCode;

	/**
	 * Returns a fragment corresponding to one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter 
	{
		public SectionsPagerAdapter (FragmentManager fm) 
		{
			super (fm,1);
		}

		/**
		 * Positions 0, 1 and 2 map to the General, Advanced and Options pages, the same order
		 * getPageTitle uses.
		 */
		@Override
		public Fragment getItem (int position) 
		{
			Fragment fragment=null;
			switch (position)
			{
				case 0:
					fragment=new GetArcGeneralFragment();
					break;
				case 1:
					fragment=new GetArcAdvancedFragment();
					break;
				case 2:
					fragment=new GetArcOptionsFragment();
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() 
		{
			// Show 3 total pages.
			return 3;
		}
		
		@Override
		public CharSequence getPageTitle(int position) 
		{
			switch (position) 
			{
				case 0:
					return getString (R.string.page_general);
				case 1:
					return getString (R.string.page_advanced);
				case 2:
					return getString (R.string.page_options);
			}
			return null;
		}
	}

	/**
	 * Collects every option, copies each into the result intent, remembers the volume size,
	 * returns RESULT_OK and closes.
	 */
	public void btnok_clicked (View v)
	{
		Intent intent = new Intent();
		getArchivingOptions(opt);
		intent.putExtra("arcname",opt.arcName);
		intent.putExtra("arcfmt",opt.arcFormat);
		intent.putExtra("rar4",opt.rar4);
		intent.putExtra("delfiles",opt.delFiles);
		intent.putExtra("solid",opt.solid);
		intent.putExtra("respsw",opt.pswResult);
		intent.putExtra("resstr",opt.pswCode);
		intent.putExtra("compmethod",opt.compMethod);
		intent.putExtra("dictsize",opt.dictSize);
		intent.putExtra("rrsize",opt.recoverySize);
		intent.putExtra("volsize",opt.volSize);
		intent.putExtra("volpause",opt.volPause);
		intent.putExtra("recvolnum",opt.recVolNum);
		intent.putExtra("testarchived",opt.testArchived);
		intent.putExtra("separc",opt.separateArc);
		intent.putExtra("useblake2",opt.blake2);
		intent.putExtra("showtime",opt.showTime);
		intent.putExtra("genaname",opt.genArcName);
		intent.putExtra("anamemask",opt.arcNameMask);

		// Save volume size for later reuse.
		VolumeSize.saveVolSize(opt.volSize);

		setResult(RESULT_OK, intent);
		finish();
		// Both password copies are wiped once the result has been set.
		opt.Clean();
		if (pswResult!=null)
			Arrays.fill(pswResult,'\0');
	}

	public void btncancel_clicked (View v)
	{
		doCancel();
	}

	/**
	 * Unlike the General page's browse, this falls back to "/" rather than listDir; its result
	 * comes back through this activity's case 3.
	 */
	public void btnbrowse_clicked (View v)
	{
		Intent intent=new Intent(this,Browse.class);
		intent.putExtra("browseflonly",false);
		intent.putExtra("browsetitle",R.string.browse_for_archive);
		EditText arcNameEdit = (EditText)findViewById(R.id.getarc_name);
		String path = PathF.removeNameFromPath(arcNameEdit.getText().toString());
		if (path.isEmpty())
			path="/";
		intent.putExtra("browsesrc",path);
		intent.putExtra("browseflt",new String[] {".rar", ".zip"});
		startActivityForResult(intent,3);
	}

	public void btnhelp_clicked (View v)
	{
		// Uses whatever topic the visible page last set.
		Intent intent=new Intent(this,Help.class);
		intent.putExtra("helptopic",helpTopic);
		startActivity(intent);
	}

	public void btnprofiles_clicked(View v) {
		PopupMenu popup = new PopupMenu(this, (Button)findViewById(R.id.btnprofiles));
		popup.getMenuInflater().inflate(R.menu.profiles, popup.getMenu());
		// The popup combines the fixed profiles menu with the entries FillProfileMenu adds.
		ProfilesAdd.FillProfileMenu(popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick (MenuItem item) {
				int MenuId = item.getItemId();

				if (MenuId == R.id.profmenu_default) {
					// Saves the current control values as the default profile, then wipes the
					// copied password.
					getArchivingOptions(opt);
					ProfilesAdd.saveProfile(StrF.st(R.string.default_profile),true,opt);
					opt.Clean();
				}
				if (MenuId == R.id.profmenu_add)
					startActivityForResult(new Intent(GetArcNameActivity.this,ProfilesAdd.class),13);
				if (MenuId == R.id.profmenu_organize)
					startActivity(new Intent(GetArcNameActivity.this,ProfilesOrganize.class));
				// Item ids from 0 to 1000 are treated as stored profile ids. The loaded profile is
				// pushed into all three pages; the General page's radio check fires its listener,
				// which rewrites opt.arcFormat and rar4 from the radio to the same loaded values.
				if (MenuId >= 0 && MenuId <= 1000) {
					ProfilesAdd.LoadProfileById(MenuId,opt);
					View rootView = findViewById(android.R.id.content);
					GetArcGeneralFragment.setFromProfile(rootView,opt);
					GetArcAdvancedFragment.setFromProfile(GetArcNameActivity.this,rootView,opt);
					GetArcOptionsFragment.setFromProfile(rootView,opt);
				}
				return true;
			}
		});
		popup.show();
	}
}
