package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastKeys;
import gg.solvenor.blastpunk.game.Bots;
import gg.solvenor.blastpunk.game.Match;
import gg.solvenor.blastpunk.game.Squads;
import gg.solvenor.blastpunk.game.Vitals;
import gg.solvenor.blastpunk.game.Zone;

import net.minecraft.class_310;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** La touche d'interaction tenue : relever le coéquipier à terre, puis, à terre soi-même, quitter la partie. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RelevageTest {

    static class_310 mc;
    static class_3222 bot;

    /** Le joueur et un robot en duo, en pleine partie contre un second robot posé au loin. */
    @BeforeAll
    static void enDuo() {
        System.setProperty("blastpunk.bots", "0");
        System.setProperty("blastpunk.demarrage", "600");
        mc = Client.get();
        class_3222 p = Client.joueur();
        Client.serveur(() -> Bots.pose(p.method_5682(), 2));
        // Les robots sont accueillis dans la salle d'attente dix ticks après leur arrivée.
        assertTrue(Client.attends(() -> Client.serveur(() -> p.method_5682().method_3760().method_14571().stream()
                .filter(q -> Bots.estUnBot(q.method_5667()) && Match.estVivant(q.method_5667())).count() == 2), 10));
        bot = Client.serveur(() -> {
            var robots = p.method_5682().method_3760().method_14571().stream().filter(q -> Bots.estUnBot(q.method_5667())).toList();
            Squads.forme(java.util.List.of(p, robots.get(0)), 2);
            robots.get(0).method_14251(p.method_51469(), p.method_23317() + 1.5, p.method_23318(), p.method_23321(), 90f, 0f);
            robots.get(1).method_14251(p.method_51469(), p.method_23317() + 80, p.method_23318(), p.method_23321(), 90f, 0f);
            Match.forcePhase(Match.PARTIE);
            Zone.arrete(); // l'île d'attente est hors zone : ses morsures couperaient le relevage
            return robots.get(0);
        });
    }

    @Test
    @Order(1)
    void interagirTenuSurLeCoequipierATerreLeReleve() {
        Client.serveur(() -> Vitals.encaisse(bot, null, 500f, false));
        assertTrue(Client.serveur(() -> Vitals.aTerre(bot)));
        Client.touche(BlastKeys.INTERAGIR, true);
        // Le regard sur le robot tel que le client le voit.
        Client.sur(() -> {
            var vu = mc.field_1687.method_18470(bot.method_5667()).method_19538().method_1031(0, 0.3, 0).method_1020(mc.field_1724.method_33571());
            mc.field_1724.method_36456((float) Math.toDegrees(Math.atan2(-vu.field_1352, vu.field_1350)));
            mc.field_1724.method_36457((float) Math.toDegrees(-Math.atan2(vu.field_1351, Math.hypot(vu.field_1352, vu.field_1350))));
            return null;
        });
        assertTrue(Client.attends(() -> Client.serveur(() -> Vitals.etat(bot)) == 0, 15), "relevé");
        Client.touche(BlastKeys.INTERAGIR, false);
    }

    @Test
    @Order(2)
    void aTerreInteragirTenuQuitteLaPartie() {
        class_3222 p = Client.joueur();
        Client.serveur(() -> Vitals.encaisse(p, null, 500f, false));
        assertTrue(Client.attends(() -> BlastClientState.etat == 1, 5), "à terre");
        Client.touche(BlastKeys.INTERAGIR, true);
        assertTrue(Client.attends(() -> !Client.serveur(() -> Match.estVivant(p.method_5667())), 5), "parti");
        Client.touche(BlastKeys.INTERAGIR, false);
    }
}
