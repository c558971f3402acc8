// Stand-in for Minecraft's net.minecraft.client.util.math.MatrixStack (host type): a stack of position (4x4)
// and normal (3x3) matrices computed with joml.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    /** push */
    public void method_22903() {
        class_4665 top = stack.getLast();
        stack.addLast(new class_4665(new Matrix4f(top.positionMatrix), new Matrix3f(top.normalMatrix)));
    }

    /** pop */
    public void method_22909() {
        if (stack.size() <= 1) throw new java.util.NoSuchElementException("MatrixStack pop on its base entry");
        stack.removeLast();
    }

    /** peek */
    public class_4665 method_23760() {
        return stack.getLast();
    }

    /** translate(DDD) */
    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    /** translate(FFF) */
    public void method_46416(float x, float y, float z) {
        stack.getLast().positionMatrix.translate(x, y, z);
    }

    /** scale(FFF): normals get the inverse scale (renormalised when written). */
    public void method_22905(float x, float y, float z) {
        class_4665 top = stack.getLast();
        top.positionMatrix.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) top.normalMatrix.scale(-1);
        } else {
            top.normalMatrix.scale(1 / x, 1 / y, 1 / z);
        }
    }

    /** multiply(Quaternionf) */
    public void method_22907(Quaternionf rotation) {
        class_4665 top = stack.getLast();
        top.positionMatrix.rotate(rotation);
        top.normalMatrix.rotate(rotation);
    }

    /** Stand-in: multiply the top position matrix (the host's multiplyPositionMatrix). */
    public void standinMultiply(Matrix4f matrix) {
        stack.getLast().positionMatrix.mul(matrix);
    }

    // Stand-in for MatrixStack.Entry (host type).
    public static final class class_4665 {
        final Matrix4f positionMatrix;
        final Matrix3f normalMatrix;

        class_4665(Matrix4f positionMatrix, Matrix3f normalMatrix) {
            this.positionMatrix = positionMatrix;
            this.normalMatrix = normalMatrix;
        }

        /** getPositionMatrix */
        public Matrix4f method_23761() {
            return positionMatrix;
        }
    }
}
