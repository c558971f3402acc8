// Stand-in for Minecraft's net.minecraft.resource.DataConfiguration (host type): which data packs and features a
// new world enables. Only SAFE_MODE (vanilla pack only) is used.
package net.minecraft;

import java.util.List;

public record class_7712(List<String> standinPacks) {
    /** SAFE_MODE: the vanilla pack only. */
    public static final class_7712 field_40260 = new class_7712(List.of("vanilla"));
}
