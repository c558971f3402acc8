// Stand-in for Minecraft's net.minecraft.client.render.Camera (host type): placed each frame at the focused
// entity's interpolated eye, turned by its interpolated yaw/pitch; third person backs off 4 blocks (no wall
// clipping). The rotation quaternion and local moves are computed with joml.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_1297 focusedEntity;
    private class_243 pos = new class_243(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();
    private float field_18718; // yaw
    private float field_18717; // pitch
    private boolean thirdPerson;

    /** update(BlockView, Entity, thirdPerson, inverseView, tickDelta) */
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView,
                             float tickDelta) {
        this.focusedEntity = focusedEntity;
        this.thirdPerson = thirdPerson;
        float yaw = class_3532.method_16439(tickDelta, focusedEntity.field_5982, focusedEntity.method_36454());
        float pitch = class_3532.method_16439(tickDelta, focusedEntity.field_6004, focusedEntity.method_36455());
        class_243 at = focusedEntity.method_30950(tickDelta);
        double eye = focusedEntity.method_23320() - focusedEntity.method_23318();
        method_19325(yaw, pitch);
        this.pos = new class_243(at.field_1352, at.field_1351 + eye, at.field_1350);
        if (thirdPerson) {
            if (inverseView) method_19325(field_18718 + 180.0F, -field_18717);
            method_19324(-4.0F, 0.0F, 0.0F);
        }
    }

    /** moveBy(forward, up, right) along the camera's own axes. */
    protected void method_19324(float forward, float up, float right) {
        Vector3f d = new Vector3f(right, up, -forward).rotate(rotation);
        this.pos = new class_243(pos.field_1352 + d.x, pos.field_1351 + d.y, pos.field_1350 + d.z);
    }

    /** setRotation(yaw, pitch) */
    protected void method_19325(float yaw, float pitch) {
        this.field_18718 = yaw;
        this.field_18717 = pitch;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), -(float) Math.toRadians(pitch), 0.0F);
    }

    /** getPos */
    public class_243 method_19326() {
        return pos;
    }

    /** getYaw */
    public float method_19330() {
        return field_18718;
    }

    /** getPitch */
    public float method_19329() {
        return field_18717;
    }

    /** Stand-in: the camera's rotation (the host's getRotation). */
    public Quaternionf standinRotation() {
        return rotation;
    }

    /** Stand-in: the entity the camera follows, or null before the first update. */
    public class_1297 standinFocusedEntity() {
        return focusedEntity;
    }

    /** Stand-in: whether the last update put the view in third person. */
    public boolean standinIsThirdPerson() {
        return thirdPerson;
    }
}
