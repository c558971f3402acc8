// Stand-in for Minecraft's net.minecraft.server.network.ServerPlayerEntity (host type): a player on the server,
// with its network handler (set by the play handler), client options, game mode changes, camera, teleports
// (across worlds too), messages and sounds sent to its own client.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;   // server
    public class_3244 field_13987;              // networkHandler (set by the play handler)
    private class_8791 clientOptions;
    private class_1297 cameraEntity;
    private double lastClientY;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile, class_8791 clientOptions) {
        super(world, new class_2338(0, world.method_8624(class_2902.class_2903.field_13197, 0, 0), 0), 0.0F, profile); // spawn: the surface at 0,0
        this.field_13995 = server;
        this.clientOptions = clientOptions;
        this.lastClientY = method_23318();
    }

    public class_3218 method_51469() { return (class_3218) method_37908(); }
    @Override public MinecraftServer method_5682() { return field_13995; }

    public class_8791 method_53823() { return clientOptions; }
    public void method_14213(class_8791 options) { clientOptions = options; }
    @Override public class_1306 method_6068() { return clientOptions == null ? class_1306.field_6183 : clientOptions.mainArm(); }

    // ---- game mode, camera ----
    public boolean method_7336(class_1934 mode) {
        if (mode == standinGameMode()) return false;
        standinSetGameMode(mode);
        if (mode == class_1934.field_9219) method_6075();
        else method_14224(this);
        method_7355();
        return true;
    }

    public void method_14224(class_1297 entity) { cameraEntity = entity == null ? this : entity; }
    /** Stand-in: the entity this player's view follows (the host's getCameraEntity). */
    public class_1297 method_14242() { return cameraEntity == null ? this : cameraEntity; }

    // ---- teleport ----
    public void method_14251(class_3218 target, double x, double y, double z, float yaw, float pitch) {
        class_3218 from = method_51469();
        if (from != target) {
            from.standinRemoveEntity(this);
            standinSetWorld(target);
            method_5808(x, y, z, yaw, pitch);
            target.method_8649(this);
        }
        if (field_13987 != null) field_13987.method_14363(x, y, z, yaw, pitch);
        else method_5808(x, y, z, yaw, pitch);
        method_5847(yaw);
        lastClientY = y;
        field_6017 = 0.0F;
    }

    // ---- to its own client ----
    /** sendMessage: a system line down this player's connection. */
    public void method_43496(class_2561 message) {
        if (field_13987 != null) field_13987.method_14364(new standin.GameMessage(message, false));
    }

    /** playSoundToPlayer: the sound goes down this player's connection only. */
    @Override
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        if (field_13987 != null) {
            field_13987.method_14364(new standin.PlayerSound(sound, category, method_23317(), method_23318(), method_23321(), volume, pitch));
        }
    }

    // ---- ticking: the world tick does the server part; the network handler's tick runs the player tick ----
    @Override
    public void method_5773() {
        field_6014 = method_23317(); field_6036 = method_23318(); field_5969 = method_23321();
        field_5982 = method_36454(); field_6004 = method_36455();
        if (cameraEntity != null && cameraEntity != this && cameraEntity.method_31481()) cameraEntity = this;
    }

    /** Stand-in: the host's playerTick, run by the network handler's tick (never for bots): the full player tick. */
    public void standinPlayerTick() { super.method_5773(); }

    @Override
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        super.method_5808(x, y, z, yaw, pitch);
        lastClientY = y; // a teleport is no fall
    }

    /** The server does not simulate a player's movement: its client (or the bot brain) moves it. */
    @Override protected boolean standinSimulatesMovement() { return false; }

    /** Stand-in: the client reported its ground state after a move: counts the fall and lands (fall damage). */
    public void standinSetOnGround(boolean onGround) {
        double dy = method_23318() - lastClientY;
        lastClientY = method_23318();
        method_24830(onGround);
        if (!method_7325() && !method_31549().field_7479) standinFall(dy, onGround);
        else field_6017 = 0.0F;
    }

    /** Stand-in: respawn of a dead player in its world: alive at full health, standing on the ground where it is. */
    public void standinRespawn() {
        standinRevive();
        method_6012();
        method_6075();
        field_6017 = 0.0F;
        method_18800(0, 0, 0);
        int top = method_51469().method_8624(class_2902.class_2903.field_13197, method_31477(), method_31479());
        method_14251(method_51469(), method_23317(), top, method_23321(), method_36454(), method_36455());
    }
}
