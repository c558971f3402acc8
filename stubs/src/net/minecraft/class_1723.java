// Stand-in for Minecraft's net.minecraft.screen.PlayerScreenHandler (host type): the player's own inventory
// screen; its content updates bump a revision that whoever mirrors the inventory to a client can watch.
package net.minecraft;

public class class_1723 {
    private final class_1657 owner;
    private int revision;

    public class_1723(class_1657 owner) { this.owner = owner; }

    /** sendContentUpdates */
    public void method_7623() { revision++; }

    /** Stand-in: how many content updates were asked for. */
    public int standinRevision() { return revision; }
    /** Stand-in: the player this screen belongs to. */
    public class_1657 standinOwner() { return owner; }
}
