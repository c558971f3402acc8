/*
 * Checks that received voice audio plays at the voice volume set in the options. A full-scale
 * μ-law packet is played at volume 0.25, and the last 16-bit sample written to the WAV file must
 * be a quarter of its decoded value.
 */
package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import gg.solvenor.blastpunk.client.BlastPrefs;
import gg.solvenor.blastpunk.client.BlastVoiceClient;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** La voix reçue se joue au volume que les options ont réglé. */
class VolumeVocalTest {

    @Test
    void leVolumeDesVoixDesOptionsPorteSurLaLecture() throws Exception {
        Path dir = Files.createTempDirectory("volume");
        new class_310(dir.toFile(), 854, 480, "Ecouteur");
        Path wav = dir.resolve("voix.wav");
        System.setProperty("standin.speaker", wav.toString());
        BlastPrefs.volumeVocal = 0.25f;
        byte[] fort = new byte[320];
        Arrays.fill(fort, (byte) 0x80); // μ-law 0x80 : 32124
        BlastVoiceClient.recois(UUID.randomUUID(), fort, 1f, false);
        // Waits 300 ms so that the playback can write its samples to the file before it is read.
        Thread.sleep(300);
        byte[] b = Files.readAllBytes(wav);
        // The last two bytes form a little-endian signed sample; the expected value is 32124 / 4 =
        // 8031.
        assertEquals(32124 / 4, (short) ((b[b.length - 2] & 0xFF) | (b[b.length - 1] << 8)));
    }
}
