/*
 * Shows information about a set of selected paths. It counts their files and folders and sums the
 * file sizes, and on request it computes a CRC32, MD5, SHA-1 or SHA-256 checksum for every file
 * found, which the user can copy or save. The activity only hosts the views and forwards back and
 * close presses. The work runs in a retained fragment with no view of its own, so its running
 * tasks and results survive when the activity is recreated. InfoTask walks the selection and fills
 * hashItems, and HashTask then reads each listed file and writes its hash into the same items,
 * which the list adapter shows. On close, the path of any saved checksum file goes back to the
 * caller in the "fname" extra.
 */
package com.ralnevex.rar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cprextract.rarzip.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class InfoFiles extends AppCompatActivity
{
  /**
   * Counts back and close presses. A press beyond the first leaves the screen even while tasks are
   * still stopping.
   */
  public int cancelCount;
  /**
   * Path of the last checksum file written. It is kept in the saved state bundle across recreation
   * and returned by doClose.
   */
  public String savedName;
  public TaskFragment retainedFragment;

  /**
   * 展示信息
   * @param a
   * @param selnames
   */
  public static void showInfo(AppCompatActivity a, String[] selnames)
  {
    // An empty selection only shows a toast. Otherwise the paths travel in the "selnames" extra,
    // and the caller gets the result under request code 25.
    if (selnames.length==0)
    {
      Toast.makeText(a, 2131689961, Toast.LENGTH_SHORT).show();
      return;
    }

    Intent intent=new Intent(a, InfoFiles.class);
    intent.putExtra("selnames", selnames);
    a.startActivityForResult(intent, 25);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The theme is set before super.onCreate and setContentView, which is the order Android needs
    // for a theme to apply to the inflated views.
    SystemF.setTheme(this, 0);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info_files);
    // Touching outside the window does not close it, so closing always goes through back or the
    // buttons, which stop the tasks first.
    setFinishOnTouchOutside(false);

    if (savedInstanceState!=null)
      savedName=savedInstanceState.getString("savedName");

    String[] selnames=getIntent().getStringArrayExtra("selnames");

    EditText infoPath=(EditText)findViewById(R.id.info_file_pathname);
    // The path box is shown only for a single selection. Several paths are not shown in it.
    if (selnames!=null && selnames.length==1)
    {
      setTitle(PathF.pointToName(selnames[0]));
      infoPath.setText(selnames[0]);
    }
    else // 多选则隐藏路径编辑框
      infoPath.setVisibility(View.GONE);

    // Find the retained fragment on activity restarts
    FragmentManager fm=getSupportFragmentManager();
    // Looking the fragment up by its tag lets a recreated activity reuse the instance that still
    // holds the tasks and counts, so the scan does not start again.
    retainedFragment=(TaskFragment)fm.findFragmentByTag("InfoFragment");
    if (retainedFragment==null)
    {
      // Create a new Fragment and add it to activity
      retainedFragment=new TaskFragment();
      Bundle args=new Bundle();
      args.putStringArray("selnames", selnames);
      retainedFragment.setArguments(args);

      FragmentTransaction transaction=fm.beginTransaction();
      transaction.add(retainedFragment, "InfoFragment");
      transaction.commit();
    }
  }

  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putString("savedName", savedName);
  }

  public void onBackPressed()
  {
    // If no task is running, cancel closes the screen at once with its result. Otherwise it asks
    // the tasks to stop, and their onCancelled closes the screen. A second press uses the default
    // back handling.
    retainedFragment.cancel();
    if (++cancelCount>1)
      super.onBackPressed();
  }

  public void doClose()
  {
    Intent result=new Intent();
    // The result is always RESULT_OK, and "fname" is added only after a checksum list was saved.
    if (savedName!=null)
      result.putExtra("fname", savedName);
    setResult(RESULT_OK, result);
    finish();
  }

  public void btnclose_clicked(View v)
  {
    retainedFragment.cancel();
    // A second press finishes the screen directly, without going through doClose, so no result is
    // set here.
    if (++cancelCount>1)
      finish();
  }

  public void btn_copy_names_clicked(View v)
  {
    // Joins the selected paths one per line, with no trailing newline: {"/a/x", "/a/y"} gives
    // "/a/x\n/a/y". An exception such as a missing extra leaves whatever was built, and the toast
    // still shows.
    String nameList="";
    try
    {
      String[] names=getIntent().getStringArrayExtra("selnames");
      for (String name:names)
      {
        if (!nameList.isEmpty())
          nameList+="\n";
        nameList+=name;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    SystemF.copyToClipboard(nameList);
    Toast.makeText(this, R.string.selected_names_copied, Toast.LENGTH_SHORT).show();
  }

  public void btnhelp_clicked(View v)
  {
    Intent intent=new Intent(this, Help.class);
    intent.putExtra("helptopic", "info_files.html");
    startActivity(intent);
  }

  /**
   * This retained fragment outlives any one InfoFiles instance. hostActivity is swapped in
   * onAttach and cleared in onDetach, and code that runs while the fragment is detached checks it
   * for null before touching views.
   */
  public static class TaskFragment extends Fragment implements View.OnClickListener
  {
    public InfoTask infoTask;
    public HashTask hashTask;
    /**
     * The counts are written by InfoTask on its background thread and shown by its onPostExecute.
     */
    public long fileCount;
    public long folderCount;
    public long totalSize;
    public String[] selNames;
    public InfoFiles hostActivity;
    /**
     * Set when a new hash run replaces one still running, so the replaced task's onCancelled does
     * not close the screen.
     */
    public boolean preserveHostActivity;
    /**
     * Holds one entry per file found by InfoTask, in walk order. HashTask fills in the hashes, and
     * the adapter and getChecksumList read them.
     */
    public ArrayList<HashItem> hashItems;
    /**
     * Id of the last checksum button pressed. It selects the algorithm in HashTask and the file
     * name suffix in saveChecksumListStart.
     */
    public int hashButton;
    public HashListAdapter listAdapter;

    /**
     * Hash item.
     */
    public class HashItem
    {
      public String name;
      /**
       * Stays null until computed, and stays null when reading the file failed.
       */
      public String hash;
    }

    public void onAttach(Context context)
    {
      super.onAttach(context);
      // The cast assumes the host is always an InfoFiles.
      if (context instanceof Activity)
        hostActivity=(InfoFiles)context;
    }

    public void onDetach()
    {
      super.onDetach();
      hostActivity=null;
    }

    /**
     * Set the instance retained.
     * @param savedInstanceState save状态
     */
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      // Because the fragment is retained, this onCreate runs only once for the life of the screen,
      // so the scan starts only once.
      setRetainInstance(true);

      selNames=getArguments().getStringArray("selnames");

      int[] buttonIds = {R.id.info_md5, R.id.info_sha1, R.id.info_sha256, R.id.info_crc32, R.id.info_save, R.id.info_copy};
      for (int id : buttonIds)
      {
        try
        {
          // Each lookup is wrapped, so a missing view or host does not stop the other buttons from
          // being disabled.
          Button b = (Button) hostActivity.findViewById(id);
          b.setEnabled(false);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }

      hashItems=new ArrayList<>();
      infoTask=new InfoTask();
      infoTask.execute();
    }

    /**
     * Cancel task.
     */
    public void cancel()
    {
      // "Not running" covers tasks never started, already finished or already cancelled.
      // cancel(false) does not interrupt, so the background loops stop only when they next check
      // isCancelled.
      if ((infoTask==null || infoTask.getStatus()!=AsyncTask.Status.RUNNING) &&
              (hashTask==null || hashTask.getStatus()!=AsyncTask.Status.RUNNING))
        hostActivity.doClose();
      else
      {
        if (infoTask!=null)
          infoTask.cancel(false);
        if (hashTask!=null)
          hashTask.cancel(false);
      }
    }

    /**
     * The fragment has no view of its own and returns null. On each recreation it rewires the new
     * host's buttons, reattaches the existing adapter so computed hashes stay visible, and shows
     * the counts and button states of the finished tasks again.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      View[] buttons=new View[6];
      buttons[0]=hostActivity.findViewById(R.id.info_md5);
      buttons[1]=hostActivity.findViewById(R.id.info_sha1);
      buttons[2]=hostActivity.findViewById(R.id.info_sha256);
      buttons[3]=hostActivity.findViewById(R.id.info_crc32);
      buttons[4]=hostActivity.findViewById(R.id.info_save);
      buttons[5]=hostActivity.findViewById(R.id.info_copy);
      for (int i=0; i<buttons.length; i++)
      {
        buttons[i].setOnClickListener(this);
        buttons[i].setEnabled(false);
      }
      // The adapter exists only after a hash run has started. Reattaching it keeps the computed
      // list visible on the new host.
      if (listAdapter!=null)
      {
        ListView lv=(ListView)hostActivity.findViewById(R.id.info_checksum_list);
        lv.setAdapter(listAdapter);
      }
      if (infoTask.getStatus()==AsyncTask.Status.FINISHED)
        infoTask.onPostExecute(null);
      if (hashTask!=null && hashTask.getStatus()==AsyncTask.Status.FINISHED)
        hashTask.onPostExecute(null);
      return null;
    }

    public void onClick(View v)
    {
      switch (v.getId())
      {
        case R.id.info_copy:
          Toast.makeText(hostActivity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
          SystemF.copyToClipboard(getChecksumList());
          break;
        case R.id.info_save:
          saveChecksumListStart();
          break;
        case R.id.info_crc32:
        case R.id.info_md5:
        case R.id.info_sha1:
        case R.id.info_sha256:
          hashButton=v.getId();
          // A run still in progress is cancelled first, and preserveHostActivity keeps its
          // onCancelled from closing the screen.
          if (hashTask!=null && hashTask.getStatus()!=AsyncTask.Status.FINISHED)
          {
            preserveHostActivity=true;
            hashTask.cancel(false);
          }
          // A new task object is created each time because an AsyncTask can be executed only once.
          hashTask=new HashTask();
          hashTask.execute();
          break;
      }
    }

    /**
     * Get the list of checksums.
     */
    public final String getChecksumList()
    {
      String checksumList="";
      // curDirLength is the length of the prefix PathF.removeNameFromPath returns for the first
      // selection, plus one for the separator. With an 8-character prefix, the first 9 characters
      // of each name are dropped.
      int curDirLength=PathF.removeNameFromPath(selNames[0]).length()+1;
      try
      {
        for (HashItem hi:hashItems)
        {
          // Items without a hash are left out, so each line is the hash, two spaces, then the
          // relative path.
          if (hi.hash!=null)
          {
            String name=hi.name.substring(Math.min(hi.name.length(), curDirLength)); // < curDirLength for root items.
            checksumList+=hi.hash+"  "+name+'\n';
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return checksumList;
    }

    public final void saveChecksumListStart()
    {
      Intent intent=new Intent(hostActivity, Browse.class);
      intent.putExtra("browsesavefile", true);
      intent.putExtra("browsetitle", R.string.save_file);
      intent.putExtra("browsesrc", PathF.removeNameFromPath(selNames[0]));
      // The suggested name is the single selection's name passed through PathF.setExt with "_"
      // added, or "checksum_" for several items, then the algorithm and ".txt". SHA-1 over several
      // items gives "checksum_sha1.txt". If no hash button was pressed, hashButton matches no case
      // and the name is "checksum_.txt".
      String name=selNames.length==1 ? (PathF.setExt(PathF.pointToName(selNames[0]), null)+"_") : "checksum_";
      switch (hashButton)
      {
        case R.id.info_crc32:
          name+="crc32";
          break;
        case R.id.info_md5:
          name+="md5";
          break;
        case R.id.info_sha1:
          name+="sha1";
          break;
        case R.id.info_sha256:
          name+="sha256";
      }
      intent.putExtra("fname", name+".txt");
      // The activity is started from the fragment so the result arrives in this fragment's
      // onActivityResult under request code 3.
      startActivityForResult(intent, 3);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent dt)
    {
      super.onActivityResult(requestCode, resultCode, dt);
      if (requestCode==3)
        if (resultCode==Activity.RESULT_OK)
          saveChecksumListComplete(dt.getStringExtra("browseres"));
    }

    public final void saveChecksumListComplete(String fileName)
    {
      OutputStream outputStream=null;
      try
      {
        outputStream = ExFile.getOutputStream(new ExFile(fileName));
        // The list is rebuilt at save time, so it holds the hashes present at that moment, encoded
        // as UTF-8.
        byte[] stringBytes = getChecksumList().getBytes(Charset.forName("UTF-8"));
        outputStream.write(stringBytes);
        // savedName is set only after the write succeeds, so doClose reports only files that were
        // actually written.
        if (hostActivity!=null)
          hostActivity.savedName=fileName;
      }
      catch (IOException e)
      {
        // Create failures open a message box started with request code 44.
        MessageBox.show(hostActivity, 0, StrF.st(2131689756), String.format(StrF.st(R.string.error_file_create),fileName), 44);
      }
      finally
      {
        if (outputStream!=null)
          try
          {
            // Errors while closing the stream are ignored.
            outputStream.close();
          }
          catch (IOException e)
          {
          }
      }
    }

    /**
     * Calculate number of files, folders, size.
     */
    @SuppressLint("StaticFieldLeak")
    public class InfoTask extends AsyncTask<Void, Void, Void>
    {
      private void calcItemSize(ExFile item)
      {
        // Cancellation stops the walk at every level, and missing items are skipped without being
        // counted.
        if (isCancelled() || !item.exists())
          return;

        // A symlinked directory goes to the file branch: it is counted as a file, its length is
        // added, and it is queued for hashing.
        if (item.isDirectory() && !SystemF.isSymlink(item))
        {
          folderCount++;
          ExFile[] list=item.listFiles();
          // An unreadable directory whose listFiles returns null is still counted, but nothing
          // below it is.
          if (list!=null)
            for (ExFile chs: list)
              calcItemSize(chs);
        }
        else
        {
          fileCount++;
          totalSize+=item.length();
          HashItem hashItem=new HashItem();
          hashItem.name=item.getAbsolutePath();
          hashItems.add(hashItem);
        }
      }

      /**
       * DocumentFile carries no file path, so parentName builds the shown path by adding each
       * child's name. Files store that built path as their name.
       */
      private void calcScopedItemSize(String parentName, DocumentFile item)
      {
        if (isCancelled() || !item.exists())
          return;

        // Directory check.
        if (item.isDirectory())
        {
          folderCount++;
          DocumentFile[] list=item.listFiles();
          if (list!=null)
            for (DocumentFile chs: list)
              calcScopedItemSize(PathF.addEndSlash(parentName)+chs.getName(), chs);
        }
        else
        {
          fileCount++;
          totalSize+=item.length();
          HashItem hashItem=new HashItem();
          hashItem.name=parentName;
          hashItems.add(hashItem);
        }
      }

      @Override
      public void onCancelled()
      {
        // Closes the screen once the task stops, but only if a host is attached.
        if (hostActivity!=null)
          hostActivity.doClose();
      }

      @Override
      public Void doInBackground(Void... arg)
      {
        for (String name: selNames)
        {
          if (isCancelled())
            break;

          if (ExFile.isScoped())
          {
            Uri uri=ExFile.pathToUri(name);
            // A path with no matching Uri is skipped silently.
            if (uri!=null)
              calcScopedItemSize(name, DocumentFile.fromTreeUri(App.ctx(),uri));
          }
          else
            calcItemSize(new ExFile(name));
        }

        return null;
      }

      @Override
      public void onPostExecute(Void arg)
      {
        super.onPostExecute(arg);
        if (hostActivity!=null)
        {
          // Uses locale digit grouping, so 1234567 shows as "1,234,567" in an English locale.
          // totalSize is a raw byte count.
          NumberFormat df=NumberFormat.getIntegerInstance();

          TextView infoFile = (TextView) hostActivity.findViewById(R.id.info_file_count);
          infoFile.setText(df.format(fileCount));
          TextView infoFolder = (TextView) hostActivity.findViewById(R.id.info_folder_count);
          infoFolder.setText(df.format(folderCount));
          TextView infoTotal = (TextView) hostActivity.findViewById(R.id.info_total_size);
          infoTotal.setText(df.format(totalSize));

          // The hash buttons turn on only if at least one file was found. Save and copy wait for a
          // hash run to finish.
          if (fileCount > 0)
          {
            int[] buttonIds = {R.id.info_md5, R.id.info_sha1, R.id.info_sha256, R.id.info_crc32};
            for (int id : buttonIds)
            {
              Button button = (Button) hostActivity.findViewById(id);
              button.setEnabled(true);
            }
          }
        }
      }
    }

    @SuppressLint("StaticFieldLeak")
    public class HashTask extends AsyncTask<Void, Integer, Void>
    {
      @Override
      public void onPostExecute(Void arg)
      {
        if (hostActivity!=null)
        {
          Button saveButton=(Button)hostActivity.findViewById(R.id.info_save);
          // Save and copy are enabled only after a run completes. A cancelled run never gets here.
          saveButton.setEnabled(true);
          Button copyButton=(Button)hostActivity.findViewById(R.id.info_copy);
          copyButton.setEnabled(true);
        }
      }

      @Override
      public void onCancelled()
      {
        // The screen closes unless this task was replaced by a newer run.
        if (hostActivity!=null && !preserveHostActivity)
          hostActivity.doClose();
        // The flag is reset so the next cancellation closes the screen again.
        preserveHostActivity=false;
      }

      @Override
      public Void doInBackground(Void... none)
      {
        // A 64 KiB buffer is shared by all files in the run.
        byte[] buf=new byte[0x10000];
        for (int i=0;i<hashItems.size() && !isCancelled();i++)
        {
          HashItem hi=hashItems.get(i);
          try (InputStream in=ExFile.getInputStream(new File(hi.name)))
          {
            CRC32 crc=new CRC32();
            // A CRC32 run uses no digest. Any button id other than MD5 or SHA-1 falls through to
            // SHA-256.
            MessageDigest md=hashButton==R.id.info_crc32 ? null : MessageDigest.getInstance(
              hashButton==R.id.info_md5 ? "MD5" : hashButton==R.id.info_sha1 ? "SHA-1" : "SHA-256");
            // Reading stops when read returns 0 or -1.
            for (int n;(n=in.read(buf))>0;)
              if (md==null)
                crc.update(buf,0,n);
              else
                md.update(buf,0,n);
            // CRC32 is zero-padded to 8 hex digits, so 0x1a2b becomes "00001a2b". Digests go
            // through a positive BigInteger padded to two hex digits per byte, so leading zero
            // bytes are kept: MD5 gives 32 characters and SHA-256 gives 64.
            hi.hash=md==null ? String.format("%08x",crc.getValue()) :
              String.format("%0"+md.getDigestLength()*2+"x",new BigInteger(1,md.digest()));
          }
          catch (Exception e)
          {
            // A failed file keeps a null hash, so it shows blank and is left out of the saved
            // list.
            e.printStackTrace();
          }
          // Progress is a whole percent after each file: item 3 of 8 gives 300/8 = 37.
          publishProgress((i+1)*100/hashItems.size());
        }
        return null;
      }

      @Override
      public void onProgressUpdate(Integer... values)
      {
        if (hostActivity!=null)
        {
          ProgressBar progress=(ProgressBar)hostActivity.findViewById(R.id.info_progress);
          if (values!=null)
            progress.setProgress(values[0]*progress.getMax()/100);
          // Redraws the list so hashes appear while the run is still going.
          listAdapter.notifyDataSetChanged();
        }
      }

      /**
       * Clear previous hashes and set up the checksum list.
       */
      @Override
      public void onPreExecute()
      {
        for (int i=0; i<hashItems.size(); i++)
        {
          HashItem hi = hashItems.get(i);
          hi.hash = null;
          hashItems.set(i, hi);
        }
        ((Button)hostActivity.findViewById(R.id.info_save)).setEnabled(false);
        ((Button)hostActivity.findViewById(R.id.info_copy)).setEnabled(false);

        ListView listView=(ListView)hostActivity.findViewById(R.id.info_checksum_list);
        String curPath=PathF.removeNameFromPath(selNames[0]);
        // Each run gets a new adapter over the same hashItems list, and it keeps the adapter in
        // listAdapter for reattachment after recreation.
        listAdapter=new HashListAdapter(hostActivity, hashItems, curPath);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        { // Set up an on-click-listener the listview for copy to clipboard.
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id)
          {
            HashItem item=(HashItem)listView.getItemAtPosition(position);
            // Tapping a row copies its hash only when one has been computed.
            if (item.hash!=null)
            {
              Toast.makeText(hostActivity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
              SystemF.copyToClipboard(item.hash);
            }
          }
        });

        ProgressBar pb=(ProgressBar)hostActivity.findViewById(R.id.info_progress);
        pb.setProgress(0);
      }
    }

    /**
     * Display list of checksums (path, name hash value).
     */
    public class HashListAdapter extends ArrayAdapter<HashItem>
    {
      public Context context;
      /**
       * Uses the same prefix rule as getChecksumList, so the rows and the saved file show the same
       * relative names.
       */
      public int curDirLength;
      public List<HashItem> objects;

      public HashListAdapter(Context context, List<HashItem> objects, String curPath)
      {
        super(context, R.layout.listview_checksums, objects);
        this.context=context;
        this.objects=objects;
        curDirLength=curPath.length()+1;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        HashItem curItem=objects.get(position);
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row=inflater.inflate(R.layout.listview_checksums, parent, false);

        TextView txtName=(TextView)row.findViewById(R.id.checksums_name);
        String name=curItem.name;
        name=name.substring(Math.min(name.length(), curDirLength)); // < curDirLength for root items.
        txtName.setText(name);

        TextView txtValue=(TextView)row.findViewById(R.id.checksums_value);
        String hash=curItem.hash;
        // Rows without a hash show empty text until HashTask fills it in.
        txtValue.setText(hash==null ? "" : hash);

        return row;
      }
    }
  }
}
