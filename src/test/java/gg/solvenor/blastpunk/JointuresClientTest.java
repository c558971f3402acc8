package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntPredicate;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastKeys;
import gg.solvenor.blastpunk.client.BlastPrefs;
import gg.solvenor.blastpunk.client.BlastVoiceClient;
import gg.solvenor.blastpunk.client.hud.BlastHud;
import gg.solvenor.blastpunk.client.screen.EcranFin;
import gg.solvenor.blastpunk.game.Bots;
import gg.solvenor.blastpunk.game.Squads;
import gg.solvenor.blastpunk.game.Vitals;
import gg.solvenor.blastpunk.net.BlastNet;
import gg.solvenor.blastpunk.voice.VoiceRelay;

import net.minecraft.class_310;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Les pièces que le client joint : barre d'objets, option HUD, seuil du micro, rails des coéquipiers, écran de fin. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JointuresClientTest {

    static class_310 mc;

    @BeforeAll
    static void enVol() throws Exception {
        System.setProperty("blastpunk.bots", "0");
        System.setProperty("blastpunk.demarrage", "600");
        System.setProperty("blastpunk.plateau", "2");
        // Le micro : un la de 3 s à 16 kHz mono, qui se lit 0,22 au vu-mètre.
        ByteBuffer pcm = ByteBuffer.allocate(16000 * 2 * 3).order(ByteOrder.LITTLE_ENDIAN);
        while (pcm.hasRemaining()) pcm.putShort((short) (2000 * Math.sin(pcm.position() * Math.PI * 440 / 16000)));
        var wav = Files.createTempFile("micro", ".wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), new AudioFormat(16000, 16, 1, true, false),
                pcm.capacity() / 2), AudioFileFormat.Type.WAVE, wav.toFile());
        System.setProperty("standin.mic", wav.toString());
        mc = Client.get();
        commande("frag phase 1"); // l'embarquement, puis l'avion : le HUD de la partie paraît
        assertTrue(Client.attends(BlastHud::actif, 30));
    }

    /** Une commande du joueur, opérateur du serveur intégré. */
    static void commande(String c) {
        Client.sur(() -> { mc.method_1562().method_45730(c); return null; });
    }

    /** Une image récente (854 × 480). */
    static BufferedImage image() {
        long t = Client.sur(mc::standinTicks);
        Client.attends(() -> mc.standinTicks() > t + 3, 5);
        return Client.sur(() -> mc.method_1522().standinCopy());
    }

    /** Les colonnes du rectangle donné où un pixel au moins a une couleur qui passe le test. */
    static int colonnes(BufferedImage im, int x0, int x1, int y0, int y1, IntPredicate test) {
        int n = 0;
        for (int x = x0; x < x1; x++) for (int y = y0; y < y1; y++) if (test.test(im.getRGB(x, y) & 0xFFFFFF)) { n++; break; }
        return n;
    }

    @Test
    @Order(1)
    void laBarreDObjetsMaisonRemplaceCelleDeVanilla() {
        // Les cases grises (8B8B8B) de la barre de vanilla n'y sont pas ; la barre maison, si.
        BufferedImage im = image();
        assertEquals(0, colonnes(im, 240, 620, 420, 480, c -> c == 0x8B8B8B));
        assertTrue(colonnes(im, 248, 604, 428, 464, c -> c != 0) > 300);
    }

    @Test
    @Order(2)
    void lOptionHudMasqueLeHud() {
        BlastPrefs.hud = false;
        BufferedImage im = image();
        BlastPrefs.hud = true;
        assertEquals(0, colonnes(im, 300, 550, 5, 70, c -> c != 0), "le bandeau de phase est masqué");
    }

    @Test
    @Order(3)
    void leSeuilDuMicroRetientLaVoixFaible() throws Exception {
        // Le relais du serveur note à qui il a renvoyé les trames de l'orateur : ici, au robot, mis en duo avec lui.
        Field f = VoiceRelay.class.getDeclaredField("AUDITOIRE");
        f.setAccessible(true);
        @SuppressWarnings("unchecked") Map<UUID, Set<UUID>> auditoire = (Map<UUID, Set<UUID>>) f.get(null);
        UUID moi = Client.sur(() -> mc.field_1724.method_5667());
        Client.serveur(() -> { Squads.forme(Client.joueur().method_5682().method_3760().method_14571(), 2); return null; });
        BlastPrefs.seuilMicro = 0.5f;
        Client.touche(BlastKeys.PARLER, true);
        assertTrue(Client.attends(() -> BlastVoiceClient.niveau() > 0.15f, 5), "le micro capte");
        Thread.sleep(400);
        assertFalse(Client.serveur(() -> auditoire.containsKey(moi)), "sous le seuil, rien ne part");
        BlastPrefs.seuilMicro = 0.1f;
        assertTrue(Serveur.sonde(() -> Client.serveur(() -> !auditoire.getOrDefault(moi, Set.of()).isEmpty()), 5),
                "au-dessus du seuil, la voix part au coéquipier");
        Client.touche(BlastKeys.PARLER, false);
    }

    @Test
    @Order(4)
    void lesRailsDuCoequipierSeRemplissentSurCentEtSurSonPlafond() {
        Client.serveur(() -> {
            var tous = Client.joueur().method_5682().method_3760().method_14571();
            Squads.forme(tous, 2); // le joueur et le robot du plateau, en duo
            class_3222 bot = tous.stream().filter(q -> Bots.estUnBot(q.method_5667())).findFirst().orElseThrow();
            bot.method_6033(50f);
            Vitals.ajouteBouclier(bot, 25f);
            return null;
        });
        assertTrue(Client.attends(() -> BlastClientState.escouade.stream().anyMatch(m -> m.vie() == 50f && m.bouclier() == 25f), 5));
        // Sa rangée en haut à gauche, sous son nom : chaque rail (66 points d'intérieur, 132 pixels) à moitié.
        BufferedImage im = image();
        assertEquals(66, colonnes(im, 48, 240, 40, 48, c -> (c & 0xFF) > (c >> 16) + 60), 2, "bouclier 25 / 50");
        assertEquals(66, colonnes(im, 48, 240, 49, 60, c -> (c >> 8 & 0xFF) > (c >> 16) + 20), 2, "vie 50 / 100");
    }

    @Test
    @Order(5)
    void laFinDeMancheOuvreLEcranDeFinAvecLesDegatsInfliges() throws Exception {
        class_3222 p = Client.joueur();
        Client.serveur(() -> {
            for (float f : new float[] {12f, 30.5f}) BlastNet.vers(p, new BlastNet.DamageNum(p.method_19538(), f, (byte) 0, -1));
            return null;
        });
        commande("frag phase 5");
        assertTrue(Client.attends(() -> mc.field_1755 instanceof EcranFin, 10));
        Field degats = EcranFin.class.getDeclaredField("degats");
        degats.setAccessible(true);
        assertEquals(42.5f, degats.getFloat(Client.sur(() -> mc.field_1755)));
    }
}
