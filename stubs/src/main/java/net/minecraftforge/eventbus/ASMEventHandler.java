// Stand-in for Forge's ASMEventHandler: calls one @SubscribeEvent method of one object (skipping canceled
// events); describes itself as "ASM: <object> <method><descriptor>", as Forge's generated handler does.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventListener;

import org.objectweb.asm.Type;

public final class ASMEventHandler implements IEventListener {
    private final Object target;
    private final Method method;
    private final EventPriority priority;

    public ASMEventHandler(Object target, Method method, EventPriority priority) {
        this.target = target;
        this.method = method;
        this.priority = priority;
        method.setAccessible(true);
    }

    public EventPriority getPriority() {
        return priority;
    }

    @Override
    public void invoke(Event event) {
        // Always skips canceled events; Forge still calls a listener marked receiveCanceled =
        // true.
        if (event.isCancelable() && event.isCanceled()) return;
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException thrown) {
            if (thrown.getCause() instanceof RuntimeException runtime) throw runtime;
            throw new IllegalStateException(thrown.getCause());
        } catch (IllegalAccessException inaccessible) {
            throw new IllegalStateException(inaccessible);
        }
    }

    @Override
    public String toString() {
        return "ASM: " + target + " " + method.getName() + Type.getMethodDescriptor(method);
    }
}
