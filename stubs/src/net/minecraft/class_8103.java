// Stand-in for Minecraft's net.minecraft.registry.tag.DamageTypeTags (host type): the damage type tags used,
// with the vanilla types this stand-in deals that belong to each.
package net.minecraft;

import java.util.Map;
import java.util.Set;

public final class class_8103 {
    private class_8103() {}

    /** IS_FIRE */
    public static final class_6862<class_8110> field_42246 = tag("is_fire");
    /** IS_EXPLOSION */
    public static final class_6862<class_8110> field_42249 = tag("is_explosion");
    /** IS_FALL */
    public static final class_6862<class_8110> field_42250 = tag("is_fall");
    /** IS_DROWNING */
    public static final class_6862<class_8110> field_42251 = tag("is_drowning");
    private static final class_6862<class_8110> BYPASSES_INVULNERABILITY = tag("bypasses_invulnerability");

    private static final Map<class_6862<class_8110>, Set<class_5321<class_8110>>> MEMBERS = Map.of(
            field_42246, Set.of(class_8111.STANDIN_LAVA),
            field_42249, Set.of(class_8111.STANDIN_EXPLOSION),
            field_42250, Set.of(class_8111.STANDIN_FALL),
            field_42251, Set.of(class_8111.STANDIN_DROWN),
            BYPASSES_INVULNERABILITY, Set.of(class_8111.field_42347, class_8111.field_44869));

    private static class_6862<class_8110> tag(String path) {
        return class_6862.method_40092(class_8111.STANDIN_REGISTRY, class_2960.method_60656(path));
    }

    /** Stand-in: whether a damage type is in a tag. */
    static boolean standinContains(class_6862<class_8110> tag, class_6880<class_8110> type) {
        Set<class_5321<class_8110>> keys = MEMBERS.get(tag);
        if (keys == null) return false;
        for (class_5321<class_8110> k : keys) if (type.method_40225(k)) return true;
        return false;
    }

    /** Stand-in: the tag of the types that ignore invulnerability (the void, /kill). */
    static class_6862<class_8110> standinBypassesInvulnerability() { return BYPASSES_INVULNERABILITY; }
}
