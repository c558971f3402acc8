// Stand-in for Minecraft's net.minecraft.client.network.AbstractClientPlayerEntity (host type): a player as the
// client world shows it; it follows the matching player of the integrated server (game mode, abilities,
// inventory contents, health, jump strength, entity id).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    protected class_742(class_638 world, GameProfile profile) {
        super(world, class_2338.field_10980, 0.0F, profile);
    }

    /** Stand-in: the integrated server's player this client player shows (null when not known). */
    public abstract class_3222 standinSource();

    /** Client players are moved by their own side (the local input, or the server's state), not by physics. */
    @Override
    protected boolean standinSimulatesMovement() {
        return false;
    }

    /** Stand-in: copies what the server keeps for this player: id, game mode, flight, health and the item
     *  stacks (shared, so the client sees the server's stacks as they change). */
    protected void standinFollowState(class_3222 sp) {
        if (method_5628() != sp.method_5628()) method_5838(sp.method_5628());
        if (standinGameMode() != sp.standinGameMode()) standinSetGameMode(sp.standinGameMode());
        method_31549().field_7479 = sp.method_31549().field_7479;
        method_31549().field_7478 = sp.method_31549().field_7478;
        method_6033(sp.method_6032());
        // The jump strength is a tracked attribute: the host sends its value to the client.
        method_5996(class_5134.field_23728).method_6192(sp.method_26825(class_5134.field_23728));
        class_1661 mine = method_31548();
        class_1661 theirs = sp.method_31548();
        for (int i = 0; i < mine.field_7547.size(); i++) mine.field_7547.set(i, theirs.field_7547.get(i));
        for (int i = 0; i < mine.field_7548.size(); i++) mine.field_7548.set(i, theirs.field_7548.get(i));
        for (int i = 0; i < mine.field_7544.size(); i++) mine.field_7544.set(i, theirs.field_7544.get(i));
    }

    /** Stand-in: previous position and look = current (after a jump in position). */
    public void standinResetPrev() {
        field_6014 = method_23317();
        field_6036 = method_23318();
        field_5969 = method_23321();
        field_5982 = method_36454();
        field_6004 = method_36455();
    }
}
