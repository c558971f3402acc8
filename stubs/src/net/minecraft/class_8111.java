// Stand-in for Minecraft's net.minecraft.entity.damage.DamageTypes (host type): the damage type keys, and the
// registered entries behind them.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_8111 {
    private class_8111() {}

    static final class_5321<class_2378<class_8110>> STANDIN_REGISTRY = class_5321.method_29180(class_2960.method_60656("damage_type"));
    private static final Map<class_5321<class_8110>, class_6880<class_8110>> ENTRIES = new HashMap<>();

    /** OUT_OF_WORLD */
    public static final class_5321<class_8110> field_42347 = standinKey("out_of_world", "outOfWorld");
    /** GENERIC_KILL */
    public static final class_5321<class_8110> field_44869 = standinKey("generic_kill", "genericKill");
    static final class_5321<class_8110> STANDIN_GENERIC = standinKey("generic", "generic");
    static final class_5321<class_8110> STANDIN_FALL = standinKey("fall", "fall");
    static final class_5321<class_8110> STANDIN_PLAYER_ATTACK = standinKey("player_attack", "player");
    static final class_5321<class_8110> STANDIN_EXPLOSION = standinKey("explosion", "explosion");
    static final class_5321<class_8110> STANDIN_LAVA = standinKey("lava", "lava");
    static final class_5321<class_8110> STANDIN_DROWN = standinKey("drown", "drown");

    /**
     * Unlike Minecraft, where damage types are entries of a world's data-driven registry, each key
     * gets its entry at class initialisation, so ENTRIES must be declared above the keys.
     */
    private static class_5321<class_8110> standinKey(String path, String msgId) {
        class_5321<class_8110> key = class_5321.method_29179(STANDIN_REGISTRY, class_2960.method_60656(path));
        ENTRIES.put(key, class_6880.standinReference(key, new class_8110(msgId)));
        return key;
    }

    /** Stand-in: the registered entry of a damage type key. */
    static class_6880<class_8110> standinEntry(class_5321<class_8110> key) { return ENTRIES.get(key); }
}
