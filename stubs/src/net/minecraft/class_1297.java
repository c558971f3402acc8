// Stand-in for Minecraft's net.minecraft.entity.Entity (host type): position, velocity, rotation, box from
// dimensions, plain movement against the world's block collision shapes, flags, names, NBT, tracked data.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final class_1299<?> type;
    private class_1937 world;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private class_243 velocity = class_243.field_1353;
    private float yaw, pitch;
    private class_238 box;
    private class_4048 dimensions;
    private class_4050 pose = class_4050.field_18076;
    private boolean onGround, removed;
    private boolean invisible, noGravity, invulnerable, silent, sprinting, sneaking, customNameVisible;
    private class_2561 customName;
    protected final class_2945 dataTracker;

    public double field_6014, field_6036, field_5969;   // prevX, prevY, prevZ
    public float field_5982, field_6004;                // prevYaw, prevPitch
    public boolean field_5976, field_5992;              // horizontalCollision, verticalCollision
    public boolean field_6037;                          // velocityModified (the server pushes velocity to the client)
    public int field_6008;                              // timeUntilRegen
    public int field_6012;                              // age (ticks lived)
    public float field_6017;                            // fallDistance

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.dimensions = method_18377(pose);
        this.box = dimensions.method_30231(0, 0, 0);
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.dataTracker = builder.standinBuild();
    }

    // ---- abstract hooks the subclasses fill ----
    protected abstract void method_5693(class_2945.class_9222 builder);          // initDataTracker
    protected abstract void method_5749(class_2487 nbt);                          // readCustomDataFromNbt
    protected abstract void method_5652(class_2487 nbt);                          // writeCustomDataToNbt

    // ---- identity, world ----
    public class_1299<?> method_5864() { return type; }
    public int method_5628() { return id; }
    /** Stand-in: sets the network id (the host's setId). */
    public void method_5838(int id) { this.id = id; }
    public UUID method_5667() { return uuid; }
    public class_1937 method_37908() { return world; }
    /** Stand-in: moves this entity object into another world (the world keeps its own entity list). */
    public void standinSetWorld(class_1937 world) { this.world = world; }
    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }
    public class_2945 method_5841() { return dataTracker; }

    // ---- position, rotation ----
    public class_243 method_19538() { return new class_243(x, y, z); }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public int method_31477() { return class_3532.method_15357(x); }
    public int method_31478() { return class_3532.method_15357(y); }
    public int method_31479() { return class_3532.method_15357(z); }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    public double method_23320() { return y + dimensions.standinEyeHeight(); }
    public class_243 method_33571() { return new class_243(x, method_23320(), z); }
    /** Stand-in: the eye height of the current pose (the host's getStandingEyeHeight). */
    public float method_5751() { return dimensions.standinEyeHeight(); }
    public class_243 method_30950(float delta) {
        return new class_243(field_6014 + (x - field_6014) * delta, field_6036 + (y - field_6036) * delta,
                field_5969 + (z - field_5969) * delta);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.box = dimensions.method_30231(x, y, z);
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        field_6014 = x; field_6036 = y; field_5969 = z;
        method_36456(yaw);
        method_36457(pitch);
        field_5982 = this.yaw;
        field_6004 = this.pitch;
    }

    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { if (Float.isFinite(yaw)) this.yaw = yaw % 360.0F; }
    public void method_36457(float pitch) { if (Float.isFinite(pitch)) this.pitch = Math.max(-90F, Math.min(90F, pitch % 360.0F)); }
    public void method_5847(float headYaw) { }   // setHeadYaw: living entities keep it
    public void method_5636(float bodyYaw) { }   // setBodyYaw: living entities keep it

    public class_243 method_5720() { return standinRotationVector(pitch, yaw); }
    public class_243 method_5828(float delta) {
        float p = delta == 1.0F ? pitch : field_6004 + (pitch - field_6004) * delta;
        float yw = delta == 1.0F ? yaw : field_5982 + (yaw - field_5982) * delta;
        return standinRotationVector(p, yw);
    }

    /** Stand-in: the unit look vector for a pitch and yaw in degrees. */
    protected static class_243 standinRotationVector(float pitch, float yaw) {
        double f = Math.toRadians(pitch), g = Math.toRadians(-yaw);
        double h = Math.cos(g), i = Math.sin(g), j = Math.cos(f), k = Math.sin(f);
        return new class_243(i * j, -k, h * j);
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double method_5707(class_243 v) { return method_5649(v.field_1352, v.field_1351, v.field_1350); }
    public double method_5858(class_1297 o) { return method_5649(o.x, o.y, o.z); }
    /** Stand-in: the distance to another entity (the host's distanceTo). */
    public float method_5739(class_1297 o) { return (float) Math.sqrt(method_5858(o)); }

    // ---- velocity ----
    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }
    public void method_5762(double x, double y, double z) {
        velocity = velocity.method_1031(x, y, z);
        field_6037 = true;
    }

    // ---- box, dimensions, pose ----
    public class_238 method_5829() { return box; }
    public float method_17681() { return dimensions.standinWidth(); }
    public float method_17682() { return dimensions.standinHeight(); }
    public class_4050 method_18376() { return pose; }
    public void method_18380(class_4050 pose) {
        this.pose = pose;
        this.dimensions = method_18377(pose);
        this.box = dimensions.method_30231(x, y, z);
    }
    public class_4048 method_18377(class_4050 pose) { return type.standinDimensions(); }
    public boolean method_24828() { return onGround; }
    /** Stand-in: sets the on-ground flag (the host's setOnGround). */
    public void method_24830(boolean onGround) { this.onGround = onGround; }

    // ---- flags ----
    public boolean method_5624() { return sprinting; }
    public void method_5728(boolean v) { sprinting = v; }
    public boolean method_5715() { return sneaking; }
    public void method_5660(boolean v) { sneaking = v; }          // setSneaking
    public boolean method_5767() { return invisible; }             // isInvisible
    public void method_5648(boolean v) { invisible = v; }
    public boolean method_5740() { return noGravity; }             // hasNoGravity
    public void method_5875(boolean v) { noGravity = v; }
    public boolean method_5655() { return invulnerable; }          // isInvulnerable
    public void method_5684(boolean v) { invulnerable = v; }
    public boolean method_5701() { return silent; }                // isSilent
    public void method_5803(boolean v) { silent = v; }
    public boolean method_7325() { return false; }                 // isSpectator (players override)
    public boolean method_5863() { return !removed; }              // canHit
    public boolean method_5810() { return false; }                 // isPushable
    public boolean method_5805() { return !removed; }              // isAlive
    public boolean method_31481() { return removed; }              // isRemoved
    public void method_31472() { removed = true; }                 // discard: the world drops it on its next tick
    /** Stand-in: clears the removal mark (an entity put back into a world). */
    public void standinUnremove() { removed = false; }

    // ---- names ----
    public void method_5665(class_2561 name) { customName = name; }
    public class_2561 method_5797() { return customName; }         // getCustomName
    public boolean method_16914() { return customName != null; }   // hasCustomName
    public void method_5880(boolean v) { customNameVisible = v; }
    public boolean method_5807() { return customNameVisible; }     // isCustomNameVisible
    public class_2561 method_5477() {                              // getName
        return customName != null ? customName : class_2561.method_43471(type.standinTranslationKey());
    }
    public class_2561 method_5476() { return method_5477(); }      // getDisplayName

    // ---- environment ----
    public boolean method_5799() { return standinTouches("water"); }   // isTouchingWater
    public boolean method_5771() { return standinTouches("lava"); }    // isInLava

    private boolean standinTouches(String fluid) {
        if (world == null) return false;
        class_238 b = box.method_35580(0.001, 0.001, 0.001);
        for (class_2338 p : class_2338.method_10097(class_2338.method_49637(b.field_1323, b.field_1322, b.field_1321),
                class_2338.method_49637(b.field_1320, b.field_1325, b.field_1324))) {
            class_2680 s = world.method_8320(p);
            if (!s.method_26227().method_15769() && class_7923.field_41175.method_10221(s.method_26204()).method_12832().contains(fluid)) {
                return true;
            }
        }
        return false;
    }

    // ---- sound ----
    public void method_5783(class_3414 sound, float volume, float pitch) {
        if (!silent && world != null) {
            world.method_43128(null, x, y, z, sound, standinSoundCategory(), volume, pitch);
        }
    }
    /** Stand-in: the category of this entity's own sounds (the host's getSoundCategory). */
    public class_3419 standinSoundCategory() { return class_3419.field_15254; }

    // ---- damage ----
    public boolean method_5643(class_1282 source, float amount) {
        return false; // a plain entity takes no damage
    }
    /** Stand-in: whether this entity ignores a source (the host's isInvulnerableTo). */
    public boolean method_5679(class_1282 source) {
        return removed || (invulnerable && !source.standinBypassesInvulnerability());
    }

    // ---- tick ----
    public void method_5773() {
        field_6014 = x; field_6036 = y; field_5969 = z;
        field_5982 = yaw; field_6004 = pitch;
        field_6012++;
        if (world != null && !world.field_9236 && y < world.method_31607() - 64) {
            standinTickInVoid();
        }
    }
    /** Stand-in: below the world (the host's tickInVoid): a plain entity goes away. */
    protected void standinTickInVoid() { method_31472(); }

    // ---- movement ----
    public void method_5784(class_1313 type, class_243 movement) {
        if (removed) return;
        class_243 adjusted = standinAdjustForSneaking(movement);
        class_243 done = standinNoClip() ? adjusted : standinCollide(adjusted);
        method_5814(x + done.field_1352, y + done.field_1351, z + done.field_1350);
        boolean hx = Math.abs(adjusted.field_1352 - done.field_1352) > 1.0E-5;
        boolean hz = Math.abs(adjusted.field_1350 - done.field_1350) > 1.0E-5;
        field_5976 = hx || hz;
        field_5992 = adjusted.field_1351 != done.field_1351;
        onGround = field_5992 && adjusted.field_1351 < 0.0;
        standinFall(done.field_1351, onGround);
        if (field_5976 || field_5992) {
            method_18800(hx ? 0 : velocity.field_1352, field_5992 ? 0 : velocity.field_1351, hz ? 0 : velocity.field_1350);
        }
    }

    /** Stand-in: whether movement passes through blocks (spectators). */
    protected boolean standinNoClip() { return method_7325(); }

    /** Stand-in: movement change for entities that stop at ledges (players override). */
    protected class_243 standinAdjustForSneaking(class_243 movement) { return movement; }

    /**
     * Stand-in: counts the fall and lands (the host's fall). Landing hands the distance to
     * {@link #standinLandedAfterFall(float)} while fallDistance is still set, then clears it.
     */
    public void standinFall(double dy, boolean onGround) {
        if (onGround) {
            if (field_6017 > 0.0F) standinLandedAfterFall(field_6017);
            field_6017 = 0.0F;
        } else if (dy < 0.0) {
            field_6017 -= (float) dy;
        }
    }
    /** Stand-in: what landing does (the host's handleFallDamage); living entities take fall damage. */
    protected void standinLandedAfterFall(float distance) { }

    /** Stand-in: clips a movement against the collision boxes of the blocks around (Y, then the larger of X/Z). */
    protected class_243 standinCollide(class_243 m) {
        if (world == null || m.method_1027() == 0.0) return m;
        List<class_238> shapes = standinCollisionBoxes(box.method_18804(m).method_1014(1.0E-7));
        double dx = m.field_1352, dy = m.field_1351, dz = m.field_1350;
        class_238 b = box;
        if (dy != 0) { dy = clip(shapes, b, dy, 1); b = b.method_989(0, dy, 0); }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0) { dz = clip(shapes, b, dz, 2); b = b.method_989(0, 0, dz); }
        if (dx != 0) { dx = clip(shapes, b, dx, 0); b = b.method_989(dx, 0, 0); }
        if (!zFirst && dz != 0) { dz = clip(shapes, b, dz, 2); }
        return new class_243(dx, dy, dz);
    }

    /** Stand-in: the world-space collision boxes of the blocks that meet the given box. */
    protected List<class_238> standinCollisionBoxes(class_238 area) {
        return world.standinBlockCollisions(this, area);
    }

    /** Clips one axis offset (0 x, 1 y, 2 z) of a box against the boxes that overlap it on the other two axes. */
    private static double clip(List<class_238> shapes, class_238 b, double d, int axis) {
        for (class_238 s : shapes) {
            if (Math.abs(d) < 1.0E-7) return 0.0;
            if (axis != 0 && (s.field_1320 <= b.field_1323 + 1.0E-7 || s.field_1323 >= b.field_1320 - 1.0E-7)) continue;
            if (axis != 1 && (s.field_1325 <= b.field_1322 + 1.0E-7 || s.field_1322 >= b.field_1325 - 1.0E-7)) continue;
            if (axis != 2 && (s.field_1324 <= b.field_1321 + 1.0E-7 || s.field_1321 >= b.field_1324 - 1.0E-7)) continue;
            double bMin = axis == 0 ? b.field_1323 : axis == 1 ? b.field_1322 : b.field_1321;
            double bMax = axis == 0 ? b.field_1320 : axis == 1 ? b.field_1325 : b.field_1324;
            double sMin = axis == 0 ? s.field_1323 : axis == 1 ? s.field_1322 : s.field_1321;
            double sMax = axis == 0 ? s.field_1320 : axis == 1 ? s.field_1325 : s.field_1324;
            if (d > 0 && sMin >= bMax - 1.0E-7) d = Math.min(d, sMin - bMax);
            else if (d < 0 && sMax <= bMin + 1.0E-7) d = Math.max(d, sMax - bMin);
        }
        return d;
    }

    // ---- NBT ----
    public class_2487 method_5647(class_2487 nbt) {
        nbt.method_10549("standinX", x);
        nbt.method_10549("standinY", y);
        nbt.method_10549("standinZ", z);
        nbt.method_10549("standinVX", velocity.field_1352);
        nbt.method_10549("standinVY", velocity.field_1351);
        nbt.method_10549("standinVZ", velocity.field_1350);
        nbt.method_10548("standinYaw", yaw);
        nbt.method_10548("standinPitch", pitch);
        nbt.method_10548("FallDistance", field_6017);
        nbt.method_10556("OnGround", onGround);
        nbt.method_10556("Invulnerable", invulnerable);
        nbt.method_10556("Invisible", invisible);
        nbt.method_10556("NoGravity", noGravity);
        nbt.method_10556("Silent", silent);
        nbt.method_10556("CustomNameVisible", customNameVisible);
        nbt.method_10544("UUIDMost", uuid.getMostSignificantBits());
        nbt.method_10544("UUIDLeast", uuid.getLeastSignificantBits());
        method_5652(nbt);
        return nbt;
    }

    public void method_5651(class_2487 nbt) {
        method_5808(nbt.method_10574("standinX"), nbt.method_10574("standinY"), nbt.method_10574("standinZ"),
                nbt.method_10583("standinYaw"), nbt.method_10583("standinPitch"));
        method_18800(nbt.method_10574("standinVX"), nbt.method_10574("standinVY"), nbt.method_10574("standinVZ"));
        field_6017 = nbt.method_10583("FallDistance");
        onGround = nbt.method_10577("OnGround");
        invulnerable = nbt.method_10577("Invulnerable");
        invisible = nbt.method_10577("Invisible");
        noGravity = nbt.method_10577("NoGravity");
        silent = nbt.method_10577("Silent");
        customNameVisible = nbt.method_10577("CustomNameVisible");
        if (nbt.method_10545("UUIDMost")) uuid = new UUID(nbt.method_10537("UUIDMost"), nbt.method_10537("UUIDLeast"));
        method_5749(nbt);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + method_5477().getString() + " #" + id + " at " + method_19538() + "]";
    }
}
