/*
 * Runs one archive operation in the background and shows its progress, messages and final state.
 * The work lives in a headless fragment kept under the tag "BckTask". onCreate reads the operation
 * type and command data from the launching intent and picks a layout and title. It then starts a
 * new fragment, asking ExFile for elevated access first when the target path needs it, or
 * reattaches to one that already exists after the activity is recreated. The message lists and
 * error count live in the fragment, so they outlive each activity instance. The active flag, set
 * in onResume and cleared in onPause, decides whether results are shown at once, held until the
 * next resume, or sent to the notification.
 */
package com.ralnevex.rar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cprextract.rarzip.R;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class BackgroundCommand extends AppCompatActivity {
    /**
     * Holds msgList, msgCodes, errCount, cmdData and the timing fields that the methods below read
     * and update.
     */
    public BackgroundFragment  retainedFragment;

    /**
     * Counts cancel and back presses. The first press cancels the operation and a later one leaves
     * the screen.
     */
    public int     cancelCount;
    /**
     * Taken from the "cmdoptype" extra. Value 7 selects the benchmark layout, 5 the
     * archive-reading titles, and 1, 2, 4, 6, 8 and 9 choose which path may need elevation.
     */
    public int     opType;
    public boolean showTime;
    /**
     * True only between onResume and onPause. While it is false, the report methods defer their
     * dialogs and the notify methods update the notification.
     */
    public boolean active = false;
    /**
     * Set when a result dialog was due while the activity was paused, so that onResume can show
     * it.
     */
    public boolean reportTestSuccessOnResume = false;
    public boolean reportTimeOnResume = false;
    public BackgroundNotify notify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // use it.
        SystemF.setTheme(this, 2);
        super.onCreate(savedInstanceState);

        notify = new BackgroundNotify(this);

        Intent intent = getIntent();

        opType = intent.getIntExtra("cmdoptype", 0);
        Log.i("BackgroundCommand", "onCreate: " + opType);
        if (opType==7) {
            // Benchmark mode keeps the screen on and uses its own layout with a thread-count
            // spinner.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.activity_background_benchmark);
            setTitle(StrF.st(R.string.benchmark_title));
            setThreadsSpinner();
        }
        else
            setContentView(R.layout.activity_background_command);

        setFinishOnTouchOutside(false);
        // Restores the title saved in onSaveInstanceState, because the per-type titles below are
        // set only when the fragment is first created.
        if (savedInstanceState != null)
            setTitle(savedInstanceState.getString("Title"));

        retainedFragment = (BackgroundFragment)getSupportFragmentManager().findFragmentByTag("BckTask");

        try {
            // create the fragment and data the first time
            if (retainedFragment == null) {
                // Reaching this point means a fresh start rather than a recreation, so the cancel
                // count and progress are reset.
                cancelCount = 0;
                this.onProgressUpdate(0);

                // new fragment
                retainedFragment = new BackgroundFragment();
                retainedFragment.msgList = new ArrayList<String>();
                retainedFragment.msgCodes = new ArrayList<Integer>();

                // get the data for the background operations
                RarJni.LibCmdData cmdData = intent.getParcelableExtra("cmddata");
                // If there is no command data, showTime keeps its default of false and no
                // total-time dialog is shown.
                if (cmdData != null)
                    showTime = cmdData.showTime;

                if (opType == 5) {
                    setTitle(R.string.reading_archive);
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null)
                        actionBar.setSubtitle(PathF.pointToName(cmdData == null ? null : cmdData.arcName));
                    ((TextView) findViewById(R.id.bckcmd_subtitle)).setText(R.string.files_read);
                }
                if (opType == 8)
                    setTitle(R.string.copy_title);
                if (opType == 9)
                    setTitle(R.string.rename_title);
                if (opType == 10)
                    setTitle(R.string.read_arc_comment);

                // Request elevated access to the affected path before starting, if required.
                String elevateFileName=null;
                // Picks the path that must be writable: the archive for types 1 and 9, and the
                // destination for 2, 6 and 8. Type 4 uses the archive name, or the file names when
                // the archive name is empty.
                if (opType==1 || opType==9)
                    elevateFileName = ExFile.requireElevation(cmdData == null ? null : cmdData.arcName);
                if (opType==2 || opType==8 || opType==6)
                    elevateFileName = ExFile.requireElevation(cmdData == null ? null : cmdData.destPath);
                if (opType==4)
                    elevateFileName = cmdData==null || cmdData.arcName.isEmpty() ?
                            ExFile.requireElevation(cmdData == null ? null : cmdData.fileNames):
                            ExFile.requireElevation(cmdData.arcName);
                // When elevation is needed, processing does not start here. The result of request
                // 34 arrives in the default branch of onActivityResult and is passed to ExFile.
                if (elevateFileName!=null) {
                    ExFile.elevate(elevateFileName, this, 34);
                } else {
                    startProcessing();
                }
            }
            else if (retainedFragment.isDone()) {
                setCloseState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // set the list view
        ListView listView = (ListView)findViewById(R.id.bckcmd_msglist);
        // Keeps the list scrolled to the newest message as rows are added.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listAdapter = new ArrayAdapter<String>(this, R.layout.listview_errmsg);
        // Gives a found fragment that has no lists empty ones, so that addAll here and later
        // addMessage calls always have lists to work on.
        if (retainedFragment.msgList==null) {
            retainedFragment.msgList = new ArrayList<String>();
            retainedFragment.msgCodes = new ArrayList<Integer>();
        }
        // Copies the messages gathered so far into the new adapter, so a rotation does not lose
        // them.
        listAdapter.addAll(retainedFragment.msgList);
        listView.setAdapter(listAdapter);
    }

    /**
     * Fills the spinner with entries 1 to the CPU count, each prefixed with a tab, and selects the
     * last one. For example, 4 CPUs give "\t1" to "\t4" with index 3 selected. Picking a different
     * count while the benchmark runs stores it in cmdData.threads, shows the waiting text and
     * cancels with benchRestart set.
     */
    @SuppressLint("ResourceType")
    public final void setThreadsSpinner() {
        // Spinner drop down elements
        Spinner spinner = (Spinner) findViewById(R.id.bckcmd_threads);
        List<String> categories = new ArrayList<>();
        int max = SystemF.getCpuNumber();
        for (int i=1;i<=max;i++)
            categories.add("\t"+i);

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(max-1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
                try {
                    if (retainedFragment.isRunning()) {
                        // Strips the leading tab or spaces so that Integer.valueOf can parse the
                        // entry.
                        String str = ((String) parent.getItemAtPosition(position)).replaceAll("^[ \t]+", "");
                        int threads = retainedFragment.cmdData.threads;
                        try {
                            // If parsing fails, threads keeps the current value and nothing is
                            // restarted.
                            threads = Integer.valueOf(str);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (threads != retainedFragment.cmdData.threads) {
                            retainedFragment.cmdData.threads = threads;
                            // restart the benchmark
                            TextView textView=(TextView)findViewById(R.id.bckcmd_resspeed);
                            textView.setTypeface(null, Typeface.NORMAL);
                            textView.setText(R.string.please_wait);
                            ((TextView)findViewById(R.id.bckcmd_curspeed)).setText(R.string.please_wait);
                            // benchRestart is set before cancel, and cancelCount is reset so that
                            // this internal cancel is not counted as a user press.
                            retainedFragment.benchRestart=true;
                            retainedFragment.cancelCount=0;
                            retainedFragment.cancel();
                        }
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Passes the operation type and command data to the fragment as arguments, then adds it
     * without a view under "BckTask" so that a later onCreate can find it by tag.
     */
    public void startProcessing () {
        Intent intent = getIntent();
        Bundle opData = new Bundle();
        opData.putInt("cmdoptype",opType);
        opData.putParcelable("cmddata", (RarJni.LibCmdData) intent.getParcelableExtra("cmddata"));
        retainedFragment.setArguments(opData);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(retainedFragment, "BckTask");
        ft.commit();
    }

    @Override
    public void onResume() {
        // Removes any progress notification, then shows a time or test dialog that was deferred
        // while the activity was paused.
        super.onResume();
        if (notify!=null)
            notify.delete();
        active = true;
        if (reportTestSuccessOnResume==true) {
            reportTestSuccess(true);
            reportTestSuccessOnResume=false;
        }
        if (reportTimeOnResume==true) {
            reportTime(true);
            reportTimeOnResume=false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the operation is still running when the user leaves, a notification for this
        // operation type takes over.
        active = false;
        if (retainedFragment.isRunning()) {
            if (notify != null)
                notify.add(opType);
        }
    }

    @Override
    public void onDestroy() {
        // Runs on every destroy, recreation included, whenever the fragment reference is set.
        if (retainedFragment!=null)
            retainedFragment.api.clean ();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 40:
            // Request 40 is used by the time and test-success dialogs. Closing one returns
            // RESULT_OK with "rarx" set to 0 and ends the activity.
            case 41: { // message box closed, return the result and close
                Intent resultIntent=new Intent();
                resultIntent.putExtra("rarx", 0);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
                break;
            }
            case 46:
                // Request 46 releases the fragment's api from waiting on a message.
                if (retainedFragment!=null)
                    retainedFragment.api.quitWaitMessage();
                break;
            default:
                ExFile.onActivityResult(this, requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only cancels. The second falls through to the default back
        // handling.
        cancelCount++;
        if (cancelCount == 1)
            cancelling();
        else
            super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Title", (String) getTitle());
    }

    public void btnbackground_clicked(View v) {
        // "Copy errors" button after the operation is completed
        Object tag=v.getTag();
        if (tag instanceof String && ((String) tag).equals("done")) {
            Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            StringBuilder sb=new StringBuilder();
            for (String s: retainedFragment.msgList)
                sb.append(s+"\n");
            SystemF.copyToClipboard(sb.toString());
        }
        else
            moveTaskToBack(true);
    }
    public void btncancel_clicked(View v) {
        // Cancels first and counts afterwards, so only a second click closes the window.
        cancelling();
        cancelCount++;
        if (cancelCount > 1) {
            finish();
        }
    }

    public final void cancelling () {
        try {
            // Clearing showTime makes reportTime return false, so requestClose finishes without a
            // time dialog.
            showTime=false; // Skip time reporting.
            if (retainedFragment!=null && !retainedFragment.isDone())
                // If the operation is still running a second later, hint that cancel must be pressed twice.
                new Handler().postDelayed(()->{
                    if (retainedFragment!=null && retainedFragment.isRunning()) {
                        TextView t = (TextView)findViewById(R.id.bckcmd_subtitle);
                        // The benchmark names its Close button in the hint, and other operations
                        // name Cancel.
                        int resId = opType == 7 ? R.string.btn_close : R.string.btn_cancel;
                        String s = String.format(StrF.st(R.string.cancel_twice),StrF.st(resId));
                        t.setTypeface(null,Typeface.BOLD);
                        t.setText(s);
                    }
                },1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (retainedFragment!=null)
            try {
                retainedFragment.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Decides whether to keep the window open or close it once the operation ends. For example,
     * type 2 with one message and no errors stays open, while type 1 in the same state closes.
     */
    public void requestClose () {
        // Keep the window open to show messages, except for operations 1 and 9 completed without errors.
        boolean closeIfNoErrors=opType==1 || opType==9;
        boolean nonEmptyMessList = !retainedFragment.msgList.isEmpty();
        if (nonEmptyMessList && (!closeIfNoErrors || retainedFragment.errCount!=0)) {
            setCloseState();
            return;
        }
        // If a time dialog is shown or deferred, finishing happens when that dialog closes with
        // request 40.
        if (!reportTime(false))
            finish();
    }

    public final void setCloseState () {
        // Type 5 leaves the progress bar as it is, and every other type shows 100%.
        if (opType!=5)
            onProgressUpdate(100);
        ((TextView)findViewById(R.id.bckcmd_subtitle)).setText(
                MixF.fromHtml("<b>"+StrF.st(R.string.operation_completed)+"</b>"));
        ((Button)findViewById(R.id.btncancel)).setText(R.string.btn_close);
        Button button=(Button)findViewById(R.id.btnbackground);
        // With no errors the background button is disabled. Otherwise it becomes "Copy errors" and
        // is tagged for btnbackground_clicked.
        if (retainedFragment != null && retainedFragment.errCount==0)
            button.setEnabled(false);
        else {
            button.setText(R.string.copy_errors);
            button.setTag("done");
        }
    }

    /**
     * Mirrors msgList on screen and is rebuilt in each onCreate.
     */
    public ArrayAdapter<String> listAdapter;

    /**
     * Adds a message together with its code, optionally counting it as an error, and refreshes the
     * list and error counter.
     */
    public void addMessage (int code, ArrayList<String> msgList, ArrayList<Integer> msgCodes, String message, boolean error) {
        if (error)
            try {
                retainedFragment.errCount++;
            } catch (java.lang.OutOfMemoryError oom) {
                // Free the message lists when running out of memory.
                msgList.clear();
                msgCodes.clear();
                System.gc ();
            }
        // Once the list holds 33 messages, runs of similar messages are compacted on every call.
        if (msgList.size()>=REM_THRESHOLD)
            removeSimilarMessages (msgList,msgCodes);
        // At exactly 100 rows the incoming message is replaced by a "too many" notice, making 101
        // rows. Later calls return early, which also skips the error counter update.
        if (msgList.size()>=MAX_ERR_ROWS) {
            if (msgList.size()>MAX_ERR_ROWS)
                return;
            else
                message = StrF.st(R.string.too_many_messages);
        }
        // A null message adds no row but still refreshes the list and counter.
        if (message!=null) {
            msgList.add(message);
            msgCodes.add(code);
        }
        if (listAdapter!=null) {
            listAdapter.clear();
            listAdapter.addAll(msgList);
            listAdapter.notifyDataSetChanged();
        }
        ((TextView)findViewById(R.id.bckcmd_errcount)).setText(String.format(StrF.st(R.string.total_errors),retainedFragment.errCount));
    }

    // Replaces a run of similar messages by a single "similar messages skipped" text.
    // A message is similar if the two messages before it have the same code, where
    // the nearer one may also be an empty message.
    public final void removeSimilarMessages (ArrayList<String> msgList, ArrayList<Integer> msgCodes) {
        // Stops before the last row, so the newest message is never changed, and code -1 is never
        // collapsed. For example, codes A,A,A,A,X become A,A,"... skipped",X: index 2 is turned
        // into the notice, and index 3 is removed before the loop ends.
        boolean skipped=false;
        int emptyCode=Messages.UIERROR_SYSERRMSG.ordinal();
        for (int i=2;i<msgList.size()-1;i++) {
            int prevCode=msgCodes.get(i-1);
            int curCode=msgCodes.get(i  );
            int prevPrevCode=msgCodes.get(i-2);

            if (curCode!=-1 && curCode!=emptyCode && prevPrevCode==curCode &&
                    (prevCode==curCode || prevCode==emptyCode)) {
                if (!skipped) {
                    msgList.set(i, "... " + StrF.st(R.string.similar_messages_skipped));
                    skipped=true;
                }
                else {
                    msgList.remove(i);
                    msgCodes.remove(i);
                    i--; // compensate for the removed element
                }
                // Also drops an empty-code row right after the collapsed one, so the run leaves no
                // blank lines.
                if (i+1<msgList.size() && msgCodes.get(i+1)==emptyCode) {
                    msgList.remove(i+1);
                    msgCodes.remove(i+1);
                }
            }
            else
                skipped=false;
        }
    }

    /**
     * The benchmark layout has no progress bar. Multiplying before dividing keeps precision, so a
     * max of 1000 at 50% gives 500.
     */
    public void onProgressUpdate(int percent) {
        if (opType!=7) {
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.bckcmd_progress);
            // This will update the UI with progress value
            progressBar.setProgress(progressBar.getMax() * percent / 100);
            ((TextView) findViewById(R.id.bckcmd_progresstext)).setText(percent + "%");
        }
    }

    /**
     * Returns whether a time dialog is shown or deferred. timeSpent is measured only on the first
     * call, so a dialog replayed on resume shows the time at completion, for example 2500 ms as
     * 2.5.
     */
    public boolean reportTime (boolean onResume) {
        if (showTime) {
            if (!onResume)
                retainedFragment.timeSpent = System.currentTimeMillis() - retainedFragment.startTime;
            if (!active) {
                reportTimeOnResume=true;
                return true;
            }
            MessageBox.show (this, 0, StrF.st(R.string.total_time), String.format(StrF.st(R.string.total_time_spent), retainedFragment.timeSpent/1000F), 40);
        }
        return showTime;
    }

    public void reportTestSuccess (boolean onResume) {
        // As in reportTime, the time is measured when the test ends, not when the deferred dialog
        // appears.
        if (!onResume)
            retainedFragment.timeSpent=System.currentTimeMillis() - retainedFragment.startTime;
        if (!active) {
            reportTestSuccessOnResume=true;
            return;
        }
        String timeSpent =String.format(StrF.st(R.string.total_time_spent), retainedFragment.timeSpent/1000F);
        MessageBox.show (this, 0, StrF.st(R.string.test_finished), StrF.st(R.string.test_success)+"\n\n"+timeSpent, 40);
    }

    /**
     * The three notify methods act only while the activity is paused. In the foreground the screen
     * itself shows progress.
     */
    public void notifyUpdate () {
        if (!active && notify!=null)
            notify.update();
    }
    public void notifyProgress (int percent) {
        if (!active && notify!=null)
            notify.progress(percent);
    }
    public void notifyComplete () {
        if (!active && notify!=null)
            notify.complete();
    }

    private static final int MAX_ERR_ROWS =100;      // Do not display more than this number of messages.
    /**
     * Integer division gives 33.
     */
    private static final int REM_THRESHOLD=MAX_ERR_ROWS/3; // Start removing similar messages at this message count.
}
