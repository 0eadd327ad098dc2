package app.fenvavia.event;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class RetryWhenFunction implements Function<Observable<Throwable>, ObservableSource<?>> {
    public final EventSender eventSender;

    public RetryWhenFunction(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    /**
     * A new RetryErrorPredicate is made on each apply, so its retry count covers every error on
     * that one stream. The first error it rejects ends the retries, and with them the send.
     */
    @Override
    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) {
        // Conditions do retry
        return throwableObservable.takeWhile(
                new RetryErrorPredicate(this))
                .flatMap(new RetryDelayFunction(this));
    }
}
