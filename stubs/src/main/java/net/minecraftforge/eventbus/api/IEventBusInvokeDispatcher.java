// Stand-in for Forge's IEventBusInvokeDispatcher: calls one listener for the bus.
package net.minecraftforge.eventbus.api;

public interface IEventBusInvokeDispatcher {
    void invoke(IEventListener listener, Event event);
}
