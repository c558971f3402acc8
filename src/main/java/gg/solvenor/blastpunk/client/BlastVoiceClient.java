package gg.solvenor.blastpunk.client;

import gg.solvenor.blastpunk.BlastPunk;
import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.net.BlastNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/**
 * Transport vocal côté client : capture du micro de push-to-talk, encodage léger, lecture des paroles
 * entrantes via javax.sound, et repli muet propre si la machine n'a pas de micro ou de sortie audio utilisable.
 */
@Environment(EnvType.CLIENT)
public final class BlastVoiceClient {

    private BlastVoiceClient() {
    }

    private static final javax.sound.sampled.AudioFormat FORMAT =
            new javax.sound.sampled.AudioFormat(16000, 16, 1, true, false); // 16 kHz mono 16-bit signé

    /** Capture en trames de 320 échantillons = 20 ms. */
    private static final int TRAME = 320 * 2; // octets
    /** Un nouvel appui plus rapproché que ce délai après le relâché choisit la proximité. */
    private static final long DOUBLE_MS = 300;
    /** Un émetteur muet depuis plus longtemps que ce délai libère sa ligne de sortie. */
    private static final long OUBLI_MS = 5_000;
    /**
     * This byte goes out with every uplink frame as its channel.
     */
    public static final byte PROXIMITE = 0, ESCOUADE = 1;


    private static volatile boolean parle = false;
    private static volatile boolean micCasse = false;       // micro déclaré indisponible
    private static volatile boolean sortieCassee = false;
    /** Salon choisi au dernier appui : escouade par défaut, proximité avec Ctrl ou après un double appui rapide. */
    private static volatile byte salon = ESCOUADE;
    /** Niveau RMS lissé de la capture (0..1). */
    private static volatile float niveau = 0f;
    private static volatile javax.sound.sampled.TargetDataLine micro = null;
    /** Une sortie audio par émetteur, avec l'état de son filtre passe-bas. */
    @Environment(EnvType.CLIENT)
    private record Orateur(javax.sound.sampled.SourceDataLine ligne, float[] passeBas) {
    }

