package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastKeys;
import gg.solvenor.blastpunk.game.Bots;
import gg.solvenor.blastpunk.game.Duel;
import gg.solvenor.blastpunk.game.Match;
import gg.solvenor.blastpunk.game.Squads;
import gg.solvenor.blastpunk.game.Vitals;
import gg.solvenor.blastpunk.game.Zone;
import gg.solvenor.blastpunk.world.MapBuilder;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** En partie : le clic main vide frappe ; la touche d'interaction tenue relève le coéquipier à terre, puis, à terre
 *  soi-même, fait quitter la partie. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RelevageTest {

    static class_310 mc;
    static class_3222 bot, adversaire;

    /** Le joueur et un robot en duo, en pleine partie contre un second robot que le banc de duel (-Pduel) tient en
     *  poste à 80 blocs devant le joueur, sans riposte : libre, il viendrait l'attaquer et couper ses relevages. */
    @BeforeAll
    static void enDuo() {
        System.setProperty("blastpunk.bots", "0");
        System.setProperty("blastpunk.demarrage", "600");
        System.setProperty("blastpunk.duel", "true");
        mc = Client.get();
        class_3222 p = Client.joueur();
        // La carte bâtie et le serveur revenu à ses ticks courts : le relevage veut la demande du client à chaque tick
        // ou au tick d'avant, et un serveur qui rattrape son retard enchaîne des ticks sans en avoir reçu.
        assertTrue(Client.attends(() -> Client.serveur(() -> MapBuilder.pret() && p.method_5682().method_54832() < 10f), 90));
        Client.serveur(() -> Bots.pose(p.method_5682(), 2));
        // Les robots sont accueillis dans la salle d'attente dix ticks après leur arrivée.
        assertTrue(Client.attends(() -> Client.serveur(() -> p.method_5682().method_3760().method_14571().stream()
                .filter(q -> Bots.estUnBot(q.method_5667()) && Match.estVivant(q.method_5667())).count() == 2), 10));
        bot = Client.serveur(() -> {
            var robots = p.method_5682().method_3760().method_14571().stream().filter(q -> Bots.estUnBot(q.method_5667())).toList();
            adversaire = robots.get(0); // le premier robot, celui du banc de duel
            Squads.forme(java.util.List.of(p, robots.get(1)), 2);
            robots.get(1).method_14251(p.method_51469(), p.method_23317() + 1.5, p.method_23318(), p.method_23321(), 90f, 0f);
            Duel.poste(p.method_5682(), 80, 0, null);
            Match.forcePhase(Match.PARTIE);
            Zone.arrete(); // l'île d'attente est hors zone : ses morsures couperaient le relevage
            return robots.get(1);
        });
        // Le client le voit parti au loin : son poste devant le joueur ne se confond pas avec son arrivée sur l'île.
        assertTrue(Client.attends(() -> {
            var vu = mc.field_1687.method_18470(adversaire.method_5667());
            return vu == null || vu.method_5739(mc.field_1724) > 40;
        }, 10));
    }

    /** Le regard du joueur sur le robot tel que le client le voit, {@code dy} au-dessus de ses pieds. */
    static void regarde(class_3222 robot, double dy) {
        Client.sur(() -> {
            var vu = mc.field_1687.method_18470(robot.method_5667()).method_19538().method_1031(0, dy, 0).method_1020(mc.field_1724.method_33571());
            mc.field_1724.method_36456((float) Math.toDegrees(Math.atan2(-vu.field_1352, vu.field_1350)));
            mc.field_1724.method_36457((float) Math.toDegrees(-Math.atan2(vu.field_1351, Math.hypot(vu.field_1352, vu.field_1350))));
            return null;
        });
    }

    @Test
    @Order(1)
    void mainVideLeClicFrappeLAdversaireAPortee() {
        class_3222 p = Client.joueur();
        int avant = BlastClientState.recuTac;
        Client.serveur(() -> {
            p.method_31548().method_5447(p.method_31548().field_7545, class_1799.field_8037);
            Duel.poste(p.method_5682(), 2, 0, null);
            return null;
        });
        assertTrue(Client.attends(() -> mc.field_1687.method_18470(adversaire.method_5667()).method_5739(mc.field_1724) < 2.5f, 5));
        regarde(adversaire, 1.0);
        Client.tape(mc.field_1690.field_1886);
        // Le coup porte (il a fait des dégâts) : le marqueur de toucher revient au joueur.
        assertTrue(Client.attends(() -> BlastClientState.recuTac > avant, 5), "frappé");
        Client.serveur(() -> { Duel.poste(p.method_5682(), 80, 0, null); return null; });
    }

    @Test
    @Order(2)
    void interagirTenuSurLeCoequipierATerreLeReleve() {
        Client.serveur(() -> Vitals.encaisse(bot, null, 500f, false));
        assertTrue(Client.serveur(() -> Vitals.aTerre(bot)));
        Client.touche(BlastKeys.INTERAGIR, true);
        regarde(bot, 0.3);
        assertTrue(Client.attends(() -> Client.serveur(() -> Vitals.etat(bot)) == 0, 30), "relevé");
        Client.touche(BlastKeys.INTERAGIR, false);
    }

    /** Le client demande une fois par tick, à son horloge : un tick du serveur en reçoit parfois deux, le suivant aucune. */
    @Test
    @Order(3)
    void uneDemandeUnTickSurDeuxTientLeRelevage() {
        class_3222 p = Client.joueur();
        int[] ticks = {0};
        Client.serveur(() -> Vitals.encaisse(bot, null, 500f, false));
        ServerTickEvents.START_SERVER_TICK.register(s -> {
            if (Vitals.aTerre(bot) && ++ticks[0] % 2 == 0) Vitals.releve(p, bot);
        });
        assertTrue(Client.attends(() -> Client.serveur(() -> Vitals.etat(bot)) == 0, 15), "relevé");
    }

    @Test
    @Order(4)
    void aTerreInteragirTenuQuitteLaPartie() {
        class_3222 p = Client.joueur();
        Client.serveur(() -> Vitals.encaisse(p, null, 500f, false));
        assertTrue(Client.attends(() -> BlastClientState.etat == 1, 5), "à terre");
        Client.touche(BlastKeys.INTERAGIR, true);
        assertTrue(Client.attends(() -> !Client.serveur(() -> Match.estVivant(p.method_5667())), 5), "parti");
        Client.touche(BlastKeys.INTERAGIR, false);
    }
}
