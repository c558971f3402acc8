package gg.solvenor.blastpunk.game;

import gg.solvenor.blastpunk.BlastPunk;
import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.item.AmmoItem;
import gg.solvenor.blastpunk.item.GunItem;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1313;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Les entités de butin posées au sol : l'arme abandonnée, les munitions, le lot du filet de secours.
 *
 * <p>Une entité emporte une copie d'une pile d'items et son rang. On ne la ramasse pas par
 * collision : le ramassage passe par le paquet d'interaction ({@link Interactions}).
 */
public final class GroundLoot {

    private GroundLoot() {}

    // Portée de ramassage en blocs, comparée au carré de la distance entre le joueur et l'entité.
    public static final double PORTEE = 2.5;

    private static class_1299<ButinEntity> TYPE;

    /** Armes qu'un joueur peut porter au plus dans sa barre d'action. */
    public static final int ARMES_MAX = 9;

    /** Cases de la barre d'action parcourues au rangement. */
    private static final int CASES = 9;
    /** Secondes passées au sol sans arme à feu avant que le filet de secours tombe. */
    private static final int SECONDES_FILET = 60;

    /** Écart maximal entre le joueur et la surface du terrain pour qu'il compte comme au sol. */
    private static final double HAUTEUR_AU_SOL = 2.0;

    /** Enregistre le type d'entité, branche les interactions et la veille du filet. */
    public static void init() {
        // Hitbox is 0.55 by 0.55; the builder also sets a tracking range of 5 and an update
        // interval of 2 ticks.
        TYPE = class_2378.method_10230(class_7923.field_41177, BlastPunk.id("butin"),
                class_1299.class_1300.<ButinEntity>method_5903(ButinEntity::new, class_1311.field_17715)
                        .method_17687(0.55f, 0.55f)
                        .method_27299(5).method_27300(2).method_19947()
                        .method_5905("butin"));
        // le clic d'interaction : coffres et ramassage
        Interactions.branche();
        // la veille du filet de secours, à chaque tick serveur
        ServerTickEvents.END_SERVER_TICK.register(GroundLoot::veilleAuFilet);
    }

    public static class_1299<?> TYPE() { return TYPE; }

    /** Pose une entité de butin au sol, immobile. */
    public static void pose(class_3218 level, class_243 pos, class_1799 pile, BlastRarity rarete) {
        pose(level, pos, pile, rarete, class_243.field_1353);
    }