    private static final java.util.Map<java.util.UUID, Orateur> ORATEURS = new java.util.concurrent.ConcurrentHashMap<>();
    /** Heure de la dernière trame reçue par émetteur, pour libérer les lignes restées muettes. */
    private static final java.util.Map<java.util.UUID, Long> DERNIERE = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.concurrent.ExecutorService SORTIE =
            java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
                Thread th = new Thread(r, "blastpunk-voix-sortie");
                th.setDaemon(true);
                return th;
            });

    /**
     * It starts at 0, so the first press is never read as a double press and picks the squad.
     */
    private static long relacheA = 0;
    private static boolean tenuAvant = false;
    private static int compteur = 0;

    public static void init() {
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(BlastVoiceClient::tick);
        // Déconnexion : on coupe micro et lignes.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT
                .register((gestionnaire, client) -> ferme());
    }

    // --- API pour l'HUD (écrans) : état de la capture et indicateur "micro indisponible" ---

    public static boolean parle() {
        return parle && !micCasse;
    }

    /** Intensité de la voix captée, bornée à 0..1. */
    public static float niveau() {
        return Math.max(0f, Math.min(1f, niveau));
    }

    /** Salon du dernier appui : {@link #PROXIMITE} ou {@link #ESCOUADE}. */
    public static byte salon() {
        return salon;
    }

    public static boolean micIndisponible() {
        return micCasse;
    }

    private static void tick(class_310 client) {
        boolean tenu = BlastKeys.PARLER != null && BlastKeys.PARLER.method_1434()
                && client.field_1755 == null;       // pas de capture si un écran est ouvert (chat, menu…)
        if (client.field_1724 == null || client.field_1724.method_7325()) {
            tenu = false;
        }
        // front montant : on ouvre la capture, et les modificateurs décident du salon.
        if (tenu && !tenuAvant) {
            long maintenant = System.currentTimeMillis();
            boolean ctrl = class_3675.method_15987(
                    client.method_22683().method_4490(), org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_CONTROL)
                    || class_3675.method_15987(
                    client.method_22683().method_4490(), org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_CONTROL);
            // Squad only if Ctrl is not held and at least 300 ms have passed since the last
            // release. A press 200 ms after releasing picks proximity.
            salon = !ctrl && maintenant - relacheA >= DOUBLE_MS ? ESCOUADE : PROXIMITE;
            ouvreMicro();
            clic(client, true);
        } else if (!tenu && tenuAvant) {
            relacheA = System.currentTimeMillis();
            clic(client, false);
        }
        tenuAvant = tenu;
        // Capture frames are sent only while this is true. A broken or unopened microphone
        // therefore never transmits, even with the key held.
        parle = tenu && !micCasse && micro != null;
        // hors parole, l'indicateur de volume retombe doucement
        if (!parle) {
            // At 0.85 per tick the meter falls to about 4% of its value after 20 ticks.
            niveau *= 0.85f;
        }
        // Idle-speaker cleanup runs every 20 ticks rather than every tick.
        if (++compteur % 20 == 0) {
            menage();
        }
    }

    /** Clic discret "prise de parole" ; au relâché : ton plus bas. */
    private static void clic(class_310 client, boolean ouvert) {
        if (client.field_1724 == null || micCasse) {
            return;
        }
        client.field_1724.method_5783(BlastSounds.UI_CLIC, 0.30f, ouvert ? 1.5f : 1.1f);
    }

    private static synchronized void ouvreMicro() {
        // Opening is attempted only once per connection. After a failure, micCasse stays true and
        // no retry is made until ferme, at the disconnection, clears it.
        if (micro != null || micCasse) {
            return;
        }
        javax.sound.sampled.TargetDataLine ligne;
        try {
            // Le micro choisi dans les options, sinon (vide ou disparu) la ligne par défaut.
            javax.sound.sampled.Line.Info info = new javax.sound.sampled.DataLine.Info(javax.sound.sampled.TargetDataLine.class, FORMAT);
            javax.sound.sampled.Mixer.Info choisi = null;
            for (javax.sound.sampled.Mixer.Info mi : javax.sound.sampled.AudioSystem.getMixerInfo()) {
                if (choisi == null && mi.getName().equals(BlastPrefs.micro)) choisi = mi;
            }
            ligne = (javax.sound.sampled.TargetDataLine) (choisi == null ? javax.sound.sampled.AudioSystem.getLine(info)
                    : javax.sound.sampled.AudioSystem.getMixer(choisi).getLine(info));
            // 8 × 640 bytes = 5120 bytes, which is 2560 samples, or 160 ms at 16 kHz.
            ligne.open(FORMAT, 8 * TRAME);          // tampon confortable : ~160 ms d'audio
            ligne.start();
        } catch (Throwable t) {                     // pas de micro : muet jusqu'à la déconnexion, le jeu, lui, vit.
            micCasse = true;
            micro = null;
            BlastPunk.LOG.warn("[BlastPunk] micro indisponible, le vocal reste muet : {}", t.toString());
            return;
        }
        micro = ligne;
        // Reads block, so capture runs on its own daemon thread and never holds up the client tick
        // or JVM shutdown.
        Thread capture = new Thread(BlastVoiceClient::boucleCapture, "blastpunk-voix-entree");
        capture.setDaemon(true);
        capture.start();
    }

    private static void boucleCapture() {
        byte[] tampon = new byte[TRAME];
        try {
            javax.sound.sampled.TargetDataLine ligne;
            // The loop reads micro fresh on each pass, so setting it to null in ferme ends the
            // thread after its current read.
            while ((ligne = micro) != null && ligne.isOpen()) {
                int n = ligne.read(tampon, 0, TRAME);
                if (n < TRAME) {
                    continue;                       // lecture partielle : on attend la trame complète
                }
                if (!parle) {                       // touche relâchée : rien n'est envoyé, le niveau retombe
                    niveau *= 0.85f;
                    continue;
                }
                // vu-mètre : RMS de la trame, lissé
                niveau = niveau * 0.6f + rms(tampon) * 0.4f;
                if (niveau < BlastPrefs.seuilMicro) {
                    continue;                       // sous le seuil des options : le micro reste silencieux
                }
                if (!ClientPlayNetworking.canSend(BlastNet.VoiceUp.ID)) {
                    continue;                       // le serveur n'accepte pas ce paquet
                }
                // Each 640-byte PCM frame leaves as 320 μ-law bytes.
                ClientPlayNetworking.send(new BlastNet.VoiceUp(salon, encode(tampon)));
            }
        } catch (Throwable t) {                     // micro retiré en cours de route : muet jusqu'à la déconnexion
            micCasse = true;
            BlastPunk.LOG.warn("[BlastPunk] capture du micro interrompue : {}", t.toString());
        }
    }

    private static synchronized void ferme() {
        parle = false;
        micCasse = sortieCassee = false; // la prochaine connexion retente micro et sortie
        niveau = 0f;
        javax.sound.sampled.TargetDataLine ligne = micro;
        // The field is cleared before closing, so the capture loop sees null rather than a
        // half-closed line.
        micro = null;
        if (ligne != null) {
            try {
                ligne.stop();
                ligne.close();
            } catch (Throwable ignore) {
            }
        }
        // Closing and clearing run on the output queue, after every frame already queued, so a
        // line opened by one of those frames is closed too.
        SORTIE.execute(() -> {
            for (Orateur o : ORATEURS.values()) {
                coupe(o);      // via la file de sortie : aucun close devant une écriture en cours
            }
            ORATEURS.clear();
        });
        DERNIERE.clear();
    }

    // --- réception : trames μ-law d'un autre joueur, avec volume et étouffement fournis ---

    public static void recois(java.util.UUID orateur, byte[] pcm, float volume, boolean etouffe) {
        // Once output has failed, every incoming frame is dropped for the rest of the session.
        if (orateur == null || pcm == null || pcm.length == 0 || sortieCassee) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && orateur.equals(client.field_1724.method_5667())) {
            return;                                 // notre propre voix : on ne se réécoute pas
        }
        // The timestamp is set on the calling thread, before queueing, so cleanup sees the speaker
        // as active even while its frame is still waiting.
        DERNIERE.put(orateur, System.currentTimeMillis());
        // All line access and low-pass state live on the single output thread, so writes, opens
        // and closes for one line are serialized.
        SORTIE.execute(() -> {
            Orateur o = ORATEURS.get(orateur);
            if (o == null) {
                o = ouvreOrateur();
                if (o == null) {
                    return;
                }
                ORATEURS.put(orateur, o);
            }
            // The low-pass state array is per speaker and carries over between frames, so
            // filtering stays continuous across frame boundaries.
            byte[] son = decode(pcm, volume * BlastPrefs.volumeVocal, etouffe, o.passeBas());
            try {
                if (o.ligne().available() >= son.length) {     // sinon : trame jetée (voix temps réel, pas de rattrapage)
                    o.ligne().write(son, 0, son.length);
                }
            } catch (Throwable ignore) {
            }         // ligne fermée pendant la déconnexion : la trame peut disparaître.
        });
    }

    private static Orateur ouvreOrateur() {
        try {
            javax.sound.sampled.SourceDataLine l = (javax.sound.sampled.SourceDataLine) javax.sound.sampled.AudioSystem
                    .getLine(new javax.sound.sampled.DataLine.Info(javax.sound.sampled.SourceDataLine.class,
                            FORMAT));
            // 12 × 640 bytes = 7680 bytes, about 240 ms of playback buffer per speaker.
            l.open(FORMAT, 12 * TRAME);
            l.start();
            return new Orateur(l, new float[]{0f});
        } catch (Throwable t) {
            // One failed open silences all incoming voice until the disconnection, not just this speaker.
            sortieCassee = true;
            BlastPunk.LOG.warn("[BlastPunk] sortie audio indisponible, le vocal reste muet : {}", t.toString());
            return null;
        }
    }

    private static void coupe(Orateur o) {
        try {
            o.ligne().stop();
            o.ligne().close();
        } catch (Throwable ignore) {
        }
    }

    /** Un émetteur muet depuis quelques secondes libère sa ligne. */
    private static void menage() {
        long maintenant = System.currentTimeMillis();
        java.util.Iterator<java.util.Map.Entry<java.util.UUID, Long>> it = DERNIERE.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<java.util.UUID, Long> e = it.next();
            // A speaker is dropped only after more than 5000 ms without a frame.
            if (maintenant - e.getValue() <= OUBLI_MS) {
                continue;
            }
            Orateur o = ORATEURS.remove(e.getKey());
            if (o != null) {
                SORTIE.execute(() -> coupe(o));
            }
            // Removing through the iterator is safe during traversal of a ConcurrentHashMap.
            it.remove();
        }
    }

    // --- codec : μ-law 8 bits (2:1), gain et passe-bas appliqués à la lecture ---

    /** RMS normalisé (0..1) d'une trame PCM 16-bit little-endian mono. */
    private static float rms(byte[] pcm) {
        long somme = 0;
        int n = pcm.length / 2;
        for (int i = 0; i < n; i++) {
            // Little-endian: the low byte is masked to 0..255, and the high byte keeps its sign
            // via the short cast.
            int s = (short) ((pcm[i * 2] & 0xFF) | (pcm[i * 2 + 1] << 8));
            somme += (long) s * s;
        }
        // Dividing by 6500 means an RMS of 6500 or more reads as full scale. Math.max guards
        // against an empty frame.
        float v = (float) Math.sqrt((double) somme / Math.max(1, n)) / 6500f;
        return Math.min(1f, v);
    }

    private static byte[] encode(byte[] pcm) {
        byte[] out = new byte[pcm.length / 2];
        for (int i = 0; i < out.length; i++) {
            short s = (short) ((pcm[i * 2] & 0xFF) | (pcm[i * 2 + 1] << 8));
            out[i] = versUlaw(s);
        }
        return out;
    }

    private static byte[] decode(byte[] ulaw, float volume, boolean etouffe, float[] passeBas) {
        byte[] out = new byte[ulaw.length * 2];
        for (int i = 0; i < ulaw.length; i++) {
            float s = depuisUlaw(ulaw[i]) * volume;
            if (etouffe) {
                // voix étouffée : passe-bas du premier ordre, gain remonté pour compenser.
                passeBas[0] += (s - passeBas[0]) * 0.12f;
                s = passeBas[0] * 1.4f;
            }
            // Clamping before the int cast stops volume or the 1.4 gain from wrapping into the
            // opposite sign.
            int v = (int) Math.max(-32768f, Math.min(32767f, s));
            out[i * 2] = (byte) v;
            out[i * 2 + 1] = (byte) (v >> 8);
        }
        return out;
    }

    // G.711 μ-law.
    private static byte versUlaw(short echantillon) {
        // Capping at 32635 keeps the sample plus the 132 bias within 15 bits (32767). Negating
        // -32768 is done in int, then capped.
        final int BIAIS = 0x84, PLAFOND = 32635;
        int signe = (echantillon >> 8) & 0x80;
        int s = signe != 0 ? -echantillon : echantillon;
        if (s > PLAFOND) {
            s = PLAFOND;
        }
        s += BIAIS;
        int exp = 7;
        // This finds the highest set bit from bit 14 down to bit 7, giving exponent 7 to 0.
        // Silence: 0 + 132 = 0x84 gives exp 0, mantissa 0, and byte 0xFF.
        for (int masque = 0x4000; (s & masque) == 0 && exp > 0; exp--, masque >>= 1) {
        }
        int mantisse = (s >> (exp + 3)) & 0x0F;
        // The code is stored bit-inverted, and decoding inverts it back first.
        return (byte) ~(signe | (exp << 4) | mantisse);
    }

    private static short depuisUlaw(byte u) {
        int v = ~u & 0xFF;
        int signe = v & 0x80;
        int exp = (v >> 4) & 0x07;
        int mantisse = v & 0x0F;
        // Inverse of the encoding. 0xFF decodes to ((0 << 3) + 132) << 0 − 132 = 0.
        int s = (((mantisse << 3) + 0x84) << exp) - 0x84;
        return (short) (signe != 0 ? -s : s);
    }
}
