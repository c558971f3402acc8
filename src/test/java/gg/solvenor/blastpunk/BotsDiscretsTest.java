package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import gg.solvenor.blastpunk.game.Bots;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.junit.jupiter.api.Test;

import standin.GameMessage;

/** PlayerManagerMixin, appliqué par le chargeur du stand-in : les bots hors du compte, leurs arrivées tues. */
class BotsDiscretsTest {

    @Test
    void leCompteDesJoueursLaisseLesBotsDehors() {
        Serveur.commande("frag bots 2");
        class_3324 pm = Serveur.get().method_3760();
        int[] n = Serveur.sur(() -> new int[] {pm.method_14571().size(), Bots.combien(), pm.method_14574()});
        assertTrue(n[1] > 0);
        assertEquals(n[0] - n[1], n[2]);
    }

    @Test
    void aucuneArriveeNeNommeUnBot() {
        List<String> arrivees = new ArrayList<>();
        Serveur.joueur("Guetteur").field_13987.standinConnection().standinSetSink(p -> {
            if (p instanceof GameMessage m && m.text().method_10851() instanceof class_2588 t
                    && t.method_11022().equals("multiplayer.player.joined")) {
                arrivees.add(((class_2561) t.method_11023()[0]).getString());
            }
        });
        Serveur.commande("frag bots 0");
        Serveur.commande("frag bots 2");
        assertEquals(2, (int) Serveur.sur(Bots::combien));
        Serveur.joueur("Passant");
        assertEquals(List.of("Passant"), arrivees);
    }

    @Test
    void unBotSortiDuMondeNEmpechePasDEnPoserDAutres() {
        Serveur.commande("frag bots 0");
        Serveur.commande("frag bots 3");
        class_3324 pm = Serveur.get().method_3760();
        // Le dernier bot quitte le monde mais reste listé : Bots le lâche à son tick.
        Serveur.sur(() -> {
            class_3222 dernier = null;
            for (class_3222 p : pm.method_14571()) if (Bots.estUnBot(p.method_5667())) dernier = p;
            dernier.method_31472();
            return null;
        });
        assertTrue(Serveur.attends(() -> Bots.combien() == 2, 5));
        // Le rang encore pris coûte un des deux essais ; l'autre pose un bot au rang suivant.
        Serveur.commande("frag bots 2");
        assertEquals(3, (int) Serveur.sur(Bots::combien));
    }
}
