// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.BlockEntityUpdateS2CPacket (host type):
// carries a block entity's position and its sync data to clients.
package net.minecraft;

public final class class_2622 implements class_2596<class_2602> {
    private final class_2338 pos;
    private final class_2586 blockEntity;

    private class_2622(class_2338 pos, class_2586 blockEntity) {
        this.pos = pos;
        this.blockEntity = blockEntity;
    }

    public static class_2622 method_38585(class_2586 blockEntity) {
        return new class_2622(blockEntity.method_11016(), blockEntity);
    }

    /** Stand-in accessor: the block position this update is for. */
    public class_2338 standinPos() {
        return pos;
    }

    /** Stand-in accessor: the block entity whose data the update carries (its NBT is read by the receiver). */
    public class_2586 standinBlockEntity() {
        return blockEntity;
    }
}
