// Stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** Subscribes each @SubscribeEvent method of the object at its priority. */
    void register(Object target);

    /** Calls the listeners of the event, highest priority first; answers whether it was canceled. */
    boolean post(Event event);

    /** As post(event), handing each listener to the dispatcher to call. */
    boolean post(Event event, IEventBusInvokeDispatcher dispatcher);
}
