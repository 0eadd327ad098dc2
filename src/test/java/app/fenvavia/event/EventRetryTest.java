/*
 * Robolectric tests of RetryWhenFunction and of the failure path of event sending. setUp routes
 * the computation scheduler to one TestScheduler, so retry delays pass only when a test advances
 * it. It runs I/O work on the trampoline, so each attempt runs inside the advancing call. tearDown
 * restores the default schedulers. failing builds a stream that always fails and counts its
 * subscriptions, and attempts returns that count after an hour of virtual time.
 */
package app.fenvavia.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import app.fenvavia.Firelytic;

import com.androidnetworking.error.ANError;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Which failed event sends are retried, how often and after what delay.
// Actions 5-7 are used by no app event, so no sender left running by another test touches them.
@RunWith(RobolectricTestRunner.class)
public class EventRetryTest
{
  final TestScheduler t=new TestScheduler();
  Context c;

  @Before
  public void setUp()
  {
    RxJavaPlugins.setComputationSchedulerHandler(s -> t);
    RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    c=RuntimeEnvironment.getApplication();
  }

  @After
  public void tearDown()
  {
    RxJavaPlugins.reset();
  }

  // The retry rules applied to a stream failing with e at each attempt; n counts attempts.
  TestObserver<Boolean> failing(int action, Throwable e, int[] n)
  {
    // Each retry subscribes again, so doOnSubscribe counts every attempt, the first one included.
    return Observable.<Boolean>error(e).doOnSubscribe(d -> n[0]++)
      .retryWhen(new RetryWhenFunction(new EventSender(FirelyticEvent.with(c).action(action)))).test();
  }

  int attempts(int action, Throwable e)
  {
    int[] n={0};
    failing(action,e,n);
    // An hour is far past every retry delay, so all retries have run by then.
    t.advanceTimeBy(1,TimeUnit.HOURS);
    return n[0];
  }

  @Test
  public void retryRules()
  {
    // An I/O error of an event not yet recorded: retried 10 s later, three times in all; then the send ends.
    int[] n={0};
    TestObserver<Boolean> o=failing(5,new IOException(),n);
    // One millisecond short of the 10 s delay, only the first attempt has run.
    t.advanceTimeBy(9999,TimeUnit.MILLISECONDS);
    assertEquals(1,n[0]);
    t.advanceTimeBy(1,TimeUnit.MILLISECONDS);
    assertEquals(2,n[0]);
    t.advanceTimeBy(1,TimeUnit.HOURS);
    // The count stops at 4, one attempt and three retries, and the stream then completes instead
    // of passing the error on.
    assertEquals(4,n[0]);
    o.assertComplete();

    // Once the event is recorded only a network error (ANError) is retried; offline nothing is.
    Firelytic.instance().setRecorded(6);
    assertEquals(1,attempts(6,new IOException()));
    assertEquals(4,attempts(6,new ANError()));
    // Clearing the active network leaves the device offline for the rest of this method.
    shadowOf((ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    // Action 5 is not recorded, yet while offline even ANError gets no retry.
    assertEquals(1,attempts(5,new ANError()));
    assertEquals(1,attempts(5,new IOException()));
  }

  @Test
  public void failedSendRetriedUntilStored()
  {
    // A directory is created where the events file belongs, so storing the event fails until the
    // directory is removed.
    File events=new File(c.getFilesDir(),"firelytic_events.txt");
    assertTrue(events.mkdirs());
    FirelyticEvent.with(c).action(7).addParam("k","v").delay(5,TimeUnit.SECONDS).record();
    // 15 s covers the 5 s delay and at least one failed attempt, so the event is still not
    // recorded.
    t.advanceTimeBy(15,TimeUnit.SECONDS);
    assertFalse(Firelytic.instance().isRecorded(7));
    assertTrue(events.delete());
    // The next retry, within 10 s, finds the path free, writes the events file and records action
    // 7.
    t.advanceTimeBy(10,TimeUnit.SECONDS);
    assertTrue(Firelytic.instance().isRecorded(7));
    assertTrue(events.isFile());
  }
}
