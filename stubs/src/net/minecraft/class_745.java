// Stand-in for Minecraft's net.minecraft.client.network.OtherClientPlayerEntity (host type): another player in
// the client world; each client tick it takes the server player's position, look, motion and pose.
package net.minecraft;

public class class_745 extends class_742 {
    private final class_3222 source;

    public class_745(class_638 world, class_3222 source) {
        super(world, source.method_7334());
        this.source = source;
        standinFollow();
        standinResetPrev();
    }

    @Override
    public class_3222 standinSource() {
        return source;
    }

    /** Stand-in: one client tick of following the server's player. */
    public void standinFollow() {
        class_3222 sp = source;
        field_6014 = method_23317();
        field_6036 = method_23318();
        field_5969 = method_23321();
        field_5982 = method_36454();
        field_6004 = method_36455();
        method_5814(sp.method_23317(), sp.method_23318(), sp.method_23321());
        method_36456(sp.method_36454());
        method_36457(sp.method_36455());
        method_5847(sp.field_6241);
        method_5636(sp.field_6283);
        method_18799(sp.method_18798());
        method_24830(sp.method_24828());
        method_18380(sp.method_18376());
        method_5728(sp.method_5624());
        method_5660(sp.method_5715());
        method_31548().field_7545 = sp.method_31548().field_7545;
        standinFollowState(sp);
        field_6012++;
    }
}
