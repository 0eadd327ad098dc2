/*
 * Action that ends the sender's subscription, disposing it only when it is not already disposed,
 * so running it again does nothing more.
 */
package app.fenvavia.event;

import io.reactivex.functions.Action;

public class DisposeSubscriptionTask implements Action {
    public final EventSender eventSender;

    public DisposeSubscriptionTask(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    @Override
    public void run() {
        if (!eventSender.subscription.isDisposed()) {
            eventSender.subscription.dispose();
        }
    }
}
