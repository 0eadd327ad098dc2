/*
 * Posts one FirelyticEvent through EventApi on the io scheduler after waiting the event's delay,
 * and sets its recorded flag when a post returns without throwing. The observer also serves as the
 * subscription handle. The sender passes itself to the retry step and to the cleanup step.
 */
package app.fenvavia.event;

import android.content.Context;

import app.fenvavia.Firelytic;

import com.firelytic.api.EventApi;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Sends one event in the background, after its delay. Failed sends are retried by
 * RetryWhenFunction; once the event is sent its recorded flag is set.
 */
public class EventSender {
  public Disposable subscription;
  public Context context;
  final FirelyticEvent event;

  public EventSender(FirelyticEvent event) {
    this.event = event;
    context = event.context;
  }

  public long retryDelaySeconds() {
    return 10;
  }

  public int maxRetryCount() {
    return 3;
  }

  public boolean isEventRecorded() {
    return Firelytic.instance().isRecorded(event.action);
  }

  public void send() {
    SendObserver observer = new SendObserver();
    // Set before subscribing, since DisposeSubscriptionTask reads it when the stream ends.
    subscription = observer;
    // The callable returns true only when post does not throw, so onNext always means a sent
    // event. retryWhen resubscribes only what sits above it, so a retry repeats the post but not
    // the initial delay.
    Observable.fromCallable(() -> {
      EventApi.post(context, event.action, event.params);
      return true;
    }).subscribeOn(Schedulers.io())
        .retryWhen(new RetryWhenFunction(this))
        .delaySubscription(event.delayMillis, TimeUnit.MILLISECONDS)
        .doFinally(new DisposeSubscriptionTask(this))
        .subscribeWith(observer);
  }

  class SendObserver extends DisposableObserver<Boolean> {
    @Override
    public void onNext(Boolean sent) {
      Firelytic.instance().setRecorded(event.action);
    }

    @Override
    public void onError(Throwable e) {
      e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
  }
}
