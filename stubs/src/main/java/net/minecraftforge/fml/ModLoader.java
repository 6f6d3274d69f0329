// Stand-in for Forge's mod loading: finds each META-INF/mods.toml on the classpath, reads its mods, scans
// the classes beside it (with ASM, without loading them) for the @Mod class of each id, and constructs it.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.language.ModFileScanData;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern DISPLAY_NAME = Pattern.compile("(?m)^\\s*displayName\\s*=\\s*\"([^\"]+)\"");
    private static boolean loaded;

    public record ModInfo(String getModId, String getDisplayName) implements IModInfo {
    }

    public record ModFile(Path root, List<IModInfo> getMods) implements IModFileInfo {
    }

    private ModLoader() {
    }

    /** The mod files on the classpath, each with the mods its mods.toml declares. */
    public static List<ModFile> discover() {
        List<ModFile> files = new ArrayList<>();
        try {
            // Forge finds mod files with its locators, the mods folder among them; here each
            // mods.toml visible to this class loader marks one.
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources(MODS_TOML))) {
                String toml;
                try (InputStream in = url.openStream()) {
                    toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                List<IModInfo> mods = new ArrayList<>();
                // Forge reads mods.toml with a TOML parser; here only modId and displayName
                // written as key = "value" on one line of a [[mods]] block are read.
                for (String block : toml.split("\\[\\[")) {
                    Matcher id = MOD_ID.matcher(block);
                    Matcher name = DISPLAY_NAME.matcher(block);
                    if (block.startsWith("mods]]") && id.find()) {
                        mods.add(new ModInfo(id.group(1), name.find() ? name.group(1) : id.group(1)));
                    }
                }
                files.add(new ModFile(root(url), List.copyOf(mods)));
            }
        } catch (IOException | URISyntaxException unreadable) {
            throw new IllegalStateException("Cannot read the mod files", unreadable);
        }
        return files;
    }

    /** Constructs every mod on the classpath, once. */
    public static synchronized void loadMods() {
        if (loaded) return;
        loaded = true;
        // Forge also sorts mods by dependency, checks versions and then runs the setup events;
        // here each mod is only constructed, in discovery order.
        for (ModFile file : discover()) {
            List<String> classes = classNames(file.root());
            ModFileScanData scanData = new ModFileScanData(
                    classes.stream().map(name -> new ModFileScanData.ClassData(Type.getObjectType(name))).collect(Collectors.toSet()),
                    List.of(file));
            for (IModInfo mod : file.getMods()) {
                String modClass = classes.stream().filter(name -> mod.getModId().equals(modAnnotation(name))).findFirst()
                        .orElseThrow(() -> new IllegalStateException("No @Mod class for " + mod.getModId()));
                try {
                    Object instance = Class.forName(modClass.replace('/', '.')).getConstructor().newInstance();
                    ModList.get().add(new ModContainer(mod, instance, scanData));
                } catch (ReflectiveOperationException failed) {
                    throw new IllegalStateException("Cannot construct mod " + mod.getModId(), failed);
                }
            }
        }
    }

    private static Path root(URL url) throws URISyntaxException, IOException {
        String text = url.toString();
        if (text.startsWith("jar:")) {
            return Path.of(new URL(text.substring(4, text.indexOf("!/"))).toURI());
        }
        return Path.of(url.toURI()).getParent().getParent();
    }

    /** Internal names (a/b/C) of the classes in a folder or jar. */
    private static List<String> classNames(Path root) {
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> paths = Files.walk(root)) {
                    return paths.map(path -> root.relativize(path).toString().replace('\\', '/'))
                            .filter(name -> name.endsWith(".class")).map(name -> name.substring(0, name.length() - 6)).sorted().toList();
                }
            }
            try (JarFile jar = new JarFile(root.toFile())) {
                return jar.stream().map(entry -> entry.getName()).filter(name -> name.endsWith(".class"))
                        .map(name -> name.substring(0, name.length() - 6)).sorted().toList();
            }
        } catch (IOException unreadable) {
            throw new UncheckedIOException(unreadable);
        }
    }

    /** The id in the class's @Mod annotation, or null; read with ASM so the class is not loaded. */
    private static String modAnnotation(String className) {
        try (InputStream in = ModLoader.class.getClassLoader().getResourceAsStream(className + ".class")) {
            String[] id = new String[1];
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    return !MOD_ANNOTATION.equals(descriptor) ? null : new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("value".equals(name)) id[0] = (String) value;
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
            return id[0];
        } catch (IOException unreadable) {
            throw new UncheckedIOException(unreadable);
        }
    }
}
