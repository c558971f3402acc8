// Stand-in for Minecraft's net.minecraft.entity.effect.StatusEffectInstance (host type): an effect with its
// duration (-1 = infinite), amplifier and display flags; counts down each tick of its entity.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> type;
    private int duration, amplifier;
    private boolean ambient, showParticles, showIcon;

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    public class_6880<class_1291> method_5579() { return type; }   // getEffectType
    public int method_5584() { return duration; }                  // getDuration
    public int method_5578() { return amplifier; }                 // getAmplifier
    public boolean method_5592() { return showIcon; }              // shouldShowIcon
    public boolean method_48559() { return duration == -1; }       // isInfinite

    /** Stand-in: takes the stronger or longer of two (the host's upgrade); true if this changed. */
    boolean standinUpgrade(class_1293 other) {
        boolean longer = other.duration == -1 ? duration != -1 : duration != -1 && other.duration > duration;
        if (other.amplifier > amplifier || (other.amplifier == amplifier && longer)) {
            amplifier = other.amplifier;
            duration = other.duration;
            ambient = other.ambient;
            showParticles = other.showParticles;
            showIcon = other.showIcon;
            return true;
        }
        return false;
    }

    /** Stand-in: one tick; false once the effect has run out. */
    boolean standinTick() {
        if (duration == -1) return true;
        return --duration > 0;
    }

    @Override public String toString() { return type.comp_349() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
