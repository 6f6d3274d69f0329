// Stand-in for Forge's ModFileScanData: the classes found in one mod file, and the file's mods.
package net.minecraftforge.forgespi.language;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.Type;

public final class ModFileScanData {
    private final Set<ClassData> classes;
    private final List<IModFileInfo> modFiles;

    public ModFileScanData(Set<ClassData> classes, List<IModFileInfo> modFiles) {
        this.classes = classes;
        this.modFiles = modFiles;
    }

    public Set<ClassData> getClasses() {
        return classes;
    }

    public List<IModFileInfo> getIModInfoData() {
        return modFiles;
    }

    public record ClassData(Type clazz) {
    }
}
