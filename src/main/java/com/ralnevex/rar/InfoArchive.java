/*
 * Shows archive properties in a dialog built from an ArcInfo object passed in the intent. showInfo
 * packs the archive name and the serialized ArcInfo into the intent, and onCreate reads them back
 * and fills the views through setInfo. If the archive has a comment but the comment view is still
 * empty, onCreate starts BackgroundCommand to fetch it. The comment arrives in onActivityResult
 * and can be opened in full in InfoComment through the maximize button.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import java.io.Serializable;
import java.text.NumberFormat;

import androidx.appcompat.app.AppCompatActivity;

// This msgbox shows Archive Information dialog.
public class InfoArchive extends AppCompatActivity
{
  /**
   * This class is Serializable so it can travel as an intent extra. setInfo reads unpVer as
   * major*256+minor and dictSize as kilobytes.
   */
  public static class ArcInfo implements Serializable
  {
    public int arcFormat, unpVer;
    public String format, hostOS, algoName;
    public int dirCount, fileCount, sfxSize, dictSize, volumeNumber;
    public long unpSize, packSize, recoverySize;
    public boolean solid, volume, comment, encHeaders, encrypted, rar4;
  }

  /**
   * This field is set in onCreate before setInfo reads it, so setInfo must not run earlier.
   */
  public ArcInfo arcInfo;

  // Shows Info Archive dialog.
  static public void showInfo(Activity parent, String arcName, ArcInfo ainfo)
  {
    Intent intent=new Intent(parent, InfoArchive.class);
    intent.putExtra("arcname", arcName);
    Bundle bundle=new Bundle();
    bundle.putSerializable("arcinfo", ainfo);
    intent.putExtras(bundle);
    parent.startActivity(intent);
  }

  public void btnclose_clicked(View view)
  {
    setResult(RESULT_OK);
    finish();
  }

  public void btnhelp_clicked(View view)
  {
    Intent helpintent=new Intent(this, Help.class);
    helpintent.putExtra("helptopic","info_archive.html");
    startActivity(helpintent);
  }

  // This button maximizes Comment part, so user can see the entire comment.
  public void btnmaximize_clicked(View view)
  {
    Intent fullcommentintent=new Intent(this, InfoComment.class);
    // This passes whatever text the comment view currently holds, which is the fetched comment
    // once onActivityResult has set it.
    fullcommentintent.putExtra("arccmt",
        ((TextView)findViewById(R.id.info_arc_comment_text)).getText().toString());
    startActivity(fullcommentintent);
  }

  public void getComment(String arcName)
  {
    RarJni.LibCmdData cmddata=new RarJni.LibCmdData();
    cmddata.arcName=arcName;

    Intent cmdintent=new Intent(this, BackgroundCommand.class);
    cmdintent.putExtra("cmdoptype", 10);
    cmdintent.putExtra("cmddata", cmddata);
    // Request code 26 is the one onActivityResult checks to pick up the fetched comment.
    startActivityForResult(cmdintent, 26);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode==26 && resultCode==RESULT_OK)
    {
      String comment=data.getStringExtra("arccmt");
      if (comment!=null)
      {
        TextView cmt=(TextView)findViewById(R.id.info_arc_comment_text);
        // Truncate to 0x1A terminator if any.
        int ctrlZPos=comment.indexOf((char)0x1A);
        if (ctrlZPos!=-1)
          comment=comment.substring(0, ctrlZPos);
        cmt.setText(comment);
        cmt.setMovementMethod(new ScrollingMovementMethod());
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 0);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info_archive);

    Intent intent=getIntent();
    String arcName=intent.getStringExtra("arcname");
    setTitle(PathF.pointToName(arcName));

    arcInfo=(ArcInfo)intent.getSerializableExtra("arcinfo");
    setInfo();

    // Get archive comment if we have not received it.
    String cmt=((TextView)findViewById(R.id.info_arc_comment_text)).getText().toString();
    // The comment is fetched only when ArcInfo reports one and the view has no text yet.
    if (arcInfo.comment && cmt.isEmpty())
      getComment(arcName);
  }

  public final void setInfo()
  {
    NumberFormat numformat=NumberFormat.getIntegerInstance();

    // Compose Info Archive dialog depending on archive type, etc.

    TextView arctype=(TextView)findViewById(R.id.info_arc_type);
    // Flags are appended in order: format, solid, volume with an optional number, then SFX when
    // sfxSize is positive.
    String arctypestr=arcInfo.format;
    if (arcInfo.solid)
      arctypestr+=" "+StrF.st(R.string.info_solid);
    if (arcInfo.volume)
    {
      arctypestr+=" "+StrF.st(R.string.info_volume);
      if (arcInfo.volumeNumber!=0)
        arctypestr+="("+String.format(StrF.st(R.string.info_volume_number), arcInfo.volumeNumber)+")";
    }
    if (arcInfo.sfxSize>0)
      arctypestr+=" "+StrF.st(R.string.info_sfx);
    arctype.setText(arctypestr);

    TextView arcunpver=(TextView)findViewById(R.id.info_unp_version);
    String unpverstr;
    if (arcInfo.unpVer==0)
      unpverstr=StrF.st(R.string.unknown);
    else
    {
      // For example, unpVer 518 gives 518/256=2 and 518%256=6, which displays as "2.6"; a value of
      // 0 displays as unknown.
      int unpversionminor=arcInfo.unpVer%256;
      unpverstr=String.format("%d.%d", arcInfo.unpVer/256, unpversionminor);
    }
    if (!arcInfo.algoName.isEmpty())
      unpverstr+=" / "+arcInfo.algoName;
    arcunpver.setText(unpverstr);
    // In right-to-left layouts the version text is aligned left.
    if (SystemF.isRTL())
      arcunpver.setGravity(Gravity.LEFT);

    ((TextView)findViewById(R.id.info_host_os)).
        setText(arcInfo.hostOS.isEmpty() ? StrF.st(R.string.unknown) : arcInfo.hostOS);

    ((TextView)findViewById(R.id.info_file_count)).setText(numformat.format(arcInfo.fileCount));
    ((TextView)findViewById(R.id.info_folder_count)).setText(numformat.format(arcInfo.dirCount));

    TextView arc_unp_size=(TextView)findViewById(R.id.info_total_size);
    // One exact unpSize value is shown as unknown instead of as a number.
    if (arcInfo.unpSize==9223372034707292159L)
      arc_unp_size.setText(StrF.st(R.string.unknown));
    else
      arc_unp_size.setText(numformat.format(arcInfo.unpSize));

    ((TextView)findViewById(R.id.info_packed_size)).setText(numformat.format(arcInfo.packSize));

    // The ratio is MixF.toPercentUnlim applied to the packed size over the unpacked size.
    int compressrate=MixF.toPercentUnlim(arcInfo.packSize, arcInfo.unpSize);
    ((TextView)findViewById(R.id.info_ratio)).setText(String.valueOf(compressrate)+'%');

    ((TextView)findViewById(R.id.info_encrypted_files)).
        setText(arcInfo.encHeaders || arcInfo.encrypted ? R.string.present : R.string.absent);

    TextView dictsize=(TextView)findViewById(R.id.info_dict_size);
    // A dictSize of 0 hides the row title. Otherwise the value is widened to long before
    // multiplying by 1024, since 4194304 KB times 1024 would overflow int.
    if (arcInfo.dictSize==0)
      ((TextView)findViewById(R.id.info_dict_size_title)).setVisibility(View.GONE);
    else
      dictsize.setText(StrF.getShortSize((long)arcInfo.dictSize*1024));

    // The recovery row is shown only when arcFormat is 0: a positive size is printed, 0 shows
    // absent, and a negative value shows present.
    if (arcInfo.arcFormat != 0)
      ((TextView)findViewById(R.id.info_recovery_size_title)).setVisibility(View.GONE);
    else
    {
      TextView recoverysize=(TextView)findViewById(R.id.info_recovery_size);
      if (arcInfo.recoverySize>0)
        recoverysize.setText(StrF.getShortSize(arcInfo.recoverySize));
      else
        recoverysize.setText(arcInfo.recoverySize>=0 ? R.string.absent : R.string.present);
    }

    TextView commenttext=(TextView)findViewById(R.id.info_arc_comment);
    // When ArcInfo has a comment, the "absent" label is hidden; otherwise the maximize button is
    // hidden and the label reads absent.
    if (arcInfo.comment)
      commenttext.setVisibility(View.GONE);
    else
    {
      ((Button)findViewById(R.id.info_comment_maximize)).setVisibility(View.GONE);
      commenttext.setText(R.string.absent);
    }
  }
}
