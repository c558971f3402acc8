// Stand-in for Minecraft's net.minecraft.client.render.Frustum (host type): the view volume from the view and
// projection matrices (joml), placed at the camera position; tests boxes for real.
package net.minecraft;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class class_4604 {
    private final FrustumIntersection planes;
    private double x, y, z;

    public class_4604(Matrix4f positionMatrix, Matrix4f projectionMatrix) {
        this.planes = new FrustumIntersection(new Matrix4f(projectionMatrix).mul(positionMatrix));
    }

    /** setPosition */
    public void method_23088(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** isVisible(Box) */
    public boolean method_23093(class_238 box) {
        return planes.testAab((float) (box.field_1323 - x), (float) (box.field_1322 - y), (float) (box.field_1321 - z),
                (float) (box.field_1320 - x), (float) (box.field_1325 - y), (float) (box.field_1324 - z));
    }
}
