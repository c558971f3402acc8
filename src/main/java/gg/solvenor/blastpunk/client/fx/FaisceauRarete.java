package gg.solvenor.blastpunk.client.fx;

import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.game.GroundLoot;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_310;

import org.joml.Matrix4f;

/**
 * FAISCEAUX DE RARETÉ : chaque butin au sol de rareté notable dresse une colonne lumineuse
 * dont la HAUTEUR suit son palier, avec anneau ascendant, socle, étoile et spirale d'éclats.
 *
 * SCINTILLATION DES COFFRES : chaque coffre fermé proche porte un orbe léger + trois
 * étoiles en orbite.
 *
 * Une arme fraîchement tenue de rareté légendaire ou plus déclenche une gerbe d'étoiles.
 */
@Environment(EnvType.CLIENT)
final class FaisceauRarete {
    private FaisceauRarete() {}

    /** Butin au sol suivi: entité, rareté, graine de phase. */
    @Environment(EnvType.CLIENT)
    private record Butin(net.minecraft.class_1297 entite, BlastRarity rarete, long graine) {}
    private static final List<Butin> BUTINS = new ArrayList<>();
    private static long dernierBalayage = 0;
    private static final double PORTEE = 160;
    private static final double TROP_PRES = 6;

    // dernière arme vue en main: une arme fraîche de rareté légendaire ou plus déclenche la grande gerbe
    private static String armeVue = "";
    /**
     * -1 is below every ordinal, so the first real rarity reads as a change.
     */
    private static byte rareteVue = -1;
    /** Dernière grande gerbe (ms): plafonne la fréquence si on ramasse vite. */
    private static long derniereGerbe = 0;

    /**
     * Scan timestamps are kept, so the next chest scan can wait up to 500 ms.
     */
    static void oublie() { BUTINS.clear(); COFFRES = List.of(); armeVue = ""; rareteVue = -1; }

