// Stand-in for FML/ModLauncher's Mixin loading: a Java agent that boots the real Mixin library in premain,
// adds the mixin configs named in the agent argument and weaves them into classes as the JVM loads them.
package stubhost.mixin;

import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent implements ClassFileTransformer {

    /** Packages never handed to Mixin: the JDK, Mixin and its libraries, and this agent itself. */
    private static final String[] SKIPPED = {
        "java/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/", "com/google/", "stubhost/mixin/"
    };

    private final IMixinTransformer transformer;

    private MixinAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    /** Agent argument: one mixin config resource name, or several separated by commas. */
    public static void premain(String args, Instrumentation inst) {
        System.setProperty("mixin.service", AgentMixinService.class.getName());
        MixinBootstrap.init();
        if (args != null) {
            for (String config : args.split(",")) {
                if (!config.isBlank()) {
                    Mixins.addConfiguration(config.trim());
                }
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        AgentMixinService service = (AgentMixinService) MixinService.getService();
        // Configs belong to the DEFAULT phase and are ignored until the environment gets there.
        service.gotoPhase(MixinEnvironment.Phase.INIT);
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new MixinAgent(service.createTransformer()));
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                            ProtectionDomain domain, byte[] bytes) {
        if (className == null || classBeingRedefined != null) {
            return null;
        }
        for (String prefix : SKIPPED) {
            if (className.startsWith(prefix)) {
                return null;
            }
        }
        try {
            String name = className.replace('/', '.');
            byte[] woven = transformer.transformClassBytes(name, name, bytes);
            return woven == bytes ? null : woven;
        } catch (Throwable t) {
            // The JVM would swallow this and load the class unwoven: stop the run with the error instead.
            PrintStream err = System.err;
            err.println("Mixin failed while transforming " + className + ":");
            t.printStackTrace(err);
            err.flush();
            Runtime.getRuntime().halt(1);
            return null;
        }
    }
}
