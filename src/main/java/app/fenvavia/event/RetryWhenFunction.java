package app.fenvavia.event;

import unnamed.MapFunction;
import unnamed.ObservableStream;
import unnamed.StreamSource;

public class RetryWhenFunction implements MapFunction<ObservableStream<Throwable>, StreamSource<?>> {
    public final EventSender eventSender;

    public RetryWhenFunction(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    /**
     * A new RetryErrorPredicate is made on each apply, so its retry count covers every error on
     * that one stream. The first error it rejects ends the retries, and with them the send.
     */
    @Override
    public StreamSource<?> apply(ObservableStream<Throwable> throwableObservable) {
        // Conditions do retry
        return throwableObservable.takeWhile(
                new RetryErrorPredicate(this))
                .flatMap(new RetryDelayFunction(this));
    }
}