    static void tick() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        long maintenant = System.currentTimeMillis();
        // The chest scan runs at most every 500 ms, while the weapon check runs every tick.
        if (maintenant - dernierScanCoffres > 500) {
            dernierScanCoffres = maintenant;
            balayeCoffres(mc);
        }
        regardeCeQuOnRamasse(mc, maintenant);
    }

    /**
     * Arme fraîchement tenue de rareté légendaire ou plus: gerbe d'étoiles + éclat d'écran,
     * au plus une fois toutes les trois secondes.
     */
    private static void regardeCeQuOnRamasse(class_310 mc, long maintenant) {
        String arme = BlastClientState.arme;
        byte rang = BlastClientState.armeRarete;
        // Nothing changed since last tick, so there is no work.
        if (arme.equals(armeVue) && rang == rareteVue) return;
        // Only a different, non-empty name counts as new. A rarity change on the same weapon just
        // updates the record. Only the last weapon is remembered, so holding A, then B, then A
        // fires again for A.
        boolean nouvelle = !arme.isEmpty() && !arme.equals(armeVue);
        armeVue = arme;
        rareteVue = rang;
        if (!nouvelle || rang < BlastRarity.LEGENDAIRE.ordinal()) return;
        // The weapon is already recorded as seen, so one held back by the 3 s cooldown never fires
        // later.
        if (maintenant - derniereGerbe < 3000) return;
        derniereGerbe = maintenant;
        int couleur = BlastRarity.parIndice(rang).couleur;
        // émis à hauteur de buste du joueur
        net.minecraft.class_243 tete = mc.field_1724.method_19538().method_1031(0, 1.1, 0);
        Confettis.etoiles(tete, couleur, 70, 0.5f);
        BlastFx.ecran((byte) 3, 0.30f, couleur);
    }

    /* ---- SCINTILLATION DES COFFRES FERMÉS ---- */

    /** Un coffre vu: position + couleur de sa rareté. */
    @Environment(EnvType.CLIENT)
    private record Caisse(net.minecraft.class_243 pos, int couleur) {}
    private static volatile List<Caisse> COFFRES = List.of();
    private static long dernierScanCoffres = 0;
    /** Portée de la scintillation des coffres. */
    private static final double PORTEE_COFFRE = 42;
    /** Borne dure du nombre de coffres suivis. */
    private static final int MAX_COFFRES = 24;

    /** Balaie les coffres fermés des chunks voisins (5 × 5): volume borné. */
    private static void balayeCoffres(class_310 mc) {
        net.minecraft.class_2338 moi = mc.field_1724.method_24515();
        // The arithmetic shift is floor division by 16, which stays correct for negative
        // coordinates.
        int cx = moi.method_10263() >> 4;
        int cz = moi.method_10260() >> 4;
        List<Caisse> trouves = new ArrayList<>();
        // Covers 5 × 5 chunks around the player. The cap of 24 is checked in both loops and by the
        // inner break.
        for (int dx = -2; dx <= 2 && trouves.size() < MAX_COFFRES; dx++)
            for (int dz = -2; dz <= 2 && trouves.size() < MAX_COFFRES; dz++) {
                if (!mc.field_1687.method_8393(cx + dx, cz + dz)) continue;
                var chunk = mc.field_1687.method_8497(cx + dx, cz + dz);
                for (var e : chunk.method_12214().entrySet()) {
                    if (e.getValue().method_11017() != gg.solvenor.blastpunk.block.BlastBlocks.COFFRE_BE()) continue;
                    net.minecraft.class_2338 p = e.getKey();
                    net.minecraft.class_2680 st = mc.field_1687.method_8320(p);
                    // A chest is skipped only if its state has OUVERT and it is true. Chests
                    // without the property count as closed.
                    if (st.method_28498(gg.solvenor.blastpunk.block.BlastBlocks.OUVERT)
                            && st.method_11654(gg.solvenor.blastpunk.block.BlastBlocks.OUVERT)) continue;
                    int couleur = 0xFFFFC93C; // défaut: or
                    if (st.method_28498(gg.solvenor.blastpunk.block.BlastBlocks.RARETE))
                        couleur = BlastRarity.parIndice(st.method_11654(gg.solvenor.blastpunk.block.BlastBlocks.RARETE)).couleur | 0xFF000000;
                    trouves.add(new Caisse(net.minecraft.class_243.method_24953(p), couleur));
                    if (trouves.size() >= MAX_COFFRES) break;
                }
            }
        COFFRES = trouves; // liste neuve publiée d'un coup: la phase rendu lit un instantané
    }

    /**
     * Trace faisceaux et scintillements; {@code repere} = axes de la caméra.
     */
    static void dessine(WorldRenderContext ctx, Matrix4f mat, net.minecraft.class_243 oeil, float delta,
                        net.minecraft.class_243[] repere) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        // balaye rate-limits its own rebuild, so calling it every frame does little work.
        balaye(mc, oeil);
        scintille(ctx, mat, oeil, repere);
        net.minecraft.class_4588 vc = BlastFx.additif(ctx);
        // Wall-clock seconds wrap every 100 s to keep the double small. All animation phases below
        // derive from this value.
        double temps = (System.currentTimeMillis() % 100_000L) / 1000.0;
        // With no cone, nothing is culled.
        net.minecraft.class_4604 cone = BlastFx.cone();
        for (Butin b : BUTINS) {
            if (b.entite().method_31481()) continue;
            net.minecraft.class_243 pied = b.entite().method_30950(delta).method_1031(0, 0.05, 0);
            double d2 = pied.method_1025(oeil);
            if (d2 > PORTEE * PORTEE) continue;
            // The box is 3 blocks wide and faisceau × 2 + 1 tall, which covers the column height
            // of faisceau × 1.9.
            if (cone != null && !cone.method_23093(new net.minecraft.class_238(
                    pied.field_1352 - 1.5, pied.field_1351, pied.field_1350 - 1.5,
                    pied.field_1352 + 1.5, pied.field_1351 + b.rarete().faisceau * 2 + 1.0, pied.field_1350 + 1.5))) continue;
            double d = Math.sqrt(d2);
            // grossit avec la distance (visible sur l'horizon) jusqu'à x2,1; évanoui de près
            // (fondu entre 3 et 9 blocs).
            float loin = (float) Math.min(2.1, 1.0 + d / 90.0);
            // At 6 blocks proche is 0.5. At about 3.06 blocks or closer the beam is skipped.
            float proche = (float) Math.min(1.0, Math.max(0, (d - 3.0) / 6.0));
            if (proche <= 0.01f) continue;
            // respiration DÉCALÉE par objet (graine) + plancher à 0,8: les faisceaux ne battent
            // jamais en phase ni ne s'évanouissent.
            float pulse = (float) (0.8 + 0.2 * Math.sin(temps * Math.PI + (b.graine() % 100) / 16.0));
            // Peak alpha is 0.34 × 1.6 = 0.544.
            float alpha = 0.34f * proche * Math.min(1.6f, loin) * pulse;
            double hauteur = b.rarete().faisceau * 1.9;
            // Width grows 0.015 per rarity rank, and the distance boost here caps at 1.9.
            double largeur = (0.16 + b.rarete().ordinal() * 0.015) * Math.min(1.9, loin);
            int couleur = b.rarete().couleur;

            // COLONNE + TIGE BLANCHE au cœur
            colonne(vc, mat, pied, hauteur, largeur, couleur, alpha, temps);
            // ANNEAU ASCENDANT
            double montee = (temps * 0.55 + Math.floorMod(b.graine(), 997L) / 997.0) % 1.0;
            double y = pied.field_1351 + montee * hauteur * 0.92;
            // The ring fades as it rises.
            float fadeAnneau = (float) (1.0 - montee) * alpha * 2.2f;
            BlastFx.anneau(vc, mat, new net.minecraft.class_243(pied.field_1352, y, pied.field_1350),
                    largeur * (1.6 + montee * 2.2), largeur * 0.9, couleur, fadeAnneau, 16);
            // chaude lueur au pied, le long du sol
            BlastFx.disque(vc, mat, pied, largeur * 4.5 * (1.0 + 0.08 * pulse), couleur, alpha * 1.5f, 18);
            // ÉTOILE au pied: six branches qui tournent lentement
            BlastFx.etoile(vc, mat, repere, pied.method_1031(0, 0.25, 0), largeur * 2.2, 6,
                    temps * 0.8, couleur, alpha * 1.2f);
            // SPIRALE: quelques éclats qui s'enroulent à la montée
            spirale(vc, mat, repere, oeil, pied, hauteur, largeur, couleur, alpha, temps, b.graine(), d);
        }
    }

    /**
     * Colonne effilée à deux panneaux tournants + tige blanche au cœur.
     */
    private static void colonne(net.minecraft.class_4588 vc, Matrix4f mat, net.minecraft.class_243 pied,
                                double hauteur, double largeur, int couleur, float alpha, double temps) {
        int tranches = 10;
        // colonne effilée, deux panneaux à 90° en tournant lentement
        for (int plan = 0; plan < 2; plan++) {
            double base = plan * Math.PI / 2 + temps * 0.25;
            for (int i = 0; i < tranches; i++) {
                double f0 = i / (double) tranches, f1 = (i + 1) / (double) tranches;
                double y0 = pied.field_1351 + hauteur * f0, y1 = pied.field_1351 + hauteur * f1;
                // Each panel twists 0.8 rad from base to top.
                double a0 = base + f0 * 0.8, a1 = base + f1 * 0.8;
                // Narrows to 45% of largeur at the top.
                double l0 = largeur * (1.0 - f0 * 0.55), l1 = largeur * (1.0 - f1 * 0.55);
                net.minecraft.class_243 d0 = new net.minecraft.class_243(Math.cos(a0) * l0, 0, Math.sin(a0) * l0);
                net.minecraft.class_243 d1 = new net.minecraft.class_243(Math.cos(a1) * l1, 0, Math.sin(a1) * l1);
                net.minecraft.class_243 c0 = new net.minecraft.class_243(pied.field_1352, y0, pied.field_1350);
                net.minecraft.class_243 c1 = new net.minecraft.class_243(pied.field_1352, y1, pied.field_1350);
                float a = alpha * (float) (1.0 - f0 * 0.75), b = alpha * (float) (1.0 - f1 * 0.75);
                // Two quads per slice: full alpha on the axis and zero at the outer edge, so the
                // panel fades outward on both sides.
                BlastFx.quad(vc, mat, c0.method_1020(d0), c1.method_1020(d1), c1, c0, couleur, 0, 0, b, a);
                BlastFx.quad(vc, mat, c0, c1, c1.method_1019(d1), c0.method_1019(d0), couleur, a, b, 0, 0);
            }
        }
        // TIGE BLANCHE au cœur (plus intense): lisible quel que soit l'angle
        for (int i = 0; i < tranches; i++) {
            double f0 = i / (double) tranches, f1 = (i + 1) / (double) tranches;
            net.minecraft.class_243 c0 = new net.minecraft.class_243(pied.field_1352, pied.field_1351 + hauteur * f0, pied.field_1350);
            net.minecraft.class_243 c1 = new net.minecraft.class_243(pied.field_1352, pied.field_1351 + hauteur * f1, pied.field_1350);
            // Two crossed planes on fixed X and Z axes, not turned with the panels.
            net.minecraft.class_243 d = new net.minecraft.class_243(largeur * 0.22, 0, 0);
            net.minecraft.class_243 e = new net.minecraft.class_243(0, 0, largeur * 0.22);
            // 1.6× brighter than the panels, falling to 10% at the top.
            float a = alpha * (float) (1.0 - f0 * 0.9) * 1.6f, b = alpha * (float) (1.0 - f1 * 0.9) * 1.6f;
            BlastFx.quad(vc, mat, c0.method_1020(d), c1.method_1020(d), c1.method_1019(d), c0.method_1019(d), 0xFFFFFF, a, b, b, a);
            BlastFx.quad(vc, mat, c0.method_1020(e), c1.method_1020(e), c1.method_1019(e), c0.method_1019(e), 0xFFFFFF, a, b, b, a);
        }
    }

    /**
     * SPIRALE D'ÉCLATS: éclats à traînée qui montent en s'enroulant autour du faisceau,
     * plus nombreux de près.
     */
    private static void spirale(net.minecraft.class_4588 vc, Matrix4f mat, net.minecraft.class_243[] repere, net.minecraft.class_243 oeil,
                                net.minecraft.class_243 pied, double hauteur, double largeur,
                                int couleur, float alpha, double temps, long graine, double distance) {
        // 10, 5 or 3 sparks for distances under 25, under 60, and beyond.
        int combien = distance < 25 ? 10 : distance < 60 ? 5 : 3;
        for (int i = 0; i < combien; i++) {
            // Noise indices offset by 40 keep the four values per spark distinct, since i stays
            // below 10.
            double vitesse = 0.22 + BlastFx.bruit(graine, i) * 0.30;
            double depart = BlastFx.bruit(graine, i + 40);
            double base = BlastFx.bruit(graine, i + 80) * Math.PI * 2;
            double ecart = 1.5 + BlastFx.bruit(graine, i + 120) * 1.6;
            double f = (temps * vitesse + depart) % 1.0;
            // The trail reaches 4.5% of the climb behind the spark and is clamped at the base.
            double fAvant = Math.max(0, f - 0.045);
            net.minecraft.class_243 p = surLaSpirale(pied, hauteur, largeur, base, ecart, f);
            net.minecraft.class_243 q = surLaSpirale(pied, hauteur, largeur, base, ecart, fAvant);
            // Fades with f², reaching zero at the top.
            float a = alpha * (float) (1.0 - f * f) * 2.4f;
            // traînée derrière l'éclat
            BlastFx.ruban(vc, mat, oeil, q, p, 0.006, 0.026, couleur, 0, a * 0.8f);
            // éclat en tête, qui rétrécit en montant
            BlastFx.rond(vc, mat, repere, p,
                    0.030 + 0.022 * (1.0 - f), couleur, a, 0, 5);
        }
    }

    private static net.minecraft.class_243 surLaSpirale(net.minecraft.class_243 pied, double hauteur, double largeur,
                                                        double base, double ecart, double f) {
        // Two full turns over the height, and the radius shrinks to half at the top.
        double angle = base + f * Math.PI * 4;
        double rayon = largeur * ecart * (1.0 - f * 0.5);
        return new net.minecraft.class_243(pied.field_1352 + Math.cos(angle) * rayon,
                pied.field_1351 + f * hauteur, pied.field_1350 + Math.sin(angle) * rayon);
    }

    /**
     * Orbe + trois étoiles en orbite, au-dessus de chaque coffre fermé proche.
     */
    private static void scintille(WorldRenderContext ctx, Matrix4f mat, net.minecraft.class_243 oeil, net.minecraft.class_243[] repere) {
        List<Caisse> coffres = COFFRES;
        if (coffres.isEmpty()) return;
        net.minecraft.class_4588 vc = BlastFx.additif(ctx);
        double temps = (System.currentTimeMillis() % 100_000L) / 1000.0;
        for (Caisse caisse : coffres) {
            net.minecraft.class_243 c = caisse.pos();
            // 42 matches PORTEE_COFFRE.
            if (c.method_1025(oeil) > 42 * 42) continue;
            int couleur = caisse.couleur();
            // graine de phase DÉTERMINISTE (pas de hash aléatoire par frame)
            double graine = c.field_1352 * 31 + c.field_1350 * 17;
            // The pulse ranges from 0.1 to 1.0.
            float pulse = (float) (0.55 + 0.45 * Math.sin(temps * 2.2 + graine));
            // ORBE diffus
            BlastFx.rond(vc, mat, repere, c.method_1031(0, 0.15, 0),
                    0.62 + 0.14 * pulse, couleur, 0.34f * pulse, 0f, 10);
            // TROIS ÉTOILES à quatre branches en orbite, chacune avec un point blanc
            for (int i = 0; i < 3; i++) {
                double a = temps * 1.1 + graine + i * Math.PI * 2 / 3;
                net.minecraft.class_243 p = c.method_1031(Math.cos(a) * 0.42, 0.15 + Math.sin(temps * 1.7 + i) * 0.18,
                        Math.sin(a) * 0.42);
                BlastFx.etoile(vc, mat, repere, p, 0.085, 4, a * 2.0, couleur, 0.95f);
                BlastFx.rond(vc, mat, repere, p, 0.026, 0xFFFFFF, 0.9f, 0f, 5);
            }
        }
    }

    private static void balaye(class_310 mc, net.minecraft.class_243 oeil) {
        long maintenant = System.currentTimeMillis();
        // The list is rebuilt at most every 250 ms. In between, dessine skips entities for which
        // method_31481 is true.
        if (maintenant - dernierBalayage < 250) return;
        dernierBalayage = maintenant;
        BUTINS.clear();
        for (net.minecraft.class_1297 e : mc.field_1687.method_18112()) {
            if (e.method_5649(oeil.field_1352, oeil.field_1351, oeil.field_1350) > PORTEE * PORTEE) continue;
            BlastRarity r = GroundLoot.rarete(e);
            // Falls back to the weapon rarity only for class_1542 entities.
            if (r == null || r.faisceau <= 0) { // repli: rareté de l'arme portée par l'objet au sol
                if (e instanceof net.minecraft.class_1542 objet) r = gg.solvenor.blastpunk.item.GunItem.rarete(objet.method_6983());
            }
            if (r == null || r.faisceau <= 0) continue;
            // The low UUID bits give a seed that is stable for the entity's life. It can be
            // negative, so remainders taken from it can be too.
            BUTINS.add(new Butin(e, r, e.method_5667().getLeastSignificantBits()));
            // Hard cap of 128 beams per rebuild.
            if (BUTINS.size() >= 128) break; // borne dure
        }
    }
}
