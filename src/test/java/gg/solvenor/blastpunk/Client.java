package gg.solvenor.blastpunk;

import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import gg.solvenor.blastpunk.client.screen.EcranTitre;

import net.fabricmc.api.EnvType;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3675;

import standin.Loader;

/**
 * Le client des tests : un seul par JVM, lancé comme le démarrage client du README jusqu'à l'écran
 * titre du mod, puis entré dans la partie solo par un clic sur JOUER, jusqu'à l'île d'attente.
 */
public final class Client {

    private static class_310 mc;
    private static boolean enPartie;

    private Client() {}

    /** Le client sur son écran titre, sans clic : les modes du mod (vitrine, bancs) en partent seuls. */
    public static synchronized class_310 titre() {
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
                c.method_1507(null); // sans monde : l'écran titre, que TitleScreenMixin remplace par le nôtre
                if (c.field_1755 instanceof EcranTitre) pret.complete(c);
                else pret.completeExceptionally(new IllegalStateException("écran titre : " + c.field_1755));
                c.standinRun(null);
            }, "Render thread");
            fil.setDaemon(true);
            fil.start();
            mc = pret.join();
        }
        return mc;
    }

    public static synchronized class_310 get() {
        if (!enPartie) {
            titre();
            // « click 213 197 » du démarrage client, une fois l'écran entré : JOUER part au relâché, au tick suivant.
            attends(() -> mc.standinTicks() >= 10, 10);
            class_3675.class_306 gauche = class_3675.standinParse("mouse.left");
            sur(() -> { mc.standinMoveGui(213, 197); mc.standinKey(gauche, true); return null; });
            long t0 = sur(mc::standinTicks);
            attends(() -> mc.standinTicks() > t0, 5);
            sur(() -> { mc.standinKey(gauche, false); return null; });
            // Le joueur arrive sur l'île de l'arène (monde blastpunk:*), puis Match le remet à neuf
            // dix ticks plus tard : on attend que ce soit fait.
            if (!attends(() -> mc.field_1724 != null && mc.field_1687.method_27983().method_29177().method_12836()
                    .equals("blastpunk"), 120)) throw new IllegalStateException("pas d'île dans la partie solo");
            long t = sur(mc::standinTicks);
            attends(() -> mc.standinTicks() > t + 30, 10);
            enPartie = true;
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

    /** Presse puis lâche la touche d'une association : un clic. */
    public static void tape(class_304 k) {
        touche(k, true);
        touche(k, false);
    }

    /** Attend, au plus {@code secondes}, que la condition (lue sur le fil du client) soit vraie. */
    public static boolean attends(BooleanSupplier condition, int secondes) {
        return Serveur.sonde(() -> sur(condition::getAsBoolean), secondes);
    }
}
