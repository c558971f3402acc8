package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastKeys;
import gg.solvenor.blastpunk.game.Match;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** Le saut de l'avion puis la voile, à la touche de saut, dans la partie solo lancée. */
class AvionTest {

    @Test
    void sauterQuitteLAvionPuisOuvreLaVoile() {
        System.setProperty("blastpunk.bots", "0");
        System.setProperty("blastpunk.plateau", "2");
        class_310 mc = Client.get();
        Client.serveur(() -> { Match.lance(mc.method_1576()); return null; });
        assertTrue(Client.attends(() -> BlastClientState.aBord, 30), "à bord");

        saute();
        assertTrue(Client.attends(() -> !BlastClientState.aBord && BlastClientState.enVol(), 10), "sauté");
        // La voile s'ouvre d'office près du sol ; en haut, c'est la touche qui l'ouvre.
        saute();
        assertTrue(Client.attends(() -> mc.method_1483().standinPlayed().stream()
                .anyMatch(j -> j.sound().standinId().equals(BlastSounds.PARACHUTE.method_14833())), 3), "voile ouverte");
    }

    /** La touche tenue puis lâchée, chaque fois le temps d'un tick au moins. */
    private static void saute() {
        for (boolean tenue : new boolean[] {true, false}) {
            Client.touche(BlastKeys.SAUTER, tenue);
            long t = Client.sur(Client.get()::standinTicks);
            Client.attends(() -> Client.get().standinTicks() > t + 1, 5);
        }
    }
}
