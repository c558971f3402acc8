// Stand-in for Minecraft's net.minecraft.client.session.Session (host type): the signed-in user's name and id
// (no sign-in: an offline profile).
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class class_320 {
    private final String username;
    private final UUID uuid;

    /** Stand-in constructor: an offline session (id derived from the name as the host does offline). */
    public class_320(String username) {
        this.username = username;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
    }

    /** getUsername */
    public String method_1676() {
        return username;
    }

    /** Stand-in: the player's UUID. */
    public UUID standinUuid() {
        return uuid;
    }
}
