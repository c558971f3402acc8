// Stand-in glue (no host type): Fabric Loader's Knot class loader and its Mixin service. The loader defines the
// host's classes (this stand-in: net.minecraft, com.mojang, net.fabricmc, xyz, org.lwjgl, standin) and the mods'
// itself, each passed through the real Mixin transformer as it loads, so the mixin configs that fabric.mod.json
// names (those of the other side left out) apply where the host calls their targets. Everything else (the JDK,
// Mixin, ASM, gson, netty, JUnit ...) comes from the parent. No refmap: names are intermediary on both sides.
// The starts re-launch their main inside it (relaunch); the test JVM takes it as its system class loader
// (-Djava.system.class.loader=standin.MixinLoader, side from -Dstandin.side, server by default).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class MixinLoader extends ClassLoader {
    /**
     * These name prefixes alone decide which classes this loader defines and passes through Mixin.
     * A mod class outside them comes from the parent untransformed, so mixins aimed at it never
     * apply, unlike Knot, which defines every class of the game and mod jars itself.
     */
    private static final String[] OWN = {"net.minecraft.", "com.mojang.", "net.fabricmc.", "xyz.", "org.lwjgl.",
            "standin.", "gg.solvenor."};
    private static MixinLoader instance;
    private static IMixinTransformer transformer;
    private Boolean client;

    /** The test JVM's system class loader (its side is read when Mixin boots, once the test run set its properties). */
    public MixinLoader(ClassLoader parent) {
        this(parent, null);
    }

    private MixinLoader(ClassLoader parent, Boolean client) {
        super(parent);
        this.client = client;
    }

    /** Runs main's main(args) inside a new MixinLoader unless main already is in one; true when it did. */
    public static boolean relaunch(Class<?> main, String[] args, boolean client) throws Exception {
        if (main.getClassLoader() instanceof MixinLoader) return false;
        MixinLoader loader = new MixinLoader(main.getClassLoader(), client);
        Thread.currentThread().setContextClassLoader(loader);
        try {
            loader.loadClass(main.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception x ? x : e;
        }
        return true;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!owns(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] b = transformer().transformClassBytes(name, name, bytes(name));
                if (b == null) throw new ClassNotFoundException(name);
                c = defineClass(name, b, 0, b.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private static boolean owns(String name) {
        if (name.startsWith("standin.MixinLoader")) return false;
        for (String p : OWN) if (name.startsWith(p)) return true;
        return false;
    }

    private boolean loaded(String name) {
        return findLoadedClass(name) != null;
    }

    private byte[] bytes(String name) {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /** Boots Mixin once, for this loader: the service, both sides' configs from fabric.mod.json, phase DEFAULT. */
    private synchronized IMixinTransformer transformer() {
        if (transformer != null) return transformer;
        if (instance != null) throw new IllegalStateException("Mixin already runs for another loader");
        instance = this;
        if (client == null) client = "client".equalsIgnoreCase(System.getProperty("standin.side"));
        System.setProperty("mixin.service", Service.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT
                : MixinEnvironment.Side.SERVER);
        try {
            Enumeration<URL> mods = getParent().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                JsonObject mod;
                try (InputStreamReader r = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(r).getAsJsonObject();
                }
                if (!mod.has("mixins")) continue;
                for (JsonElement e : mod.getAsJsonArray("mixins")) {
                    JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
                    String env = o != null && o.has("environment") ? o.get("environment").getAsString() : "*";
                    if (env.equals("*") || env.equals(client ? "client" : "server")) {
                        Mixins.addConfiguration(o != null ? o.get("config").getAsString() : e.getAsString());
                    }
                }
            }
            Method phase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            phase.setAccessible(true);
            phase.invoke(null, MixinEnvironment.Phase.INIT);
            phase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin bootstrap", e);
        }
        if (transformer == null) throw new IllegalStateException("Mixin offered no transformer");
        return transformer;
    }

    /** The Mixin service (named by -Dmixin.service): classes and their bytes come from the loader's class path. */
    public static final class Service extends MixinServiceAbstract
            implements IClassProvider, IClassBytecodeProvider, IClassTracker {
        @Override
        public String getName() {
            return "Knot/standin";
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void offer(IMixinInternal internal) {
            super.offer(internal);
            if (internal instanceof IMixinTransformerFactory f) transformer = f.createTransformer();
        }

        @Override
        protected ILogger createLogger(String name) {
            return new LoggerAdapterConsole(name);
        }

        @Override
        public IClassProvider getClassProvider() {
            return this;
        }

        @Override
        public IClassBytecodeProvider getBytecodeProvider() {
            return this;
        }

        @Override
        public ITransformerProvider getTransformerProvider() {
            return null;
        }

        @Override
        public IClassTracker getClassTracker() {
            return this;
        }

        @Override
        public IMixinAuditTrail getAuditTrail() {
            return null;
        }

        @Override
        public Collection<String> getPlatformAgents() {
            return List.of();
        }

        @Override
        public IContainerHandle getPrimaryContainer() {
            return new ContainerHandleVirtual(getName());
        }

        @Override
        public InputStream getResourceAsStream(String name) {
            return instance.getParent().getResourceAsStream(name);
        }

        @Override
        public URL[] getClassPath() {
            return new URL[0];
        }

        @Override
        public Class<?> findClass(String name) throws ClassNotFoundException {
            return instance.loadClass(name);
        }

        @Override
        public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, instance);
        }

        @Override
        public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, MixinLoader.class.getClassLoader());
        }

        @Override
        public ClassNode getClassNode(String name) throws ClassNotFoundException {
            return getClassNode(name, true, 0);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException {
            return getClassNode(name, runTransformers, 0);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException {
            byte[] b = instance.bytes(name.replace('/', '.'));
            if (b == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(b).accept(node, flags);
            return node;
        }

        @Override
        public void registerInvalidClass(String name) {
        }

        @Override
        public boolean isClassLoaded(String name) {
            return instance.loaded(name);
        }

        @Override
        public String getClassRestrictions(String name) {
            return "";
        }
    }

    /** Mixin's global properties (META-INF/services), kept in a map. */
    public static final class Properties implements IGlobalPropertyService {
        private record Key(String name) implements IPropertyKey {
        }

        private final Map<IPropertyKey, Object> values = new ConcurrentHashMap<>();

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            return (T) values.get(key);
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            values.put(key, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(key, defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object v = values.get(key);
            return v != null ? v.toString() : defaultValue;
        }
    }
}
