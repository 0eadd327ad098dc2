/*
 * Turns each error that the retry predicate lets through into a one-shot timer of the sender's
 * retry delay in seconds; when the timer emits, retryWhen subscribes again. The delay is read for
 * each error, so a changed setting applies to the next retry.
 */
package app.fenvavia.event;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class RetryDelayFunction implements Function<Throwable, ObservableSource<?>> {

    public final RetryWhenFunction retryWhenFunction;

    public RetryDelayFunction(RetryWhenFunction retryWhenFunction) {
        this.retryWhenFunction = retryWhenFunction;
    }

    @Override
    public ObservableSource<?> apply(Throwable throwable) {
        return Observable.timer(retryWhenFunction.eventSender.retryDelaySeconds(), TimeUnit.SECONDS);
    }
}
