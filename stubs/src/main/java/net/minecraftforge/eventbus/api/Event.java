// Stand-in for Forge's Event: cancelation (for events that allow it), a result, and the listeners of
// the event's class and its superclasses on each bus.
package net.minecraftforge.eventbus.api;

import net.minecraftforge.eventbus.EventBus;

public class Event {
    private boolean canceled;
    private Result result = Result.DEFAULT;

    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException(getClass().getName() + " is not cancelable");
        canceled = cancel;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }

    public ListenerList getListenerList() {
        return new ListenerList(getClass());
    }

    public enum Result {
        DENY, DEFAULT, ALLOW
    }

    public static final class ListenerList {
        private final Class<?> eventClass;

        private ListenerList(Class<?> eventClass) {
            this.eventClass = eventClass;
        }

        public IEventListener[] getListeners(int busID) {
            return EventBus.listeners(busID, eventClass).toArray(IEventListener[]::new);
        }
    }
}
