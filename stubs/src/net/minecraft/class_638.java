// Stand-in for Minecraft's net.minecraft.client.world.ClientWorld (host type): the client's view of one world of
// the integrated server, in the same process: blocks and chunks are read from the server world (a chunk the
// server has not generated reads empty), time follows it, entities are the server's except that players appear
// as client players (the local one, and one OtherClientPlayerEntity per other player), and sounds the local
// player makes go to the sound manager.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class class_638 extends class_1937 {
    private final class_634 handler;
    private final class_3218 source;
    private final Map<UUID, class_745> others = new ConcurrentHashMap<>();

    public class_638(class_634 handler, class_3218 source) {
        super(source.method_27983(), true, source);
        this.handler = handler;
        this.source = source;
        this.standinTime = source.method_8510();
        this.standinTimeOfDay = source.method_8532();
    }

    /** Stand-in: the server world this client world shows. */
    public class_3218 standinServerWorld() {
        return source;
    }

    /** Stand-in: one client tick: time, and the other players follow the server's. */
    public void standinTick() {
        standinTime = source.method_8510();
        standinTimeOfDay = source.method_8532();
        List<UUID> present = new ArrayList<>();
        for (class_1297 e : source.standinEntities()) {
            if (e instanceof class_3222 sp && !isLocal(sp)) {
                present.add(sp.method_5667());
                class_745 o = others.get(sp.method_5667());
                if (o == null || o.standinSource() != sp) others.put(sp.method_5667(), new class_745(this, sp));
                else o.standinFollow();
            }
        }
        others.keySet().retainAll(present);
    }

    private boolean isLocal(class_1297 e) {
        return e == handler.standinServerPlayer();
    }

    /** What the client shows for a server entity: players as client players, the rest as they are. */
    private class_1297 view(class_1297 e) {
        if (!(e instanceof class_3222 sp)) return e;
        if (isLocal(sp)) {
            class_746 me = class_310.method_1551().field_1724;
            return me != null && me.method_37908() == this ? me : null;
        }
        class_745 o = others.get(sp.method_5667());
        if (o == null) {
            o = new class_745(this, sp);
            others.put(sp.method_5667(), o);
        }
        return o;
    }

    private List<class_1297> viewed() {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : source.standinEntities()) {
            class_1297 v = view(e);
            if (v != null) out.add(v);
        }
        return out;
    }

    /** getEntities */
    public Iterable<class_1297> method_18112() {
        return viewed();
    }

    @Override
    public List<class_1297> standinEntities() {
        return viewed();
    }

    /** getPlayers: the client players of this world. */
    @Override
    public List<class_742> method_18456() {
        List<class_742> out = new ArrayList<>();
        for (class_1297 e : viewed()) if (e instanceof class_742 p) out.add(p);
        return out;
    }

    @Override
    public class_1657 method_18470(UUID uuid) {
        for (class_742 p : method_18456()) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    @Override
    public class_1297 method_8469(int id) {
        for (class_1297 e : viewed()) if (e.method_5628() == id) return e;
        return null;
    }

    @Override
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> r = new ArrayList<>();
        for (class_1297 e : viewed()) {
            if (e != except && !e.method_31481() && e.method_5829().method_994(box) && predicate.test(e)) r.add(e);
        }
        return r;
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> r = new ArrayList<>();
        for (class_1297 e : viewed()) {
            if (type.isInstance(e) && !e.method_31481() && e.method_5829().method_994(box) && predicate.test(type.cast(e))) {
                r.add(type.cast(e));
            }
        }
        return r;
    }

    /** Entities are the server's: adding one here adds nothing. */
    @Override
    public boolean method_8649(class_1297 entity) {
        return false;
    }

    @Override
    public void standinRemoveEntity(class_1297 entity) {
    }

    /** playSound: a sound made by the local player plays on this client (others come from the server). */
    @Override
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
                             float volume, float pitch) {
        class_310 mc = class_310.method_1551();
        if (mc != null && except != null && except == mc.field_1724) {
            mc.method_1483().method_4873(new class_1109(sound, category, volume, pitch, field_9229, x, y, z));
        }
    }

    /** disconnect: the client leaves (the caller then calls MinecraftClient.disconnect, which does the work). */
    @Override
    public void method_8525() {
    }

    /** A client world never closes the server world's chunks or entities. */
    @Override
    public void close() {
        others.clear();
    }
}
