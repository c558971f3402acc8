// Stand-in for Minecraft's net.minecraft.entity.player.ItemCooldownManager (host type): per-item cooldowns in
// ticks of their player.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_1792, int[]> entries = new HashMap<>(); // item -> {start, end}
    private int tick;

    public void method_7906(class_1792 item, int duration) {
        if (duration <= 0) entries.remove(item);
        else entries.put(item, new int[]{tick, tick + duration});
    }

    /** Stand-in: whether an item is cooling down (the host's isCoolingDown). */
    public boolean method_7904(class_1792 item) { return method_7905(item, 0.0F) > 0.0F; }

    /** Stand-in: the part of the cooldown left, 1 to 0 (the host's getCooldownProgress). */
    public float method_7905(class_1792 item, float tickDelta) {
        int[] e = entries.get(item);
        if (e == null) return 0.0F;
        float total = e[1] - e[0];
        float left = e[1] - (tick + tickDelta);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    /** Stand-in: one tick of the player (the host's update). */
    void standinTick() {
        tick++;
        entries.values().removeIf(e -> e[1] <= tick);
    }
}
