// Stand-in for Minecraft 1.20.1's Registry (and Forge's registry lookup by id): ids to values and back,
// with the numeric ids that the network uses.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id);
        }
        byId.put(id, value);
        keys.put(value, id);
        byNumber.add(value);
        return value;
    }

    /** getKey */
    public ResourceLocation m_7981_(T value) {
        return keys.get(value);
    }

    /** containsKey */
    public boolean m_7804_(ResourceLocation id) {
        return byId.containsKey(id);
    }

    /** get */
    public T m_7745_(ResourceLocation id) {
        return byId.get(id);
    }

    /** Forge's IForgeRegistry#getValue. */
    public T getValue(ResourceLocation id) {
        return byId.get(id);
    }

    public int getId(T value) {
        return byNumber.indexOf(value);
    }

    public T byId(int id) {
        return id >= 0 && id < byNumber.size() ? byNumber.get(id) : null;
    }
}
