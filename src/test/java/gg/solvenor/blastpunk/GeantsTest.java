/*
 * Builds the arena world, waits for MapBuilder, then in one server task walks every building
 * Interieurs finds around each place in Lieux.TOUS. Only buildings Maisons recognises as houses
 * are counted. For each house it counts the distinct floors holding a chest, keyed by anchor and
 * floor, and every other non-empty, non-shell block as furniture. The three counts come back as an
 * array.
 */
package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.world.BlastWorlds;
import gg.solvenor.blastpunk.world.Geants;
import gg.solvenor.blastpunk.world.Interieurs;
import gg.solvenor.blastpunk.world.Lieux;
import gg.solvenor.blastpunk.world.MapBuilder;
import gg.solvenor.blastpunk.world.Maisons;

import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.junit.jupiter.api.Test;

/** Les coques des ressources : les maisons de l'arène tiennent debout, avec caisses et meubles à leurs étages. */
class GeantsTest {

    @Test
    void lesMaisonsSontPoseesGarniesEtMeublees() {
        class_3218 w = Serveur.sur(() -> BlastWorlds.arene(Serveur.get()));
        assertTrue(Serveur.attends(MapBuilder::pret, 120), "la carte se bâtit");
        int[] vu = Serveur.sur(() -> {
            Set<String> etagesGarnis = new HashSet<>();
            int maisons = 0, meubles = 0;
            for (Lieux.Lieu l : Lieux.TOUS)
                for (Interieurs.Batiment b : Interieurs.batiments(w, l.x, l.z, (int) (l.rayon * 1.5))) {
                    if (!Maisons.estMaison(b.modele())) continue;
                    maisons++;
                    for (Interieurs.Case k : Interieurs.cases(b)) {
                        class_2680 e = w.method_8320(k.pos());
                        // Anchor plus floor as the key means several chests on one floor count
                        // once.
                        if (e.method_27852(BlastBlocks.COFFRE())) etagesGarnis.add(b.ancre() + "/" + k.etage());
                        else if (!e.method_26215() && !Geants.estCoque(e)) meubles++;
                    }
                }
            // In the order houses, chest floors, furniture, as the assertion below indexes them.
            return new int[] {maisons, etagesGarnis.size(), meubles};
        });
        // Au moins deux étages par maison du catalogue, chacun avec sa caisse ; des meubles entre elles.
        assertTrue(vu[0] > 0 && vu[1] >= 2 * vu[0] && vu[2] > 0, Arrays.toString(vu));
    }
}
