/*
 * Routes every packet the server sends into client state, HUD and effects. init() registers one
 * global receiver per payload ID, and most receivers queue their work with ctx.client().execute so
 * that the static BlastClientState fields are read and written inside that queued task. The two
 * voice receivers are the exception and act directly in the handler. A disconnect listener clears
 * BlastClientState, Degats and DamageNumbers so values from one session do not show in the next.
 */
package gg.solvenor.blastpunk.client;

import gg.solvenor.blastpunk.client.fx.BlastFx;
import gg.solvenor.blastpunk.client.hud.DamageNumbers;
import gg.solvenor.blastpunk.client.hud.Degats;
import gg.solvenor.blastpunk.client.hud.KillFeed;
import gg.solvenor.blastpunk.client.hud.Toasts;
import gg.solvenor.blastpunk.client.screen.BlastScreens;
import gg.solvenor.blastpunk.net.BlastNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/**
 * Réception des paquets serveur → état client. Tous les récepteurs sont des
 * handlers globaux, câblés une fois à l'init.
 */
@Environment(EnvType.CLIENT)
public final class BlastNetClient {
	private BlastNetClient() {}

	public static void init() {
		// The whole shot payload goes to BlastFx.tir; wrapping it in execute is the pattern nearly
		// every receiver below follows.
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.ShotFx.ID, (p, ctx) ->
			ctx.client().execute(() -> BlastFx.tir(p)));
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.HitMark.ID,
			(p, ctx) -> ctx.client().execute(() -> BlastClientState.tac(p.genre())));
		// One damage packet feeds three consumers with the same montant: the state counter keyed
		// by genre, BlastScreens.degatsInfliges, and a floating number at pos tagged with cible.
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.DamageNum.ID, (p, ctx) ->
			ctx.client().execute(() -> {
				BlastClientState.chiffre(p.genre(), p.montant());
				BlastScreens.degatsInfliges(p.montant());
				DamageNumbers.ajoute(p.pos(), p.montant(), p.genre(), p.cible());
			}));
		// dégât reçu : compteur, indicateur de dégâts et effet
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.Encaisse.ID, (p, ctx) ->
			ctx.client().execute(() -> {
				BlastClientState.recuEncaisse++;
				Degats.encaisse(p.source(), p.force(), p.genre());
				BlastFx.encaisse(p.source(), p.force(), p.genre());
			}));
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.KillFeed.ID, (p, ctx) ->
			ctx.client().execute(() -> KillFeed.ajoute(p.tueur(), p.victime(), p.arme(), p.couleur(), p.fanions())));
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.MatchState.ID, (p, ctx) ->
			ctx.client().execute(() -> {
				// This must be computed before the phase field is overwritten just below. Old
				// phase 3 with packet phase 5 gives true; a later packet still at 5 gives false,
				// so the end screen opens once per round.
				boolean fin = p.phase() == 5 && BlastClientState.phase != 5;
				// phaseDepuis is reset only when the phase actually changes, so repeated packets
				// for the same phase keep the original start time.
				if (p.phase() != BlastClientState.phase) {
					BlastClientState.phase = p.phase();
					BlastClientState.phaseDepuis = System.currentTimeMillis();
				}
				// These counters are overwritten on every packet, whether or not the phase
				// changed.
				BlastClientState.secondes = p.secondes();
				BlastClientState.vivants = p.vivants();
				BlastClientState.equipes = p.equipes();
				BlastClientState.elims = p.elims();
				BlastClientState.place = p.place();
				BlastClientState.total = p.total();
				// La manche se termine : l'écran de fin, victoire pour la première place.
				if (fin) BlastScreens.ouvreFin(p.place() == 1);
			}));
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.ZoneState.ID, (p, ctx) ->
			ctx.client().execute(() -> {
				// The current and next zone circles are copied exactly as sent; nothing here
				// smooths or checks them.
				BlastClientState.zoneX = p.cx();
				BlastClientState.zoneZ = p.cz();
				BlastClientState.zoneR = p.rayon();
				BlastClientState.zoneXSuiv = p.cxSuiv();
				BlastClientState.zoneZSuiv = p.czSuiv();
				BlastClientState.zoneRSuiv = p.rayonSuiv();
				BlastClientState.zonePhase = p.phase();
				BlastClientState.zoneSecondes = p.secondes();
				BlastClientState.zonePalier = p.palier();
			}));
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.Dropship.ID, (p, ctx) ->
			ctx.client().execute(() -> {
				BlastClientState.avionDe = p.depart();
				BlastClientState.avionVers = p.arrivee();
				BlastClientState.avionDuree = p.duree();
				BlastClientState.avionTick = p.tick();
				BlastClientState.aBord = p.aBord();
			}));
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.VitalsSync.ID, (p, ctx) ->
			ctx.client().execute(() -> {
				// The old shield value is captured before the overwrite so that the drop can be
				// detected. 20 then 0 fires the effect once; 0 then 0 does not.
				float avant = BlastClientState.bouclier;
				BlastClientState.vie = p.vie();
				BlastClientState.vieMax = p.vieMax();
				BlastClientState.bouclier = p.bouclier();
				BlastClientState.bouclierMax = p.bouclierMax();
				BlastClientState.etat = p.etat();
				BlastClientState.relevageSec = p.relevageSec();
				// le bouclier vient de tomber à 0 : effet d'écran teinté
				if (avant > 0 && p.bouclier() <= 0) {
					BlastFx.ecran((byte) 7, 1.0f, BlastPalette.BLEU);
				}
			}));
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.SquadSync.ID, (p, ctx) ->
			ctx.client().execute(() -> {
				// Clearing and then adding replaces the whole squad list with the packet's
				// members, so anyone left out is dropped.
				BlastClientState.escouade.clear();
				BlastClientState.escouade.addAll(p.membres());
				class_310 mc = class_310.method_1551();
				// maCouleur changes only when a member's id equals mc.field_1724.method_5667(); if
				// no member matches, or the field is null, the previous colour stays.
				if (mc.field_1724 != null) {
					for (BlastNet.Mate m : p.membres()) {
						if (m.id().equals(mc.field_1724.method_5667())) BlastClientState.maCouleur = m.couleur();
					}
				}
			}));
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.Toast.ID, (p, ctx) ->
			ctx.client().execute(() -> Toasts.ajoute(p.texte(), p.genre(), p.couleur(), p.icone())));
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.ChatMsg.ID, (p, ctx) ->
			ctx.client().execute(() -> BlastChatClient.recois(p.canal(), p.de(), p.texte(), p.couleur())));
		// Unlike most receivers, this one is not wrapped in execute: the PCM data goes straight to
		// BlastVoiceClient from inside the handler.
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.VoiceDown.ID, (p, ctx) ->
			BlastVoiceClient.recois(p.orateur(), p.pcm(), p.volume(), p.etouffe()));
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.VoiceWho.ID, (p, ctx) -> {
			// parlent maps each speaker to the time its start packet arrived, and a stop packet
			// removes the entry. This also runs outside execute.
			if (p.parle()) BlastClientState.parlent.put(p.orateur(), System.currentTimeMillis());
			else BlastClientState.parlent.remove(p.orateur());
		});
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.Mark.ID, (p, ctx) ->
			ctx.client().execute(() -> {
				// A removal is keyed only by the author de; otherwise a mark is placed with 30
				// passed as its last argument.
				if (p.retire()) BlastClientState.retireRepere(p.de());
				else BlastClientState.poseRepere(p.pos(), p.genre(), p.de(), p.couleur(), 30);
			}));
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.ScreenFx.ID, (p, ctx) ->
			ctx.client().execute(() -> BlastFx.ecran(p.genre(), p.force(), p.couleur())));
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.ChestBurst.ID, (p, ctx) ->
			ctx.client().execute(() -> BlastFx.coffre(p.pos(), p.rarete(), p.couleur())));
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.WorldFx.ID, (p, ctx) ->
			ctx.client().execute(() -> BlastFx.monde(p.pos(), p.recette(), p.echelle(), p.couleur(), p.dureeTicks())));
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.MapInfo.ID, (p, ctx) ->
			ctx.client().execute(() -> {
				BlastClientState.poi = p.poi();
				BlastClientState.carteTaille = p.taille();
				BlastClientState.carteX = p.cx();
				BlastClientState.carteZ = p.cz();
			}));
		ClientPlayNetworking.registerGlobalReceiver(BlastNet.WeaponSync.ID, (p, ctx) ->
			ctx.client().execute(() -> {
				BlastClientState.arme = p.arme();
				BlastClientState.armeRarete = p.rarete();
				BlastClientState.munitions = p.munitions();
				BlastClientState.chargeur = p.chargeur();
				BlastClientState.reserve = p.reserve();
				BlastClientState.typeMunition = p.typeMunition();
				BlastClientState.rechargeTicks = p.rechargeTicks();
				BlastClientState.rechargeTotal = p.rechargeTotal();
			}));

		// à la déconnexion, on remet à zéro l'état client, les indicateurs de dégâts et les chiffres
		ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
			BlastClientState.oublie();
			Degats.oublie();
			DamageNumbers.oublie();
		});
	}
}
