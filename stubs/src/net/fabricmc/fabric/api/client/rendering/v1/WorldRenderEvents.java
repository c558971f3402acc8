// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents (host type): the
// world-render stages, fired in this order by the stand-in's WorldRenderer each frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/**
 * Only five stages exist here; Fabric API also has START, BEFORE_BLOCK_OUTLINE, BLOCK_OUTLINE,
 * BEFORE_DEBUG_RENDER and END.
 */
public final class WorldRenderEvents {
    private WorldRenderEvents() {
    }

    public static final Event<AfterSetup> AFTER_SETUP = EventFactory.createArrayBacked(AfterSetup.class,
            ls -> ctx -> { for (AfterSetup l : ls) l.afterSetup(ctx); });
    public static final Event<BeforeEntities> BEFORE_ENTITIES = EventFactory.createArrayBacked(BeforeEntities.class,
            ls -> ctx -> { for (BeforeEntities l : ls) l.beforeEntities(ctx); });
    public static final Event<AfterEntities> AFTER_ENTITIES = EventFactory.createArrayBacked(AfterEntities.class,
            ls -> ctx -> { for (AfterEntities l : ls) l.afterEntities(ctx); });
    public static final Event<AfterTranslucent> AFTER_TRANSLUCENT = EventFactory.createArrayBacked(AfterTranslucent.class,
            ls -> ctx -> { for (AfterTranslucent l : ls) l.afterTranslucent(ctx); });
    public static final Event<Last> LAST = EventFactory.createArrayBacked(Last.class,
            ls -> ctx -> { for (Last l : ls) l.onLast(ctx); });

    @FunctionalInterface
    public interface AfterSetup {
        void afterSetup(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface BeforeEntities {
        void beforeEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface AfterTranslucent {
        void afterTranslucent(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface Last {
        void onLast(WorldRenderContext context);
    }
}
