package gg.solvenor.blastpunk.client.render;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_827;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rendu des géants : des maillages précalculés, lus depuis les ressources et
 * tracés par un bloc-entité ancre, avec une lumière échantillonnée par face.
 */
@Environment(EnvType.CLIENT)
public class GeantRenderer implements class_827<class_2586> {

	private static final Logger LOG = LoggerFactory.getLogger("blastpunk-geant");

	/** Normales par indice de face. */
	private static final float[][] NORMALES = { { 0, 0, -1 }, { 0, 0, 1 }, { 1, 0, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 } };

	/** Portée de rendu par défaut, en blocs. */
	private static final int PORTEE = 192;

	/**
	 * Un maillage lu depuis un fichier {@code .mesh}.
	 *
	 * @param sx
	 *            taille en blocs (de même {@code sy}, {@code sz}).
	 * @param sommets
	 *            20 floats par face : quatre sommets x,y,z,u,v.
	 * @param faces
	 *            l'indice de normale de chaque face.
	 */
	@Environment(EnvType.CLIENT)
	public record Maillage(int sx, int sy, int sz, float[] sommets, byte[] faces) {
		public int quads() {
			return faces.length;
		}
	}

	/**
	 * Une ancre de géant : elle sait quel modèle tracer.
	 *
	 * <p>
	 * Chargement : {@code /assets/blastpunk/geants/<modele>.mesh}
	 */
	@Environment(EnvType.CLIENT)
	public interface Ancre {
		/** Le nom du maillage. */
		String modele();

		/** Le lacet en degrés, autour du centre du maillage. */
		float lacet();
	}

	/*
	 * Maillages déjà lus, absents compris (null).
	 */
	private static final Map<String, Maillage> CACHE = new HashMap<>();

	/** Lumière échantillonnée par face pour une ancre, et le tick de sa mesure. */
	@Environment(EnvType.CLIENT)
	private record Lum(int[] brut, long tick) {
	}

	/**
	 * Keyed by anchor position; entries are replaced but never removed.
	 */
	private static final Map<class_2338, Lum> LUMIERE = new HashMap<>();
	/** Délai, en ticks, avant de rééchantillonner la lumière. */
	private static final int RAFRAICHI = 40;

	/** Portée selon le modèle : plus courte pour les arbres, plus encore pour buissons et souches. */
	private static int portee(String nom) {
		// Bushes and stumps get 88 blocks, other trees 160, everything else 192.
		if (nom.startsWith("arbre_buisson") || nom.equals("arbre_souche"))
			return 88;
		if (nom.startsWith("arbre_"))
			return 160;
		return PORTEE;
	}

	public static Maillage maillage(String nom) {
		// containsKey tells a cached null from an unseen name, so a missing or unreadable file is
		// looked up only once.
		if (CACHE.containsKey(nom))
			return CACHE.get(nom);
		Maillage m = null;
		try (InputStream in = GeantRenderer.class.getResourceAsStream("/assets/blastpunk/geants/" + nom + ".mesh")) {
			if (in != null) {
				var d = new DataInputStream(in);
				// Layout is a 6-byte tag, three unsigned shorts for sizes, an int face count, then
				// per face one normal-index byte and 20 floats.
				var magie = new byte[6];
				d.readFully(magie);
				if (new String(magie).equals("PEONM1")) {
					int sx = d.readUnsignedShort(), sy = d.readUnsignedShort(), sz = d.readUnsignedShort();
					int n = d.readInt();
					var s = new float[n * 20];
					var f = new byte[n];
					for (int fa = 0; fa < n; fa++) {
						f[fa] = d.readByte();
						for (int k = 0; k < 20; k++)
							s[fa * 20 + k] = d.readFloat();
					}
					m = new Maillage(sx, sy, sz, s, f);
				}
			}
		} catch (Exception e) {
			// A truncated file or a negative count lands here, and the name is cached as null.
			LOG.warn("maillage illisible : {} ({})", nom, e.toString());
		}
		CACHE.put(nom, m);
		return m;
	}

	/*
	 * Accesseurs de modèle et de lacet lus par réflexion, cherchés une fois
	 * par classe.
	 */
	private static final Map<Class<?>, Method[]> ACCES = new HashMap<>();
	private static final String[] NOMS_MODELE = { "modele", "getModele", "modeleNom", "nom" };
	private static final String[] NOMS_LACET = { "lacet", "getLacet", "lacetDegres", "yaw" };

	public GeantRenderer(class_5614.class_5615 ctx) {
	}

