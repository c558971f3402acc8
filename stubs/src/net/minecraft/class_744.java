// Stand-in for Minecraft's net.minecraft.client.input.Input (host type): the local player's movement input,
// read from the movement key bindings each tick.
package net.minecraft;

public class class_744 {
    /** movementSideways */
    public float field_3907;
    /** movementForward */
    public float field_3905;
    /** jumping */
    public boolean field_3904;
    /** sneaking */
    public boolean field_3903;

    /** Stand-in: reads the key bindings (forward/back/left/right/jump/sneak) of these options; slowDown (the
     *  player already in its crouching or crawling pose, as the host's tick(slowDown, ...)) slows to 30 %. */
    public void standinTick(class_315 options, boolean slowDown) {
        float f = (options.field_1894.method_1434() ? 1f : 0f) - (options.field_1881.method_1434() ? 1f : 0f);
        float s = (options.field_1913.method_1434() ? 1f : 0f) - (options.field_1849.method_1434() ? 1f : 0f);
        field_3904 = options.field_1903.method_1434();
        field_3903 = options.field_1832.method_1434();
        if (slowDown) {
            f *= 0.3f;
            s *= 0.3f;
        }
        field_3905 = f;
        field_3907 = s;
    }
}
