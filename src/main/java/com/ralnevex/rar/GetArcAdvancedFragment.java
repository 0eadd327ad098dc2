/*
 * Advanced archiving options page: fills the compression, dictionary and volume-size controls and
 * shows the stored options in them. The dictionary choices are powers of two derived from free
 * memory, and each spinner position i stands for minDictMB shifted left by i. Controls for
 * features listed as RAR-only are enabled only when arcFormat is 0. setDictList writes its range
 * into the shared activity.opt.dictRange, which setFromProfile then reads to map a stored size to
 * a position.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.Fragment;

import com.cprextract.rarzip.R;

import java.util.ArrayList;

public class GetArcAdvancedFragment extends Fragment
{
  public GetArcNameActivity hostActivity;

  @Override
  public void onAttach(Context c)
  {
    super.onAttach(c);
    // If the context is not an Activity, hostActivity stays null. setMenuVisibility checks for
    // that.
    if (c instanceof Activity)
      hostActivity=(GetArcNameActivity)c;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View myView=inflater.inflate(R.layout.fragment_getarcname_advanced,container,false);
    setCompressionList(myView);
    VolumeSize.fillVolSizeList(hostActivity,(AutoCompleteTextView)myView.findViewById(R.id.getarc_volsize),(Spinner)myView.findViewById(R.id.getarc_volsizeitem));
    VolumeSize.fillVolItemList(hostActivity,(Spinner)myView.findViewById(R.id.getarc_volsizeitem));
    setFromProfile(hostActivity,myView,hostActivity.opt);
    setControlState(hostActivity,myView);
    return myView;
  }

  @Override
  public void setMenuVisibility(boolean visible)
  {
    super.setMenuVisibility(visible);
    // The help topic follows whichever page becomes visible.
    if (visible && hostActivity!=null)
      hostActivity.setHelpTopic("arcopt_advanced.html");
  }

  public final void setCompressionList(View v)
  {
    ArrayList<String> items=new ArrayList<>();
    items.add(StrF.st(R.string.comp_store));
    items.add(StrF.st(R.string.comp_fastest));
    items.add(StrF.st(R.string.comp_fast));
    items.add(StrF.st(R.string.comp_normal));
    items.add(StrF.st(R.string.comp_good));
    items.add(StrF.st(R.string.comp_best));
    // The six entries, from store to best, use positions 0 to 5. setFromProfile selects
    // options.compMethod as an index into this order.
    ArrayAdapter<String> adapter=new ArrayAdapter<>(hostActivity,android.R.layout.simple_spinner_item,items);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    Spinner compressionSpinner=(Spinner)v.findViewById(R.id.getarc_compressionspinner);
    compressionSpinner.setAdapter(adapter);
    compressionSpinner.setSelection(3); // Normal compression.
  }

  public static class DictRange
  {
    public int defaultDictPos;
    public int defaultDictSizeMB;
    public int minDictMB; // Always power of two.
    public int maxDictMB; // Always power of two.
  }

  public static void getDictRange(DictRange range,boolean rar4)
  {
    // Free-memory thresholds in MB. Each threshold that RAM exceeds doubles the largest
    // dictionary.
    final long[] dictsize=new long[]{96,160,256,320,512,640,1024,2048};

    long RAM=SystemF.getFreeMem()/1024/1024;
    long mindict=1L,maxdict=1L;

    // Example: 600 MB free exceeds five thresholds up to 512, so maxdict becomes 32. With more
    // than 2048 MB free, maxdict becomes 256.
    for (int i=0;i<dictsize.length;i++)
    {
      if (RAM>dictsize[i])
        maxdict*=2;
      else
        break;
    }
    // The rar4 case caps the dictionary at 4 MB.
    if (rar4 && maxdict>4)
      maxdict=4;
    // The list spans at most six doublings. For example, 32 gives a minimum of 1, while 256 gives
    // 8.
    mindict=Math.max(maxdict/32,1);

    int itemCount=0; // Number of items in the list with square multiply or divide steps.
    for (long i=mindict;i<=maxdict;i*=2)
      itemCount++;

    // The third item is the default, or the last item if the list is shorter. Example: a range of
    // 1 to 32 has six items, so the position is 2 and the default is 1<<2, which is 4 MB. A range
    // of 1 to 1 gives position 0 and 1 MB.
    range.defaultDictPos=Math.min(itemCount-1,2); // Position of default item in the list.

    range.minDictMB=(int)mindict; // Dictionary sizes in MB.
    range.maxDictMB=(int)maxdict;
    range.defaultDictSizeMB=(int)(mindict<<range.defaultDictPos);
  }

  public static void setDictList(GetArcNameActivity activity,View v)
  {
    // The range is recomputed on every call and stored in the shared options, so later readers see
    // the current memory and rar4 state.
    DictRange range=activity.opt.dictRange;
    getDictRange(range,activity.opt.rar4);
    ArrayList<String> items=new ArrayList<>();
    for (int i=range.minDictMB;i<=range.maxDictMB;i*=2)
      items.add(String.format(StrF.st(R.string.arcopt_dictionary),i));

    ArrayAdapter<String> adapter=new ArrayAdapter<>(activity,android.R.layout.simple_spinner_item,items);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    Spinner dictSizeSpinner=(Spinner)v.findViewById(R.id.getarc_dictsizespinner);
    // A layout without the dictionary spinner just keeps the computed range.
    if (dictSizeSpinner!=null)
    {
      dictSizeSpinner.setAdapter(adapter);
      dictSizeSpinner.setSelection(range.defaultDictPos);
    }
  }

  public static void setFromProfile(GetArcNameActivity activity,View v,GetArcNameActivity.ArchivingOptions options)
  {
    Spinner compressionSpinner=(Spinner)v.findViewById(R.id.getarc_compressionspinner);
    compressionSpinner.setSelection(options.compMethod);

    setDictList(activity,v);
    final Spinner dictSizeSpinner=(Spinner)v.findViewById(R.id.getarc_dictsizespinner);
    SpinnerAdapter adapter=dictSizeSpinner.getAdapter();
    for (int i=0;i<adapter.getCount();i++)
    {
      try
      {
        // Position i stands for minDictMB<<i MB, and dictSize is compared in bytes. Example: min 1
        // and a stored 4 MB give position 2.
        int dictMBFromPos=options.dictRange.minDictMB<<i;
        if (options.dictSize==dictMBFromPos*1024*1024)
        {
          final int pos=i;
          // Posted so that it runs after the synchronous setup that follows, including
          // setDictList's default selection in setControlState.
          dictSizeSpinner.post(() -> dictSizeSpinner.setSelection(pos));
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    EditText recRecoverySpace=(EditText)v.findViewById(R.id.getarc_recrecnum);
    // Zero or negative values show as an empty field, as they do for volume size and recovery
    // volumes.
    if (options.recoverySize>0)
      recRecoverySpace.setText(Integer.toString(options.recoverySize));
    else
      recRecoverySpace.setText("");

    EditText volSize=(EditText)v.findViewById(R.id.getarc_volsize);
    if (options.volSize>0)
    {
      Spinner volSizeItem=(Spinner)v.findViewById(R.id.getarc_volsizeitem);
      VolumeSize.setVolSizeValue(volSize,volSizeItem,options.volSize);
    }
    else
      volSize.setText("");

    CheckBox volPause=(CheckBox)v.findViewById(R.id.getarc_volpause);
    volPause.setChecked(options.volPause);

    EditText recVolNum=(EditText)v.findViewById(R.id.getarc_recvolnum);
    if (options.recVolNum>0)
      recVolNum.setText(Integer.toString(options.recVolNum));
    else
      recVolNum.setText("");
  }

  public static void setControlState(GetArcNameActivity activity,View v)
  {
    // Format 0 enables these controls; any other value disables them.
    boolean set=activity.opt.arcFormat==0;
    int setToRAR[]=new int[]{R.id.getarc_dictsizespinner,
        R.id.getarc_recrec,R.id.getarc_recrecnum,R.id.getarc_recrecpercent,
        R.id.getarc_volsizetitle,R.id.getarc_volsize,R.id.getarc_volsizeitem,R.id.getarc_volpause,
        R.id.getarc_recvolnumtitle,R.id.getarc_recvolnum};
    for (int setting:setToRAR)
    {
      View item=v.findViewById(setting);
      // Views missing from the layout are skipped.
      if (item!=null)
        item.setEnabled(set);
    }
    // Rebuilding the list picks up the rar4 cap and resets the selection to the default position.
    setDictList(activity,v);
  }
}