	@Override
	public void method_3569(class_2586 ancre, float tickDelta, class_4587 ms, class_4597 vcp, int light, int overlay) {
		var nom = modeleDe(ancre);
		if (nom == null || nom.isEmpty())
			return;
		var m = maillage(nom);
		if (m == null)
			return;
		var mc = class_310.method_1551();
		if (mc.field_1687 == null)
			return;
		var origine = ancre.method_11016();
		if (!enVue(mc, origine, m, portee(nom)))
			return;
		float lacet = lacetDe(ancre);
		var tex = class_2960.method_60655("blastpunk", "textures/geant/" + nom + ".png");
		class_4588 vc = vcp.getBuffer(class_1921.method_23576(tex));
		ms.method_22903();
		// Translating, rotating and translating back turns the mesh about its footprint centre.
		// This is skipped at zero.
		if (lacet != 0) {
			// rotation autour du centre du maillage
			ms.method_22904(m.sx() / 2.0, 0.0, m.sz() / 2.0);
			ms.method_22907(class_7833.field_40716.rotationDegrees(lacet));
			ms.method_22904(-m.sx() / 2.0, 0.0, -m.sz() / 2.0);
		}
		class_4587.class_4665 entree = ms.method_23760();
		Matrix4f mat = entree.method_23761();
		float[] s = m.sommets();
		byte[] faces = m.faces();
		long now = mc.field_1687.method_8510();

		// la lumière mesurée est gardée RAFRAICHI ticks ; -1 marque une face pas encore mesurée
		var c = LUMIERE.get(origine);
		int[] lum;
		// The cache is reused only if the face count matches, it is at most 40 ticks old and world
		// time has not gone backwards.
		if (c != null && c.brut().length == faces.length && now - c.tick() <= RAFRAICHI && now >= c.tick()) {
			lum = c.brut();
		} else {
			lum = new int[faces.length];
			Arrays.fill(lum, -1);
			LUMIERE.put(origine.method_10062(), new Lum(lum, now));
		}
		for (int i = 0; i < faces.length; i++) {
			int b = i * 20;
			// & 0xff reads the byte as unsigned, and indices above 5 fall back to the last normal.
			float[] nrm = NORMALES[Math.min(faces[i] & 0xff, NORMALES.length - 1)];
			int brut;
			if (lum[i] >= 0) {
				brut = lum[i];
			} else {
				// lumière prise juste devant le centre de la face
				float cx = (s[b] + s[b + 5] + s[b + 10] + s[b + 15]) / 4f + nrm[0] * 0.6f;
				float cy = (s[b + 1] + s[b + 6] + s[b + 11] + s[b + 16]) / 4f + nrm[1] * 0.6f;
				float cz = (s[b + 2] + s[b + 7] + s[b + 12] + s[b + 17]) / 4f + nrm[2] * 0.6f;
				if (lacet != 0) {
					// même rotation que le maillage, autour de son centre
					float dx = cx - m.sx() / 2f, dz = cz - m.sz() / 2f;
					double r = Math.toRadians(lacet);
					float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
					cx = m.sx() / 2f + dx * cos + dz * sin;
					cz = m.sz() / 2f - dx * sin + dz * cos;
				}
				brut = class_761.method_23794(mc.field_1687,
						origine.method_10069(plancher(cx), plancher(cy), plancher(cz)));
				lum[i] = brut;
			}
			// Per channel, the brighter of the sampled and incoming light wins.
			int l = clair(brut, light);
			for (int k = 0; k < 4; k++) {
				int o = b + k * 5;
				vc.method_22918(mat, s[o], s[o + 1], s[o + 2]).method_1336(255, 255, 255, 255)
						.method_22913(s[o + 3], s[o + 4]).method_22922(class_4608.field_21444).method_60803(l)
						.method_60831(entree, nrm[0], nrm[1], nrm[2]);
			}
		}
		ms.method_22909();
	}

	/** Trace un maillage à la lumière donnée, sans rotation ni échantillonnage. */
	public static void dessine(Maillage m, class_4587 ms, class_4588 vc, int light) {
		// A null mesh draws nothing.
		if (m == null)
			return;
		class_4587.class_4665 entree = ms.method_23760();
		Matrix4f mat = entree.method_23761();
		float[] s = m.sommets();
		byte[] faces = m.faces();
		for (int i = 0; i < faces.length; i++) {
			int b = i * 20;
			float[] nrm = NORMALES[Math.min(faces[i] & 0xff, NORMALES.length - 1)];
			for (int k = 0; k < 4; k++) {
				int o = b + k * 5;
				vc.method_22918(mat, s[o], s[o + 1], s[o + 2]).method_1336(255, 255, 255, 255)
						.method_22913(s[o + 3], s[o + 4]).method_22922(class_4608.field_21444).method_60803(light)
						.method_60831(entree, nrm[0], nrm[1], nrm[2]);
			}
		}
	}

