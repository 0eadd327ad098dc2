/*
 * Connects a background archive command running on a worker thread with the fragment's activity on
 * the UI thread. Progress and message callbacks are posted to the UI thread with runOnUiThread.
 * Questions such as replace, password or next volume start a dialog activity through the host
 * fragment, then block the worker on a bounded queue until onActivityResult or quitWaitMessage
 * posts a string answer. While the host activity is null, the worker sleeps in waitIfInBackground
 * and gives up its wake lock. The queue, pswResult, savedTitle, curArcName and the counters are
 * shared by both threads.
 */
package com.ralnevex.rar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

public class BackgroundAPI {
    /**
     * Carries one answer string from the UI thread to the blocked worker. queueTake clears it
     * after each take, so answers posted twice are dropped and cannot satisfy a later question.
     */
    public final ArrayBlockingQueue<String> queue=new ArrayBlockingQueue<>(20);
    public BackgroundFragment host;

    /**
     * startArchiveTitle counts each non-empty archive name into totalArcProcessed. A
     * totalArcNumber above 1 turns on the archive-name headers in addMessage.
     */
    public int totalArcProcessed,totalArcNumber;
    public int msgArcNameCount;
    public String lastMsgArcName="";
    /**
     * When groupTotalArcSize is non-zero, totalProgress adds groupProcessedArcSize to the current
     * archive's progress, so the bar covers the whole group of archives.
     */
    public long groupTotalArcSize,groupProcessedArcSize;
    public PowerManager.WakeLock wakeLock;

    /**
     * These are set by askReplace, so that once the user picks them, later conflicts are answered
     * without a dialog.
     */
    public boolean autorenameAll;
    public boolean cancelAll;


    public BackgroundAPI(BackgroundFragment host) {
        this.host=host;
    }

