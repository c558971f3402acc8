// Stand-in for Minecraft's net.minecraft.block.ShapeContext (host type): who asks for a shape.
package net.minecraft;

public interface class_3726 {
    /** Stand-in: the entity asking, or null (host: EntityShapeContext's entity). */
    class_1297 standinEntity();

    /** The context of no entity (host absent()). */
    static class_3726 method_16194() { return () -> null; }

    /** The context of an entity (host of(Entity)). */
    static class_3726 method_16195(class_1297 entity) { return () -> entity; }
}
