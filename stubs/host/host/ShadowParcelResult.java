// Stand-in for the system's hand-over of an activity result: as on a phone, finish() passes the caller a parcelled copy.
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

// The screens zero their password arrays after finish(); Robolectric would otherwise hand over the Intent itself.
@Implements(Activity.class)
public class ShadowParcelResult extends ShadowActivity
{
  @Implementation
  @Override
  protected void finish()
  {
    Intent i=getResultIntent();
    if (i!=null)
    {
      Parcel p=Parcel.obtain();
      i.writeToParcel(p,0);
      p.setDataPosition(0);
      setResult(getResultCode(),Intent.CREATOR.createFromParcel(p));
      p.recycle();
    }
    super.finish();
  }
}
