// Stand-in glue (no host type): the client's running RenderTickCounter. Each frame the client calls
// standinBeginFrame with the time; it answers how many whole ticks to run and keeps the partial tick.
package standin;

import net.minecraft.class_9779;

public final class RenderClock implements class_9779 {
    private long lastNanos = -1;
    private float tickDelta;
    private float pausedDelta;
    private boolean paused;

    /** Advance to {@code nowNanos} at {@code msPerTick}; returns the whole ticks due (at most 10). */
    public int standinBeginFrame(long nowNanos, float msPerTick, boolean paused) {
        if (lastNanos < 0) lastNanos = nowNanos;
        float elapsedTicks = (nowNanos - lastNanos) / 1.0e6f / msPerTick;
        lastNanos = nowNanos;
        tickDelta += elapsedTicks;
        int ticks = (int) tickDelta;
        tickDelta -= ticks;
        if (paused && !this.paused) pausedDelta = tickDelta;
        this.paused = paused;
        return Math.min(ticks, 10);
    }

    @Override
    public float method_60637(boolean ignoreFreeze) {
        return paused ? pausedDelta : tickDelta;
    }
}
