/*
 * Decides whether a failed send may be retried, from a running attempt count, the device's network
 * state and, for errors other than ANError, whether the sender already recorded the event.
 */
package app.fenvavia.event;

import app.fenvavia.Util;

import com.androidnetworking.error.ANError;

import io.reactivex.functions.Predicate;

public class RetryErrorPredicate implements Predicate<Throwable> {

    public int retryCount;
    public final RetryWhenFunction retryWhenFunction;

    public RetryErrorPredicate(RetryWhenFunction retryWhenFunction) {
        this.retryWhenFunction = retryWhenFunction;
        retryCount = 0;
    }

    @Override
    public boolean test(Throwable throwable) {
        // The count grows on every call, even when a later check rejects: with maxRetryCount 3,
        // tests at counts 0, 1 and 2 can pass and the fourth always fails.
        boolean retry = retryCount++ < retryWhenFunction.eventSender.maxRetryCount();
        if (throwable instanceof ANError) {
            retry = Util.isNetworkAvailable(retryWhenFunction.eventSender.context) && retry;
        } else {
            retry = Util.isNetworkAvailable(retryWhenFunction.eventSender.context)
                    && !retryWhenFunction.eventSender.isEventRecorded() && retry;
        }
        return retry;
    }
}
