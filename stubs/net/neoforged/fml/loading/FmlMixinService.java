// Stand-in for NeoForge 21.1's FML loader: applies the mods' mixins with the Mixin library.
package net.neoforged.fml.loading;

import java.io.*;
import java.net.URL;
import java.util.*;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

public class FmlMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService {
    private static TransformingClassLoader loader;
    private final Map<IPropertyKey, Object> properties = new HashMap<>();

    private record Key(String name) implements IPropertyKey { }

    /** Starts Mixin with the configs named in the mods' neoforge.mods.toml; returns the loader that applies them. */
    public static ClassLoader start(ClassLoader parent) throws IOException {
        loader = new TransformingClassLoader(parent);
        MixinBootstrap.init();
        for (URL url : Collections.list(parent.getResources("META-INF/neoforge.mods.toml"))) {
            try (Scanner toml = new Scanner(url.openStream(), "UTF-8")) {
                // Configs are found with a regex over the raw text, so only a config key right
                // after its [[mixins]] header is seen, whereas FML parses the TOML itself.
                toml.findAll("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"").forEach(m -> Mixins.addConfiguration(m.group(1)));
            }
        }
        loader.transformer = ((FmlMixinService) MixinService.getService()).getInternal(IMixinTransformerFactory.class).createTransformer();
        return loader;
    }

    public String getName() { return "FML"; }
    public boolean isValid() { return true; }
    public IClassProvider getClassProvider() { return this; }
    public IClassBytecodeProvider getBytecodeProvider() { return this; }
    public ITransformerProvider getTransformerProvider() { return null; }
    public IClassTracker getClassTracker() { return null; }
    public IMixinAuditTrail getAuditTrail() { return null; }
    public Collection<String> getPlatformAgents() { return List.of(); }
    public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    public InputStream getResourceAsStream(String name) { return loader.getResourceAsStream(name); }

    /** Goes on to the DEFAULT phase, where configs are selected. */
    public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        phaseConsumer.accept(Phase.DEFAULT);
    }

    public URL[] getClassPath() { return new URL[0]; }
    public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
    public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, loader); }
    public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return findClass(name, init); }
    public ClassNode getClassNode(String name) throws ClassNotFoundException { return getClassNode(name, true, 0); }
    public ClassNode getClassNode(String name, boolean transform) throws ClassNotFoundException { return getClassNode(name, transform, 0); }
    /**
     * transform is ignored, and the node always comes from the parent's untransformed bytes,
     * whereas FML can run its transformers when asked.
     */
    public ClassNode getClassNode(String name, boolean transform, int flags) throws ClassNotFoundException {
        ClassNode node = new ClassNode();
        new ClassReader(loader.bytes(name)).accept(node, flags);
        return node;
    }

    public IPropertyKey resolveKey(String name) { return new Key(name); }
    public void setProperty(IPropertyKey key, Object value) { properties.put(key, value); }
    public <T> T getProperty(IPropertyKey key) { return getProperty(key, null); }
    @SuppressWarnings("unchecked") public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) properties.getOrDefault(key, defaultValue); }
    public String getPropertyString(IPropertyKey key, String defaultValue) { return Objects.toString(properties.get(key), defaultValue); }

    private static final class TransformingClassLoader extends ClassLoader {
        private IMixinTransformer transformer;

        TransformingClassLoader(ClassLoader parent) { super(parent); }

        byte[] bytes(String name) throws ClassNotFoundException {
            try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) throw new ClassNotFoundException(name);
                return in.readAllBytes();
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }

        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Only these packages are loaded child-first and passed through Mixin; all other
            // classes come from the parent unchanged, unlike FML, which transforms every game and
            // mod class.
            if (!name.matches("(net\\.minecraft|com\\.elvero|net\\.neoforged\\.(neoforge|fml(?!\\.loading)))\\..*")) return super.loadClass(name, resolve);
            Class<?> c = findLoadedClass(name);
            if (c != null) return c;
            byte[] b = transformer.transformClassBytes(name, name, bytes(name));
            return defineClass(name, b, 0, b.length);
        }
    }
}
