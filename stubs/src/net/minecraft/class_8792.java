// Stand-in for Minecraft's net.minecraft.server.network.ConnectedClientData (host type): what a joining client brings.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_8792(GameProfile gameProfile, int latency, class_8791 syncedOptions, boolean transferred) {
    public static class_8792 method_53824(GameProfile profile, boolean transferred) {
        return new class_8792(profile, 0, class_8791.standinDefault(), transferred);
    }
}
