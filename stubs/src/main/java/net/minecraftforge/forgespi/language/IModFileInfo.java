// Stand-in for Forge's IModFileInfo: the mods that one mod file declares.
package net.minecraftforge.forgespi.language;

import java.util.List;

public interface IModFileInfo {
    List<IModInfo> getMods();
}
