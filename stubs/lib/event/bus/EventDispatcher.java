// Stand-in for the app's event bus: hands on to greenrobot EventBus 2.4.0's default bus.
package lib.event.bus;

import de.greenrobot.event.EventBus;

public class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();
    public static EventDispatcher getInstance() {
        return INSTANCE;
    }
    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }
    public boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }
    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
