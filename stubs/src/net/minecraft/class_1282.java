// Stand-in for Minecraft's net.minecraft.entity.damage.DamageSource (host type): a damage type with the entity
// that dealt it (source) and the one responsible (attacker).
package net.minecraft;

public class class_1282 {
    private final class_6880<class_8110> type;
    private final class_1297 source, attacker;

    public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
    }

    public class_1282(class_6880<class_8110> type) { this(type, null, null); }

    public class_1297 method_5529() { return attacker; }          // getAttacker
    public class_1297 method_5526() { return source; }            // getSource
    public String method_5525() { return type.comp_349().msgId(); } // getName
    public class_6880<class_8110> method_48793() { return type; }  // getTypeRegistryEntry
    public boolean method_49708(class_5321<class_8110> key) { return type.method_40225(key); }     // isOf
    public boolean method_48789(class_6862<class_8110> tag) { return class_8103.standinContains(tag, type); } // isIn

    /** Stand-in: whether this source ignores invulnerability, creative and spectator modes. */
    public boolean standinBypassesInvulnerability() { return method_48789(class_8103.standinBypassesInvulnerability()); }
    /** Stand-in: whether this source pushes its target away from the attacker. */
    public boolean standinKnocksBack() { return attacker != null && source == attacker; }

    @Override public String toString() { return "DamageSource (" + method_5525() + ")"; }
}
