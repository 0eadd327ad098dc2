/*
 * Asks for the password of an encrypted item and returns it to the caller as a result intent.
 * onCreate builds the prompt from the caller's extras (pswtype, arcname, fname, arcfmt,
 * cmdoptype). It also restores the saved show-password and names-encryption choices from shared
 * preferences. btnok_clicked is reached from the OK button or the keyboard's Done action, and it
 * packs the password characters, the names flag and the optional remember-minutes into the result.
 * The show-password, names-encryption and remember-minutes choices are written back to the same
 * preferences, so the next dialog starts with them.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import java.util.Arrays;

import androidx.appcompat.app.AppCompatActivity;

// This msgbox asks user a password on attempt to process an encrypted item.
public class GetPassword extends AppCompatActivity
{
  public void btncancel_clicked(View view)
  {
    // Cancel returns RESULT_CANCELED with no data, so the caller receives no password extras.
    setResult(RESULT_CANCELED);
    finish();
  }

  public void btnhelp_clicked(View view)
  {
    Intent helpintent=new Intent(this, Help.class);
    helpintent.putExtra("helptopic","get_password.html");
    startActivity(helpintent);
  }

  /**
   * The password is copied into a char array rather than a String, so this local copy can be
   * zeroed once the result is set.
   */
  public void btnok_clicked(View view)
  {
    Intent result=new Intent();
    EditText edit=(EditText)findViewById(R.id.getpsw_edit);
    int lpsw=edit.length();
    char[] psw=new char[lpsw];
    edit.getText().getChars(0,lpsw,psw,0);

    // Delete Byte Order Mark from the beginning of password.
    if (psw.length>0 && psw[0]=='\uFEFF')
      psw=Arrays.copyOfRange(psw, 1, psw.length);

    result.putExtra("respsw", psw);

    CheckBox encnames=(CheckBox)findViewById(R.id.getpsw_encnames);
    boolean encname=encnames.isChecked();
    // "resstr" is "YH" when the encrypt-names box is checked and "Y" otherwise.
    result.putExtra("resstr", encname ? "YH":"Y");

    int pswremmin=0;
    try {
      // An empty or non-numeric minutes field throws NumberFormatException and leaves pswremmin at
      // 0; for example "" gives 0 and "15" gives 15.
      pswremmin=Integer.valueOf(((EditText)findViewById(R.id.getpsw_minutes)).getText().toString());
    } catch (NumberFormatException ignored) {}

    // Store the names encryption state.
    SystemF.getSharedPref().edit().putBoolean("EncryptNames", encname).apply();
    // Only a positive minutes value is stored, so an entry of 0 or a negative number keeps the
    // previously saved value, and a negative entry is reset to 0.
    if (pswremmin>0)
      SystemF.getSharedPref().edit().putInt("PswRememberMinutes", pswremmin).apply();
    else
      pswremmin=0;

    CheckBox rempsw=(CheckBox)findViewById(R.id.getpsw_remember);
    // The remember extra is added only when the box is checked and the password is non-empty; its
    // value can still be 0 if the minutes field was empty or not positive.
    if (rempsw.isChecked() && lpsw>0)
      result.putExtra("resrempsw", pswremmin);
    setResult(RESULT_OK, result);
    finish();
    Arrays.fill(psw,'\0'); // Clear the password.
  }

  public void btnshowpsw_clicked(View view)
  {
    EditText edit=(EditText)findViewById(R.id.getpsw_edit);
    // The caret position is read before setInputType and put back after it, so switching
    // visibility keeps the caret where it was.
    int cursorpos=edit.getSelectionStart();

    CheckBox showpsw=(CheckBox)findViewById(R.id.getpsw_showpsw);
    boolean isshowpsw=showpsw.isChecked();
    if (isshowpsw)
      edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    else
      edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
    edit.setSelection(cursorpos);

    SystemF.getSharedPref().edit().putBoolean("ShowPassword", isshowpsw).apply();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The theme is applied before super.onCreate and setContentView, so the inflated views use it.
    SystemF.setTheme(this, 2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_get_password);

    Intent callerintent=getIntent();

    String msg=StrF.st(R.string.get_password_hint)+"\r\n\r\n";

    // pswtype arrives as an enum ordinal and defaults to UIPASSWORD_FILE when absent; an ordinal
    // outside the enum range throws.
    Def.UIPASSWORD_TYPE pswtype=Def.UIPASSWORD_TYPE.values()[callerintent.getIntExtra("pswtype", Def.UIPASSWORD_TYPE.UIPASSWORD_FILE.ordinal())];
    String fname=callerintent.getStringExtra("fname");
    TextView info=(TextView)findViewById(R.id.getpsw_info);
    switch (pswtype)
    {
      // With arcname "x/a.rar" and fname "doc.txt", the message becomes the hint, then the arcname
      // passed through PathF.pointToName, then ": ", then file_string formatted with "doc.txt".
      // The ": " is added only when a file name follows.
      case UIPASSWORD_FILE:
        String arcname=callerintent.getStringExtra("arcname");
        if (arcname!=null)
        {
          msg+=PathF.pointToName(arcname);
          if (fname!=null && !fname.isEmpty())
            msg+=": ";
        }
        if (fname!=null && !fname.isEmpty())
          msg+=String.format(StrF.st(R.string.file_string), fname);
        break;
      case UIPASSWORD_ARCHIVE:
        msg += String.format(StrF.st(R.string.archive_string), PathF.pointToName(fname));
        break;
      case UIPASSWORD_GLOBAL:
        // The global case hides the info view, so the message set below is not displayed.
        info.setVisibility(View.GONE);
        break;
    }

    info.setText(msg);

    EditText edit=(EditText)findViewById(R.id.getpsw_edit);
    edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
    edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
      {
        // Done or IME_NULL (hardware Enter) submits as if OK was pressed; the isFinishing check
        // skips a repeated action after the activity has already finished.
        if (actionId==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_NULL)
          if (!isFinishing())
          {
            btnok_clicked(findViewById(R.id.btnok));
            return true;
          }
        return false;
      }
    });

    int arcfmt=callerintent.getIntExtra("arcfmt", 0);
    int cmdoptype=callerintent.getIntExtra("cmdoptype", 2);
    // The names-encryption box is hidden when cmdoptype is 2 or arcfmt is 1; these extras default
    // to 2 and 0.
    if (cmdoptype==2 || arcfmt==1)
      ((CheckBox)findViewById(R.id.getpsw_encnames)).setVisibility(View.GONE);

    if (SystemF.getSharedPref().getBoolean("ShowPassword", false))
    {
      edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
      ((CheckBox)findViewById(R.id.getpsw_showpsw)).setChecked(true);
    }

    if (SystemF.getSharedPref().getBoolean("EncryptNames", false))
      ((CheckBox)findViewById(R.id.getpsw_encnames)).setChecked(true);

    EditText pswminutes=(EditText)findViewById(R.id.getpsw_minutes);
    // The remember-password controls appear only when cmdoptype is 2, with the minutes field
    // prefilled from PswRememberMinutes (default 5).
    if (cmdoptype==2)
      pswminutes.setText(String.valueOf(SystemF.getSharedPref().getInt("PswRememberMinutes",5)));
    else
    {
      pswminutes.setVisibility(View.GONE);
      findViewById(R.id.getpsw_remember).setVisibility(View.GONE);
      findViewById(R.id.getpsw_minutes_text).setVisibility(View.GONE);
    }
  }
}
