// Stand-in for the phone's storage set-up and the system folder picker: a chosen folder as primary storage, served by ExternalStorageProvider.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import com.ralnevex.rar.ExFile;
import com.ralnevex.rar.ExternalCard;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class Storage
{
  public static final Uri TREE=DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY,"primary:");
  public static final String SYSTEM_PACKAGE="com.android.externalstorage";

  // Makes root the mounted, emulated primary storage and registers the documents provider. Call first in each test.
  public static void setUp(File root)
  {
    root=root.getAbsoluteFile();
    Application app=RuntimeEnvironment.getApplication();
    ShadowEnvironment.setExternalStorageDirectory(root.toPath());
    ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    ShadowEnvironment.setExternalStorageState(root,Environment.MEDIA_MOUNTED);
    ShadowEnvironment.setIsExternalStorageEmulated(true);
    ShadowEnvironment.setExternalStorageEmulated(root,true);
    shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("emulated;0",root,root,
      "Internal shared storage",true,false,true,false,false,0,Process.myUserHandle(),null,null,Environment.MEDIA_MOUNTED));

    ProviderInfo pi=new ProviderInfo();
    pi.authority=ExternalStorageProvider.AUTHORITY;
    pi.name=ExternalStorageProvider.class.getName();
    pi.packageName=SYSTEM_PACKAGE;
    pi.exported=true;
    pi.grantUriPermissions=true;
    pi.readPermission=pi.writePermission=Manifest.permission.MANAGE_DOCUMENTS;
    ShadowPackageManager pm=shadowOf(app.getPackageManager());
    pm.addOrUpdateProvider(pi);
    pm.addIntentFilterForProvider(new ComponentName(SYSTEM_PACKAGE,pi.name),new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    resetCaches();
  }

  // ExFile and ExternalCard keep storage facts in static fields that outlive a test.
  public static void resetCaches()
  {
    ExFile.lastExtCardPath=null;
    ExFile.lastNonExtCardPath=null;
    ExFile.scopedMode=ExFile.ScopedMode.SCOPED_UNKNOWN;
    ExFile.elevateInProcess=false;
    ExFile.lastScopedListTime=0;
    ExFile.cachedScopedList=null;
    ExFile.rootPathsCache=null;
    ExternalCard.exDirList=null;
    ExternalCard.lastListTime=0;
  }

  // The picker's answer: grants the whole primary volume to the folder request the activity started. False if none is pending.
  public static boolean answerPicker(Activity activity)
  {
    ShadowActivity sa=shadowOf(activity);
    ShadowActivity.IntentForResult req=sa.peekNextStartedActivityForResult();
    if (req==null || !Intent.ACTION_OPEN_DOCUMENT_TREE.equals(req.intent.getAction()))
      return false;
    sa.getNextStartedActivityForResult();
    sa.receiveResult(req.intent,Activity.RESULT_OK,pickerAnswer());
    shadowOf(Looper.getMainLooper()).idle();
    return true;
  }

  // The picker's result: the tree of the whole primary volume, with the grants a phone gives.
  public static Intent pickerAnswer()
  {
    return new Intent().setData(TREE).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION|
      Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION|Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
  }
}
