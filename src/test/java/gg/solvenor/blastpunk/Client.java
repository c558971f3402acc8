package gg.solvenor.blastpunk;

import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import gg.solvenor.blastpunk.client.BlastSolo;

import net.fabricmc.api.EnvType;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;

import standin.Loader;

/**
 * Le client des tests : un seul par JVM, lancé comme le démarrage client du README, puis entré
 * dans la partie solo comme par JOUER, jusqu'à l'île d'attente.
 */
public final class Client {

    private static class_310 mc;

    private Client() {}

    public static synchronized class_310 get() {
        if (mc == null) {
            CompletableFuture<class_310> pret = new CompletableFuture<>();
            try {
                Loader.setup(Files.createTempDirectory("blastpunk-client"), EnvType.CLIENT);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            Thread fil = new Thread(() -> {
                class_310 c = new class_310(Loader.INSTANCE.getGameDir().toFile(), 854, 480, "Testeur");
                Loader.runMain();
                Loader.runClient();
                c.method_1507(null);
                pret.complete(c);
                c.standinRun(null);
            }, "Render thread");
            fil.setDaemon(true);
            fil.start();
            mc = pret.join();
            sur(() -> { BlastSolo.lance(mc.field_1755); return null; });
            // Le joueur arrive sur l'île de l'arène (monde blastpunk:*), puis Match le remet à neuf
            // dix ticks plus tard : on attend que ce soit fait.
            if (!attends(() -> mc.field_1724 != null && mc.field_1687.method_27983().method_29177().method_12836()
                    .equals("blastpunk"), 120)) throw new IllegalStateException("pas d'île dans la partie solo");
            long t = sur(mc::standinTicks);
            attends(() -> mc.standinTicks() > t + 30, 10);
        }
        return mc;
    }

    /** Exécute sur le fil du client et rend le résultat. */
    public static <T> T sur(Supplier<T> f) {
        return Serveur.sur(mc, f, 120);
    }

    /** Le joueur du client, côté serveur intégré. */
    public static class_3222 joueur() {
        return get().method_1576().method_3760().method_14602(mc.field_1724.method_5667());
    }

    /** Exécute sur le fil du serveur intégré et rend le résultat. */
    public static <T> T serveur(Supplier<T> f) {
        return Serveur.sur(get().method_1576(), f, 60);
    }

    /** Tient ou lâche la touche d'une association, comme l'entrée de l'hôte. */
    public static void touche(class_304 k, boolean tenue) {
        sur(() -> { mc.standinKey(k.standinBoundKey(), tenue); return null; });
    }

    /** Attend, au plus {@code secondes}, que la condition (lue sur le fil du client) soit vraie. */
    public static boolean attends(BooleanSupplier condition, int secondes) {
        return Serveur.sonde(() -> sur(condition::getAsBoolean), secondes);
    }
}
