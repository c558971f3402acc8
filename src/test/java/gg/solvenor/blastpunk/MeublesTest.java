package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import gg.solvenor.blastpunk.world.BlastWorlds;

import org.junit.jupiter.api.Test;

/** Les meubles d'une arène neuve se posent au fil des ticks, puis la lumière est relue. */
class MeublesTest {

    @Test
    void lesTicksVidentLaFileDesMeublesEtRelisentLaLumiere() {
        PrintStream avant = System.err;
        ByteArrayOutputStream journal = new ByteArrayOutputStream();
        System.setErr(new PrintStream(journal, true));
        try {
            Serveur.sur(() -> { BlastWorlds.neuve(Serveur.get()); return null; });
            // Seul le tick relit la lumière (« vérifiée ») ; sans lui, la pose la lit d'un coup.
            assertTrue(Serveur.attends(() -> journal.toString().contains("lumière vérifiée"), 120), journal.toString());
            assertTrue(journal.toString().matches("(?s).*meubles : [1-9]\\d* pièces.*"));
        } finally {
            System.setErr(avant);
        }
    }
}
