// Stand-in for Minecraft's net.minecraft.resource.ResourceManager (host type): the client's resources, read
// from assets/<namespace>/<path> on the class path (the mod's jar and the stand-in).
package net.minecraft;

import java.net.URL;
import java.util.Optional;

public interface class_3300 extends class_5912 {
    /** Stand-in: the class-path resource manager. */
    static class_3300 standinClasspath() {
        return id -> {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = class_3300.class.getClassLoader();
            URL url = cl.getResource("assets/" + id.method_12836() + "/" + id.method_12832());
            return url == null ? Optional.empty() : Optional.of(new class_3298(url));
        };
    }
}
