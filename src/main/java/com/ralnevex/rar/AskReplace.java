/*
 * Asks what to do when an extracted file would overwrite an existing one. It shows the existing
 * file's size and modified time, read from disk, next to the incoming file's values from the fsize
 * and fmtime extras. The fnoren extra disables the rename controls. Each button finishes with
 * RESULT_OK and a code in resstr: "Y" replace, "R" plus a new name, "AY" replace all, "AR"
 * auto-rename, "N" skip, "AN" skip all, "C" cancel.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cprextract.rarzip.R;

import java.text.DateFormat;
import java.util.Date;

import androidx.appcompat.app.AppCompatActivity;

public class AskReplace extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SystemF.setTheme(this, 2);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_replace);

        Intent intent = getIntent();
        String fname = (intent.getStringExtra("fname") != null)
                ? intent.getStringExtra("fname") : "";

        // When fnoren is set, the rename buttons and the name field are disabled together.
        if (intent.getBooleanExtra("fnoren", false)) {
            findViewById(R.id.askreplace_rename).setEnabled(false);
            findViewById(R.id.askreplace_renameauto).setEnabled(false);
            findViewById(R.id.askreplace_filename2).setEnabled(false);
        }

        TextView t1 = (TextView) findViewById(R.id.askreplace_filename1);
        t1.append(fname);
        EditText t2 = (EditText) findViewById(R.id.askreplace_filename2);
        t2.append(fname);

        ExFile fd = new ExFile(fname);

        // A file that is not on disk leaves the first info line empty.
        String s = fd.exists() ? fd.length() + " " + StrF.st(R.string.bytes)
                + ", " + StrF.st(R.string.modified_on) + " "
                + DateFormat.getDateTimeInstance(DateFormat.SHORT,
                DateFormat.SHORT).format(new Date(fd.lastModified()))
                : "";
        TextView t = (TextView) findViewById(R.id.askreplace_info1);
        t.setText(s);

        long newTime = intent.getLongExtra("fmtime", 0);

        s = "";

        long newSize = intent.getLongExtra("fsize", 0);
        // Sizes at or above this value are treated as unknown
        if (newSize < 1152921504606846975L) {
            s += newSize + " " + StrF.st(R.string.bytes);
        }

        if (newTime != 0) {
            // The separator is added only when the size part was written. Example: size 2048 with
            // fmtime 0 shows only the size, and an unknown size with a time shows only the time.
            s += s.isEmpty() ? "" : ", ";
            // fmtime is multiplied by 1000 before it goes to Date, which takes milliseconds.
            s += StrF.st(R.string.modified_on)
                    + " "
                    + DateFormat.getDateTimeInstance(DateFormat.SHORT,
                    DateFormat.SHORT).format(new Date(newTime * 1000));
        }

        t = (TextView) findViewById(R.id.askreplace_info2);
        t.setText(s);
    }

    public void btnhelp_clicked(View view) {
        Intent intent = new Intent(this, Help.class);
        intent.putExtra("helptopic", "ask_replace.html");
        startActivity(intent);
    }

    public void btnreplace_clicked(View view) {
        EditText t = (EditText) findViewById(R.id.askreplace_filename2);
        String s = t.getText().toString();
        // If the edited name is unchanged, this is a plain replace "Y"; otherwise it becomes "R"
        // plus the edited name.
        done(s.equals(getIntent().getStringExtra("fname")) ? "Y" : "R" + s);
    }

    public void btnreplaceall_clicked(View view) {
        done("AY");
    }

    public void btnrename_clicked(View view) {
        EditText t = (EditText) findViewById(R.id.askreplace_filename2);
        String s = t.getText().toString();
        // Rename needs a name different from the original, so the dialog stays open and shows a
        // toast instead.
        if (s.equals(getIntent().getStringExtra("fname"))) {
            Toast.makeText(this, R.string.rename_enter_name, Toast.LENGTH_SHORT).show();
            return;
        }
        done("R" + s);
    }

    public void btnrenameauto_clicked(View view) {
        done("AR");
    }

    public void btnskip_clicked(View view) {
        done("N");
    }

    public void btnskipall_clicked(View view) {
        done("AN");
    }

    public void btncancel_clicked(View view) {
        done("C");
    }

    public final void done(String result) {
        Intent intent = new Intent();
        intent.putExtra("resstr", result);

        // Every choice, cancel included, comes back as RESULT_OK; the meaning is carried only by
        // resstr.
        setResult(RESULT_OK, intent);
        finish();
    }
}
