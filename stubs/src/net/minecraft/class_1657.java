// Stand-in for Minecraft's net.minecraft.entity.player.PlayerEntity (host type): profile, inventory with the
// selected slot, abilities, hunger, item cooldowns, game mode, pose update and ledge clipping when sneaking.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    private final class_1702 hunger = new class_1702();
    private final class_1796 cooldowns = new class_1796();
    private class_1934 gameMode = class_1934.field_9215;
    public final class_1723 field_7498 = new class_1723(this); // playerScreenHandler

    public class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        this.uuid = profile.getId();
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
        method_5847(yaw);
        method_5636(yaw);
    }

    public GameProfile method_7334() { return profile; }
    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    public class_1661 method_31548() { return inventory; }
    public class_1656 method_31549() { return abilities; }
    public class_1702 method_7344() { return hunger; }
    public class_1796 method_7357() { return cooldowns; }

    // ---- game mode ----
    /** Stand-in: this player's game mode (the host keeps it in the interaction manager / player list entry). */
    public class_1934 standinGameMode() { return gameMode; }
    /** Stand-in: sets the game mode and the abilities that follow from it (the host's GameMode.setAbilities). */
    public void standinSetGameMode(class_1934 mode) {
        gameMode = mode;
        boolean spectator = mode == class_1934.field_9219;
        boolean creative = !spectator && mode != class_1934.field_9215 && mode != class_1934.field_9216;
        abilities.field_7477 = creative;
        abilities.field_7478 = creative || spectator;
        abilities.field_7480 = creative || spectator;
        abilities.field_7479 = spectator || (creative && abilities.field_7479);
    }
    @Override public boolean method_7325() { return gameMode == class_1934.field_9219; }
    public boolean method_7337() { return abilities.field_7477; }
    public void method_7355() { } // sendAbilitiesUpdate: the server player pushes them to its client

    @Override
    public boolean method_5679(class_1282 source) {
        if (super.method_5679(source)) return true;
        if (source.standinBypassesInvulnerability()) return false;
        return method_7325() || abilities.field_7480;
    }

    @Override public class_3419 standinSoundCategory() { return class_3419.field_15248; }

    /** playSoundToPlayer: the server player sends it to its own client only. */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) { }

    // ---- held items come from the inventory ----
    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_7391() : inventory.field_7544.get(0);
    }
    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) inventory.method_5447(inventory.field_7545, stack);
        else inventory.field_7544.set(0, stack);
    }

    /**
     * Stand-in: a right click with the item in a hand (the host's interaction manager interactItem): asks the
     * item's use unless spectating or cooling down, and puts the stack it answers back in the hand.
     */
    public class_1269 standinUseItem(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (method_7325() || stack.method_7960() || cooldowns.method_7904(stack.method_7909())) return class_1269.field_5811;
        class_1271<class_1799> result = stack.method_7909().method_7836(method_37908(), this, hand);
        class_1799 out = result.method_5466();
        if (out != null && out != stack) method_6122(hand, out.method_7960() ? class_1799.field_8037 : out);
        return result.method_5467();
    }

    /** dropItem: throws a stack forward from the eyes as an item entity (server side). */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960() || method_37908() == null) return null;
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23320() - 0.3, method_23321(), stack);
        item.standinSetPickupDelay(40);
        class_243 look = method_5720();
        item.method_18800(look.field_1352 * 0.3, look.field_1351 * 0.3 + 0.1, look.field_1350 * 0.3);
        if (!method_37908().field_9236) method_37908().method_8649(item);
        return item;
    }

    // ---- pose ----
    @Override
    public class_4048 method_18377(class_4050 pose) { return class_4048.standinPlayer(pose); }

    /** updatePose: crouching when sneaking, standing otherwise; the smaller pose where the box does not fit. */
    public void method_7318() {
        if (method_37908() == null) return;
        class_4050 wanted = method_5715() && !abilities.field_7479 ? class_4050.field_18081 : class_4050.field_18076;
        class_4050 pose;
        if (method_7325() || standinFits(wanted)) pose = wanted;
        else if (standinFits(class_4050.field_18081)) pose = class_4050.field_18081;
        else pose = class_4050.field_18079;
        method_18380(pose);
    }
    private boolean standinFits(class_4050 pose) {
        return method_37908().method_8587(this, method_18377(pose).method_30757(method_19538()).method_35580(1.0E-7, 1.0E-7, 1.0E-7));
    }

    /** clipAtLedge: a sneaking player that is not flying stops at the edge of a block. */
    public boolean method_21825() { return method_5715() && !abilities.field_7479; }

    @Override
    protected class_243 standinAdjustForSneaking(class_243 m) {
        if (m.field_1351 > 0.0 || !method_24828() || !method_21825()) return m;
        double dx = m.field_1352, dz = m.field_1350, step = 0.05, down = -0.6;
        while (dx != 0 && method_37908().method_8587(this, method_5829().method_989(dx, down, 0))) {
            dx = Math.abs(dx) < step ? 0 : dx - Math.signum(dx) * step;
        }
        while (dz != 0 && method_37908().method_8587(this, method_5829().method_989(0, down, dz))) {
            dz = Math.abs(dz) < step ? 0 : dz - Math.signum(dz) * step;
        }
        while (dx != 0 && dz != 0 && method_37908().method_8587(this, method_5829().method_989(dx, down, dz))) {
            dx = Math.abs(dx) < step ? 0 : dx - Math.signum(dx) * step;
            dz = Math.abs(dz) < step ? 0 : dz - Math.signum(dz) * step;
        }
        return new class_243(dx, m.field_1351, dz);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        cooldowns.standinTick();
        method_7318();
    }

    @Override protected void method_5749(class_2487 nbt) { inventory.field_7545 = nbt.method_10550("SelectedItemSlot"); }
    @Override protected void method_5652(class_2487 nbt) { nbt.method_10569("SelectedItemSlot", inventory.field_7545); }
}