    /**
     * Does nothing after cancel. Otherwise it waits for a visible activity, then changes the
     * subtitle or the window title according to the event code.
     */
    public void eventMessage(final int code,final String text) {
        if (host.isCancelled()) return;
        waitIfInBackground();
        host.hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Messages me=Messages.getInstance().getItem(code);

                TextView t=(TextView)host.hostActivity.findViewById(R.id.bckcmd_subtitle);

                // The subtitle is saved before the null check, so each start event keeps the text
                // that its matching end event restores.
                if (me==Messages.UIEVENT_FILESUMSTART || me==Messages.UIEVENT_PROTECTSTART || me==Messages.UIEVENT_RRTESTINGSTART)
                    savedTitle=t.getText().toString();

                if (me==null) return;

                switch(me) {
                    case UIEVENT_DELADDEDFILE :
                        ((TextView)host.hostActivity.findViewById(R.id.bckcmd_filename)).setText(text);
                        break;
                    case UIEVENT_SEARCHDUPFILESSTART:
                    case UIEVENT_DELADDEDSTART :
                    case UIEVENT_FILESFOUND :
                    case UIEVENT_FILESUMPROGRESS :
                    case UIEVENT_PROTECTSTART :
                    case UIEVENT_RRTESTINGSTART :
                        t.setText(text);
                        break;
                    case UIEVENT_FILESUMEND :
                    case UIEVENT_PROTECTEND :
                    case UIEVENT_RRTESTINGEND :
                        if (savedTitle!=null) t.setText(savedTitle);
                        // Falls through to remember the current window title.
                    case UIEVENT_TESTADDEDSTART :
                        savedTitle=host.hostActivity.getTitle().toString();
                        break;
                    // Restores the window title captured at UIEVENT_TESTADDEDSTART, or at the last
                    // end event that fell through.
                    case UIEVENT_TESTADDEDEND :
                        host.hostActivity.setTitle(savedTitle);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void addMessage(final int code, final String text,final boolean toneBad) {
        if (host.isCancelled()) return;
        waitIfInBackground();

        // Copied now because the worker may change curArcName before the runnable runs on the UI
        // thread.
        final String curArcName=this.curArcName;
        host.hostActivity.runOnUiThread(() -> {
            if (host.hostActivity==null) return;

            // A header line with the archive name is added only when several archives are
            // processed and the name has changed. The post-increment adds a blank separator before
            // every header except the first.
            if (totalArcNumber>1 && curArcName!=null && ! lastMsgArcName.equals(curArcName)) {
                lastMsgArcName=curArcName;
                if (msgArcNameCount++>0) {
                    host.hostActivity.addMessage(-1,host.msgList,host.msgCodes,"",false);
                }

                host.hostActivity.addMessage(-1,host.msgList,host.msgCodes,curArcName,false);
            }
            host.hostActivity.addMessage(code,host.msgList,host.msgCodes,text,toneBad);
        });
    }

    public void totalProgress(int op,long processedSize,long totalSize) {
        if (host.hostActivity==null) return;

        // For operations other than JNI_PROGRESS_PROCESS, the per-archive values become group
        // values when a group total is set.
        if (op!=RarJni.JNI_PROGRESS_PROCESS) {
            if (groupTotalArcSize!=0) {
                processedSize = groupProcessedArcSize + processedSize;
                totalSize = groupTotalArcSize;
            }
        }

        if (processedSize>totalSize) processedSize=totalSize;
        // Both values are divided by 4096 while either exceeds 256 MiB, which keeps their ratio
        // nearly the same. Example: 1 GiB of 2 GiB becomes 262144 of 524288 after one pass, still
        // 50 percent.
        while (true) {
        if (processedSize>256*1024*1024 || totalSize>256*1024*1024) {
            processedSize/=4096;
            totalSize/=4096;
        }
        else break;
        }

        int perc=MixF.toPercent(processedSize,totalSize);
        host.bckTask.totalProgress(perc);

        if (host.hostActivity!=null) host.hostActivity.notifyProgress(perc);
    }

    /**
     * An error flag shows a bold "yes" and skips the other fields. A positive resultSpeed marks
     * the end of the run.
     */
    public void benchmarkProgress(long processedSize,long curSpeed,long resultSpeed,boolean errors) {
        Activity hostActivity=host.hostActivity;
        if (hostActivity==null) return;
        hostActivity.runOnUiThread(() -> {
            if (errors) {
                TextView t=(TextView)host.hostActivity.findViewById(R.id.bckcmd_errors);
                t.setTypeface(null,Typeface.BOLD);
                t.setText(StrF.st(R.string.yes));
                return;
            }
            if (curSpeed>0) {
                try {
                    ((TextView)host.hostActivity.findViewById(R.id.bckcmd_curspeed)).setText(StrF.spaceFormat(curSpeed));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (resultSpeed>0) {
                    TextView t=(TextView)host.hostActivity.findViewById(R.id.bckcmd_resspeed);
                    t.setTypeface(null,Typeface.BOLD);
                    t.setText(StrF.spaceFormat(resultSpeed));
                    // Benchmark finished, the screen may turn off again.
                    host.hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
            ((TextView)host.hostActivity.findViewById(R.id.bckcmd_elapsedtime)).setText(getElapsedTime());
            ((TextView)host.hostActivity.findViewById(R.id.bckcmd_processed))
                    .setText(String.valueOf(StrF.spaceFormat(processedSize/1048576L)));
            host.hostActivity.notifyUpdate();
        });
    }

    public String curArcName;

    /**
     * Returns the answer posted for request 11, or "C" if the command is cancelled or the dialog
     * does not return OK.
     */
    public String askCreateVolume(String arcName,long nextVolumeSize) {
        Intent intent=new Intent(host.hostActivity,AskCreateVolume.class);
        intent.putExtra("arcname",arcName);
        intent.putExtra("volsize",nextVolumeSize);
        return intentToString(intent,11);
    }

    /**
     * Shows a message box, then blocks the worker until quitWaitMessage posts "Y" or another
     * answer reaches the queue.
     */
    public void waitMessage(final String text) {
        if (host.isCancelled()) return;
        waitIfInBackground();
        host.hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.show(host.hostActivity,0,"",text, 0x2e);
            }
        });
        queueTake();
    }

    public void quitWaitMessage() {
        postResult("Y");
    }

    public String askNextVolume(String arcName) {
        Intent intent=new Intent(host.hostActivity,AskNextVolume.class);
        intent.putExtra("arcname",arcName);
        return intentToString(intent,12);
    }

    public String askReplace(String fname,long fsize, long mtime, boolean norename) {
        // The sticky answers are checked before any dialog, autorename first, so with both flags
        // set the result is "AR".
        if (autorenameAll) return "AR";
        if (cancelAll) return "C";

        Intent intent=new Intent(host.hostActivity,AskReplace.class);
        intent.putExtra("fname",fname);
        intent.putExtra("fsize",fsize);
        intent.putExtra("fmtime",mtime);
        intent.putExtra("fnoren",norename);
        String resStr=intentToString(intent,9);

        // The "all yes" and "all no" answers store an overwrite mode in host.cmdData. "AR" and "C"
        // set the sticky flags checked above.
        if (resStr.equals("AY")) host.cmdData.overwriteMode=89;
        if (resStr.equals("AN")) host.cmdData.overwriteMode=78;
        if (resStr.equals("AR")) autorenameAll=true;
        if (resStr.equals("C")) cancelAll =true;
        return resStr;
    }

    public String firstExtracted;

    /**
     * Records the first name passed with the extracting title. Returns true when no activity is
     * attached. Otherwise it returns false after cancel, so the worker can stop.
     */
    public boolean startFileProcess(final String filename,final int titleID) {
        if (firstExtracted==null && titleID==R.string.extracting) firstExtracted=filename;

        if (host.hostActivity==null) return true;
        host.hostActivity.runOnUiThread(() -> {
            if (host.hostActivity==null) return;
            ((TextView)host.hostActivity.findViewById(R.id.bckcmd_subtitle)).setText(titleID);
            ((TextView)host.hostActivity.findViewById(R.id.bckcmd_filename)).setText(filename);
            host.hostActivity.notifyUpdate();
        });
        return !host.isCancelled();
    }

    public void startArchiveTitle(int cmd,final String arcName) {
        if (arcName.length()>0) {
            totalArcProcessed++;
        }

        if (host.hostActivity==null) return;
        final String msg;

        // cmd is compared with character codes. For example, 'D' with an empty arcName shows the
        // "deleting" text without "from". The title is that text, a space and the name part of
        // arcName.
        if (cmd=='A') msg=StrF.st(R.string.creating);
        else if (cmd=='D') msg=StrF.st((arcName.length()==0)?R.string.deleting:R.string.deleting_from);
        else if (cmd=='X') msg=StrF.st(R.string.extracting_from);
        else if (cmd=='T') msg=StrF.st(R.string.testing);
        else if (cmd=='U') msg=StrF.st(R.string.updating);
        else msg="";

        host.hostActivity.runOnUiThread(() -> {
            if (host.hostActivity!=null) host.hostActivity.setTitle(msg+" "+PathF.pointToName(arcName));
        });
    }

    public boolean getPassword(Def.UIPASSWORD_TYPE type,String fname,char[] pwd) {
        // A file password request with an empty file name looks up the cache under the current
        // archive name instead.
        boolean useCurArcName=(type==Def.UIPASSWORD_TYPE.UIPASSWORD_FILE && fname.isEmpty() && curArcName!=null);

        if (type==Def.UIPASSWORD_TYPE.UIPASSWORD_ARCHIVE || type==Def.UIPASSWORD_TYPE.UIPASSWORD_FILE) {
            char[] cachedPsw=PasswordCache.getInstance().getPassword(useCurArcName ?curArcName:fname);

            if (cachedPsw!=null) {
                try {
                    // Copies at most pwd.length characters. If the stored password is shorter, the
                    // rest of pwd is left as it was.
                    System.arraycopy(cachedPsw, 0, pwd, 0, Math.min(cachedPsw.length, pwd.length));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

        Intent intent=new Intent(host.hostActivity,GetPassword.class);
        intent.putExtra("cmdoptype",2);
        intent.putExtra("pswtype",type.ordinal());
        intent.putExtra("arcname",curArcName);
        intent.putExtra("fname",fname);
        // Request 10 makes onActivityResult fill pswResult before the answer string is posted, so
        // pswResult is ready when intentToString returns.
        String res=intentToString(intent,10);
        if (res.equals("C")) {
            return false;
        }

        try {
            System.arraycopy(pswResult, 0, pwd, 0, Math.min(pswResult.length, pwd.length));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Only non-empty archive passwords are cached, keyed by fname, for 60 seconds.
        if (type==Def.UIPASSWORD_TYPE.UIPASSWORD_ARCHIVE && pswResult.length>0 && pswResult[0]!=0) {
            PasswordCache.getInstance().addPassword(fname,pswResult,60*1000L /*1 minute*/);
        }

        return true;
    }

    public String savedTitle;

    public String getElapsedTime() {
        // The value is in seconds. For example, 3725 formats as "01:02:05".
        long seconds=(System.currentTimeMillis()-host.startTime)/1000;
        return String.format(Locale.US,"%02d:%02d:%02d", seconds/3600, (seconds%3600)/60, (seconds%60));
    }

    public char[] pswResult;

    /**
     * Zeroes the password characters but keeps the array reference.
     */
    public void clean() {
        if (pswResult!=null) {
            Arrays.fill(pswResult,'\0');
        }
    }

    // Launches the dialog from the worker thread and waits for its result.
    public final String intentToString(Intent intent,int requestCode) {
        // Must run on the worker thread. On the UI thread, queueTake would block the same thread
        // that has to deliver the dialog result. The activity is started from the fragment, and
        // onActivityResult below posts its answer to the queue.
        if (host.isCancelled()) return "C";
        waitIfInBackground();
        host.hostActivity.runOnUiThread(() -> host.startActivityForResult(intent,requestCode));
        return queueTake();
    }

    /**
     * Handles only request codes 9 to 12. An OK result posts "resstr", and for request 10 it also
     * stores the returned password characters. A positive "resrempsw" keeps the password for that
     * time. Any other result code posts "C".
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        switch (requestCode) {
            case 9:
            case 10:
            case 11:
            case 12:
                String resstr;
                if (resultCode==Activity.RESULT_OK) {
                    if (requestCode==10) {
                        pswResult = data.getCharArrayExtra("respsw");
                    }
                    resstr=data.getStringExtra("resstr");

                    int remtime=data.getIntExtra("resrempsw",0);
                    if (remtime>0) {
                        if (pswResult!=null) {
                            PasswordCache.getInstance().remember(pswResult,remtime);
                        }
                    }
                }
                else {
                    resstr="C";
                }

                postResult(resstr);

                break;
        }
    }

    /**
     * put blocks the UI thread only if 20 answers are already waiting.
     */
    public void postResult(String result) {
        try {
            queue.put(result);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public String queueTake() {
        // Do not keep the CPU awake while waiting for the user.
        boolean wakeLockHeld=wakeLock!=null && wakeLock.isHeld();
        if (wakeLockHeld) wakeLockRelease();

        // An interrupt leaves the default "C", so an interrupted wait reads as cancel.
        String result="C";
        try {
            result=queue.take();
        }
        catch (InterruptedException e) {
        }
        // Drops any extra answers so the next question waits for a fresh one.
        queue.clear();

        if (wakeLockHeld) wakeLockAcquire();
        return result;
    }

    public void waitIfInBackground() {
        // Polls every 500 ms until an activity attaches again. The wake lock is released during
        // the wait so the device may sleep, and taken again afterwards.
        if (host.hostActivity!=null) return;

        boolean wakeLockHeld=wakeLock!=null && wakeLock.isHeld();
        if (wakeLockHeld) wakeLockRelease();

        while (host.hostActivity==null) {
            SystemClock.sleep(500);
        }

        if (wakeLockHeld) wakeLockAcquire();
    }

    @SuppressLint({"WakelockTimeout","WrongConstant"})
    public void wakeLockAcquire() {
        // Releasing first leaves at most one lock object. Because it is not reference-counted, one
        // release frees it. It is acquired without a timeout.
        wakeLockRelease();
        try {
            wakeLock=((PowerManager)App.ctx().getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"wake:com.ralnevex.rar/BackgroundAPI");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (wakeLock!=null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
    }

    public void wakeLockRelease() {
        if (wakeLock!=null) {
            // Setting the field to null makes later held checks in queueTake and
            // waitIfInBackground see no lock.
            wakeLock.release();
            wakeLock=null;
        }
    }
}