	/**
	 * Le nom du maillage qu'une ancre veut tracer : par {@link Ancre} si elle
	 * l'implémente, sinon par un accesseur lu par réflexion.
	 */
	private static String modeleDe(class_2586 be) {
		if (be instanceof Ancre a)
			return a.modele();
		var m = acces(be.getClass());
		if (m[0] == null)
			return null;
		try {
			Object v = m[0].invoke(be);
			return v == null ? null : v.toString();
		} catch (Exception e) {
			return null;
		}
	}

	private static float lacetDe(class_2586 be) {
		if (be instanceof Ancre a)
			return a.lacet();
		var m = acces(be.getClass());
		if (m[1] == null)
			return 0f;
		try {
			Object v = m[1].invoke(be);
			// Any Number is accepted; other values and failures give no rotation.
			return v instanceof Number n ? n.floatValue() : 0f;
		} catch (Exception e) {
			return 0f;
		}
	}

	private static Method[] acces(Class<?> k) {
		var m = ACCES.get(k);
		if (m != null)
			return m;
		m = new Method[2];
		// The first public no-arg method returning String wins.
		for (var n : NOMS_MODELE)
			m[0] = m[0] != null ? m[0] : sans(k, n, String.class);
		for (var n : NOMS_LACET) {
			if (m[1] != null)
				break;
			// For each name, float is tried before double; other return types are ignored.
			m[1] = sans(k, n, float.class);
			if (m[1] == null) {
				m[1] = sans(k, n, double.class);
			}
		}
		// Logged once per class, since the result is cached.
		if (m[0] == null) {
			LOG.warn("ancre sans nom de modele lisible : {}", k.getName());
		}
		ACCES.put(k, m);
		return m;
	}

	/** La méthode publique sans argument de ce nom et de ce type de retour, ou null. */
	private static Method sans(Class<?> k, String nom, Class<?> retour) {
		try {
			Method m = k.getMethod(nom);
			return m.getReturnType() == retour ? m : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Vrai si le maillage est à portée et pas derrière la caméra. */
	private static boolean enVue(class_310 mc, class_2338 o, Maillage m, int portee) {
		class_4184 cam = mc.field_1773.method_19418();
		class_243 p = cam.method_19326();
		double taille = Math.max(m.sx(), m.sz());
		// Offsets run from the camera to the mesh centre, using the larger horizontal size for
		// both x and z.
		double cx = o.method_10263() + taille / 2 - p.field_1352;
		double cy = o.method_10264() + m.sy() / 2.0 - p.field_1351;
		double cz = o.method_10260() + taille / 2 - p.field_1350;
		double d2 = cx * cx + cy * cy + cz * cz;
		// Culls beyond the range plus the mesh size.
		if (d2 > (portee + taille) * (portee + taille))
			return false;
		double d = Math.sqrt(d2);
		if (d < taille + 8)
			return true; // tout proche : toujours visible
		double lacetCam = Math.toRadians(cam.method_19330()), tangage = Math.toRadians(cam.method_19329());
		double fx = -Math.sin(lacetCam) * Math.cos(tangage), fy = -Math.sin(tangage),
				fz = Math.cos(lacetCam) * Math.cos(tangage);
		// Builds a forward vector from camera yaw and pitch. A cosine above -0.35 keeps anything
		// within about 110° of the view direction.
		return (cx * fx + cy * fy + cz * fz) / d > -0.35;
	}

	/** Le plus clair de deux lumières, ciel et bloc séparément. */
	private static int clair(int a, int b) {
		// Packed light holds sky in the high 16 bits and block in the low 16, so 0x00F00050 and
		// 0x00300090 give 0x00F00090.
		int cielA = a >> 16 & 0xffff;
		int blocA = a & 0xffff;
		int cielB = b >> 16 & 0xffff;
		int blocB = b & 0xffff;
		return Math.max(cielA, cielB) << 16 | Math.max(blocA, blocB);
	}

	private static int plancher(float v) {
		// floor rounds negative coordinates downward, where a cast would round toward zero.
		return (int) Math.floor(v);
	}

	/**
	 * This is the largest range; portee() narrows it per model in enVue.
	 */
	public int method_33893() {
		return PORTEE;
	}

	@Override
	public boolean method_3563(class_2586 e) {
		return true; // tracé même hors de la boîte du bloc
	}
}
