package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** -Dblastpunk.plan : l'arène de graine « plan », relevée en images et en texte. */
class PlanTest {

    @Test
    void lePlanReleveLArene() throws Exception {
        System.setProperty("blastpunk.plan", "");
        MinecraftServer s = Serveur.get();
        s.standinAwaitStopped();
        Path plan = s.method_3831().resolve("plan");
        for (String f : new String[] {"plan.png", "plan_lieux.png", "releve.md", "coupes/coupe_bourg.png"}) {
            assertTrue(Files.size(plan.resolve(f)) > 0, f);
        }
        // Le coin (-500, -500) est relevé comme le reste : pas de bord noir.
        assertTrue((javax.imageio.ImageIO.read(plan.resolve("plan.png").toFile()).getRGB(0, 0) & 0xFFFFFF) != 0);
    }
}