    /** Pose une entité de butin au sol. La pile est copiée ; {@code vel} est sa vitesse de départ. */
    public static void pose(class_3218 level, class_243 pos, class_1799 pile, BlastRarity rarete, class_243 vel) {
        // Before init() has run, TYPE is null and nothing is placed.
        if (level == null || pos == null || TYPE == null) return;
        if (pile == null || pile.method_7960()) return;
        ButinEntity b = TYPE.method_5883(level);
        if (b == null) return;
        // The yaw is random over 0 to 360 degrees, so stacked drops don't all face the same way.
        b.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, level.method_8409().method_43057() * 360f, 0f);
        b.garnit(pile, rarete == null ? BlastRarity.COMMUN : rarete);
        b.method_18799(vel == null ? class_243.field_1353 : vel);
        level.method_8649(b);
    }

    /** Le contenu d'une entité de butin, ou la pile vide. */
    public static class_1799 pile(class_1297 e) {
        // Anything that is not a loot entity gives the shared empty stack, which must not be
        // changed.
        return e instanceof ButinEntity b ? b.pile() : class_1799.field_8037;
    }

    /** Le rang d'une entité de butin, ou {@code COMMUN}. */
    public static BlastRarity rarete(class_1297 e) {
        return e instanceof ButinEntity b ? b.rarete() : BlastRarity.COMMUN;
    }

    /**
     * La garde commune du ramassage et de l'ouverture des coffres : pas de spectateur, et un état
     * vital à 0.
     */
    public static boolean peutPiller(class_3222 p) {
        return p != null && !p.method_7325()
                && Vitals.etat(p) == 0;
    }

    /**
     * Ramasse un butin au sol. Le serveur ne prend que ce qui est à portée du joueur.
     *
     * @param entiteId l'entité visée par le client, préférée si elle existe encore ; sinon la plus
     *                 proche autour du joueur.
     * @return si quelque chose a été ramassé.
     */
    public static boolean ramasse(class_3222 p, int entiteId) {
        if (!peutPiller(p)) return false;

        class_3218 level = p.method_51469();
        ButinEntity cible = null;

        // d'abord celle qu'il vise, si elle n'a pas disparu
        if (entiteId > 0 && level.method_8469(entiteId) instanceof ButinEntity vise) {
            cible = vise;
        }
        // The targeted entity is used only while it still exists; otherwise the nearest one is
        // searched.
        if (cible == null || cible.method_31481()) {
            cible = plusProche(level, p);
        }
        if (cible == null) return false;
        // Squared distances are compared, so the limit is 2.5 × 2.5 = 6.25.
        if (cible.method_5858(p) > PORTEE * PORTEE) return false;

        class_1799 ausol = cible.pile();
        // An entity holding nothing is discarded rather than left lying around.
        if (ausol.method_7960()) { cible.method_31472(); return false; }

        BlastRarity rang = cible.rarete();
        String cle = ausol.method_7922();
        String icone = class_7923.field_41178.method_10221(ausol.method_7909()).method_12832();

        // on range une copie : ce qui en reste retourne au sol
        class_1799 part = ausol.method_7972();
        int avant = part.method_7947();
        String refus = accepte(p, part);
        // If the count did not change, nothing was stored. A null refusal here means range() found
        // no room.
        if (part.method_7947() == avant) {
            BlastNet.vers(p, new BlastNet.Toast(refus == null ? "blastpunk.butin.sac_plein" : refus,
                    (byte) 2, BlastRarity.RARE.couleur, "sac"));
            BlastSounds.pour(p, BlastSounds.UI_ERREUR, 0.7f, 1.0f);
            return false;
        }

        // For example, 30 on the ground with 10 left in part gives 20 taken. The remaining 10 are
        // written back to the entity.
        class_1799 pris = ausol.method_46651(avant - part.method_7947());
        if (part.method_7960()) cible.method_31472();
        else cible.garnit(part, rang);

        Banc.noteRamasse(p, pris);
        BlastNet.vers(p, new BlastNet.Toast(cle, (byte) 0, rang.couleur, icone));
        BlastSounds.pour(p, sonDe(rang), 0.9f, 1.0f);
        // une légendaire ramassée s'entend autour de l'entité
        if (rang.ordinal() >= BlastRarity.LEGENDAIRE.ordinal()) {
            BlastSounds.joue(level, cible.method_19538(), BlastSounds.FAISCEAU, 1.4f, 0.75f);
        }
        return true;
    }

    /**
     * Range la pile dans l'inventaire du joueur ; la pile est diminuée de ce qui a été pris.
     * Les munitions sont bornées par le plafond de leur type.
     *
     * @return la clé du refus, ou {@code null}.
     */
    private static String accepte(class_3222 p, class_1799 pile) {
        class_1661 inv = p.method_31548();
        // A "poele" weapon does not take this path and is stored like an ordinary item.
        if (estUneVraieArme(pile)) {
            return accepteUneArme(p, inv, pile);
        }
        if (pile.method_7909() instanceof AmmoItem ammo) {
            // Free room is the type's cap minus what is carried. With a cap of 120 and 90 carried,
            // place is 30.
            int place = AmmoItem.plafond(ammo.type) - AmmoItem.porte(inv, ammo.type);
            if (place <= 0) return "blastpunk.butin.munitions_pleines";
            if (pile.method_7947() > place) {
                // Splitting takes place items out of pile. Anything range() could not store is
                // added back, so it stays on the ground.
                class_1799 tenable = pile.method_7971(place);
                range(inv, tenable);
                pile.method_7933(tenable.method_7947()); // ce qui n'a pas pu être rangé reste au sol
                return null;
            }
        }
        range(inv, pile);
        return null;
    }

    /** Une arme dont la base est {@code "poele"} ne compte pas comme une vraie arme. */
    private static boolean estUneVraieArme(class_1799 pile) {
        String id = GunItem.gunId(pile);
        return id != null && !"poele".equals(Guns.base(id));
    }

    /**
     * Le régime des armes : tant que la barre n'est pas pleine d'armes, on range ; sinon l'arme
     * tenue est échangée et retombe aux pieds du joueur.
     */
    private static String accepteUneArme(class_3222 p, class_1661 inv, class_1799 pile) {
        int portees = 0;
        for (int i = 0; i < CASES; i++) {
            if (estUneVraieArme(inv.method_5438(i))) portees++;
        }
        // The bar is counted as full only when all 9 slots hold real weapons.
        if (portees < CASES) {
            range(inv, pile);
            return null;
        }
        int main = inv.field_7545;
        class_1799 tenue = inv.method_5438(main);
        // A swap happens only when the held item is itself a real weapon; otherwise the pickup is
        // refused.
        if (!estUneVraieArme(tenue)) {
            return "blastpunk.butin.deux_armes";
        }
        class_1799 ancienne = tenue.method_7972();
        inv.method_5447(main, pile.method_7972());
        // A count of 0 tells ramasse() that the whole stack was taken.
        pile.method_7939(0); // la nouvelle prend place ; l'ancienne retombe au sol
        BlastRarity rarete = GunItem.rarete(ancienne);
        // The old weapon is dropped 0.4 blocks above the feet, at its own rank.
        pose(p.method_51469(), p.method_19538().method_1031(0, 0.4, 0), ancienne, rarete == null ? BlastRarity.COMMUN : rarete);
        return null;
    }

    /** Sur les piles identiques de la barre d'abord, puis dans la main, puis dans une case vide. */
    private static void range(class_1661 inv, class_1799 pile) {
        // Only the hotbar slots 0 to CASES-1 are used; the rest of the inventory never receives
        // loot.
        for (int i = 0; i < CASES && !pile.method_7960(); i++) {
            class_1799 place = inv.method_5438(i);
            // Merging happens only onto stacks with the same item and components.
            if (place.method_7960() || !class_1799.method_31577(place, pile)) continue;
            int libre = place.method_7914() - place.method_7947();
            if (libre > 0) {
                int pris = Math.min(libre, pile.method_7947());
                place.method_7933(pris);
                pile.method_7934(pris);
            }
        }
        if (pile.method_7960()) return;
        int main = inv.field_7545;
        // The held slot is tried before the first empty slot.
        if (inv.method_5438(main).method_7960()) { inv.method_5447(main, pile.method_7972()); pile.method_7939(0); return; }
        for (int i = 0; i < CASES; i++) {
            if (inv.method_5438(i).method_7960()) { inv.method_5447(i, pile.method_7972()); pile.method_7939(0); return; }
        }
    }

    private static class_3414 sonDe(BlastRarity r) {
        // These thresholds depend on BlastRarity being declared in rising order.
        if (r.ordinal() >= BlastRarity.LEGENDAIRE.ordinal()) return BlastSounds.RAMASSE_LEGENDAIRE;
        if (r.ordinal() >= BlastRarity.RARE.ordinal()) return BlastSounds.RAMASSE_RARE;
        return BlastSounds.RAMASSE;
    }

    /** La plus proche dans une boîte de 5 blocs centrée sur le joueur. */
    private static ButinEntity plusProche(class_3218 level, class_3222 p) {
        // The box is 5 blocks wide, so ±2.5 around the player. Corners further than PORTEE are
        // rejected later by the distance check.
        class_238 autour = class_238.method_30048(p.method_19538(), 5.0, 5.0, 5.0);
        List<ButinEntity> tous = level.method_8390(ButinEntity.class, autour, b -> !b.method_31481());
        ButinEntity mieux = null;
        double courte = Double.MAX_VALUE;
        for (ButinEntity b : tous) {
            double d = b.method_5858(p);
            if (d < courte) { courte = d; mieux = b; }
        }
        return mieux;
    }

    // ─── le filet ─────────────────────────────────────────────────────────────
    // Pendant la phase 4, un joueur vivant resté SECONDES_FILET secondes après avoir touché le sol
    // sans arme à feu reçoit une fois un lot de secours à ses pieds.

    private static final Map<UUID, Integer> POSES = new HashMap<>();
    private static final Set<UUID> SERVIS = new HashSet<>();
    private static int prochaineVeille;

    private static void veilleAuFilet(MinecraftServer serveur) {
        if (Match.phase() != 4) {
            // Leaving phase 4 clears all timers and grants, so the next phase 4 starts fresh.
            if (!POSES.isEmpty() || !SERVIS.isEmpty()) { POSES.clear(); SERVIS.clear(); }
            return;
        }
        // The counter starts at 0, so the first phase-4 tick checks at once; after that it checks
        // every 20 ticks.
        if (--prochaineVeille > 0) return;
        prochaineVeille = 20;

        int maintenant = Match.secondeDePartie();
        for (class_3222 p : serveur.method_3760().method_14571()) {
            UUID id = p.method_5667();
            // Spectators and dead players are skipped, but their start time is kept.
            if (p.method_7325() || !Match.estVivant(id)) continue;
            Integer pose = POSES.get(id);
            if (pose == null) {
                // le minuteur ne démarre qu'au premier contact avec le sol
                if (aTouche(p)) POSES.put(id, maintenant);
                continue;
            }
            // For example, landing at second 100 makes the drop possible from second 160. A player
            // holding a firearm is not marked and is checked again each pass.
            if (SERVIS.contains(id) || maintenant - pose < SECONDES_FILET || aDeQuoiSeBattre(p)) continue;
            // The player is marked before the drop, so one phase gives at most one safety drop.
            SERVIS.add(id);
            poseLeFilet(p);
        }
    }

    /** Le joueur est-il, dans un chunk chargé, à au plus {@link #HAUTEUR_AU_SOL} au-dessus de la surface ? */
    private static boolean aTouche(class_3222 p) {
        class_3218 level = p.method_51469();
        int bx = class_3532.method_15357(p.method_23317());
        int bz = class_3532.method_15357(p.method_23321());
        // Unloaded chunks are refused before the heightmap is read. The floor before the shift
        // keeps negative coordinates in the right chunk.
        if (!level.method_8393(bx >> 4, bz >> 4)) return false;
        // With the surface at 64, a player at Y 65.8 is 1.8 above it and counts as on the ground.
        return p.method_23318() - level.method_8624(class_2902.class_2903.field_13197, bx, bz) <= HAUTEUR_AU_SOL;
    }

    /** Une arme à feu n'importe où dans l'inventaire suffit. */
    private static boolean aDeQuoiSeBattre(class_3222 p) {
        class_1661 inv = p.method_31548();
        // The whole inventory is scanned here, not just the hotbar used for pickup.
        for (int i = 0; i < inv.method_5439(); i++) {
            if (Loot.estUneArmeAFeu(inv.method_5438(i))) return true;
        }
        return false;
    }

    private static void poseLeFilet(class_3222 p) {
        class_3218 level = p.method_51469();
        List<Loot.Lot> lots = Loot.secours(level.method_8409());
        // Returning here on an empty list prevents lots.get(0) from failing below.
        if (lots.isEmpty()) return;
        class_243 ou = p.method_19538().method_1031(0, 0.4, 0);
        // éparpillés en couronne autour du joueur
        for (int i = 0; i < lots.size(); i++) {
            // Lots are evenly spaced on a 0.8 ring. Four lots land at 0°, 90°, 180° and 270°.
            double angle = i * (Math.PI * 2 / lots.size());
            pose(level, ou.method_1031(Math.cos(angle) * 0.8, 0, Math.sin(angle) * 0.8),
                    lots.get(i).pile(), lots.get(i).rarete());
        }
        // le toast montre l'icône du premier lot
        class_1799 arme = lots.get(0).pile();
        BlastNet.vers(p, new BlastNet.Toast("blastpunk.butin.filet", (byte) 1,
                BlastRarity.COMMUN.couleur, class_7923.field_41178.method_10221(arme.method_7909()).method_12832()));
        BlastSounds.pour(p, BlastSounds.FAISCEAU, 0.8f, 1.0f);
    }

    /**
     * L'entité de butin. La pile et le rang sont synchronisés vers le client.
     */
    public static class ButinEntity extends class_1297 {

        /**
         * The stack and rank live in tracked data, which is how the client sees them.
         */
        private static final class_2940<class_1799> PILE =
                class_2945.method_12791(ButinEntity.class, class_2943.field_13322);
        private static final class_2940<Byte> RARETE =
                class_2945.method_12791(ButinEntity.class, class_2943.field_13319);

        /** Déjà posée au sol ? Alors elle ne bouge plus. */
        private boolean posee;

        public ButinEntity(class_1299<? extends ButinEntity> type, class_1937 level) {
            super(type, level);
        }

        @Override
        protected void method_5693(class_2945.class_9222 b) {
            b.method_56912(PILE, class_1799.field_8037);
            // The rank is stored as its ordinal in one byte, and parIndice turns it back.
            b.method_56912(RARETE, (byte) 0);
        }

        public class_1799 pile() { return method_5841().method_12789(PILE); }
        public BlastRarity rarete() { return BlastRarity.parIndice(method_5841().method_12789(RARETE)); }

        void garnit(class_1799 pile, BlastRarity r) {
            method_5841().method_12778(PILE, pile.method_7972());
            method_5841().method_12778(RARETE, (byte) r.ordinal());
        }

        @Override
        public void method_5773() {
            super.method_5773();
            if (method_37908().field_9236) return; // le mouvement est calculé côté serveur
            // Once the entity has landed, it skips movement entirely.
            if (posee) return;
            // freinée à l'horizontale, tirée vers le bas
            class_243 v = method_18798();
            // Horizontal speed is kept at 86% each tick and vertical speed loses 0.045. A speed of
            // 0.5 becomes 0.43 after one tick.
            method_18800(v.field_1352 * 0.86, v.field_1351 - 0.045, v.field_1350 * 0.86);
            method_5784(class_1313.field_6308, method_18798());
            // The entity stops only when the collision flag is set and it is not moving up.
            if (field_5992 && method_18798().field_1351 <= 0) {
                method_18799(class_243.field_1353);
                posee = true;
            } else if (method_23318() < method_37908().method_31607() - 8) {
                method_31472(); // tombée dans le vide
            }
        }

        @Override public boolean method_5863() { return false; } // on ne ramasse que par le paquet d'interaction
        @Override public boolean method_5810() { return false; }

        @Override
        protected void method_5749(class_2487 nbt) {
            // Restoring posee keeps a loaded entity from falling again.
            posee = nbt.method_10577("posee");
            method_5841().method_12778(RARETE, nbt.method_10571("rarete"));
            // If no stack was saved, the empty default from the tracked data stays.
            if (nbt.method_10545("pile")) {
                method_5841().method_12778(PILE,
                        class_1799.method_57360(method_37908().method_30349(), nbt.method_10562("pile"))
                                .orElse(class_1799.field_8037));
            }
        }

        @Override
        protected void method_5652(class_2487 nbt) {
            nbt.method_10556("posee", posee);
            nbt.method_10567("rarete", (byte) rarete().ordinal());
            class_1799 pile = pile();
            // An empty stack is not written, and reading then falls back to the empty default.
            if (!pile.method_7960()) nbt.method_10566("pile", pile.method_57358(method_37908().method_30349()));
        }
    }
}
