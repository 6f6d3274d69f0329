// Stand-in for Forge's EventBus: each bus has an id and keeps, per event class, its listeners in
// priority order (registration order within a priority).
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.IEventBusInvokeDispatcher;
import net.minecraftforge.eventbus.api.IEventListener;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class EventBus implements IEventBus {
    private static final List<Map<Class<?>, List<ASMEventHandler>>> BUSES = new ArrayList<>();
    private final int busID;

    public EventBus() {
        synchronized (BUSES) {
            busID = BUSES.size();
            BUSES.add(new HashMap<>());
        }
    }

    /** The listeners of an event class on a bus: those of the class and of its superclasses. */
    public static List<ASMEventHandler> listeners(int busID, Class<?> eventClass) {
        List<ASMEventHandler> result = new ArrayList<>();
        synchronized (BUSES) {
            if (busID < 0 || busID >= BUSES.size()) return result;
            for (Class<?> type = eventClass; type != null; type = type.getSuperclass()) {
                result.addAll(BUSES.get(busID).getOrDefault(type, List.of()));
            }
        }
        result.sort(Comparator.comparing(ASMEventHandler::getPriority));
        return result;
    }

    @Override
    public void register(Object target) {
        // Unlike Forge, a Class target is not read for static methods, and registering an object
        // twice adds its listeners again.
        for (Method method : target.getClass().getMethods()) {
            SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
            if (subscription == null) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException(method + " must take exactly one Event");
            }
            synchronized (BUSES) {
                BUSES.get(busID).computeIfAbsent(method.getParameterTypes()[0], ignored -> new ArrayList<>())
                        .add(new ASMEventHandler(target, method, subscription.priority()));
            }
        }
    }

    @Override
    public boolean post(Event event) {
        return post(event, IEventListener::invoke);
    }

    @Override
    public boolean post(Event event, IEventBusInvokeDispatcher dispatcher) {
        // Forge passes a listener's exception to the bus's exception handler before rethrowing it;
        // here it just propagates.
        for (IEventListener listener : event.getListenerList().getListeners(busID)) {
            dispatcher.invoke(listener, event);
        }
        return event.isCancelable() && event.isCanceled();
    }
}
