package gg.solvenor.blastpunk;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import net.minecraft.class_1306;
import net.minecraft.class_1659;
import net.minecraft.class_2168;
import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

import standin.ServerMain;

/** Le serveur des tests : un seul par JVM, lancé comme le démarrage serveur du README. */
public final class Serveur {

    private static MinecraftServer serveur;

    private Serveur() {}

    public static synchronized MinecraftServer get() {
        if (serveur == null) {
            try {
                serveur = ServerMain.start(Files.createTempDirectory("blastpunk-run"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            try {
                serveur.standinAwaitStarted();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return serveur;
    }

    /** Exécute sur le fil du serveur et rend le résultat. */
    public static <T> T sur(Supplier<T> f) {
        return sur(get(), f, 60);
    }

    /** Exécute sur le fil de {@code fil} et rend le résultat, attendu au plus {@code secondes}. */
    static <T> T sur(Executor fil, Supplier<T> f, int secondes) {
        CompletableFuture<T> r = new CompletableFuture<>();
        fil.execute(() -> {
            try {
                r.complete(f.get());
            } catch (Throwable t) {
                r.completeExceptionally(t);
            }
        });
        try {
            return r.get(secondes, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lance une commande comme la console (niveau 4) et rend les textes qu'elle a répondus. */
    public static List<String> commande(String ligne) {
        return commande(ligne, 4);
    }

    public static List<String> commande(String ligne, int niveau) {
        return commande(ligne, niveau, null);
    }

    /** La commande tapée par le joueur {@code qui} (la console s'il est nul), à ce niveau d'opérateur. */
    public static List<String> commande(String ligne, int niveau, class_3222 qui) {
        List<String> dit = new ArrayList<>();
        MinecraftServer s = get();
        sur(() -> s.standinRunCommand(
                new class_2168(t -> dit.add(t.getString()), niveau, "Test", s, qui), ligne));
        return dit;
    }

    /** Connecte un joueur humain (pas un robot) par une vraie connexion, comme un client qui rejoint. */
    public static class_3222 joueur(String nom) {
        MinecraftServer s = get();
        return sur(() -> {
            GameProfile profil = new GameProfile(
                    java.util.UUID.nameUUIDFromBytes(("Test:" + nom).getBytes()), nom);
            class_8791 options = new class_8791("fr_fr", 8, class_1659.field_7538, true, 0x7F,
                    class_1306.field_6183, false, true);
            class_3222 p = new class_3222(s, s.method_30002(), profil, options);
            class_2535 conn = new class_2535(class_2598.field_11941);
            new EmbeddedChannel(conn);
            s.standinAcceptConnection(conn);
            s.method_3760().method_14570(conn, p, class_8792.method_53824(profil, false));
            return p;
        });
    }

    /** Attend, au plus {@code secondes}, que la condition (lue sur le fil du serveur) soit vraie. */
    public static boolean attends(BooleanSupplier condition, int secondes) {
        return sonde(() -> sur(condition::getAsBoolean), secondes);
    }

    /** Relit {@code lecture} toutes les 50 ms, au plus {@code secondes}, jusqu'à ce qu'elle soit vraie. */
    static boolean sonde(Supplier<Boolean> lecture, int secondes) {
        long fin = System.nanoTime() + secondes * 1_000_000_000L;
        while (System.nanoTime() < fin) {
            if (lecture.get()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
