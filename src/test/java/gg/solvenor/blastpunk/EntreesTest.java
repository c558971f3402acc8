/*
 * Drives the solo client's keys through Client and checks the effects on both sides: client fields
 * in BlastClientState, and server state read via Client.serveur. The properties set before
 * Client.get() only take effect if this class is the first to start the game, since Client starts
 * it once per JVM. Most tests first call arme, which puts a gun in slot 0 and 60 rounds in slot 9.
 * Keys are then pressed and released with Client.touche or tape, and results are polled with
 * Client.attends because they arrive ticks later.
 */
package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastInput;
import gg.solvenor.blastpunk.client.BlastKeys;
import gg.solvenor.blastpunk.data.GunDef;
import gg.solvenor.blastpunk.data.Guns;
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

    /**
     * Set once in solo() and read by every test.
     */
    static class_310 mc;

    @BeforeAll
    static void solo() {
        System.setProperty("blastpunk.bots", "0");
        System.setProperty("blastpunk.demarrage", "600");
        mc = Client.get();
    }

    /** L'arme en main, chargeur plein, 60 balles en réserve, dégainée. */
    static void arme(String id) {
        // The server player is fetched on the test thread; both slot writes and the selected index
        // then change in one server task.
        class_3222 p = Client.joueur();
        GunDef d = Guns.get(id);
        Client.serveur(() -> {
            p.method_31548().method_5447(0, BlastItems.pileArme(id, BlastRarity.COMMUN));
            p.method_31548().method_5447(9, new class_1799(BlastItems.munition(d.typeMunition()), 60));
            // Selecting slot 0 puts the gun in hand; the wait below also needs degaine back at 0.
            p.method_31548().field_7545 = 0;
            return null;
        });
        // d.chargeur() is this gun's full magazine, so the wait proves the client mirrors the
        // fresh gun rather than one left by an earlier test.
        assertTrue(Client.attends(() -> BlastClientState.munitions == d.chargeur() && BlastClientState.reserve == 60
                && BlastClientState.degaine == 0, 20));
    }

    @Test
    void attaqueTireUtiliserViseEtRecharger() {
        arme("tourniquet");
        // Holding field_1886 fires; any count from 1 to 27 shows at least three of the 30 rounds
        // left without emptying the magazine.
        Client.touche(mc.field_1690.field_1886, true);
        assertTrue(Client.attends(() -> BlastClientState.munitions > 0 && BlastClientState.munitions <= 27, 10));
        Client.touche(mc.field_1690.field_1886, false);

        // Holding field_1904 must set ads on the client, be known to the server through
        // Shooting.vise, and raise the zoom above 1.
        Client.touche(mc.field_1690.field_1904, true);
        assertTrue(Client.attends(() -> BlastClientState.ads, 5));
        assertTrue(Client.serveur(() -> Shooting.vise(Client.joueur())), "le serveur sait la visée");
        assertTrue(Client.attends(() -> BlastInput.zoomCourant() > 1f, 5), "la souris ralentit");
        Client.touche(mc.field_1690.field_1904, false);
        assertTrue(Client.attends(() -> !BlastClientState.ads, 5));

        Client.touche(BlastKeys.RECHARGER, true);
        Client.touche(BlastKeys.RECHARGER, false);
        // After reloading, the magazine is back at 30 and the reserve is below 60, since the
        // rounds came out of it.
        assertTrue(Client.attends(() -> BlastClientState.munitions == 30 && BlastClientState.reserve < 60, 10));
    }

    @Test
    void unClicTireUnSeulCoupDuSemiAutomatique() throws Exception {
        arme("pois_chiche");
        // One tap on pois_chiche must leave 14, one below full; half a second later it must still
        // be 14, so a single click never becomes repeat fire.
        Client.tape(mc.field_1690.field_1886);
        assertTrue(Client.attends(() -> BlastClientState.munitions == 14, 5), "le clic tire");
        Thread.sleep(500);
        assertEquals(14, BlastClientState.munitions, "un seul coup");
    }

    @Test
    void interagirOuvreLeCoffreViseEtRamasseLeButin() {
        class_3222 p = Client.joueur();
        class_2338 pos = Client.serveur(() -> {
            // The chest goes two blocks east of the player's block.
            class_2338 q = p.method_24515().method_10069(2, 0, 0);
            p.method_51469().method_8652(q, BlastBlocks.COFFRE().method_9564(), 3);
            return q;
        });
        // Regard vers l'est, un peu vers le bas : sur le coffre.
        Client.sur(() -> { mc.field_1724.method_36456(-90f); mc.field_1724.method_36457(35f); return null; });
        // OUVERT is read from the client's world, so the opening must have reached the client.
        Client.touche(BlastKeys.INTERAGIR, true);
        Client.touche(BlastKeys.INTERAGIR, false);
        assertTrue(Client.attends(() -> mc.field_1687.method_8320(pos).method_11654(BlastBlocks.OUVERT), 5));

        // La caisse de largage, à l'ouest, s'ouvre de même.
        class_2338 caisse = Client.serveur(() -> {
            class_2338 q = p.method_24515().method_10069(-2, 0, 0);
            // The crate goes two blocks west; yaw 90 turns toward it, while pitch keeps the 35 set
            // earlier.
            BlastBlocks.poseCaisse(p.method_51469(), q, 0f);
            return q;
        });
        Client.sur(() -> { mc.field_1724.method_36456(90f); return null; });
        Client.tape(BlastKeys.INTERAGIR);
        assertTrue(Client.attends(() -> mc.field_1687.method_8320(caisse).method_11654(BlastBlocks.OUVERT), 5), "la caisse s'ouvre");

        Client.serveur(() -> {
            // Three rounds of type 2 at the player's position; the pitch is then set to -90 before
            // interacting.
            GroundLoot.pose(p.method_51469(), p.method_19538(), new class_1799(BlastItems.munition((byte) 2), 3), BlastRarity.COMMUN);
            return null;
        });
        Client.sur(() -> { mc.field_1724.method_36457(-90f); return null; });
        Client.touche(BlastKeys.INTERAGIR, true);
        Client.touche(BlastKeys.INTERAGIR, false);
        // Read on the server through Shooting.reserve; it must equal exactly 3, the dropped
        // amount.
        assertTrue(Client.attends(() -> Client.serveur(() -> Shooting.reserve(p, (byte) 2)) == 3, 5), "le butin est ramassé");
    }

    @Test
    void marquerTenuLeClicPoseUnRepereSansTirer() {
        arme("tourniquet");
        // With MARQUER held, the attack tap must place a marker owned by Testeur, the client's
        // name, and leave the magazine at the full 30.
        Client.sur(() -> { mc.field_1724.method_36457(60f); return null; });
        Client.touche(BlastKeys.MARQUER, true);
        Client.tape(mc.field_1690.field_1886);
        assertTrue(Client.attends(() -> BlastClientState.reperes().stream().anyMatch(r -> r.de().equals("Testeur")), 5));
        Client.touche(BlastKeys.MARQUER, false);
        assertEquals(30, BlastClientState.munitions, "le clic du repère ne tire pas");
    }

    @Test
    void enPleineCourseLeClicEstGardePuisPart() {
        arme("pois_chiche");
        // Both bindings stay held until the client reports sprint.
        Client.touche(mc.field_1690.field_1894, true);
        Client.touche(mc.field_1690.field_1867, true);
        assertTrue(Client.attends(() -> BlastClientState.sprint, 5));
        // La touche de course lâchée au clic : tenue, le client repart en course et le serveur refuse le coup.
        Client.touche(mc.field_1690.field_1867, false);
        // Pas de visée en course ; le clic est gardé le temps de la sortie de course, puis part.
        assertEquals(false, Client.sur(() -> { BlastInput.vitrineEpaule(true); return BlastClientState.ads; }));
        // The tap must eventually fire one shot (15 to 14) with no refusal recorded by BlastInput,
        // so the kept click survived leaving the sprint.
        Client.tape(mc.field_1690.field_1886);
        assertTrue(Client.attends(() -> BlastClientState.munitions == 14 && BlastInput.refus() == null, 5));
        // Every held key and the vitrineEpaule override are released so later tests start at rest.
        Client.touche(mc.field_1690.field_1894, false);
        Client.touche(mc.field_1690.field_1867, false);
        Client.sur(() -> { BlastInput.vitrineEpaule(false); return null; });
    }

    @Test
    void laToucheDEmotePoseLaBulleEtJoueSonSon() throws Exception {
        // The tick is read first so only a POP played at or after this press counts.
        long t = Client.sur(mc::standinTicks);
        Client.touche(BlastKeys.EMOTE, true);
        // The key stays held for more than two client ticks so a tick sees it down.
        assertTrue(Client.attends(() -> mc.standinTicks() > t + 2, 5));
        Client.touche(BlastKeys.EMOTE, false);
        // La première émote du cycle : le cœur, et son « pop ».
        assertTrue(Client.attends(() -> mc.method_1483().standinPlayed().stream()
                .anyMatch(s -> s.tick() >= t && s.sound().standinId().equals(BlastSounds.POP.method_14833())), 5), "le son");
        // Emotes is reached by reflection; its non-public combien() must report exactly one bubble
        // for the single press.
        Method combien = Class.forName("gg.solvenor.blastpunk.client.fx.Emotes").getDeclaredMethod("combien");
        combien.setAccessible(true);
        assertEquals(1, combien.invoke(null), "la bulle");
    }
}
