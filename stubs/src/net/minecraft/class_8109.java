// Stand-in for Minecraft's net.minecraft.entity.damage.DamageSources (host type): makes the damage sources of a
// world (World.getDamageSources keeps one).
package net.minecraft;

public class class_8109 {
    private final class_1282 generic = of(class_8111.STANDIN_GENERIC);
    private final class_1282 fall = of(class_8111.STANDIN_FALL);
    private final class_1282 outOfWorld = of(class_8111.field_42347);
    private final class_1282 genericKill = of(class_8111.field_44869);
    private final class_1282 lava = of(class_8111.STANDIN_LAVA);
    private final class_1282 drown = of(class_8111.STANDIN_DROWN);

    /** The sources of a world (the host builds them from the world's registries; here they need nothing). */
    public class_8109() { }
    public class_8109(class_1937 world) { this(); }

    private static class_1282 of(class_5321<class_8110> key) { return new class_1282(class_8111.standinEntry(key)); }

    public class_1282 method_48802(class_1657 attacker) {       // playerAttack
        return new class_1282(class_8111.standinEntry(class_8111.STANDIN_PLAYER_ATTACK), attacker, attacker);
    }
    /** Stand-in: an explosion caused by an entity (null for none). */
    public class_1282 standinExplosion(class_1297 source, class_1297 attacker) {
        return new class_1282(class_8111.standinEntry(class_8111.STANDIN_EXPLOSION), source, attacker);
    }
    public class_1282 standinGeneric() { return generic; }
    public class_1282 standinFall() { return fall; }
    public class_1282 standinOutOfWorld() { return outOfWorld; }
    /** Stand-in: the /kill source. */
    public class_1282 standinGenericKill() { return genericKill; }
    public class_1282 standinLava() { return lava; }
    public class_1282 standinDrown() { return drown; }
}
