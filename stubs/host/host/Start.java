// Stand-in for a phone's start of the app: mvn -q test -Dtest=Start -Dapp.dir=<folder or archive> prints the main screen.
package host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start
{
  @Test
  public void start()
  {
    String dir=System.getProperty("app.dir");
    if (dir==null || dir.isBlank())
      return;
    AppHost h=AppHost.start(new File(dir));
    System.out.println("Title: "+h.title());
    System.out.println("Status: "+h.status());
    for (String[] r : h.rows())
      System.out.println(String.join("  |  ",r));
    System.out.println("Menu: "+String.join(", ",h.menu()));
    if (h.top!=h.main)
      System.out.println("Open: "+h.top.getClass().getSimpleName()+" "+h.top.getTitle());
  }
}
