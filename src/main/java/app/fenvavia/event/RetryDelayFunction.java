package app.fenvavia.event;

import java.util.concurrent.TimeUnit;

import unnamed.MapFunction;
import unnamed.ObservableStream;
import unnamed.StreamSource;

public class RetryDelayFunction implements MapFunction<Throwable, StreamSource<?>> {

    public final RetryWhenFunction retryWhenFunction;

    public RetryDelayFunction(RetryWhenFunction retryWhenFunction) {
        this.retryWhenFunction = retryWhenFunction;
    }

    /**
     * Each error that passes gets a timer of retryDelaySeconds() seconds.
     */
    @Override
    public StreamSource<?> apply(Throwable throwable) {
        // The delay is read again for every error, so a changed value applies to the next retry.
        return ObservableStream.timer(retryWhenFunction.eventSender.retryDelaySeconds(), TimeUnit.SECONDS);
    }
}
