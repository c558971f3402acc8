// Stand-in for Minecraft's net.minecraft.block.Blocks (host type): the vanilla blocks the mod uses, registered in
// Registries.BLOCK under their vanilla ids, with the properties and shapes the mod relies on.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    private static <B extends class_2248> B reg(String id, B block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(id), block);
    }

    /**
     * Every block built from these settings gets hardness 1.5 and blast resistance 6 unless a
     * later call replaces them, while Minecraft gives blocks such as dirt, sand or wool their own
     * lower values.
     */
    private static class_4970.class_2251 set(class_3620 color, class_2498 sound) {
        return class_4970.class_2251.method_9637().method_31710(color).method_9626(sound).method_9629(1.5f, 6f);
    }

    private static class_2248 full(String id, class_3620 color, class_2498 sound) { return reg(id, new class_2248(set(color, sound))); }

    private static class_2248 lit(String id, class_3620 color, class_2498 sound, int light) {
        return reg(id, new class_2248(set(color, sound).method_9631(s -> light)));
    }

    private static class_2248 pillar(String id, class_3620 color, class_2498 sound, int light) {
        return reg(id, new class_2465(set(color, sound).method_9631(s -> light)));
    }

    /** A block with one fixed outline (and the same collision unless the settings have none). */
    private static class_2248 shaped(String id, class_4970.class_2251 settings, class_265 shape) {
        return reg(id, new class_2248(settings) {
            @Override protected class_265 method_9530(class_2680 s, class_1922 w, class_2338 p, class_3726 c) { return shape; }
        });
    }

    /**
     * Plants are plain class_2248 blocks with one fixed outline here, not Minecraft's PlantBlock,
     * which breaks when the block under it can no longer hold it.
     */
    private static class_2248 plant(String id, class_3620 color, boolean replaceable, class_265 shape) {
        return shaped(id, plantSettings(color, replaceable), shape);
    }

    private static class_2248 tallPlant(String id, class_3620 color, class_265 shape) {
        return reg(id, new class_2320(plantSettings(color, true), shape));
    }

    private static class_4970.class_2251 plantSettings(class_3620 color, boolean replaceable) {
        class_4970.class_2251 st = set(color, class_2498.field_11535).method_9634().method_9629(0f, 0f).method_49229(class_4970.class_2250.field_10657);
        st.replaceable = replaceable;
        return st;
    }

    private static class_2248 leaves(String id, class_3620 color) {
        // Leaves carry a single appended property here, where Minecraft's LeavesBlock has
        // distance, persistence and waterlogging and decays on random ticks.
        class_2248 b = reg(id, new class_2248(set(color, class_2498.field_11535).method_22488().method_9629(0.2f, 0.2f)) {
            @Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(class_2741.field_12514); }
        });
        b.standinLeaves = true;
        return b;
    }

    private static class_265 box(double x1, double y1, double z1, double x2, double y2, double z2) { return class_2248.method_9541(x1, y1, z1, x2, y2, z2); }

    private static class_2248 carpet(String id, class_3620 color, class_2498 sound) { return shaped(id, set(color, sound).method_9629(0.1f, 0.1f), box(0, 0, 0, 16, 1, 16)); }

    private static class_4970.class_2251 airSettings() {
        class_4970.class_2251 st = class_4970.class_2251.method_9637().method_9634().method_42327();
        st.air = true;
        st.replaceable = true;
        return st;
    }

    public static final class_2248 field_10124 = shaped("air", airSettings(), class_259.method_1073()); // AIR
    public static final class_2248 field_10382; // WATER
    static {
        // Water is a plain block with an empty outline and no level property here, so it does not
        // flow, unlike Minecraft's FluidBlock water.
        class_4970.class_2251 st = set(class_3620.standinWaterBlue, class_2498.field_11534).method_9634().method_9629(100f, 100f).method_42327();
        st.replaceable = true;
        st.water = true;
        field_10382 = shaped("water", st, class_259.method_1073());
    }
    /**
     * Bedrock takes the shared strength 1.5 and resistance 6 here, so it can be broken, unlike
     * Minecraft's bedrock, which cannot.
     */
    public static final class_2248 field_9987 = full("bedrock", class_3620.field_16023, class_2498.field_11544); // BEDROCK
    public static final class_2248 field_10499; // BARRIER
    static {
        field_10499 = reg("barrier", new class_2248(set(class_3620.field_16008, class_2498.field_11544).method_9629(-1f, 3_600_000f).method_22488().method_42327()) {
            @Override protected class_2464 method_9604(class_2680 s) { return class_2464.field_11455; }
        });
    }
    // Ground.
    public static final class_2248 field_10340 = full("stone", class_3620.field_16023, class_2498.field_11544); // STONE
    public static final class_2248 field_10093 = full("polished_andesite", class_3620.field_16023, class_2498.field_11544);
    public static final class_2248 field_10219 = full("grass_block", class_3620.field_15999, class_2498.field_11535);
    public static final class_2248 field_10566 = full("dirt", class_3620.field_16000, class_2498.field_11529);
    public static final class_2248 field_10253 = full("coarse_dirt", class_3620.field_16000, class_2498.field_11529);
    public static final class_2248 field_10520 = full("podzol", class_3620.field_16017, class_2498.field_11529);
    public static final class_2248 field_10445 = full("cobblestone", class_3620.field_16023, class_2498.field_11544);
    public static final class_2248 field_9989 = full("mossy_cobblestone", class_3620.field_16023, class_2498.field_11544);
    public static final class_2248 field_10102 = full("sand", class_3620.field_15986, class_2498.field_11526);
    public static final class_2248 field_10534 = full("red_sand", class_3620.field_15987, class_2498.field_11526);
    public static final class_2248 field_10255 = full("gravel", class_3620.field_16023, class_2498.field_11529);
    public static final class_2248 field_9979 = full("sandstone", class_3620.field_15986, class_2498.field_11544);
    public static final class_2248 field_10467 = full("smooth_sandstone", class_3620.field_15986, class_2498.field_11544);
    public static final class_2248 field_10056 = full("stone_bricks", class_3620.field_16023, class_2498.field_11544);
    public static final class_2248 field_10065 = full("mossy_stone_bricks", class_3620.field_16023, class_2498.field_11544);
    public static final class_2248 field_10416 = full("cracked_stone_bricks", class_3620.field_16023, class_2498.field_11544);
    public static final class_2248 field_10491 = full("snow_block", class_3620.field_16022, class_2498.field_11548);
    public static final class_2248 field_10415 = full("terracotta", class_3620.field_15981, class_2498.field_11544);
    public static final class_2248 field_10184 = full("orange_terracotta", class_3620.field_15981, class_2498.field_11544);
    public static final class_2248 field_10015 = full("magenta_terracotta", class_3620.standinTerracottaMagenta, class_2498.field_11544);
    public static final class_2248 field_10444 = full("pink_terracotta", class_3620.standinTerracottaPink, class_2498.field_11544);
    public static final class_2248 field_10434 = full("pink_concrete", class_3620.field_16030, class_2498.field_11544);
    public static final class_2248 field_10421 = full("lime_concrete", class_3620.field_15997, class_2498.field_11544);
    static { // (added for the vitrine's /fill, which names them only by id)
        full("gray_concrete", class_3620.field_16023, class_2498.field_11544);
        full("light_gray_concrete", class_3620.field_16023, class_2498.field_11544);
    }
    public static final class_2248 field_27114 = full("calcite", class_3620.standinTerracottaWhite, class_2498.field_11544);
    public static final class_2248 field_27165 = full("tuff", class_3620.standinTerracottaCyan, class_2498.field_11544);
    public static final class_2248 field_28681 = full("moss_block", class_3620.field_15995, class_2498.field_28697);
    // Wood.
    public static final class_2248 field_10161 = full("oak_planks", class_3620.field_15996, class_2498.field_11547);
    public static final class_2248 field_9975 = full("spruce_planks", class_3620.field_16017, class_2498.field_11547);
    public static final class_2248 field_10431 = pillar("oak_log", class_3620.field_15996, class_2498.field_11547, 0);
    public static final class_2248 field_10037 = pillar("spruce_log", class_3620.field_16017, class_2498.field_11547, 0);
    public static final class_2248 field_10519 = pillar("stripped_oak_log", class_3620.field_15996, class_2498.field_11547, 0);
    public static final class_2248 field_10436 = pillar("stripped_spruce_log", class_3620.field_16017, class_2498.field_11547, 0);
    public static final class_2248 field_10558 = pillar("stripped_spruce_wood", class_3620.field_16017, class_2498.field_11547, 0);
    public static final class_2248 field_10359 = pillar("hay_block", class_3620.standinYellow, class_2498.field_11535, 0);
    public static final class_2248 field_10504 = full("bookshelf", class_3620.field_15996, class_2498.field_11547);
    /**
     * The barrel is a plain full cube here, without the facing and open properties or the storing
     * block entity of Minecraft's BarrelBlock.
     */
    public static final class_2248 field_16328 = full("barrel", class_3620.field_15996, class_2498.field_11547);
    public static final class_2248 field_28674 = leaves("flowering_azalea_leaves", class_3620.field_15995);
    public static final class_2248 field_42731 = leaves("cherry_leaves", class_3620.field_16030);
    // Shaped building blocks.
    public static final class_2248 field_10071 = reg("spruce_slab", new class_2482(set(class_3620.field_16017, class_2498.field_11547)));
    public static final class_2248 field_10131 = reg("stone_brick_slab", new class_2482(set(class_3620.field_16023, class_2498.field_11544)));
    public static final class_2248 field_10351 = reg("cobblestone_slab", new class_2482(set(class_3620.field_16023, class_2498.field_11544)));
    public static final class_2248 field_10392 = reg("stone_brick_stairs", new class_2510(set(class_3620.field_16023, class_2498.field_11544)));
    public static final class_2248 field_10563 = reg("oak_stairs", new class_2510(set(class_3620.field_15996, class_2498.field_11547)));
    public static final class_2248 field_10569 = reg("spruce_stairs", new class_2510(set(class_3620.field_16017, class_2498.field_11547)));
    public static final class_2248 field_10620 = reg("oak_fence", new class_2310(set(class_3620.field_15996, class_2498.field_11547), 2, 1.5));
    public static final class_2248 field_10020 = reg("spruce_fence", new class_2310(set(class_3620.field_16017, class_2498.field_11547), 2, 1.5));
    public static final class_2248 field_10576 = reg("iron_bars", new class_2310(set(class_3620.field_16008, class_2498.standinMetal).method_22488(), 1, 1.0));
    public static final class_2248 field_10137 = reg("oak_trapdoor", new class_2533(set(class_3620.field_15996, class_2498.field_11547).method_22488()));
    public static final class_2248 field_9983 = reg("ladder", new class_2399(set(class_3620.field_16008, class_2498.field_11547).method_22488()));
    // Wool, carpets, pots.
    public static final class_2248 field_10446 = full("white_wool", class_3620.field_16022, class_2498.standinWool);
    public static final class_2248 field_10459 = full("pink_wool", class_3620.field_16030, class_2498.standinWool);
    public static final class_2248 field_10028 = full("lime_wool", class_3620.field_15997, class_2498.standinWool);
    public static final class_2248 field_10215 = full("magenta_wool", class_3620.standinMagenta, class_2498.standinWool);
    public static final class_2248 field_10393 = carpet("pink_carpet", class_3620.field_16030, class_2498.standinWool);
    public static final class_2248 field_10040 = carpet("lime_carpet", class_3620.field_15997, class_2498.standinWool);
    public static final class_2248 field_10482 = carpet("magenta_carpet", class_3620.standinMagenta, class_2498.standinWool);
    public static final class_2248 field_28680 = carpet("moss_carpet", class_3620.field_15995, class_2498.field_28696);
    /**
     * Pots are plain shaped blocks here, so a potted plant is only a separate id, not Minecraft's
     * FlowerPotBlock that takes and gives plants on use.
     */
    public static final class_2248 field_10495 = shaped("flower_pot", set(class_3620.field_16008, class_2498.field_11544).method_22488().method_9629(0f, 0f), box(5, 0, 5, 11, 6, 11));
    public static final class_2248 field_10061 = shaped("potted_pink_tulip", set(class_3620.field_16008, class_2498.field_11544).method_22488().method_9629(0f, 0f), box(5, 0, 5, 11, 6, 11));
    public static final class_2248 field_10162 = shaped("potted_allium", set(class_3620.field_16008, class_2498.field_11544).method_22488().method_9629(0f, 0f), box(5, 0, 5, 11, 6, 11));
    // Plants.
    public static final class_2248 field_10479 = plant("short_grass", class_3620.field_15999, true, box(2, 0, 2, 14, 13, 14));
    public static final class_2248 field_10214 = tallPlant("tall_grass", class_3620.field_15999, box(2, 0, 2, 14, 16, 14));
    public static final class_2248 field_10112 = plant("fern", class_3620.field_15999, true, box(2, 0, 2, 14, 13, 14));
    public static final class_2248 field_10313 = tallPlant("large_fern", class_3620.field_15999, box(2, 0, 2, 14, 16, 14));
    public static final class_2248 field_10428 = plant("dead_bush", class_3620.field_15996, true, box(2, 0, 2, 14, 13, 14));
    public static final class_2248 field_10315 = plant("pink_tulip", class_3620.field_15999, false, box(5, 0, 5, 11, 10, 11));
    public static final class_2248 field_10559 = plant("red_mushroom", class_3620.field_16020, false, box(5, 0, 5, 11, 6, 11));
    public static final class_2248 field_42750 = plant("pink_petals", class_3620.field_15999, false, box(0, 0, 0, 16, 3, 16));
    // Fittings.
    public static final class_2248 field_10484 = shaped("oak_pressure_plate", set(class_3620.field_15996, class_2498.field_11547).method_9634().method_9629(0.5f, 0.5f), box(1, 0, 1, 15, 1, 15));
    public static final class_2248 field_10167 = shaped("rail", set(class_3620.field_16008, class_2498.standinMetal).method_9634().method_9629(0.7f, 0.7f), box(0, 0, 0, 16, 2, 16));
    /**
     * The cauldron is a full solid cube here, while Minecraft's cauldron has a hollow outline.
     */
    public static final class_2248 field_10593 = full("cauldron", class_3620.field_16023, class_2498.field_11544);
    public static final class_2248 field_27119 = full("copper_block", class_3620.field_15987, class_2498.standinCopper);
    public static final class_2248 field_27118 = full("exposed_copper", class_3620.standinTerracottaLightGray, class_2498.standinCopper);
    public static final class_2248 field_27116 = full("oxidized_copper", class_3620.standinLichenGreen, class_2498.standinCopper);
    /**
     * The rod keeps one upright outline here, while Minecraft's lightning rod takes its outline
     * from a facing property and also has powered and waterlogged properties.
     */
    public static final class_2248 field_27171 = shaped("lightning_rod", set(class_3620.field_15987, class_2498.standinCopper).method_22488(), box(6, 0, 6, 10, 16, 10));
    public static final class_2248 field_16541 = reg("lantern", new class_2248(set(class_3620.standinIronGray, class_2498.standinLantern).method_22488().method_9631(s -> 15)) {
        {
            method_9590(method_9564().method_11657(class_2741.field_16561, false));
        }
        // Only the hanging property is appended, where Minecraft's lantern also has a waterlogged
        // property.
        @Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) { b.method_11667(class_2741.field_16561); }
        @Override protected class_265 method_9530(class_2680 s, class_1922 w, class_2338 p, class_3726 c) {
            double up = s.method_11654(class_2741.field_16561) ? 1 : 0;
            return class_259.method_1084(box(5, up, 5, 11, 7 + up, 11), box(6, 7 + up, 6, 10, 9 + up, 10));
        }
    }); // LANTERN
    /**
     * The campfire is a plain block here with one property deciding light 15 or 0, while
     * Minecraft's CampfireBlock also has facing, signal-fire and waterlogged properties and a
     * block entity that cooks items.
     */
    public static final class_2248 field_17350 = reg("campfire", new class_2248(set(class_3620.field_16017, class_2498.field_11547).method_22488()
            .method_9631(s -> s.method_11654(class_2741.field_12548) ? 15 : 0)) {
        {
            method_9590(method_9564().method_11657(class_2741.field_12548, true));
        }
        @Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) { b.method_11667(class_2741.field_12548); }
        @Override protected class_265 method_9530(class_2680 s, class_1922 w, class_2338 p, class_3726 c) { return box(0, 0, 0, 16, 7, 16); }
    }); // CAMPFIRE
    // Lights.
    public static final class_2248 field_22122 = lit("shroomlight", class_3620.field_16020, class_2498.field_11547, 15);
    public static final class_2248 field_37572 = pillar("ochre_froglight", class_3620.field_15986, class_2498.field_11547, 15);
    public static final class_2248 field_37574 = pillar("pearlescent_froglight", class_3620.field_16030, class_2498.field_11547, 15);
}
