/*
 * Fills the title bar of the file list's host activity. setDir shows the archive or folder status
 * and toggles the archive micro icon. setSelected replaces that text with selected and total
 * counts and sizes, and hands back to listView.setStatus() when nothing is selected. Both methods
 * find their views through listView.hostActivity.
 */
package com.ralnevex.rar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import java.util.Locale;

public class Status
{
  public FileListViewer listView;

  public Status(FileListViewer curListView)
  {
    listView=curListView;
  }

  public void setDir(String arcName,String status)
  {
    String s="";
    if (arcName!=null)
    {
      // The archive name is shown in bold, with an italic RAR4 marker added only when the format
      // code is 0 and the rar4 flag is set.
      s="<b>"+PathF.pointToName(arcName)+"</b>";
      InfoArchive.ArcInfo ai=listView.arcInfo;
      if (ai.arcFormat==0 && ai.rar4)
        s+="<i>("+StrF.st(R.string.arcopt_rar4).toLowerCase(Locale.US)+")</i>";
    }
    // In archive mode a bare "/" status is dropped. With no archive name, any non-null status is
    // shown.
    if (status!=null && (arcName==null || !status.equals("/")))
      s+=status;

    ((TextView)listView.hostActivity.findViewById(R.id.mainlist_status)).setText(MixF.fromHtml(s));
    ((TextView)listView.hostActivity.findViewById(R.id.mainlist_status_right)).setText("");

    // Show the status micro icon in archive mode.
    ImageView micro=listView.hostActivity.findViewById(R.id.mainlist_icon_micro);
    if (listView.arcMode)
    {
      micro.setImageResource(R.drawable.ic_rar_micro);
      micro.setVisibility(View.VISIBLE);
    }
    else
      micro.setVisibility(View.GONE);
  }

  // Show the number and size of selected files in file list title bar.
  public void setSelected()
  {
    int selnames=0;
    int allnames=0;
    long selsize=0;
    long allsize=0;
    for (ListItem item : listView.fileList)
    {
      // Dummy items count toward neither the totals nor the selection.
      if (!item.isDummy())
      {
        allnames++;
        allsize+=item.size;
        if (item.selected)
        {
          selnames++;
          selsize+=item.size;
        }
      }
    }
    if (selnames==0)
    {
      // If no selected files, we restore the regular status.
      listView.setStatus();
      return;
    }
    // For example, 3 of 10 items selected gives "3 / 10", with the sizes shown as something like
    // "1.41 MB / 141 MB".
    String namesText=String.format(Locale.US,"%d / %d",selnames,allnames);
    String sizesText=String.format(Locale.US,"%s / %s",StrF.getShortSize(selsize),StrF.getShortSize(allsize));
    ((TextView)listView.hostActivity.findViewById(R.id.mainlist_status)).setText(namesText);
    ((TextView)listView.hostActivity.findViewById(R.id.mainlist_status_right)).setText(sizesText);

    // Hide the status micro icon, keeping its space for right-to-left languages.
    ((ImageView)listView.hostActivity.findViewById(R.id.mainlist_icon_micro)).setVisibility(SystemF.isRTL() ? View.INVISIBLE : View.GONE);
  }
}
