package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.blastpunk.world.Cascades;
import gg.solvenor.blastpunk.world.Jalons;
import gg.solvenor.blastpunk.world.MapBuilder;

import org.junit.jupiter.api.Test;

/** Les jalons de la première arène se tiennent loin des bassins des grandes chutes. */
class JalonsTest {

    @Test
    void aucunJalonPresDuBassinDUneGrandeChute() {
        System.setProperty("blastpunk.graine", "7"); // une graine qui pose un jalon près d'un bassin
        Serveur.get();
        assertTrue(Serveur.attends(MapBuilder::pret, 120));
        for (Jalons.Jalon j : Jalons.tous()) for (Cascades.Chute c : Cascades.TOUTES) {
            double dx = j.x - c.bassin.field_1352, dz = j.z - c.bassin.field_1350;
            assertTrue(c.chute < 8 || dx * dx + dz * dz >= 18 * 18, j.x + "/" + j.z);
        }
    }
}
