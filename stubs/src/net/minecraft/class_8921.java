// Stand-in for Minecraft's net.minecraft.world.tick.TickManager (host type): the tick rate.
package net.minecraft;

public class class_8921 {
    protected volatile float tickRate = 20.0f;
    protected volatile long nanosPerTick = 1_000_000_000L / 20L;

    /** setTickRate: ticks per second, at least 1. */
    public void method_54671(float rate) {
        this.tickRate = Math.max(rate, 1.0f);
        this.nanosPerTick = (long) (1_000_000_000.0 / this.tickRate);
    }

    /** Stand-in accessor: the current rate in ticks per second. */
    public float standinTickRate() {
        return tickRate;
    }

    /** Stand-in accessor: nanoseconds one tick lasts at the current rate. */
    public long standinNanosPerTick() {
        return nanosPerTick;
    }
}
