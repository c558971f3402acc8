package gg.solvenor.blastpunk.data;

import gg.solvenor.blastpunk.BlastRarity;

/**
 * Définition d'une arme du jeu. Les variantes de rareté se calculent depuis la base
 * via {@link #monte(BlastRarity)} ; la rareté multiplie les dégâts.
 */
public record GunDef(
        String id,        // id de base, ou id de base + "_" + id de rareté
        String nom,
        BlastRarity rarete,
        String famille,   // pistolet | smg | pompe | assaut | sniper | mitrailleuse | lance | arc | magie | melee
        float degats,           // brut AVANT mult. rareté
        float multTete,
        int cadenceTicks,       // ticks entre deux tirs
        int chargeur,
        int rechargeTicks,
        float portee,
        int plombs,
        float dispersion,
        float dispersionVisee,
        float recul,
        float zoom,
        byte typeMunition,
        byte styleTraceur,
        int couleur,            // 0xRRGGBB
        String modele,          // partagé entre variantes
        boolean auto,
        int degaineTicks,
        String description) {

    /** Une variante de cette arme montée à la rareté {@code r}. */
    public GunDef monte(BlastRarity r) {
        // Only the id and rarity change; every stat is copied, so rarity affects damage only
        // through degatsReels. The suffix is appended to the current id, so call this on a base.
        return new GunDef(id + "_" + r.id, nom, r, famille,
                degats, multTete, cadenceTicks, chargeur, rechargeTicks, portee,
                plombs, dispersion, dispersionVisee, recul, zoom,
                typeMunition, styleTraceur, couleur, modele, auto, degaineTicks, description);
    }

    /** Dégâts avec le multiplicateur de rareté. */
    public float degatsReels() {
        return degats * rarete.degats;
    }

    /** DPS, plombs compris, à 20 ticks par seconde. */
    public float dps() {
        // Math.max stops a zero cadence from dividing by zero. Example: Pois-Chiche at multiplier
        // 1 gives 19 × 1 pellet × 20/4 = 95.
        return degatsReels() * plombs * (20f / Math.max(1, cadenceTicks));
    }

    /** Familles lourdes : sniper, mitrailleuse, lance. */
    public boolean estLourd() {
        // Exact, case-sensitive match on the family string.
        return famille.equals("sniper") || famille.equals("mitrailleuse") || famille.equals("lance");
    }
}
