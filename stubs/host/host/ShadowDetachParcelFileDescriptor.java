// Stand-in for the system's ParcelFileDescriptor.detachFd(): Robolectric's ParcelFileDescriptor handing its real OS descriptor to the caller.
package host;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

@Implements(ParcelFileDescriptor.class)
public class ShadowDetachParcelFileDescriptor extends ShadowParcelFileDescriptor
{
  @RealObject ParcelFileDescriptor real;

  // The descriptor leaves Java's hands: its FileDescriptor is set to -1 (no close, no cleaner), then the wrapper closes.
  @Implementation
  protected int detachFd()
  {
    try
    {
      FileDescriptor fd=real.getFileDescriptor();
      Field f=FileDescriptor.class.getDeclaredField("fd");
      f.setAccessible(true);
      int n=f.getInt(fd);
      Method set=FileDescriptor.class.getDeclaredMethod("set",int.class);
      set.setAccessible(true);
      set.invoke(fd,-1);
      real.close();
      return n;
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }
}
