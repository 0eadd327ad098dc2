/*
 * Lets the user jump to any level of the current path. The folder path passed in the intent, and
 * the path inside an archive when an archive name is given, are split into one button per path
 * component. onCreate waits for the first layout pass to learn the container width and stores it
 * in maxWidth. createButtons then builds the buttons through createButton, and addButtons wraps
 * them into rows no wider than that width. Clicking a button finishes with RESULT_OK, returning
 * that button's archive name and path prefix.
 */
package com.ralnevex.rar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cprextract.rarzip.R;

import java.util.ArrayList;

import androidx.appcompat.app.AppCompatActivity;

// Shows the parts of the current path as buttons and returns the one chosen.
public class UpMultiple extends AppCompatActivity
{
  /**
   * Container width in pixels, taken once from the first layout pass; zero means the buttons have
   * not been built yet, which the layout listener uses as its guard.
   */
  public int maxWidth = 0;

  /**
   * Wraps buttons into rows greedily, in list order. With maxWidth 300 and widths 120, 120 and
   * 100, the running sums are 120 and 240, so the first two share a row. The third brings the sum
   * to 340, so it starts a new row whose sum restarts at 100.
   */
  public final void addButtons(LinearLayout ll, ArrayList<Button> buttons)
  {
    // Clears earlier rows so a rebuild does not stack duplicates.
    ll.removeAllViews();

    LinearLayout current_ll = new LinearLayout(this);
    current_ll.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

    int width_sum = 0;

    for (Button b : buttons)
    {
      // A measure spec of 0 is UNSPECIFIED, so each button reports its natural width before it is
      // laid out.
      b.measure(0, 0);

      width_sum += b.getMeasuredWidth();

      if (width_sum >= maxWidth)
      {
        ll.addView(current_ll);

        current_ll = new LinearLayout(this);
        current_ll.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

        current_ll.addView(b);
        width_sum = b.getMeasuredWidth();
      }
      else
        current_ll.addView(b);
    }
    // The last row is added after the loop, even when it holds only one button.
    ll.addView(current_ll);
  }


  public void btncancel_clicked(View view)
  {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }


  /**
   * The button's position in the list decides where it appears in the layout. The click handler
   * reads the archive name and path back from the view tags, so the values follow the view rather
   * than the loop variables. A null arcname returns a null "arcname" extra, which marks a plain
   * folder.
   */
  public final Button createButton(final String arcname, String nodename, String name, ArrayList<Button> buttons)
  {
    Button b = (Button)View.inflate(this, R.layout.up_multiple_button, null);

    b.setText(name);
    buttons.add(b);

    b.setTag(R.id.tag_arcname, arcname);
    b.setTag(R.id.tag_path, nodename);

    b.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Intent it = new Intent();
        it.putExtra("arcname", (String)v.getTag(R.id.tag_arcname));
        it.putExtra("foldername", (String)v.getTag(R.id.tag_path));
        setResult(Activity.RESULT_OK, it);
        finish();
      }
    });

    return b;
  }


  /**
   * For foldername "/sdcard/Download", the leading slash sets path_start to 1. The first slash is
   * at 7, which gives label "sdcard" with path "/sdcard". No further slash is found, so slash
   * becomes 16, giving label "Download" with path "/sdcard/Download". path_start is then 17 and
   * the loop ends.
   */
  public void createButtons()
  {
    Intent it = getIntent();

    // A missing folder leaves only the root button.
    String start_path = it.getStringExtra("foldername")==null ? "" : it.getStringExtra("foldername");

    LinearLayout ll = (LinearLayout)findViewById(R.id.upmult_linearlayout);

    ArrayList<Button> buttons = new ArrayList<Button>();

    {
      Button b = createButton(null, "/", "/", buttons);
      if (ExFile.isScoped()) // The root folder is not selectable in scoped storage.
        b.setEnabled(false);
    }

    int path_start = 0;

    try
    {
      if (start_path.startsWith("/"))
        ++path_start;
    }
    catch (Exception e) { e.printStackTrace(); }

    while (path_start < start_path.length())
    {
      int slash = start_path.indexOf('/', path_start);
      if (slash == -1)
        slash = start_path.length();
      Button b = createButton(null, start_path.substring(0, slash), start_path.substring(path_start, slash), buttons);
      if (ExFile.isScoped()) // In scoped storage only folders under a known storage root are selectable.
      {
        if (ExternalCard.getRootDirByPath(start_path.substring(0, slash)) == null)
          b.setEnabled(false);
      }

      path_start = slash + 1;
      if (slash == -1)
        break;
    }

    // Archive buttons follow the folder buttons in the same rows. They keep the archive name so a
    // click returns a location inside the archive, and they are tinted by theme.
    String arcname = it.getStringExtra("arcname");
    if (arcname != null)
    {
      int color = SystemF.isLightTheme() ? 0xFF283593 : 0xFFC5CAE9;

      // An empty path marks the archive's own top level.
      Button b = createButton(arcname, "", PathF.pointToName(arcname), buttons);
      b.setTextColor(color);

      // arcdir must be present whenever arcname is, because startsWith is called on it without a
      // null check.
      String arcdir = it.getStringExtra("arcdir");

      path_start = 0;

      if (arcdir.startsWith("/"))
        ++path_start;


      while (path_start < arcdir.length())
      {
        int slash = arcdir.indexOf('/', path_start);
        if (slash == -1)
          slash = arcdir.length();
        createButton(arcname, arcdir.substring(0, slash), arcdir.substring(path_start, slash), buttons);

        path_start = slash + 1;
        if (slash == -1)
          break;
      }
    }

    addButtons(ll, buttons);
  }


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The theme is set before super.onCreate so that it applies to the inflated layout.
    SystemF.setTheme(this, 3);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_up_multiple);

    final LinearLayout ll = (LinearLayout)findViewById(R.id.upmult_linearlayout);

    // The width is known only after layout; the listener stays registered and fires on every
    // layout pass.
    ll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      public void onGlobalLayout()
      {
        if (maxWidth == 0 ) // To avoid repeated call upon layout creating.
        {
          maxWidth = ll.getWidth();
          createButtons();
        }
      }
    });
  }
}
