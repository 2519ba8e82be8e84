/* Stand-in for the obfuscated event bus of another version's library: posts an event to every
 * registered object's one-argument methods marked @f_2 whose parameter type accepts it. */
package f.h.b.f;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private final List<Object> subscribers = new ArrayList<Object>();

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Object> copy;
        synchronized (this) {
            copy = new ArrayList<Object>(subscribers);
        }
        for (Object subscriber : copy) {
            for (Method m : subscriber.getClass().getDeclaredMethods()) {
                if (m.isAnnotationPresent(f_2.class) && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.setAccessible(true);
                        m.invoke(subscriber, event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
