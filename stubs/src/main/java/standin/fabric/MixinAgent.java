/*
 * Stand-in of the Fabric Loader, written for the tests of this project.
 * It is not the real Fabric Loader: only what the mod needs, written anew.
 */
package standin.fabric;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Map;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * A Java agent (-javaagent:telmelin-standin.jar) that boots Mixin without Fabric Loader, adds the
 * mixin configs named under "mixins" in every fabric.mod.json on the class path, and applies them
 * to the classes of the system class loader as they load.
 */
public final class MixinAgent {
    /** Packages never handed to Mixin. */
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/", "standin/fabric/",
    };

    /** Not a class file: a class whose mixins failed is turned into this, so that it fails to load. */
    private static final byte[] BROKEN = {0, 0, 0, 0};

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) {
        System.setProperty("mixin.service", MixinHostService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Map<String, String> owners = new HashMap<>();
        for (ModInfo mod : ModInfo.all()) {
            for (String config : mod.mixinConfigs) {
                if (ClassLoader.getSystemResource(config) == null) {
                    throw new IllegalStateException("mixin config " + config + " of mod " + mod.id
                            + " is not on the class path");
                }
                owners.put(config, mod.id);
                Mixins.addConfiguration(config);
            }
        }
        // Name the owning mod in Mixin's messages.
        for (Config config : Mixins.getConfigs()) {
            String modId = owners.get(config.getName());
            if (modId != null && !config.getConfig().hasDecoration(FabricUtil.KEY_MOD_ID)) {
                config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
            }
        }
        MixinHostService service = (MixinHostService) MixinService.getService();
        service.enterDefaultPhase();
        inst.addTransformer(new Transformer(service.transformer()));
    }

    private static final class Transformer implements ClassFileTransformer {
        private final IMixinTransformer mixin;

        Transformer(IMixinTransformer mixin) {
            this.mixin = mixin;
        }

        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                byte[] bytes) {
            if (loader != ClassLoader.getSystemClassLoader() || name == null || redefined != null) {
                return null;
            }
            for (String prefix : SKIPPED) {
                if (name.startsWith(prefix)) {
                    return null;
                }
            }
            String className = name.replace('/', '.');
            try {
                return mixin.transformClassBytes(className, className, bytes);
            } catch (Throwable t) {
                // The JVM ignores what a transformer throws: say it here and make the class unloadable.
                synchronized (System.err) {
                    System.err.println("[stand-in] Mixin failed to transform " + className
                            + "; the class is made unloadable (ClassFormatError):");
                    t.printStackTrace(System.err);
                }
                return BROKEN;
            }
        }
    }
}
