// Stand-in for Forge's ModContainer: a loaded mod's info, its constructed object and its file's scan data.
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.language.ModFileScanData;

public class ModContainer {
    private final IModInfo info;
    private final Object mod;
    private final ModFileScanData scanData;

    public ModContainer(IModInfo info, Object mod, ModFileScanData scanData) {
        this.info = info;
        this.mod = mod;
        this.scanData = scanData;
    }

    public String getModId() {
        return info.getModId();
    }

    public IModInfo getModInfo() {
        return info;
    }

    public Object getMod() {
        return mod;
    }

    public ModFileScanData scanData() {
        return scanData;
    }
}
