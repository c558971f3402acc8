package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import gg.solvenor.blastpunk.client.BlastChatClient;
import gg.solvenor.blastpunk.client.BlastKeys;
import gg.solvenor.blastpunk.client.hud.BlastHud;
import gg.solvenor.blastpunk.client.screen.EcranCarte;
import gg.solvenor.blastpunk.client.screen.EcranOptions;
import gg.solvenor.blastpunk.client.screen.EcranPause;
import gg.solvenor.blastpunk.voice.VoiceRelay;

import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Loader;

/** Le démarrage client une fois JOUER pressé : HUD de la partie, carte, pause (casier, réglages), chat et voix. */
class DemarrageClientTest {

    static class_310 mc;

    @BeforeAll
    static void solo() throws Exception {
        System.setProperty("blastpunk.demarrage", "1");
        // Le micro : un WAV de 5 s (un la à 440 Hz, 16 kHz mono) que la ligne de capture lit.
        byte[] pcm = new byte[16000 * 2 * 5];
        for (int i = 0; i < pcm.length / 2; i++) {
            short v = (short) (12000 * Math.sin(i * 2 * Math.PI * 440 / 16000));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        Path wav = Files.createTempFile("micro", ".wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(16000, 16, 1, true, false),
                pcm.length / 2), AudioFileFormat.Type.WAVE, wav.toFile());
        System.setProperty("standin.mic", wav.toString());
        mc = Client.get();
    }

    static void touche(String nom, boolean tenue) {
        Client.sur(() -> { mc.standinKey(class_3675.standinParse(nom), tenue); return null; });
    }

    static void tape(String nom) {
        touche(nom, true);
        touche(nom, false);
    }

    /** Clic gauche au point (x, y) de l'interface (854 × 480 à l'échelle 2), après l'entrée animée de l'écran. */
    static void clic(int x, int y) {
        Client.attends(() -> false, 1);
        Client.sur(() -> { mc.standinMoveGui(x, y); return null; });
        tape("mouse.left");
    }

    static String prefs() throws Exception {
        return Files.readString(Loader.INSTANCE.getConfigDir().resolve("blastpunk.json"));
    }

    @Test
    void leHudDeLaPartieSeDessine() {
        assertTrue(Client.attends(BlastHud::actif, 90));
        Client.attends(() -> false, 1);
        BufferedImage image = Client.sur(() -> mc.method_1522().standinCopy());
        // Le bandeau de phase, en haut au centre, sur un monde que le stand-in laisse noir.
        int peints = 0;
        for (int x = 300; x < 550; x++) for (int y = 5; y < 70; y++) if ((image.getRGB(x, y) & 0xFFFFFF) != 0) peints++;
        assertTrue(peints > 2000, "bandeau de phase : " + peints + " pixels");
    }

    @Test
    void laToucheCarteOuvreEtFermeLaCarte() {
        Client.touche(BlastKeys.CARTE, true);
        Client.touche(BlastKeys.CARTE, false);
        assertTrue(Client.attends(() -> mc.field_1755 instanceof EcranCarte, 10));
        Client.touche(BlastKeys.CARTE, true);
        Client.touche(BlastKeys.CARTE, false);
        assertTrue(Client.attends(() -> mc.field_1755 == null, 10));
    }

    @Test
    void laPauseEquipeUnePeauEtLesReglagesEnregistrent() throws Exception {
        tape("escape");
        assertTrue(Client.attends(() -> mc.field_1755 instanceof EcranPause, 10));
        clic(103, 20);   // onglet Casier
        clic(225, 125);  // Fusils de précision : Dragon
        assertTrue(prefs().contains("\"arme_crescendo\":\"peau_crescendo_dragon\""), prefs());
        clic(164, 20);   // onglet Réglages : l'écran d'options
        assertTrue(Client.attends(() -> mc.field_1755 instanceof EcranOptions, 10));
        clic(202, 186);  // HUD : masqué
        assertTrue(prefs().contains("\"hud\":false"), prefs());
        clic(202, 186);
        Client.sur(() -> { mc.method_1507(null); return null; });
    }

    @Test
    void leChatEnvoieSurLesDeuxOnglets() {
        envoie(false, "salut tout le monde");
        envoie(true, "on saute ensemble");
    }

    static void envoie(boolean escouade, String texte) {
        Client.attends(() -> false, 1); // le serveur jette un message à moins de 400 ms du précédent
        tape("t");
        assertTrue(Client.attends(() -> mc.field_1755 != null, 10));
        if (escouade) tape("tab");
        Client.sur(() -> { mc.standinType(texte); return null; });
        tape("enter");
        // La ligne revient du serveur intégré, marquée de son canal.
        assertTrue(Client.attends(() -> {
            var l = mc.field_1705.method_1743().standinMessages().get(0).standinContent();
            return l.getString().endsWith(texte) && BlastChatClient.canal(l.method_30937()) == (escouade ? 1 : 0);
        }, 20));
        assertNull(Client.sur(() -> mc.field_1755));
    }

    @Test
    void parlerEnvoieLaVoixQueLeServeurRelaie() throws Exception {
        Field f = VoiceRelay.class.getDeclaredField("AUDITOIRE");
        f.setAccessible(true);
        @SuppressWarnings("unchecked") Map<UUID, Set<UUID>> auditoire = (Map<UUID, Set<UUID>>) f.get(null);
        UUID moi = Client.sur(() -> mc.field_1724.method_5667());
        // Ctrl + PARLER : le salon de proximité (en solo, l'escouade n'a personne d'autre).
        touche("left.control", true);
        Client.touche(BlastKeys.PARLER, true);
        boolean relaye = false;
        for (int i = 0; i < 100 && !relaye; i++) {
            Thread.sleep(50);
            // Le relais note à qui il a renvoyé les trames de l'orateur (VoiceDown).
            relaye = Client.serveur(() -> !auditoire.getOrDefault(moi, Set.of()).isEmpty());
        }
        Client.touche(BlastKeys.PARLER, false);
        touche("left.control", false);
        assertTrue(relaye);
    }
}
