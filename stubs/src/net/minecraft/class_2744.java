// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.EntityEquipmentUpdateS2CPacket (host type):
// the equipment an entity shows in each slot.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;

public final class class_2744 implements class_2596<class_2602> {
    private final int entityId;
    private final List<Pair<class_1304, class_1799>> equipment;

    public class_2744(int entityId, List<Pair<class_1304, class_1799>> equipment) {
        this.entityId = entityId;
        List<Pair<class_1304, class_1799>> copy = new ArrayList<>(equipment.size());
        for (Pair<class_1304, class_1799> p : equipment) copy.add(Pair.of(p.getFirst(), p.getSecond().method_7972()));
        this.equipment = copy;
    }

    /** Stand-in accessor: the entity network id. */
    public int standinEntityId() {
        return entityId;
    }

    /** Stand-in accessor: (slot, stack copy) pairs. */
    public List<Pair<class_1304, class_1799>> standinEquipment() {
        return equipment;
    }
}
