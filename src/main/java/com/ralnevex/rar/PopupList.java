/*
 * Shows a list from the launching intent's extras and returns the chosen string to the caller.
 * Each row is a plain text row with a drawable taken from intlist at the same position, so the two
 * lists must line up in length. Tapping a row sets RESULT_OK with resstr and finishes. Cancel
 * finishes without setting a result. Help opens Help and passes on the helptopic extra.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import java.util.ArrayList;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Picks one string from the "strlist" extra, each shown with the icon of the same index in
 * "intlist". The choice is returned in "resstr".
 */
public class PopupList extends AppCompatActivity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The theme is set before super.onCreate so it applies when the window is created.
    SystemF.setTheme(this,3);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.popup_list);
    Intent intent=getIntent();
    setTitle(intent.getStringExtra("popuptitle"));
    final ArrayList<String> strs=intent.getStringArrayListExtra("strlist");
    final ArrayList<Integer> icons=intent.getIntegerArrayListExtra("intlist");
    // 8 dp in pixels; at density 2.0 this is 16 px.
    final int pad=(int)(8*getResources().getDisplayMetrics().density);
    ListView list=(ListView)findViewById(R.id.popuplist_list);
    list.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,strs)
    {
      @Override
      public View getView(int pos,View convertView,ViewGroup parent)
      {
        TextView v=(TextView)super.getView(pos,convertView,parent);
        // The icon is unboxed as a drawable resource id and placed on the left; an id of 0 shows
        // no icon.
        v.setCompoundDrawablesWithIntrinsicBounds(icons.get(pos),0,0,0);
        v.setCompoundDrawablePadding(pad);
        return v;
      }
    });
    list.setOnItemClickListener((parent,view,pos,id) -> {
      setResult(RESULT_OK,new Intent().putExtra("resstr",strs.get(pos)));
      finish();
    });
  }

  public void btnhelp_clicked(View v)
  {
    Intent intent=new Intent(this,Help.class);
    intent.putExtra("helptopic",getIntent().getStringExtra("helptopic"));
    startActivity(intent);
  }

  public void btncancel_clicked(View v)
  {
    finish();
  }
}
