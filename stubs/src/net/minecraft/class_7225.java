// Stand-in for Minecraft's net.minecraft.registry.RegistryWrapper (host type): only its nested WrapperLookup
// is used (passed through to NBT reads and writes).
package net.minecraft;

public interface class_7225<T> {

    // Stand-in for Minecraft's RegistryWrapper.WrapperLookup (host type): handed to NBT readers/writers.
    interface class_7874 {
        /** Stand-in: the shared lookup for callers that have no registry manager at hand. */
        class_7874 standinLookup = new class_7874() {
            @Override public String toString() { return "WrapperLookup[stand-in]"; }
        };
    }
}
