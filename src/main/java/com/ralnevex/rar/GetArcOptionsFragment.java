/*
 * Shows the archiving options page and keeps its controls in step with the host activity's
 * options. When the view is created, the checkboxes and name mask are filled from
 * hostActivity.opt, and a click listener enables the mask field only while name generation is
 * checked. The static helpers can refill an existing view from any ArchivingOptions profile.
 * onAttach must set hostActivity before onCreateView runs, because onCreateView reads
 * hostActivity.opt.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.cprextract.rarzip.R;

public class GetArcOptionsFragment extends Fragment
{
  /**
   * Set in onAttach and still null before attachment, which setMenuVisibility checks for.
   */
  public GetArcNameActivity hostActivity;

  // Enable/disable BLAKE2 to match RAR4 or RAR5 archive format.

  public static void setControlState (View rootView, boolean rar, boolean rar4)
  {
    View wb2=rootView.findViewById(R.id.getarc_blake2);
    // A layout without the BLAKE2 checkbox is tolerated here, unlike setFromProfile, which calls
    // methods on every control it looks up.
    if (wb2!=null)
      wb2.setEnabled (rar && !rar4);
  }

  public static void setFromProfile (View rootView, GetArcNameActivity.ArchivingOptions opt)
  {
    ((CheckBox)rootView.findViewById(R.id.getarc_testarchived)).setChecked(opt.testArchived);
    ((CheckBox)rootView.findViewById(R.id.getarc_separatearc)).setChecked(opt.separateArc);
    ((CheckBox)rootView.findViewById(R.id.getarc_blake2)).setChecked(opt.blake2);
    ((CheckBox)rootView.findViewById(R.id.getarc_showtime)).setChecked(opt.showTime);

    CheckBox wgan=((CheckBox)rootView.findViewById(R.id.getarc_genarcname));
    wgan.setChecked(opt.genArcName);
    EditText wamask=(EditText)rootView.findViewById(R.id.getarc_arcnamemask);
    wamask.setText(opt.arcNameMask);
    // The mask field starts enabled only when name generation is on, matching what the click
    // listener below does later.
    wamask.setEnabled(opt.genArcName);

    // An arcFormat of 0 counts as RAR, so BLAKE2 is enabled only for arcFormat 0 with rar4 false.
    setControlState(rootView, opt.arcFormat==0, opt.rar4);
  }

  @Override
  public void onAttach (Context context)
  {
    super.onAttach(context);
    if (context instanceof Activity)
    {
      // The cast assumes the host is a GetArcNameActivity; any other Activity host throws
      // ClassCastException here.
      hostActivity=(GetArcNameActivity)context;
    }
  }

  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView=inflater.inflate(R.layout.fragment_getarcname_options, container, false);

    setFromProfile(rootView, hostActivity.opt);

    final CheckBox wgan=((CheckBox)rootView.findViewById(R.id.getarc_genarcname));
    wgan.setOnClickListener(new View.OnClickListener()
      {
        public void onClick (View v)
        {
          EditText wamask=(EditText)rootView.findViewById(R.id.getarc_arcnamemask);
          wamask.setEnabled(wgan.isChecked());
        }
      });

    return rootView;
  }

  @Override
  public void setMenuVisibility (boolean menuVisible)
  {
    super.setMenuVisibility(menuVisible);
    if (menuVisible && hostActivity!=null)
    {
      hostActivity.setHelpTopic("arcopt_options.html");
    }
  }
}
