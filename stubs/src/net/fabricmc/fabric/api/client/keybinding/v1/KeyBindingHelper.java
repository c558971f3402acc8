// Stand-in for Fabric API's net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper (host type): adds a
// mod key binding to the client's bindings (they all live in KeyBinding's table, fed by the input).
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private static final List<class_304> MODDED = new ArrayList<>();

    private KeyBindingHelper() {
    }

    /** registerKeyBinding: returns the binding; a second binding with the same name is refused as the host
     *  does. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        synchronized (MODDED) {
            for (class_304 k : MODDED) {
                if (k == keyBinding || k.method_1431().equals(keyBinding.method_1431())) {
                    throw new IllegalArgumentException("Attempted to register two key bindings with equal ID: "
                            + keyBinding.method_1431() + "!");
                }
            }
            MODDED.add(keyBinding);
        }
        return keyBinding;
    }

    /** getBoundKeyOf */
    public static class_3675.class_306 getBoundKeyOf(class_304 keyBinding) {
        return keyBinding.standinBoundKey();
    }

    /** Stand-in: the bindings mods registered, in order. */
    public static List<class_304> standinModded() {
        synchronized (MODDED) {
            return new ArrayList<>(MODDED);
        }
    }
}
