// Stand-in for Minecraft's net.minecraft.registry.tag.TagKey (host type): a named tag of a registry.
// (Written by group C: the mod meets it only through C's damage type tags.)
package net.minecraft;

public record class_6862<T>(class_5321<? extends class_2378<T>> registry, class_2960 id) {
    /** TagKey.of */
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry, id);
    }
    @Override public String toString() { return "TagKey[" + registry.method_29177() + " / " + id + "]"; }
}
