package gg.solvenor.blastpunk.world;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * La salle d'attente : l'île posée par {@link Terrain} dans l'arène, centrée en (0, -1100),
 * avec le parcours d'entraînement bâti sur son sol.
 *
 * <p>Players wait in the arena itself, so the Dropship's same-world teleports reach them at
 * boarding.
 */
public final class Attente {

    private Attente() {}

    /** Centre de l'île, en x et en z. */
    private static final int ILE_X = 0;
    private static final int ILE_Z = -1100;
    /** Niveau du sol de l'île, celui du parcours. */
    private static final int SOL = 208;

    /** L'arène dont l'île porte déjà le parcours. */
    private static class_3218 batie;

    /** Place le joueur, déjà remis à neuf, sur l'île de l'arène courante. */
    public static void pose(class_3222 p) {
        MinecraftServer s = p.method_5682();
        if (s == null) return;
        class_3218 arene = ile(s);
        class_243 depart = Parcours.postePlat(ILE_X, ILE_Z, SOL);
        p.method_14251(arene, depart.field_1352, depart.field_1351, depart.field_1350, -90f, 0f);
    }

    /** Chaque tick d'attente : qui est tombé de l'île dans la mer y remonte. */
    public static void tick(MinecraftServer s, int restant, boolean pret) {
        ile(s);
        for (class_3222 p : s.method_3760().method_14571()) {
            if (p.method_23318() < Terrain.ILE_MER) pose(p);
        }
    }

    /** Fin de l'attente : tout le monde doit être dans l'arène avant l'embarquement. */
    public static void decolle(MinecraftServer s) {
        class_3218 arene = BlastWorlds.arene(s);
        for (class_3222 p : s.method_3760().method_14571()) {
            if (p.method_51469() != arene) pose(p);
        }
    }

    /** L'arène courante, dont l'île reçoit le parcours une fois par arène. */
    private static class_3218 ile(MinecraftServer s) {
        class_3218 arene = BlastWorlds.arene(s);
        if (batie != arene) {
            batie = arene;
            Parcours.batit(arene, ILE_X, ILE_Z, SOL);
        }
        return arene;
    }
}
