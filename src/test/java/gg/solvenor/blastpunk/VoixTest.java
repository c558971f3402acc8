/*
 * Receives voice data twice on a fresh client: first with no speaker output configured, then after
 * setting the standin.speaker property and firing the disconnect event. The test passes only if
 * the second reception creates the wav file, showing that an output that failed is tried again on
 * the next connection.
 */
package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import gg.solvenor.blastpunk.client.BlastVoiceClient;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** La voix reçue : une sortie audio absente ne rend pas le vocal muet au-delà de la connexion. */
class VoixTest {

    @Test
    void uneSortieEnPanneSeRetenteALaConnexionSuivante() throws Exception {
        Path dir = Files.createTempDirectory("voix");
        class_310 mc = new class_310(dir.toFile(), 854, 480, "Ecouteur");
        BlastVoiceClient.init();
        Path wav = dir.resolve("voix.wav");
        BlastVoiceClient.recois(UUID.randomUUID(), new byte[320], 1f, false); // pas de haut-parleur
        Thread.sleep(300);
        // Set only after the first reception, so that one finds no output.
        System.setProperty("standin.speaker", wav.toString());
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, mc);
        BlastVoiceClient.recois(UUID.randomUUID(), new byte[320], 1f, false);
        Thread.sleep(300);
        assertTrue(Files.exists(wav));
    }
}
