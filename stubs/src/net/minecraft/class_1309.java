// Stand-in for Minecraft's net.minecraft.entity.LivingEntity (host type): health and attributes, damage with
// the Fabric allow-damage / allow-death / after-death events, status effects, held items and the item-use cycle.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    private final Map<class_6880<class_1320>, class_1324> attributes = new IdentityHashMap<>();
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private float health;
    private float lastDamageTaken;
    private boolean dead;
    private class_1799 mainHand = class_1799.field_8037, offHand = class_1799.field_8037;
    private class_1799 activeItem = class_1799.field_8037;
    private class_1268 activeHand = class_1268.field_5808;
    private int itemUseTimeLeft;

    public int field_6213;   // deathTime
    public float field_6241; // headYaw
    public float field_6283; // bodyYaw

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        standinAddAttribute(class_5134.field_23716);
        standinAddAttribute(class_5134.field_23728);
        health = method_6063();
    }

    /** Stand-in: gives this entity an attribute at its default value. */
    protected void standinAddAttribute(class_6880<class_1320> attribute) {
        attributes.put(attribute, new class_1324(attribute));
    }

    @Override protected void method_5693(class_2945.class_9222 builder) { }

    // ---- health ----
    public float method_6032() { return health; }
    public void method_6033(float h) { health = Math.max(0.0F, Math.min(h, method_6063())); }
    public float method_6063() { return (float) method_26825(class_5134.field_23716); }
    /** Stand-in: whether health reached zero (the host's isDead). */
    public boolean method_29504() { return health <= 0.0F; }
    @Override public boolean method_5805() { return !method_31481() && health > 0.0F; }

    public class_1324 method_5996(class_6880<class_1320> attribute) { return attributes.get(attribute); }
    /** Stand-in: the attribute's value with its modifiers (the host's getAttributeValue). */
    public double method_26825(class_6880<class_1320> attribute) {
        class_1324 i = attributes.get(attribute);
        return i == null ? attribute.comp_349().standinDefault() : i.method_6194();
    }

    @Override public void method_5847(float headYaw) { field_6241 = headYaw; }
    @Override public void method_5636(float bodyYaw) { field_6283 = bodyYaw; }

    // ---- status effects ----
    public boolean method_6092(class_1293 effect) {
        class_1293 old = effects.get(effect.method_5579());
        if (old == null) {
            effects.put(effect.method_5579(), effect);
            return true;
        }
        return old.standinUpgrade(effect);
    }
    public boolean method_6016(class_6880<class_1291> type) { return effects.remove(type) != null; }
    public boolean method_6059(class_6880<class_1291> type) { return effects.containsKey(type); }
    public boolean method_6012() {
        boolean had = !effects.isEmpty();
        effects.clear();
        return had;
    }
    /** Stand-in: the active effect of a type or null (the host's getStatusEffect). */
    public class_1293 method_6112(class_6880<class_1291> type) { return effects.get(type); }
    /** Stand-in: the active effects (the host's getStatusEffects). */
    public Collection<class_1293> method_6026() { return new ArrayList<>(effects.values()); }

    // ---- held items and the use cycle ----
    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? mainHand : offHand; }
    /** Stand-in: puts a stack in a hand (the host's setStackInHand). */
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) mainHand = stack; else offHand = stack;
    }
    public class_1799 method_6047() { return method_5998(class_1268.field_5808); }
    public class_1799 method_6079() { return method_5998(class_1268.field_5810); }
    public class_1306 method_6068() { return class_1306.field_6183; }

    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (stack.method_7960() || method_6115()) return;
        activeItem = stack;
        activeHand = hand;
        itemUseTimeLeft = stack.method_7909().method_7881(stack, this);
    }
    /** Stand-in: whether an item is being used (the host's isUsingItem). */
    public boolean method_6115() { return !activeItem.method_7960(); }
    /** Stand-in: the stack being used (the host's getActiveItem). */
    public class_1799 method_6030() { return activeItem; }
    /** Stand-in: the hand being used (the host's getActiveHand). */
    public class_1268 method_6058() { return activeHand; }
    /** Stand-in: ticks left in the current use (the host's getItemUseTimeLeft). */
    public int method_6014() { return itemUseTimeLeft; }

    public void method_6075() {
        if (!activeItem.method_7960()) {
            class_1799 stack = activeItem;
            activeItem.method_7909().method_7840(stack, method_37908(), this, itemUseTimeLeft);
        }
        standinClearActiveItem();
    }
    private void standinClearActiveItem() {
        activeItem = class_1799.field_8037;
        itemUseTimeLeft = 0;
    }

    private void standinTickActiveItem() {
        if (activeItem.method_7960()) return;
        class_1799 held = method_5998(activeHand);
        if (!class_1799.method_7984(held, activeItem)) { // the used item left the hand
            standinClearActiveItem();
            return;
        }
        activeItem = held;
        class_1799 stack = activeItem;
        stack.method_7909().method_7852(method_37908(), this, stack, itemUseTimeLeft);
        if (activeItem != stack) return; // the tick stopped the use itself
        if (--itemUseTimeLeft <= 0 && !method_37908().field_9236) {
            class_1799 result = stack.method_7909().method_7861(stack, method_37908(), this);
            if (result != stack) method_6122(activeHand, result);
            standinClearActiveItem();
        }
    }

    public boolean method_6101() {   // isClimbing: a ladder at the feet
        if (method_7325() || method_37908() == null) return false;
        return method_37908().method_8320(method_24515()).method_26204() instanceof class_2399;
    }
    public boolean method_6128() { return false; } // isFallFlying: no elytra in this stand-in

    // ---- damage and death ----
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_5679(source) || method_37908() == null || method_37908().field_9236) return false;
        if (method_29504()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        float dealt;
        if (field_6008 > 10.0F) {
            if (amount <= lastDamageTaken) return false;
            dealt = amount - lastDamageTaken;
            lastDamageTaken = amount;
        } else {
            lastDamageTaken = amount;
            field_6008 = 20;
            dealt = amount;
        }
        class_1297 attacker = source.method_5529();
        if (attacker != null && source.standinKnocksBack()) {
            double dx = attacker.method_23317() - method_23317(), dz = attacker.method_23321() - method_23321();
            standinTakeKnockback(0.4, dx, dz);
        }
        health = Math.max(0.0F, health - dealt);
        if (health <= 0.0F) {
            // A listener that cancels the death is the one that restores health.
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) return true;
            method_6078(source);
        }
        return true;
    }

    /** Stand-in: a push away from a point at dx/dz (the host's takeKnockback). */
    public void standinTakeKnockback(double strength, double dx, double dz) {
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0E-4) return;
        class_243 v = method_18798();
        method_18800(v.field_1352 / 2.0 - dx / len * strength, method_24828() ? Math.min(0.4, v.field_1351 / 2.0 + strength) : v.field_1351,
                v.field_1350 / 2.0 - dz / len * strength);
        field_6037 = true;
    }

    /** Stand-in: death (the host's onDeath): marks dead, fires AFTER_DEATH. */
    public void method_6078(class_1282 source) {
        if (dead) return;
        dead = true;
        standinClearActiveItem();
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }
    /** Stand-in: brings a dead entity back (respawn): health to max, death state cleared. */
    public void standinRevive() {
        dead = false;
        field_6213 = 0;
        health = method_6063();
    }

    @Override
    protected void standinLandedAfterFall(float distance) {
        int dmg = (int) Math.ceil(distance - 3.0F);
        if (dmg > 0 && method_37908() != null && !method_37908().field_9236) {
            method_5643(method_37908().method_48963().standinFall(), dmg);
        }
    }

    @Override
    protected void standinTickInVoid() {
        method_5643(method_37908().method_48963().standinOutOfWorld(), 4.0F);
    }

    // ---- tick ----
    @Override
    public void method_5773() {
        super.method_5773();
        if (field_6008 > 0) field_6008--;
        if (health > method_6063()) health = method_6063();
        effects.values().removeIf(e -> !e.standinTick());
        standinTickActiveItem();
        if (method_29504() || dead) {
            field_6213++;
            if (field_6213 >= 20 && !(this instanceof class_1657)) method_31472();
        }
        if (standinSimulatesMovement()) standinTravel();
    }

    /** Stand-in: whether this side moves the entity by its own physics (server players are moved by their client). */
    protected boolean standinSimulatesMovement() { return !method_5740(); }

    /**
     * Stand-in: one tick of plain physics (the host's travel without input): gravity (0.08, 0.01 when slow
     * falling downwards), the move against blocks, then drag and ground friction.
     */
    public void standinTravel() {
        class_243 v = method_18798();
        double g = method_5740() ? 0.0 : (v.field_1351 <= 0.0 && method_6059(class_1294.field_5906) ? 0.01 : 0.08);
        method_5784(class_1313.field_6308, v);
        v = method_18798();
        double friction = method_24828() ? 0.546 : 0.91;
        method_18800(v.field_1352 * friction, (v.field_1351 - g) * 0.98, v.field_1350 * friction);
    }
}
