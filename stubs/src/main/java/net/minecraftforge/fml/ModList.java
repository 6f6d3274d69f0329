// Stand-in for Forge's ModList: the loaded mods, by id.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.forgespi.language.ModFileScanData;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /**
     * Forge's ModList has no add or remove; here a container whose id is already present replaces
     * the old one.
     */
    public void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public void remove(String modId) {
        mods.remove(modId);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<Object> getModObjectById(String modId) {
        return getModContainerById(modId).map(ModContainer::getMod);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public List<ModFileScanData> getAllScanData() {
        return mods.values().stream().map(ModContainer::scanData).filter(Objects::nonNull).distinct().toList();
    }
}
