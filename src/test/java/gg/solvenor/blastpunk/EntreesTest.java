package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastInput;
import gg.solvenor.blastpunk.client.BlastKeys;
import gg.solvenor.blastpunk.game.GroundLoot;
import gg.solvenor.blastpunk.game.Shooting;
import gg.solvenor.blastpunk.item.BlastItems;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les entrées du joueur, du clavier de l'hôte jusqu'au serveur intégré de la partie solo. */
class EntreesTest {

    static class_310 mc;

    @BeforeAll
    static void solo() {
        System.setProperty("blastpunk.bots", "0");
        System.setProperty("blastpunk.demarrage", "600");
        mc = Client.get();
    }

    /** Le Tourniquet en main (30 balles), 60 balles en réserve, dégainé. */
    static void arme() {
        class_3222 p = Client.joueur();
        Client.serveur(() -> {
            p.method_31548().method_5447(0, BlastItems.pileArme("tourniquet", BlastRarity.COMMUN));
            p.method_31548().method_5447(9, new class_1799(BlastItems.munition((byte) 1), 60));
            p.method_31548().field_7545 = 0;
            return null;
        });
        assertTrue(Client.attends(() -> BlastClientState.munitions == 30 && BlastClientState.reserve == 60
                && BlastClientState.degaine == 0, 20));
    }

    @Test
    void attaqueTireUtiliserViseEtRecharger() {
        arme();
        Client.touche(mc.field_1690.field_1886, true);
        assertTrue(Client.attends(() -> BlastClientState.munitions > 0 && BlastClientState.munitions <= 27, 10));
        Client.touche(mc.field_1690.field_1886, false);

        Client.touche(mc.field_1690.field_1904, true);
        assertTrue(Client.attends(() -> BlastClientState.ads, 5));
        assertTrue(Client.serveur(() -> Shooting.vise(Client.joueur())), "le serveur sait la visée");
        assertTrue(Client.attends(() -> BlastInput.zoomCourant() > 1f, 5), "la souris ralentit");
        Client.touche(mc.field_1690.field_1904, false);
        assertTrue(Client.attends(() -> !BlastClientState.ads, 5));

        Client.touche(BlastKeys.RECHARGER, true);
        Client.touche(BlastKeys.RECHARGER, false);
        assertTrue(Client.attends(() -> BlastClientState.munitions == 30 && BlastClientState.reserve < 60, 10));
    }

    @Test
    void interagirOuvreLeCoffreViseEtRamasseLeButin() {
        class_3222 p = Client.joueur();
        class_2338 pos = Client.serveur(() -> {
            class_2338 q = p.method_24515().method_10069(2, 0, 0);
            p.method_51469().method_8652(q, BlastBlocks.COFFRE().method_9564(), 3);
            return q;
        });
        // Regard vers l'est, un peu vers le bas : sur le coffre.
        Client.sur(() -> { mc.field_1724.method_36456(-90f); mc.field_1724.method_36457(35f); return null; });
        Client.touche(BlastKeys.INTERAGIR, true);
        Client.touche(BlastKeys.INTERAGIR, false);
        assertTrue(Client.attends(() -> mc.field_1687.method_8320(pos).method_11654(BlastBlocks.OUVERT), 5));

        Client.serveur(() -> {
            GroundLoot.pose(p.method_51469(), p.method_19538(), new class_1799(BlastItems.munition((byte) 2), 3), BlastRarity.COMMUN);
            return null;
        });
        Client.sur(() -> { mc.field_1724.method_36457(-90f); return null; });
        Client.touche(BlastKeys.INTERAGIR, true);
        Client.touche(BlastKeys.INTERAGIR, false);
        assertTrue(Client.attends(() -> Client.serveur(() -> Shooting.reserve(p, (byte) 2)) == 3, 5), "le butin est ramassé");
    }

    @Test
    void marquerTenuLeClicPoseUnRepereSansTirer() {
        arme();
        Client.sur(() -> { mc.field_1724.method_36457(60f); return null; });
        Client.touche(BlastKeys.MARQUER, true);
        Client.touche(mc.field_1690.field_1886, true);
        Client.touche(mc.field_1690.field_1886, false);
        assertTrue(Client.attends(() -> BlastClientState.reperes().stream().anyMatch(r -> r.de().equals("Testeur")), 5));
        Client.touche(BlastKeys.MARQUER, false);
        assertEquals(30, BlastClientState.munitions, "le clic du repère ne tire pas");
    }

    @Test
    void enPleineCourseLaGachetteEstGardeePuisPart() {
        arme();
        Client.touche(mc.field_1690.field_1894, true);
        Client.touche(mc.field_1690.field_1867, true);
        assertTrue(Client.attends(() -> BlastClientState.sprint, 5));
        // La touche de course lâchée au clic : tenue, le client repart en course et le serveur refuse le coup.
        Client.touche(mc.field_1690.field_1867, false);
        // Pas de visée en course ; le clic est gardé le temps de la sortie de course (assaut : 4 t).
        String r = Client.sur(() -> {
            BlastInput.vitrineEpaule(true);
            BlastInput.vitrineGachette();
            return BlastClientState.ads + " " + BlastClientState.sortieCourse + " " + BlastInput.refus();
        });
        assertTrue(r.startsWith("false 4 clic garde"), r);
        assertTrue(Client.attends(() -> BlastClientState.munitions < 30 && BlastInput.refus() == null, 5));
        Client.touche(mc.field_1690.field_1894, false);
        Client.touche(mc.field_1690.field_1867, false);
        Client.sur(() -> { BlastInput.vitrineEpaule(false); return null; });
    }
}
