/*
 * Adapts a list of ListItem entries into file list rows, each showing an icon, name, size and
 * time. Row 0 can use its own layout and then acts as a header for the current folder or archive,
 * showing its storage or archive size. setCurDir stores the folder, archive info and font
 * preference that getView reads, so it should run before rows are drawn. Row checkboxes write into
 * each item's selected flag, while the header checkbox selects or deselects all. A right mouse
 * button press is turned into a long click through listViewer.processLongClick.
 */
package com.ralnevex.rar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import java.text.DateFormat;
import java.text.Format;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends ArrayAdapter<ListItem>
{
  /**
   * The same list handed to the superclass; getView and toggleSelectAll index and iterate it
   * directly.
   */
  public List<ListItem> objects;
  public Activity activity;
  public FileListBase listViewer;
  public Status status;
  public String curDir;
  public int layout, topLayout;
  public boolean checkboxes;
  public String type;
  public boolean readOnly;
  public InfoArchive.ArcInfo arcInfo;
  /**
   * Shared by the touch listeners of all rows: the button state recorded on ACTION_DOWN decides on
   * ACTION_UP whether the release completes a right click.
   */
  public int mouseButtonState;
  /**
   * Size change in sp, read from preferences in setCurDir; it is applied only when a row is
   * inflated, so recycled rows keep the size they were created with.
   */
  public int listFontDelta=0;

  public FileListAdapter(Activity activity, FileListBase listViewer, Status status,
                         int textViewResourceId, int topTextViewResourceId,
                         List<ListItem> objects, boolean checkboxes) 
  {
    super(activity, textViewResourceId, objects);
    this.status=status;
    this.activity=activity;
    this.listViewer=listViewer;
    this.objects=objects;
    layout=textViewResourceId;
    topLayout=topTextViewResourceId;
    this.checkboxes=checkboxes;
  }

  public List<ListItem> getObjects()
  {
    return(objects);
  }

  @SuppressLint("WrongConstant")
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View fileView;
    ViewHolder holder;
    ListItem arItem = objects.get(position);
    int viewType=getItemViewType(position);
    // Only true when row 0 has a distinct top layout; if both layouts are equal, row 0 is bound
    // like any other row, checkbox included.
    boolean isTopItem=(viewType==1 && layout!=topLayout);

    if (convertView==null)
    {
      int useLayout=(isTopItem ? topLayout : layout);
      LayoutInflater inflater = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
      fileView=inflater.inflate(useLayout, parent, false);
      holder = new ViewHolder();

      holder.iconView = (ImageView)fileView.findViewById(R.id.filelist_icon);
      holder.nameView = (TextView)fileView.findViewById(R.id.filelist_name);
      holder.sizeView = (TextView)fileView.findViewById(R.id.filelist_size);
      holder.timeView = (TextView)fileView.findViewById(R.id.filelist_time);
      if (listFontDelta!=0)
      {
        float scale=activity.getResources().getDisplayMetrics().scaledDensity;

        // getTextSize returns pixels, so dividing by scaledDensity gives sp; for example 42 px at
        // scale 3 is 14 sp, and a delta of -2 sets 12 sp. Results of zero or less are skipped and
        // the layout size stays.
        float newsize=holder.nameView.getTextSize()/scale+listFontDelta;
        if (newsize>0)
          holder.nameView.setTextSize(newsize);

        newsize=holder.sizeView.getTextSize()/scale+listFontDelta;
        if (newsize>0)
          holder.sizeView.setTextSize(newsize);

        newsize=holder.timeView.getTextSize()/scale+listFontDelta;
        if (newsize>0)
          holder.timeView.setTextSize(newsize);
      }
      if (checkboxes)
        holder.checkbox=(CheckBox)fileView.findViewById(R.id.filelist_checkbox);
      fileView.setTag(holder);

      fileView.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event)
        {
          if (event.getActionMasked()==MotionEvent.ACTION_DOWN)
          {
            // Remembered here because ACTION_UP events are checked against the button that started
            // the gesture.
            mouseButtonState=event.getButtonState();
            if (mouseButtonState==MotionEvent.BUTTON_SECONDARY)
            {
              // Consume the right mouse button press, the long click
              // is processed when the button is released.
              return(true);
            }
          }
          if (event.getActionMasked()==MotionEvent.ACTION_UP)
          {
            if (mouseButtonState==MotionEvent.BUTTON_SECONDARY)
            {
              View row = v;
              ViewHolder holder=(ViewHolder)row.getTag();
              if (holder!=null)
              {
                // The row's current position comes from the tag set on each bind, so it stays
                // correct after the view is recycled for another item.
                Integer pos = (Integer)holder.nameView.getTag();
                if (pos!=null)
                  listViewer.processLongClick(v,pos);
                return(true);
              }
            }
          }
          return(false);
        }
      });
      
      if (checkboxes)
      {
        // The listener is attached once per inflated view; since row 0 has its own view type, a
        // view inflated as the header is only reused for position 0.
        final boolean isTopItemCopy=isTopItem;
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
          @Override
          public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) 
          {
            // The header checkbox toggles selection of every item instead of keeping its own
            // checked state.
            if (isTopItemCopy)
            {
              // The top item checkbox works as "select all/deselect all" button
              // and does not keep the checked state itself.
              toggleSelectAll();
              checkbox.setChecked(false);
              Hints.showHint(R.string.hint_long_checkbox_select, Hints.HINT_LONG_PRESS_TO_SELECT, 2);
            }
            else
            {
              ListItem item=(ListItem)checkbox.getTag();
              item.selected=checkbox.isChecked();
            }
          }
        });
        
        holder.checkbox.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v) 
          {
            // Fires only on user clicks, not when binding calls setChecked, so status is told
            // about selection changes made by hand.
            status.setSelected();
          }
        });

        SelectionMenu.setListener(holder.checkbox,this,activity,status,objects);
     }
    }
    else 
      fileView=convertView;

    holder=(ViewHolder)fileView.getTag();
    
    final String name=arItem.name;
    boolean isUpDir = arItem.dir && name.equals("..");
    holder.nameView.setTag(Integer.valueOf(position));
    if (checkboxes && !isTopItem)
    {
      // The tag must be set before setChecked, because setChecked can fire the change listener,
      // which writes into the item found in the tag.
      holder.checkbox.setTag(arItem);
      holder.checkbox.setChecked(arItem.selected);
    }
    holder.nameView.setText(name);
    
    String fullName=null;
    // Without a current directory the item name alone is used as the full name and as the icon
    // tag.
    if (curDir==null)
      fullName=name;
    else
      fullName=PathF.addEndSlash(curDir)+name;
    holder.iconView.setTag(fullName);

    String time="";
    // A time of zero or less leaves the time field empty.
    if (arItem.mtime > 0)
    {
      Format format=DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
      time=format.format(new Date(arItem.mtime));
    }
    if (!arItem.dir)
    {
      if (PathF.isArcName(arItem.name))
        holder.iconView.setImageResource(R.drawable.ic_file_rar);
      else
        if (arItem.name.endsWith(".rev"))
          holder.iconView.setImageResource(R.drawable.ic_file_rev);
        else
          GetIcon.getInstance().getIcon(curDir==null, name, fullName, holder.iconView);
      holder.sizeView.setText(StrF.getShortSize(arItem.size));
      holder.timeView.setText(time);
    }
    else
      if (isUpDir)
      {
        // Bit 0 of flags picks between the root folder label and the up one level label.
        if ((arItem.flags & 1)==0)
        {
          holder.sizeView.setText(R.string.up_one_level);
          holder.iconView.setImageResource(R.drawable.ic_upfolder);
        }
        else
        {
          holder.sizeView.setText(R.string.root_folder);
          holder.iconView.setImageResource(R.drawable.ic_folder);
        }
        // After setCurDir has run, type is never null, so the header name is replaced by the
        // storage or archive type, which may be empty.
        if (type!=null)
        {
          int normalColor=holder.sizeView.getCurrentTextColor();
          holder.nameView.setTextColor(readOnly ? 0xffff8080 : normalColor);
          holder.timeView.setTextColor(readOnly ? 0xffff8080 : normalColor);
          holder.nameView.setText(type);
        }
        if (arcInfo!=null)
        {
          // For an archive, the header shows packed size and unpacked size.
          holder.timeView.setText(StrF.getShortSize(arcInfo.packSize)+" / "+StrF.getShortSize(arcInfo.unpSize));
        }
        else
          try
          {
            if (curDir!=null)
            {
              StatFs statfs=new StatFs(curDir);
              long avail,total;
              // On older APIs the block count is cast to long before multiplying, so large volumes
              // do not overflow int; for example 4096-byte blocks times 1,000,000 blocks exceeds
              // the int range.
              if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)
              {
                avail=statfs.getAvailableBlocksLong()*statfs.getBlockSizeLong();
                total=statfs.getBlockCountLong()*statfs.getBlockSizeLong();
              }
              else
              {
                avail=(long)statfs.getAvailableBlocks()*statfs.getBlockSize();
                total=(long)statfs.getBlockCount()*statfs.getBlockSize();
              }

              String spaceInfo="";
              // A zero total leaves the field empty.
              if (total!=0)
                spaceInfo=StrF.getShortSize(avail)+" / "+StrF.getShortSize(total);
              holder.timeView.setText(spaceInfo);
            }
          }
          catch (IllegalArgumentException e)
          {
            e.printStackTrace();
          }
      }
      else
      {
        // Plain folders show no size, only the time and a folder icon.
        holder.sizeView.setText("");
        holder.timeView.setText(time);
        holder.iconView.setImageResource(R.drawable.ic_folder);
      }
    return(fileView);
  }

  @Override
  public int getItemViewType(int position) 
  {
    // Position 0 is view type 1, so the list recycles header views only for the header row.
    return(position==0 ? 1 : 0);
  }

  @Override
  public int getViewTypeCount() 
  {
    return(2);
  }

  /**
   * Resets type, readOnly and arcInfo each time, then labels the folder by the first storage area
   * whose path contains dir.
   */
  public void setCurDir(String dir, InfoArchive.ArcInfo info)
  {
    curDir=dir;
    try
    {
      // A stored value that is not a number falls back to a delta of 0.
      String delta=SystemF.getSharedPref().getString("prefs_fontsize", "0");
      listFontDelta=Integer.parseInt(delta);
    }
    catch (NumberFormatException e)
    {
      listFontDelta=0;
    }
    type="";
    readOnly=false;
    arcInfo=info;
    if (info!=null)
      type=info.format;
    else
      if (dir!=null)
      {
        String intDir=Environment.getExternalStorageDirectory().getAbsolutePath();
        // Comparing against the path plus an end slash means a sibling like "/storage/x0" does not
        // match the root "/storage/x".
        if (dir.equals(intDir) || dir.startsWith(PathF.addEndSlash(intDir)))
          type=StrF.st(R.string.navmenu_device_storage);
        else
        {
          ExternalCard.ExDirItem item=ExternalCard.getDirItem(dir);
          if (item!=null)
          {
            // The app files directory label is used only for non-USB cards.
            if (item.fileDir!=null && !item.usb)
            {
              if (dir.equals(item.fileDir) || dir.startsWith(PathF.addEndSlash(item.fileDir)))
              {
                type=StrF.st(R.string.navmenu_extsdcard_home);
                // Returning here keeps readOnly false, so the writability check below is skipped
                // for this directory.
                return;
              }
            }
            if (item.rootDir==null)
              return;
            if (dir.equals(item.rootDir) || dir.startsWith(PathF.addEndSlash(item.rootDir)))
            {
              type=StrF.st(item.usb ? R.string.navmenu_usb_drive : R.string.navmenu_extsdcard);
              // Only volumes matched through rootDir are checked for write access, and the header
              // text turns a fixed warning color when they are read only.
              readOnly=!ExternalCard.isPathWritable(dir);
            }
          }
        }
      }
  }

  public void toggleSelectAll()
  {
    // If every non-dummy item is already selected, all items are cleared; otherwise all are
    // selected, dummies included. For example, two selected files plus an unselected dummy counts
    // as all selected, so the next toggle clears everything.
    boolean allSelectedOrDummy=true;
    for (ListItem item : objects)
      if (!item.selected && !item.isDummy())
      {
        allSelectedOrDummy=false;
        break;
      }
    for (ListItem item : objects)
      item.selected=!allSelectedOrDummy;
    // Redraws the rows so their checkboxes rebind from the updated selected flags.
    notifyDataSetChanged();
  }

  // Stored as the row view tag to avoid findViewById calls in every getView call.
  public static class ViewHolder 
  {
    public ImageView iconView;
    public TextView nameView;
    public TextView sizeView;
    public TextView timeView;
    /**
     * Stays null when the adapter was built without checkboxes.
     */
    public CheckBox checkbox;
  }
}
