package net.fenlano.pearleta;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.fenlano.pearleta.mixin.client.ClientWorldAccessor;
import net.fenlano.pearleta.mixin.client.ProjectileEntityAccessor;

/**
 * Client entrypoint. Holds the one config instance that Mod Menu, the screens and the mixins share,
 * tracks and predicts every thrown pearl each tick, and hands the results to the HUD, the labels,
 * the landing preview and the landing sound.
 */
public class PearlEtaClient implements ClientModInitializer {
    /**
     * One predicted landing, drawn by the landing preview. Ticks count in the getRenderTick() base.
     */
    public interface LandingPrediction {
        double impactTick();

        Vec3 renderPosition(double tick);

        Component text(double tick);

        Vec3 ownerMovement();
    }

    /**
     * 900 ticks is 45 seconds at 20 ticks per second; no impact within that gives no ETA.
     */
    private static final int MAX_SIM_TICKS = 900;
    private static final long NANOS_PER_TICK = 50_000_000L;
    private static final double LIVE_ZERO_ETA_THRESHOLD_TICKS = 0.1;
    private static final int LIVE_ZERO_ETA_GRACE_CLIENT_TICKS = 4;
    private static final double STABLE_ETA_NOISE_TOLERANCE_TICKS = 0.35;
    private static final double CHAT_BG_DEFAULT = 0.5;
    private static final double CHAT_BG_OFF = 0.0;
    private static final double CHAT_BG_EPSILON = 1e-6;
    /** Set while adjust holds the option at 0, so switching adjust off restores it once. */
    private static boolean chatBackgroundHeld;

    private static final String HUD_SIZE_FULL_ARGUMENT = "size (50-200)";
    private static final String HUD_SIZE_COMPACT_ARGUMENT = "size (50-300)";
    private static final String HUD_SIZE_MIXED_BASE_ARGUMENT = "size (50-200 for both)";
    private static final String HUD_SIZE_EXTRA_PEARL_1_ARGUMENT = "size (201-300 for pearl 1)";
    private static final String HUD_SIZE_EXTRA_PEARL_2_ARGUMENT = "size (201-300 for pearl 2)";
    private static final String THROWN_SIZE_FULL_ARGUMENT = "size (50-300)";
    private static final String THROWN_SIZE_COMPACT_ARGUMENT = "size (50-500)";
    private static final String PRECISION_ARGUMENT = "precision (0-3)";
    private static final String PLAYER_HUD_SIZE_ARGUMENT = "size (50-200)";
    private static final String PLAYER_HUD_Y_ARGUMENT = "Y level (100-150)";
    private static final List<String> TARGETS = List.of("both pearls", "pearl 1", "pearl 2");

    /**
     * Index = landingSoundType, in the order of PearlLandingSoundScreen's sound names.
     */
    private static final SoundEvent[] LANDING_SOUNDS = {
        SoundEvents.EXPERIENCE_ORB_PICKUP, SoundEvents.NOTE_BLOCK_PLING, SoundEvents.AMETHYST_BLOCK_CHIME, SoundEvents.BELL_BLOCK,
        SoundEvents.UI_BUTTON_CLICK, SoundEvents.ENDERMAN_TELEPORT, SoundEvents.PLAYER_LEVELUP
    };

    private static final Map<String, Integer> NAMED_COLORS = new HashMap<>();
    static {
        NAMED_COLORS.put("white", 0xFFFFFF);
        NAMED_COLORS.put("yellow", 0xFFD54A);
        NAMED_COLORS.put("aqua", 0x55FFFF);
        NAMED_COLORS.put("green", 0x55FF55);
        NAMED_COLORS.put("red", 0xFF5555);
        NAMED_COLORS.put("purple", 0xAA55FF);
        NAMED_COLORS.put("pink", 0xFF55FF);
        NAMED_COLORS.put("blue", 0x5555FF);
        NAMED_COLORS.put("orange", 0xFFAA00);
        NAMED_COLORS.put("black", 0x000000);
        NAMED_COLORS.put("gray", 0xAAAAAA);
        NAMED_COLORS.put("grey", 0xAAAAAA);
    }

    private static PearlEtaConfig CONFIG;
    private static PearlEtaClient INSTANCE;

    /**
     * The settings section whose screen a bare command asked for; it opens at the end of the tick.
     */
    private static String OPEN_SECTION_NEXT_TICK = null;

    /**
     * Prediction of one pearl, relative to now. impactTicks is -1 when nothing is hit within the
     * limit; freeFallStartsInTicks stays -1 unless sliding on honey ended during the simulation.
     */
    private record PredictionResult(double impactTicks, double freeFallStartsInTicks, boolean touchedHoney, int targetId, HitResult hit) {
    }

    /**
     * A non-pearl entity that moves in a straight line at a fixed velocity during prediction.
     */
    private static final class SimMovingTarget {
        final Entity entity;
        Vec3 pos;
        final Vec3 vel;

        SimMovingTarget(Entity entity, Vec3 velocity) {
            this.entity = entity;
            this.pos = entity.position();
            this.vel = velocity;
        }
    }

    /**
     * What the client knows of one live pearl. impactTick is absolute in the getRenderTick() base,
     * -1 when there is no ETA to show.
     */
    private static final class PearlState {
        final UUID pearlUuid;
        ThrownEnderpearl pearl;
        String ownerName;
        Player owner;
        String impactEntityName;
        HitResult hit;
        double impactTick = -1.0;
        double stableImpactTick = -1.0;
        double honeyLockedImpactTick = -1.0;
        double honeyReleaseTick = -1.0;
        boolean lastPredictionWasDynamic = false;
        int lastDirectImpactTargetId = Integer.MIN_VALUE;

        PearlState(ThrownEnderpearl pearl) {
            this.pearlUuid = pearl.getUUID();
            this.pearl = pearl;
        }
    }

    /**
     * The last impact tick of a player's pearl, kept after the pearl is gone until that tick passes.
     */
    private record PlayerEtaGhost(int ownerEntityId, String ownerName, double impactTick) {
    }

    /**
     * A landing as the preview draws it; text and owner are captured at tick time.
     */
    private record Landing(double impactTick, Vec3 position, Component label, Vec3 ownerMovement) implements LandingPrediction {
        @Override
        public Vec3 renderPosition(double tick) {
            return position;
        }

        @Override
        public Component text(double tick) {
            return label.copy().append(colored(PearlEtaConfig.formatEtaLabel(formatSeconds(secondsUntil(impactTick, tick), CONFIG.landingPreviewPrecision), CONFIG.landingPreviewFormatMode), CONFIG.landingPreviewColor));
        }
    }

    private final ProgressTracker progress = new ProgressTracker();
    private ThrownEnderpearl trackedPearl1 = null;
    private ThrownEnderpearl trackedPearl2 = null;

    // After a pearl lands or despawns, keep the last known timer until its predicted impact so it does not disappear instantly.
    private double ghostImpactTick1 = -1.0;
    private double ghostImpactTick2 = -1.0;
    private UUID ghostPearlUuid1 = null;
    private UUID ghostPearlUuid2 = null;

    private final Map<Integer, PearlState> pearlStates = new HashMap<>();
    private final Map<Integer, Vec3> lastEntityPositions = new HashMap<>();
    private final Map<Integer, Vec3> observedEntityVelocities = new HashMap<>();
    private final Map<Integer, String> playerEtaTexts = new HashMap<>();
    private final Map<UUID, PlayerEtaGhost> playerEtaGhosts = new HashMap<>();
    private final Map<UUID, Integer> consecutiveLiveZeroEtaPredictions = new HashMap<>();
    private final Set<UUID> stuckPearlUuids = new HashSet<>();
    private final Set<UUID> landingSoundPlayed = new HashSet<>();
    private List<LandingPrediction> landingPredictions = List.of();

    /**
     * Loads the config on first access, also when initialization has not run yet; after that the same
     * instance is returned, so every screen edits the one the mixins read.
     */
    public static PearlEtaConfig getConfig() {
        if (CONFIG == null) CONFIG = PearlEtaConfig.loadConfig();
        return CONFIG;
    }

    /**
     * The finished timer text for the player with this entity id, or null while none of that
     * player's pearls is in flight.
     */
    public static String getPlayerEtaText(int entityId) {
        return INSTANCE == null ? null : INSTANCE.playerEtaTexts.get(entityId);
    }

    /**
     * Ordered by impact, first to land first.
     */
    public static List<LandingPrediction> getLandingPredictions() {
        return INSTANCE == null ? List.of() : INSTANCE.landingPredictions;
    }

    /**
     * Client ticks counted in this level, plus the part of the current tick that has passed.
     */
    public static double getRenderTick() {
        Minecraft client = Minecraft.getInstance();
        if (INSTANCE == null || client.level == null) return 0.0;
        return INSTANCE.progress.progressOf(client.level, System.nanoTime(), false, NANOS_PER_TICK);
    }

    /**
     * Plays the chosen sound at the chosen volume as a UI sound, so it also works with no world loaded.
     */
    public static void playLandingSound() {
        PearlEtaConfig config = getConfig();
        SoundEvent sound = LANDING_SOUNDS[Math.max(0, Math.min(LANDING_SOUNDS.length - 1, config.landingSoundType))];
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0f, PearlEtaConfig.clampVolume(config.landingSoundVolume)));
    }

    /**
     * The settings screens call this after they changed the config. The renderers read the config
     * live, so what is left to apply is the chat background option.
     */
    public static void onSettingsChanged() {
        applyChatBackgroundOption(Minecraft.getInstance());
    }

    public static void applyConfig() {
        onSettingsChanged();
    }

    public static void refreshHud() {
        onSettingsChanged();
    }

    public static void refreshSettings() {
        onSettingsChanged();
    }

    public static void onSettingsSaved() {
        onSettingsChanged();
    }

    @Override
    public void onInitializeClient() {
        INSTANCE = this;
        getConfig();

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(hudCommands());
            dispatcher.register(thrownPearlCommands());
            dispatcher.register(playerHudCommands());
            dispatcher.register(section("EnderPearlETA_Landing_Preview_Settings", "Landing Preview Settings", config -> config.resetLandingPreviewDefaults())
                .then(toggle("enabled", "Landing Preview set to", (config, on) -> config.landingPreviewEnabled = on))
                .then(toggle("hide_owner_when_invisible", "Landing Preview hide thrower when invisible set to", (config, on) -> config.landingPreviewHideOwnerWhenInvisible = on)));
            dispatcher.register(section("EnderPearlETA_Pearl_Landing_Sound_Settings", "Pearl Landing Sound Settings", config -> config.resetLandingSoundDefaults())
                .then(toggle("enabled", "Pearl Landing Sound set to", (config, on) -> config.landingSoundEnabled = on)));
            dispatcher.register(section("EnderPearlETA_Experimental_Settings", "Experimental Settings", config -> config.resetMinemenBounceWallDefaults())
                .then(toggle("enabled", "Minemen Wall Prediction set to", (config, on) -> config.minemenBounceWallEnabled = on)));
        });

        // Runs at the end of every client tick. The order matters: states are prepared first, then
        // observed velocities, then the predictions that read both, then everything built on them.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            applyChatBackgroundOption(client);
            openRequestedScreen(client);

            // Without a level or player, every per-level cache is cleared so nothing carries over
            // into the next level.
            if (client.level == null || client.player == null) {
                trackedPearl1 = null;
                trackedPearl2 = null;
                clearGhostTimer(true);
                clearGhostTimer(false);
                pearlStates.clear();
                lastEntityPositions.clear();
                observedEntityVelocities.clear();
                playerEtaTexts.clear();
                playerEtaGhosts.clear();
                consecutiveLiveZeroEtaPredictions.clear();
                stuckPearlUuids.clear();
                landingSoundPlayed.clear();
                landingPredictions = List.of();
                progress.reset();
                return;
            }

            long now = System.nanoTime();
            progress.tick(client.level, now);
            double nowTick = progress.progressOf(client.level, now, true, NANOS_PER_TICK);

            List<ThrownEnderpearl> allPearls = new ArrayList<>();
            List<ThrownEnderpearl> ownPearls = new ArrayList<>();
            for (Entity e : client.level.entitiesForRendering()) {
                if (e instanceof ThrownEnderpearl p && p.isAlive()) {
                    allPearls.add(p);
                    if (isPearlOwnedByLocalPlayer(client, p)) {
                        ownPearls.add(p);
                    }
                }
            }

            // Slot 1 takes the pearl with the lowest tickCount and slot 2 the next; any further
            // own pearls get no HUD slot.
            ownPearls.sort(Comparator.comparingInt(pearl -> pearl.tickCount));
            trackedPearl1 = ownPearls.size() >= 1 ? ownPearls.get(0) : null;
            trackedPearl2 = ownPearls.size() >= 2 ? ownPearls.get(1) : null;

            preparePearlStates(client, allPearls);
            updateObservedEntityVelocities(client);
            for (ThrownEnderpearl pearl : allPearls) {
                PearlState state = pearlStates.get(pearl.getId());
                state.impactTick = computeImpactTick(client, pearl, state, nowTick);
            }

            // While the slot holds a pearl, its latest non-negative ETA is copied to the ghost.
            // Once the slot is empty, the ghost is kept until its impact tick passes, unless the
            // pearl was predicted to hit an entity.
            updateGhost(true, trackedPearl1, nowTick);
            updateGhost(false, trackedPearl2, nowTick);

            updatePlayerEtaTexts(client, allPearls, nowTick);
            updatePearlNameplates(client, allPearls);
            updateLandingPredictions(client, allPearls);
            playLandingSoundWhenDue(ownPearls);

            Set<UUID> liveUuids = new HashSet<>();
            for (ThrownEnderpearl pearl : allPearls) liveUuids.add(pearl.getUUID());
            consecutiveLiveZeroEtaPredictions.keySet().retainAll(liveUuids);
            stuckPearlUuids.retainAll(liveUuids);

            // Re-applied every tick so pearl 2's style keeps following pearl 1 while sync is on.
            if (CONFIG.syncPearlSettings) {
                CONFIG.syncSecondPearlSettings();
            }
        });

        HudRenderCallback.EVENT.register(this::renderHud);
    }

    // ---------- Chat background ----------

    private static boolean nearlyEqual(double a, double b) {
        return Math.abs(a - b) <= CHAT_BG_EPSILON;
    }

    private static double clampOpacity(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }

    private static void setTextBackgroundOpacity(Minecraft client, double value) {
        client.options.textBackgroundOpacity().set(clampOpacity(value));
        client.options.save();
    }

    /**
     * With adjust on, the opacity in effect when adjust is first seen is saved once and the option
     * is held at 0; a negative saved value means nothing saved. With adjust off, the saved value is
     * restored, or 0.5 when the option was held and none exists, and the slot is reset to -1; with
     * nothing held or saved, the user's opacity is left alone. The option is written only when it
     * differs by more than 1e-6.
     */
    private static void applyChatBackgroundOption(Minecraft client) {
        if (client == null || client.options == null || CONFIG == null) return;

        double currentOpacity = clampOpacity(client.options.textBackgroundOpacity().get());

        if (CONFIG.adjustChatOpacity) {
            if (CONFIG.savedChatBackgroundOpacity < 0.0) {
                CONFIG.savedChatBackgroundOpacity = currentOpacity;
                CONFIG.save();
            }

            if (!nearlyEqual(currentOpacity, CHAT_BG_OFF)) {
                setTextBackgroundOpacity(client, CHAT_BG_OFF);
            }
            chatBackgroundHeld = true;
            return;
        }

        if (!chatBackgroundHeld && CONFIG.savedChatBackgroundOpacity < 0.0) return;
        chatBackgroundHeld = false;
        double restoreOpacity = CONFIG.savedChatBackgroundOpacity < 0.0 ? CHAT_BG_DEFAULT : clampOpacity(CONFIG.savedChatBackgroundOpacity);
        if (!nearlyEqual(currentOpacity, restoreOpacity)) {
            setTextBackgroundOpacity(client, restoreOpacity);
        }

        if (CONFIG.savedChatBackgroundOpacity >= 0.0) {
            CONFIG.savedChatBackgroundOpacity = -1.0;
            CONFIG.save();
        }
    }

    // ---------- Tracking ----------

    /**
     * States are keyed by entity id but replaced when the UUID differs, so a reused id does not
     * inherit another pearl's state. States for pearls no longer live are dropped. A known owner
     * name is kept when the new lookup is blank.
     */
    private void preparePearlStates(Minecraft client, List<ThrownEnderpearl> allPearls) {
        Set<Integer> livePearlIds = new HashSet<>();
        for (ThrownEnderpearl pearl : allPearls) {
            livePearlIds.add(pearl.getId());
            PearlState state = pearlStates.get(pearl.getId());
            if (state == null || !state.pearlUuid.equals(pearl.getUUID())) {
                state = new PearlState(pearl);
                pearlStates.put(pearl.getId(), state);
            } else {
                state.pearl = pearl;
            }

            state.owner = resolvePearlOwnerPlayer(client, pearl, state);
            if (state.owner != null) {
                state.ownerName = state.owner.getName().getString();
            }
        }
        pearlStates.keySet().retainAll(livePearlIds);
    }

    /**
     * Ownership is checked in order: the owner entity, then the name remembered in the state, then
     * the freshness check.
     */
    private boolean isPearlOwnedByLocalPlayer(Minecraft client, ThrownEnderpearl pearl) {
        Entity owner = pearl.getOwner();
        if (owner != null) {
            return owner == client.player || owner.getUUID().equals(client.player.getUUID());
        }

        PearlState existing = pearlStates.get(pearl.getId());
        if (existing != null && existing.pearlUuid.equals(pearl.getUUID()) && client.player.getName().getString().equals(existing.ownerName)) {
            return true;
        }
        return isLikelyFreshLocalPearl(client, pearl);
    }

    /**
     * Covers pearls whose owner is not resolved yet: at most 6 ticks old, within 4.5 blocks of the
     * player's eye, and moving along the look (normalised dot product at least 0.45).
     */
    private boolean isLikelyFreshLocalPearl(Minecraft client, ThrownEnderpearl pearl) {
        if (pearl.tickCount > 6) return false;
        if (client.player.getEyePosition().distanceToSqr(pearl.position()) > 20.25) return false;
        Vec3 velocity = pearl.getDeltaMovement();
        if (velocity.lengthSqr() <= 1.0e-6) return false;
        return velocity.normalize().dot(client.player.getLookAngle()) >= 0.45;
    }

    /**
     * The owner entity when it is a player, else the local player for own pearls, else the player
     * with the remembered owner name.
     */
    private Player resolvePearlOwnerPlayer(Minecraft client, ThrownEnderpearl pearl, PearlState state) {
        if (pearl.getOwner() instanceof Player playerOwner) return playerOwner;
        if (isPearlOwnedByLocalPlayer(client, pearl)) return client.player;
        if (state.ownerName != null && !state.ownerName.isBlank()) {
            for (Player player : client.level.players()) {
                if (state.ownerName.equals(player.getName().getString())) return player;
            }
        }
        return null;
    }

    /**
     * Observed velocity is the change in position since the previous tick. A change longer than 8
     * blocks (squared 64) is taken as a jump and replaced by the entity's own velocity.
     */
    private void updateObservedEntityVelocities(Minecraft client) {
        Map<Integer, Vec3> currentPositions = new HashMap<>();
        for (Entity entity : client.level.entitiesForRendering()) {
            Vec3 currentPos = entity.position();
            currentPositions.put(entity.getId(), currentPos);
            Vec3 previousPos = lastEntityPositions.get(entity.getId());
            Vec3 measured = previousPos == null ? entity.getDeltaMovement() : currentPos.subtract(previousPos);
            if (measured.lengthSqr() > 64.0) measured = entity.getDeltaMovement();
            observedEntityVelocities.put(entity.getId(), measured);
        }
        lastEntityPositions.keySet().retainAll(currentPositions.keySet());
        observedEntityVelocities.keySet().retainAll(currentPositions.keySet());
        lastEntityPositions.putAll(currentPositions);
    }

    private Vec3 getPredictionVelocity(Entity entity) {
        Vec3 observed = observedEntityVelocities.get(entity.getId());
        return observed != null ? observed : entity.getDeltaMovement();
    }

    // ---------- Smoothing ----------

    /**
     * Returns the impact tick to show for one pearl, or -1. A new prediction replaces the stable
     * value when there is none yet, when it has expired, when honey predicts a release, or when
     * the pearl is (or was) headed for an entity or another one than before. Otherwise, on honey
     * the value moves at most 0.35 ticks per tick, and elsewhere gaps up to 0.35 are ignored and
     * larger ones replace it.
     */
    private double computeImpactTick(Minecraft client, ThrownEnderpearl pearl, PearlState state, double nowTick) {
        PredictionResult result = predictPearl(client, pearl);
        if (result.impactTicks() < 0.0) {
            markPearlPredictionUnavailable(pearl);
            state.impactEntityName = null;
            state.hit = null;
            return -1.0;
        }

        // An ETA that stays at about zero for several ticks is hidden and the smoothing reset, so
        // the label can show stuck instead of 0.0s.
        if (shouldSuppressPersistentLiveZeroEta(pearl, result)) {
            state.impactEntityName = null;
            state.hit = null;
            state.stableImpactTick = -1.0;
            clearHoneyLock(state);
            return -1.0;
        }

        boolean entityImpact = result.targetId() != Integer.MIN_VALUE;
        state.impactEntityName = entityImpact ? getEntityDisplayName(client, result.targetId()) : null;
        state.hit = result.hit();
        double predictedImpactAbs = nowTick + result.impactTicks();
        boolean hasReleasePrediction = result.touchedHoney() && result.freeFallStartsInTicks() >= 0.0;

        // After any entity hit, snap immediately without smoothing.
        boolean forceSnap = result.targetId() != state.lastDirectImpactTargetId || entityImpact || state.lastPredictionWasDynamic;
        state.lastPredictionWasDynamic = entityImpact;
        state.lastDirectImpactTargetId = result.targetId();

        if (entityImpact) {
            clearHoneyLock(state);
        } else {
            predictedImpactAbs = applyHoneyReleaseLock(state, nowTick, result, predictedImpactAbs);
        }

        if (state.stableImpactTick < 0.0 || state.stableImpactTick < nowTick || hasReleasePrediction || forceSnap) {
            state.stableImpactTick = predictedImpactAbs;
        } else {
            double diff = predictedImpactAbs - state.stableImpactTick;
            if (result.touchedHoney()) {
                state.stableImpactTick += clampDouble(diff, -STABLE_ETA_NOISE_TOLERANCE_TICKS, STABLE_ETA_NOISE_TOLERANCE_TICKS);
            } else if (Math.abs(diff) > STABLE_ETA_NOISE_TOLERANCE_TICKS) {
                state.stableImpactTick = predictedImpactAbs;
            }
        }
        return state.stableImpactTick;
    }

    /**
     * While honey sliding predicts a release, the impact is locked to the latest prediction. The
     * release tick then follows the prediction by at most 0.5 per tick. After sliding stops, the
     * lock holds until 2 ticks past the release tick and then clears.
     */
    private double applyHoneyReleaseLock(PearlState state, double nowTick, PredictionResult result, double predictedImpactAbs) {
        if (result.touchedHoney() && result.freeFallStartsInTicks() >= 0.0) {
            double predictedReleaseAbs = nowTick + result.freeFallStartsInTicks();
            state.honeyLockedImpactTick = predictedImpactAbs;
            if (state.honeyReleaseTick < 0.0) {
                state.honeyReleaseTick = predictedReleaseAbs;
            } else {
                state.honeyReleaseTick += clampDouble(predictedReleaseAbs - state.honeyReleaseTick, -0.5, 0.5);
            }
            return state.honeyLockedImpactTick;
        }

        if (state.honeyLockedImpactTick >= 0.0) {
            if (nowTick <= state.honeyReleaseTick + 2.0) {
                return state.honeyLockedImpactTick;
            }
            clearHoneyLock(state);
        }
        return predictedImpactAbs;
    }

    private void clearHoneyLock(PearlState state) {
        state.honeyLockedImpactTick = -1.0;
        state.honeyReleaseTick = -1.0;
    }

    /**
     * Counts consecutive client ticks without a usable prediction for a live pearl. The fifth
     * consecutive tick marks the pearl stuck.
     */
    private boolean markPearlPredictionUnavailable(ThrownEnderpearl pearl) {
        UUID pearlUuid = pearl.getUUID();
        int consecutiveTicks = consecutiveLiveZeroEtaPredictions.getOrDefault(pearlUuid, 0) + 1;
        consecutiveLiveZeroEtaPredictions.put(pearlUuid, consecutiveTicks);
        boolean stuck = consecutiveTicks > LIVE_ZERO_ETA_GRACE_CLIENT_TICKS;
        if (stuck) {
            stuckPearlUuids.add(pearlUuid);
        } else {
            stuckPearlUuids.remove(pearlUuid);
        }
        return stuck;
    }

    /**
     * Only results from 0 up to 0.1 ticks count towards stuck; any larger ETA resets the count.
     */
    private boolean shouldSuppressPersistentLiveZeroEta(ThrownEnderpearl pearl, PredictionResult result) {
        if (result.impactTicks() > LIVE_ZERO_ETA_THRESHOLD_TICKS) {
            consecutiveLiveZeroEtaPredictions.remove(pearl.getUUID());
            stuckPearlUuids.remove(pearl.getUUID());
            return false;
        }
        return markPearlPredictionUnavailable(pearl);
    }

    private String getEntityDisplayName(Minecraft client, int entityId) {
        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity.getId() == entityId) {
                String name = entity.getDisplayName().getString().trim();
                return name.isEmpty() ? null : name;
            }
        }
        return null;
    }

    private void updateGhost(boolean first, ThrownEnderpearl tracked, double nowTick) {
        double ghostImpactTick = first ? ghostImpactTick1 : ghostImpactTick2;
        if (tracked != null) {
            PearlState state = pearlStates.get(tracked.getId());
            if (state.impactTick >= 0.0) {
                boolean entityImpact = state.impactEntityName != null;
                setGhost(first, entityImpact ? -1.0 : state.impactTick, entityImpact ? null : tracked.getUUID());
            }
        } else if (ghostImpactTick >= 0.0 && ghostImpactTick <= nowTick) {
            clearGhostTimer(first);
        }

        // A pearl can move from one slot to the other; its ghost would otherwise show it twice.
        ThrownEnderpearl otherSlot = first ? trackedPearl2 : trackedPearl1;
        UUID ghostUuid = first ? ghostPearlUuid1 : ghostPearlUuid2;
        if (otherSlot != null && otherSlot.getUUID().equals(ghostUuid)) {
            clearGhostTimer(first);
        }
    }

    private void setGhost(boolean first, double impactTick, UUID pearlUuid) {
        if (first) {
            ghostImpactTick1 = impactTick;
            ghostPearlUuid1 = pearlUuid;
        } else {
            ghostImpactTick2 = impactTick;
            ghostPearlUuid2 = pearlUuid;
        }
    }

    private void clearGhostTimer(boolean first) {
        setGhost(first, -1.0, null);
    }

    private static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Seconds left at 20 ticks per second, never negative.
     */
    private static double secondsUntil(double impactTick, double renderTick) {
        return Math.max(0.0, (impactTick - renderTick) / 20.0);
    }

    private static String formatSeconds(double seconds, int precision) {
        return String.format(Locale.ROOT, "%." + Math.max(0, Math.min(3, precision)) + "f", seconds) + "s";
    }

    private static MutableComponent colored(String text, int color) {
        return Component.literal(text).withStyle(style -> style.withColor(TextColor.fromRgb(color & 0xFFFFFF)));
    }

    // ---------- What the tick builds: player timers, pearl labels, landings, sound ----------

    /**
     * Rebuilt every tick. For each player, the earliest impact among their live pearls and ghosts
     * is formatted with the player HUD precision and mode. A pearl headed for an entity gets no
     * ghost.
     */
    private void updatePlayerEtaTexts(Minecraft client, List<ThrownEnderpearl> allPearls, double nowTick) {
        playerEtaTexts.clear();
        if (!CONFIG.playerHudEnabled) {
            playerEtaGhosts.clear();
            return;
        }

        Set<UUID> livePearlUuids = new HashSet<>();
        for (ThrownEnderpearl pearl : allPearls) livePearlUuids.add(pearl.getUUID());
        playerEtaGhosts.entrySet().removeIf(entry -> livePearlUuids.contains(entry.getKey()) || entry.getValue().impactTick() <= nowTick);

        Map<Integer, Double> earliestImpactByPlayer = new HashMap<>();
        for (ThrownEnderpearl pearl : allPearls) {
            PearlState state = pearlStates.get(pearl.getId());
            Player owner = state.owner;
            if (state.impactTick < 0.0 || owner == null) continue;
            if (state.impactEntityName == null) {
                playerEtaGhosts.put(pearl.getUUID(), new PlayerEtaGhost(owner.getId(), owner.getName().getString(), state.impactTick));
            }
            earliestImpactByPlayer.merge(owner.getId(), state.impactTick, Math::min);
        }
        for (PlayerEtaGhost ghost : playerEtaGhosts.values()) {
            for (Player player : client.level.players()) {
                if (player.getId() == ghost.ownerEntityId() || ghost.ownerName().equals(player.getName().getString())) {
                    earliestImpactByPlayer.merge(player.getId(), ghost.impactTick(), Math::min);
                    break;
                }
            }
        }

        double renderTick = getRenderTick();
        earliestImpactByPlayer.forEach((playerId, impactTick) -> playerEtaTexts.put(playerId,
            PearlEtaConfig.formatEtaLabel(formatSeconds(secondsUntil(impactTick, renderTick), CONFIG.playerHudPrecision), CONFIG.playerHudFormatMode)));
    }

    /**
     * Writes each pearl's label as its custom name every tick; the label mixin draws it with the
     * above-thrown settings. With the labels off, the name is removed and hidden.
     */
    private void updatePearlNameplates(Minecraft client, List<ThrownEnderpearl> allPearls) {
        double renderTick = getRenderTick();
        for (ThrownEnderpearl pearl : allPearls) {
            PearlState state = pearlStates.get(pearl.getId());
            if (!CONFIG.nameplateEnabled) {
                pearl.setCustomName(null);
                pearl.setCustomNameVisible(false);
                continue;
            }

            String etaText;
            if (state.impactTick >= 0.0) {
                etaText = PearlEtaConfig.formatEtaLabel(formatSeconds(secondsUntil(state.impactTick, renderTick), CONFIG.nameplatePrecision), CONFIG.nameplateFormatMode);
            } else if (stuckPearlUuids.contains(pearl.getUUID())) {
                etaText = "Pearl stuck";
            } else {
                etaText = "Calculating pearl ETA...";
            }

            MutableComponent label = Component.empty();
            Entity owner = pearl.getOwner();
            boolean ownerHidden = CONFIG.nameplateHideOwnerWhenInvisible && owner != null && owner.isInvisible();
            if (CONFIG.nameplateShowOwner && !ownerHidden) {
                String ownerName = state.ownerName == null || state.ownerName.isBlank() ? "Unknown player" : state.ownerName;
                label.append(colored(ownerName, CONFIG.resolveNameplateOwnerColor())).append(colored(" | ", CONFIG.nameplateColor));
            }
            pearl.setCustomName(label.append(colored(etaText, CONFIG.nameplateColor)));
            pearl.setCustomNameVisible(true);
        }
    }

    /**
     * One landing for every pearl with an ETA, first to land first, at the hit point snapped onto
     * the block's top. The label's order number and owner part are fixed here; text() adds the time.
     */
    private void updateLandingPredictions(Minecraft client, List<ThrownEnderpearl> allPearls) {
        if (!CONFIG.landingPreviewEnabled) {
            landingPredictions = List.of();
            return;
        }

        List<PearlState> landing = new ArrayList<>();
        for (ThrownEnderpearl pearl : allPearls) {
            PearlState state = pearlStates.get(pearl.getId());
            if (state.impactTick >= 0.0 && state.hit != null) landing.add(state);
        }
        landing.sort(Comparator.comparingDouble(state -> state.impactTick));

        List<LandingPrediction> predictions = new ArrayList<>();
        for (PearlState state : landing) {
            MutableComponent label = Component.empty();
            if (CONFIG.landingPreviewShowOrder) {
                label.append(colored((predictions.size() + 1) + ". ", CONFIG.landingPreviewColor));
            }
            Entity owner = state.pearl.getOwner();
            boolean ownerHidden = CONFIG.landingPreviewHideOwnerWhenInvisible && owner != null && owner.isInvisible();
            if (CONFIG.landingPreviewShowOwner && !ownerHidden && state.ownerName != null) {
                label.append(colored(state.ownerName, CONFIG.resolveLandingPreviewOwnerColor())).append(colored(" | ", CONFIG.landingPreviewColor));
            }
            Vec3 movement = owner == null ? Vec3.ZERO : getPredictionVelocity(owner);
            predictions.add(new Landing(state.impactTick, HitLocationResolver.resolveHitLocation(client, state.hit), label, new Vec3(movement.x, 0.0, movement.z)));
        }
        landingPredictions = predictions;
    }

    /**
     * Once per own pearl, when its remaining time first reaches the chosen lead time.
     */
    private void playLandingSoundWhenDue(List<ThrownEnderpearl> ownPearls) {
        Set<UUID> live = new HashSet<>();
        for (ThrownEnderpearl pearl : ownPearls) live.add(pearl.getUUID());
        landingSoundPlayed.retainAll(live);
        if (!CONFIG.landingSoundEnabled) return;

        double renderTick = getRenderTick();
        for (ThrownEnderpearl pearl : ownPearls) {
            PearlState state = pearlStates.get(pearl.getId());
            if (state.impactTick >= 0.0 && secondsUntil(state.impactTick, renderTick) <= CONFIG.resolveLandingSoundSeconds()
                && landingSoundPlayed.add(pearl.getUUID())) {
                playLandingSound();
            }
        }
    }

    // ---------- HUD ----------

    /**
     * Skipped without a player or with the HUD hidden. A slot without a live pearl shows its ghost.
     * Slot 2 is drawn only when enabled.
     */
    private void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui.hud.isHidden()) return;

        double renderTick = getRenderTick();
        double impactTick1 = trackedPearl1 != null ? pearlStates.get(trackedPearl1.getId()).impactTick : ghostImpactTick1;
        if (impactTick1 >= 0.0) {
            renderSingleHud(graphics, client, secondsUntil(impactTick1, renderTick), true);
        }
        if (CONFIG.enableSecondPearl) {
            double impactTick2 = trackedPearl2 != null ? pearlStates.get(trackedPearl2.getId()).impactTick : ghostImpactTick2;
            if (impactTick2 >= 0.0) {
                renderSingleHud(graphics, client, secondsUntil(impactTick2, renderTick), false);
            }
        }
    }

    /**
     * Centred horizontally, 23 pixels above the bottom, then offset, as the HUD settings preview
     * shows it. The pose is scaled, so coordinates are divided by the scale.
     */
    private void renderSingleHud(GuiGraphicsExtractor graphics, Minecraft client, double etaSeconds, boolean first) {
        int formatMode = first ? CONFIG.formatMode : CONFIG.formatMode2;
        String msg = PearlEtaConfig.formatEtaLabel(formatSeconds(etaSeconds, first ? CONFIG.precision : CONFIG.precision2), formatMode);
        float scale = PearlEtaConfig.clampScaleForMode(first ? CONFIG.textScale : CONFIG.textScale2, formatMode);

        int x = client.getWindow().getGuiScaledWidth() / 2 - Math.round(client.font.width(msg) * scale) / 2 + (first ? CONFIG.xOffset : CONFIG.xOffset2);
        int y = client.getWindow().getGuiScaledHeight() - 23 + (first ? CONFIG.yOffset : CONFIG.yOffset2);

        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        int color = 0xFF000000 | ((first ? CONFIG.timerColor : CONFIG.timerColor2) & 0xFFFFFF);
        TextRenderer.renderMaybeOutlined(graphics, client.font, Component.literal(msg), (int) (x / scale), (int) (y / scale), color, first ? CONFIG.outline : CONFIG.outline2);
        graphics.pose().popMatrix();
    }

    // ---------- Prediction ----------

    /**
     * Steps the pearl forward one simulated tick at a time, for at most MAX_SIM_TICKS, and returns
     * the tick, with a fraction, at which it first touches an entity or a block. Other entities
     * advance in the order the client ticks them: one listed before the pearl moves before it in
     * each simulated tick, one listed after moves after it.
     */
    private PredictionResult predictPearl(Minecraft client, ThrownEnderpearl pearl) {
        Vec3 pos = pearl.position();
        Vec3 vel = pearl.getDeltaMovement();
        AABB box = pearl.getBoundingBox();
        double width = box.maxX - box.minX;
        boolean wasSlidingOnHoney = false;
        boolean touchedHoney = false;
        double freeFallStartsInTicks = -1.0;

        List<Entity> tickOrderedEntities = getEntitiesInClientTickOrder(client);
        int pearlTickOrder = tickOrderedEntities.indexOf(pearl);
        // A pearl missing from the ordered list ticks after every other entity in the simulation.
        if (pearlTickOrder < 0) {
            tickOrderedEntities.add(pearl);
            pearlTickOrder = tickOrderedEntities.size() - 1;
        }

        // Only entities that can be hit take part, each keeping its place in the tick order.
        Map<Entity, SimMovingTarget> targets = new LinkedHashMap<>();
        for (Entity entity : tickOrderedEntities) {
            if (entity != pearl && entity.isPickable() && entity.isAlive()) {
                targets.put(entity, new SimMovingTarget(entity, getPredictionVelocity(entity)));
            }
        }
        List<SimMovingTarget> before = new ArrayList<>();
        List<SimMovingTarget> after = new ArrayList<>();
        for (int order = 0; order < tickOrderedEntities.size(); order++) {
            SimMovingTarget target = targets.get(tickOrderedEntities.get(order));
            if (target != null) (order < pearlTickOrder ? before : after).add(target);
        }

        Entity owner = pearl.getOwner();
        boolean pearlLeftOwner = getVanillaLeftOwnerState(pearl);

        for (int tick = 0; tick < MAX_SIM_TICKS; tick++) {
            before.forEach(target -> target.pos = target.pos.add(target.vel));

            // Once the pearl has left its owner it stays that way; the check is not repeated.
            if (!pearlLeftOwner) {
                pearlLeftOwner = hasProjectileClearedOwner(pearl, pos, vel, owner, targets);
            }

            BlockPos bp = BlockPos.containing(pos.x, pos.y, pos.z);
            BlockState state = client.level.getBlockState(bp);
            double drag = state.is(Blocks.WATER) ? 0.80 : 0.99;

            // A bubble column pushes -0.03 (clamped at -0.9) or +0.10 (clamped at 0.9), and drag is
            // capped at 0.8.
            if (state.is(Blocks.BUBBLE_COLUMN)) {
                double vy = state.getValue(BubbleColumnBlock.DRAG_DOWN) ? Math.max(-0.9, vel.y - 0.03) : Math.min(0.9, vel.y + 0.10);
                vel = new Vec3(vel.x, vy, vel.z);
                drag = Math.min(drag, 0.8);
            }

            boolean slidingOnHoney = false;
            AABB currentBox = box.move(pos.subtract(pearl.position()));
            // The 1.0e-7 inset keeps a box that ends exactly on a block boundary from scanning the
            // neighbouring block. Only the first sliding honey block found is applied.
            outer:
            for (int bx = (int) Math.floor(currentBox.minX + 1.0e-7); bx <= (int) Math.floor(currentBox.maxX - 1.0e-7); bx++) {
                for (int by = (int) Math.floor(currentBox.minY + 1.0e-7); by <= (int) Math.floor(currentBox.maxY - 1.0e-7); by++) {
                    for (int bz = (int) Math.floor(currentBox.minZ + 1.0e-7); bz <= (int) Math.floor(currentBox.maxZ - 1.0e-7); bz++) {
                        BlockPos honeyPos = new BlockPos(bx, by, bz);
                        if (client.level.getBlockState(honeyPos).is(Blocks.HONEY_BLOCK) && isHoneySliding(honeyPos, pos, vel, width)) {
                            vel = applyHoneySlideVelocity(vel);
                            slidingOnHoney = true;
                            break outer;
                        }
                    }
                }
            }
            if (slidingOnHoney) {
                touchedHoney = true;
            } else if (wasSlidingOnHoney && freeFallStartsInTicks < 0.0) {
                freeFallStartsInTicks = tick;
            }
            wasSlidingOnHoney = slidingOnHoney;

            Vec3 next = pos.add(vel);
            // The block test runs first so that the entity ray can be cut at the block hit.
            HitResult blockHit = client.level.clip(new ClipContext(pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, pearl));
            boolean blockMissed = blockHit.getType() == HitResult.Type.MISS;
            Vec3 entityRayEnd = blockMissed ? next : blockHit.getLocation();

            // An entity hit wins: its ray already stops at the block.
            EntityHitResult entityHit = entityHit(targets.values(), pos, entityRayEnd, owner, pearlLeftOwner);
            if (entityHit != null) {
                return new PredictionResult(tick + fractionAlongSegment(pos, next, entityHit.getLocation()), freeFallStartsInTicks, touchedHoney || slidingOnHoney, entityHit.getEntity().getId(), entityHit);
            }
            if (!blockMissed) {
                return new PredictionResult(tick + fractionAlongSegment(pos, next, blockHit.getLocation()), freeFallStartsInTicks, touchedHoney || slidingOnHoney, Integer.MIN_VALUE, blockHit);
            }

            pos = next;
            // Gravity is subtracted before drag.
            vel = vel.add(0.0, -0.03, 0.0).scale(drag);
            after.forEach(target -> target.pos = target.pos.add(target.vel));
        }
        return new PredictionResult(-1.0, freeFallStartsInTicks, touchedHoney, Integer.MIN_VALUE, null);
    }

    /**
     * Entities in the level's own tick order, through the accessor. The list is new, so callers
     * may append to it.
     */
    private List<Entity> getEntitiesInClientTickOrder(Minecraft client) {
        List<Entity> ordered = new ArrayList<>();
        ((ClientWorldAccessor) (Object) client.level).pearlEta$getEntityList().forEach(ordered::add);
        return ordered;
    }

    private boolean getVanillaLeftOwnerState(ThrownEnderpearl pearl) {
        return ((ProjectileEntityAccessor) (Object) pearl).pearlEta$hasLeftOwner();
    }

    /**
     * False while the pearl's box, stretched by its velocity and grown by 1.0, still overlaps the
     * owner at its simulated position. A null owner counts as already cleared.
     */
    private boolean hasProjectileClearedOwner(ThrownEnderpearl pearl, Vec3 pearlPos, Vec3 velocity, Entity owner, Map<Entity, SimMovingTarget> targets) {
        if (owner == null) return true;
        AABB search = simulatedBox(pearl, pearlPos, 0.0).expandTowards(velocity).inflate(1.0);
        SimMovingTarget simulatedOwner = targets.get(owner);
        return !simulatedBox(owner, simulatedOwner != null ? simulatedOwner.pos : owner.position(), 0.0).intersects(search);
    }

    /**
     * Tests the pearl's move against every simulated entity, with boxes grown by 0.3, and keeps
     * the hit closest to the start. Before the pearl leaves its owner, the owner cannot be hit.
     */
    private EntityHitResult entityHit(Iterable<SimMovingTarget> targets, Vec3 start, Vec3 rayEnd, Entity owner, boolean leftOwner) {
        EntityHitResult best = null;
        double bestSquaredDistance = Double.MAX_VALUE;
        for (SimMovingTarget target : targets) {
            if (owner != null && !leftOwner && target.entity == owner) continue;
            Optional<Vec3> hit = simulatedBox(target.entity, target.pos, 0.3).clip(start, rayEnd);
            if (hit.isPresent() && start.distanceToSqr(hit.get()) < bestSquaredDistance) {
                bestSquaredDistance = start.distanceToSqr(hit.get());
                best = new EntityHitResult(target.entity, hit.get());
            }
        }
        return best;
    }

    /**
     * Sliding needs the position no higher than 0.9375 above the block base, a vertical speed
     * below -0.08, and the position past 0.4375 + width / 2 from the block centre on X or Z.
     */
    private boolean isHoneySliding(BlockPos pos, Vec3 entityPos, Vec3 velocity, double entityWidth) {
        if (entityPos.y > pos.getY() + 0.9375 - 1.0E-7) return false;
        if (velocity.y >= -0.08) return false;
        double dx = Math.abs(pos.getX() + 0.5 - entityPos.x);
        double dz = Math.abs(pos.getZ() + 0.5 - entityPos.z);
        double edgeThreshold = 0.4375 + entityWidth / 2.0;
        return dx + 1.0E-7 > edgeThreshold || dz + 1.0E-7 > edgeThreshold;
    }

    /**
     * Vertical speed becomes -0.05. Below -0.13 the horizontal part is scaled by the same ratio.
     */
    private Vec3 applyHoneySlideVelocity(Vec3 velocity) {
        if (velocity.y < -0.13) {
            double factor = -0.05 / velocity.y;
            return new Vec3(velocity.x * factor, -0.05, velocity.z * factor);
        }
        return new Vec3(velocity.x, -0.05, velocity.z);
    }

    /**
     * The fraction of the segment at which the point lies, clamped to 0..1; a zero-length segment
     * gives 0.
     */
    private double fractionAlongSegment(Vec3 start, Vec3 end, Vec3 point) {
        double segLen = start.distanceTo(end);
        if (segLen <= 1.0E-9) return 0.0;
        return Math.max(0.0, Math.min(1.0, start.distanceTo(point) / segLen));
    }

    /**
     * The entity's current box moved to the simulated position, grown by expand on every side.
     */
    private AABB simulatedBox(Entity entity, Vec3 pos, double expand) {
        return entity.getBoundingBox().move(pos.subtract(entity.position())).inflate(expand);
    }

    // ---------- Commands ----------

    private static void openRequestedScreen(Minecraft client) {
        if (OPEN_SECTION_NEXT_TICK == null) return;
        String section = OPEN_SECTION_NEXT_TICK;
        OPEN_SECTION_NEXT_TICK = null;
        // These menus get a fresh settings hub as parent, not the current screen.
        Screen hub = new EtaSettingsScreen(null, CONFIG);
        client.gui.setScreen(switch (section) {
            case "EnderPearlETA_HUD_Settings" -> new HudSettingsScreen(hub, CONFIG);
            case "EnderPearlETA_Above_Thrown_Ender_Pearls_Settings" -> new AboveThrownPearlsScreen(hub, CONFIG);
            case "EnderPearlETA_Above_Player_Pearl_Settings" -> new PearlHudSettingsScreen(hub, CONFIG);
            case "EnderPearlETA_Landing_Preview_Settings" -> new LandingPreviewScreen(hub, CONFIG);
            case "EnderPearlETA_Pearl_Landing_Sound_Settings" -> new PearlLandingSoundScreen(hub, CONFIG);
            default -> new ExperimentalSettingsScreen(hub, CONFIG);
        });
    }

    /**
     * A settings root: run bare it opens its screen on the next tick; "reset" restores the
     * section's defaults.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> section(String root, String title, Consumer<PearlEtaConfig> reset) {
        return ClientCommandManager.literal(root)
            .executes(ctx -> {
                OPEN_SECTION_NEXT_TICK = root;
                return 1;
            })
            .then(ClientCommandManager.literal("reset").executes(ctx -> {
                reset.accept(CONFIG);
                CONFIG.save();
                sendClientMsg("§a[Ender_Pearl_ETA] Reset " + title + " to defaults.");
                return 1;
            }));
    }

    private interface BooleanSetting {
        void set(PearlEtaConfig config, boolean on);
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> toggle(String key, String message, BooleanSetting setting) {
        return ClientCommandManager.literal(key)
            .then(ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                .executes(ctx -> {
                    boolean on = BoolArgumentType.getBool(ctx, "enabled");
                    setting.set(CONFIG, on);
                    CONFIG.save();
                    sendClientMsg("§a[Ender_Pearl_ETA] " + message + " §f" + on + "§a.");
                    return 1;
                }));
    }

    private interface IntSetting {
        void set(PearlEtaConfig config, int value);
    }

    /**
     * "color <name|hex>" for one colour field.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> colorKey(String message, IntSetting setting) {
        return ClientCommandManager.literal("color")
            .then(ClientCommandManager.argument("color", StringArgumentType.word())
                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(NAMED_COLORS.keySet(), builder))
                .executes(ctx -> {
                    String colorInput = StringArgumentType.getString(ctx, "color");
                    Integer color = parseColor(colorInput);
                    if (color == null) {
                        sendClientMsg("§c[Ender_Pearl_ETA] Invalid color. Use a named color or hex like #FFAA00.");
                        return 0;
                    }
                    setting.set(CONFIG, color);
                    CONFIG.save();
                    sendClientMsg("§a[Ender_Pearl_ETA] " + message + " §f" + prettyColor(colorInput, color) + "§a.");
                    return 1;
                }));
    }

    /**
     * "precision <0-3>" for one precision field.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> precisionKey(String message, IntSetting setting) {
        return ClientCommandManager.literal("precision")
            .then(ClientCommandManager.argument(PRECISION_ARGUMENT, IntegerArgumentType.integer(0, 3))
                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(List.of("0", "1", "2", "3"), builder))
                .executes(ctx -> {
                    int decimals = IntegerArgumentType.getInteger(ctx, PRECISION_ARGUMENT);
                    setting.set(CONFIG, decimals);
                    CONFIG.save();
                    sendClientMsg("§a[Ender_Pearl_ETA] " + message + " §f" + decimals + "§a.");
                    return 1;
                }));
    }

    /**
     * A HUD style key that takes an optional pearl target after its value. Both pearls is the
     * default; pearl 2 alone is refused while styles are synced.
     */
    private static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> hudStyleArgument(
        String name,
        ArgumentType<T> type,
        Function<CommandContext<FabricClientCommandSource>, T> read,
        Predicate<T> valid,
        String invalidMessage,
        HudStyleSetter<T> setter,
        String bothMessage,
        String targetMessage
    ) {
        return ClientCommandManager.argument(name, type)
            .executes(ctx -> applyHudStyle(read.apply(ctx), null, valid, invalidMessage, setter, bothMessage, targetMessage))
            .then(ClientCommandManager.argument("target", StringArgumentType.greedyString())
                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(TARGETS, builder))
                .executes(ctx -> applyHudStyle(read.apply(ctx), StringArgumentType.getString(ctx, "target"), valid, invalidMessage, setter, bothMessage, targetMessage)));
    }

    private interface HudStyleSetter<T> {
        /** Sets the value for pearl 1 and/or pearl 2 and returns how it is shown in the answer. */
        String set(T value, boolean pearl1, boolean pearl2);
    }

    private static <T> int applyHudStyle(T value, String target, Predicate<T> valid, String invalidMessage, HudStyleSetter<T> setter, String bothMessage, String targetMessage) {
        if (target != null && !validateTarget(target)) return 0;
        if (!valid.test(value)) {
            sendClientMsg("§c[Ender_Pearl_ETA] " + invalidMessage);
            return 0;
        }
        String t = normalizeTarget(target);
        if (!canEditHudStyleTarget(t)) return 0;

        String shown = setter.set(value, !t.equals("pearl2"), !t.equals("pearl1"));
        syncHudStyleIfNeeded(t);
        CONFIG.save();
        sendClientMsg("§a[Ender_Pearl_ETA] " + (target == null ? bothMessage : targetMessage.replace("%t", prettyTarget(target))).replace("%v", shown));
        return 1;
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> hudCommands() {
        return section("EnderPearlETA_HUD_Settings", "HUD Settings", config -> config.resetPearlDefaults())
            .then(ClientCommandManager.literal("color").then(hudStyleArgument("color", StringArgumentType.word(), ctx -> StringArgumentType.getString(ctx, "color"),
                    colorInput -> parseColor(colorInput) != null, "Invalid color. Use a named color or hex like #FFAA00.",
                    (colorInput, pearl1, pearl2) -> {
                        int color = parseColor(colorInput);
                        if (pearl1) CONFIG.timerColor = color;
                        if (pearl2) CONFIG.timerColor2 = color;
                        return prettyColor(colorInput, color);
                    }, "Set color for both pearls to §f%v§a.", "Set color for §f%t§a to §f%v§a.")
                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(NAMED_COLORS.keySet(), builder))))
            .then(ClientCommandManager.literal("size")
                .then(buildHudSizeArgument(HUD_SIZE_FULL_ARGUMENT, 50, 200, source -> maxHudSizePercentForMode(CONFIG.formatMode) == 200 && maxHudSizePercentForMode(CONFIG.formatMode2) == 200, true, null))
                .then(buildHudSizeArgument(HUD_SIZE_COMPACT_ARGUMENT, 50, 300, source -> maxHudSizePercentForMode(CONFIG.formatMode) == 300 && maxHudSizePercentForMode(CONFIG.formatMode2) == 300, true, null))
                .then(buildHudSizeArgument(HUD_SIZE_MIXED_BASE_ARGUMENT, 50, 200, source -> maxHudSizePercentForMode(CONFIG.formatMode) != maxHudSizePercentForMode(CONFIG.formatMode2), true, null))
                .then(buildHudSizeArgument(HUD_SIZE_EXTRA_PEARL_1_ARGUMENT, 201, 300, source -> maxHudSizePercentForMode(CONFIG.formatMode) == 300 && maxHudSizePercentForMode(CONFIG.formatMode2) == 200, false, "pearl1"))
                .then(buildHudSizeArgument(HUD_SIZE_EXTRA_PEARL_2_ARGUMENT, 201, 300, source -> maxHudSizePercentForMode(CONFIG.formatMode) == 200 && maxHudSizePercentForMode(CONFIG.formatMode2) == 300, false, "pearl2")))
            .then(ClientCommandManager.literal("mode").then(hudStyleArgument("mode", StringArgumentType.word(), ctx -> StringArgumentType.getString(ctx, "mode").toLowerCase(Locale.ROOT),
                    mode -> parseFormatMode(mode) != null, "Invalid mode. Use: full / short / time",
                    (mode, pearl1, pearl2) -> {
                        int fm = parseFormatMode(mode);
                        if (pearl1) CONFIG.formatMode = fm;
                        if (pearl2) CONFIG.formatMode2 = fm;
                        CONFIG.textScale = PearlEtaConfig.clampScaleForMode(CONFIG.textScale, CONFIG.formatMode);
                        CONFIG.textScale2 = PearlEtaConfig.clampScaleForMode(CONFIG.textScale2, CONFIG.formatMode2);
                        CONFIG.timeOnly = (CONFIG.formatMode == 2);
                        return mode;
                    }, "Set display mode for both pearls to §f%v§a.", "Set display mode for §f%t§a to §f%v§a.")
                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(List.of("full", "short", "time"), builder))))
            .then(ClientCommandManager.literal("precision").then(hudStyleArgument(PRECISION_ARGUMENT, IntegerArgumentType.integer(0, 3), ctx -> IntegerArgumentType.getInteger(ctx, PRECISION_ARGUMENT),
                    d -> true, "",
                    (d, pearl1, pearl2) -> {
                        if (pearl1) CONFIG.precision = d;
                        if (pearl2) CONFIG.precision2 = d;
                        return String.valueOf(d);
                    }, "Set decimal precision for both pearls to §f%v§a.", "Set decimal precision for §f%t§a to §f%v§a.")
                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(List.of("0", "1", "2", "3"), builder))))
            .then(ClientCommandManager.literal("outline").then(hudStyleArgument("enabled", BoolArgumentType.bool(), ctx -> BoolArgumentType.getBool(ctx, "enabled"),
                    on -> true, "",
                    (on, pearl1, pearl2) -> {
                        if (pearl1) CONFIG.outline = on;
                        if (pearl2) CONFIG.outline2 = on;
                        return String.valueOf(on);
                    }, "Outline set to §f%v§a.", "Outline for §f%t§a set to §f%v§a.")))
            .then(toggle("secondpearl", "Second pearl timer set to", (config, on) -> config.enableSecondPearl = on))
            .then(toggle("syncstyle", "Sync style set to", (config, on) -> {
                config.syncPearlSettings = on;
                if (on) config.syncSecondPearlSettings();
            }));
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> thrownPearlCommands() {
        return section("EnderPearlETA_Above_Thrown_Ender_Pearls_Settings", "Above Thrown Ender Pearls Settings", config -> config.resetNameplateDefaults())
            .then(toggle("enabled", "Above Thrown Ender Pearls set to", (config, on) -> config.nameplateEnabled = on))
            .then(colorKey("Set Above Thrown Ender Pearls text color to", (config, color) -> config.nameplateColor = color))
            .then(ClientCommandManager.literal("size")
                .then(buildThrownSizeArgument(THROWN_SIZE_FULL_ARGUMENT, 300, source -> CONFIG.nameplateFormatMode == 0))
                .then(buildThrownSizeArgument(THROWN_SIZE_COMPACT_ARGUMENT, 500, source -> CONFIG.nameplateFormatMode != 0)))
            .then(precisionKey("Set Above Thrown Ender Pearls decimal precision to", (config, d) -> config.nameplatePrecision = d))
            .then(ClientCommandManager.literal("mode")
                .then(ClientCommandManager.argument("mode", StringArgumentType.word())
                    .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(List.of("full", "short", "time"), builder))
                    .executes(ctx -> {
                        String mode = StringArgumentType.getString(ctx, "mode").toLowerCase(Locale.ROOT);
                        Integer formatMode = parseFormatMode(mode);
                        if (formatMode == null) {
                            sendClientMsg("§c[Ender_Pearl_ETA] Invalid mode. Use: full / short / time");
                            return 0;
                        }
                        CONFIG.nameplateFormatMode = formatMode;
                        CONFIG.nameplateTextScale = PearlEtaConfig.clampNameplateTextScale(CONFIG.nameplateTextScale, formatMode);
                        CONFIG.save();
                        sendClientMsg("§a[Ender_Pearl_ETA] Set Above Thrown Ender Pearls time text mode to §f" + mode + "§a.");
                        return 1;
                    })))
            .then(toggle("show_owner", "Show thrower's username set to", (config, on) -> config.nameplateShowOwner = on))
            .then(toggle("outline", "Above Thrown Ender Pearls text outline set to", (config, on) -> config.nameplateOutline = on))
            .then(toggle("hide_owner_when_invisible", "Hide thrower name when invisible set to", (config, on) -> config.nameplateHideOwnerWhenInvisible = on));
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> playerHudCommands() {
        return section("EnderPearlETA_Above_Player_Pearl_Settings", "Above Player Pearl HUD", config -> config.resetPlayerHudDefaults())
            .then(toggle("enabled", "Above Player Pearl HUD set to", (config, on) -> config.playerHudEnabled = on))
            .then(colorKey("Set Above Player Pearl HUD color to", (config, color) -> config.playerHudColor = color))
            .then(ClientCommandManager.literal("size")
                .then(ClientCommandManager.argument(PLAYER_HUD_SIZE_ARGUMENT, IntegerArgumentType.integer(50, 200))
                    .executes(ctx -> {
                        int size = IntegerArgumentType.getInteger(ctx, PLAYER_HUD_SIZE_ARGUMENT);
                        CONFIG.playerHudTextScale = PearlEtaConfig.clampPlayerHudTextScale(size / 100.0f);
                        CONFIG.save();
                        sendClientMsg("§a[Ender_Pearl_ETA] Set Above Player Pearl HUD size to §f" + size + "%§a.");
                        return 1;
                    })))
            .then(precisionKey("Set Above Player Pearl HUD precision to", (config, d) -> config.playerHudPrecision = d))
            .then(ClientCommandManager.literal("y")
                .then(ClientCommandManager.argument(PLAYER_HUD_Y_ARGUMENT, IntegerArgumentType.integer(100, 150))
                    .executes(ctx -> {
                        int appliedYLevel = PearlEtaConfig.clampPlayerHudYLevel(IntegerArgumentType.getInteger(ctx, PLAYER_HUD_Y_ARGUMENT));
                        CONFIG.playerHudYLevel = appliedYLevel;
                        CONFIG.save();
                        sendClientMsg("§a[Ender_Pearl_ETA] Set Above Player Pearl HUD Y level to §f" + appliedYLevel + "§a.");
                        return 1;
                    })))
            .then(toggle("outline", "Above Player Pearl HUD outline set to", (config, on) -> config.playerHudOutline = on))
            .then(toggle("hide_name_when_invisible", "Hide player name when invisible set to", (config, on) -> config.playerHudHideNameWhenInvisible = on))
            .then(toggle("hide_name_when_sneaking", "Hide player name when sneaking set to", (config, on) -> config.playerHudHideNameWhenSneaking = on));
    }

    /**
     * Does nothing when there is no player to receive the message.
     */
    private static void sendClientMsg(String msg) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            client.player.displayClientMessage(Component.literal(msg), false);
        }
    }

    /**
     * Named colors are echoed in lower case; anything else is shown as #RRGGBB of the parsed value.
     */
    private static String prettyColor(String input, int rgb) {
        String s = input.trim();
        if (NAMED_COLORS.containsKey(s.toLowerCase(Locale.ROOT))) return s.toLowerCase(Locale.ROOT);
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    /**
     * Accepts a named color, or 3 or 6 hex digits with an optional # or 0x. Three digits are
     * doubled, so "#fa0" becomes ffaa00. Anything else gives null.
     */
    private static Integer parseColor(String input) {
        if (input == null) return null;
        String s = input.trim().toLowerCase(Locale.ROOT);
        Integer named = NAMED_COLORS.get(s);
        if (named != null) return named;

        if (s.startsWith("#")) s = s.substring(1);
        if (s.startsWith("0x")) s = s.substring(2);
        if (s.length() == 3 && s.matches("[0-9a-f]{3}")) {
            char r = s.charAt(0), g = s.charAt(1), b = s.charAt(2);
            s = "" + r + r + g + g + b + b;
        }
        if (!s.matches("[0-9a-f]{6}")) return null;
        return Integer.parseInt(s, 16);
    }

    /**
     * Builds one size argument variant. Only the variant whose requirement matches the current
     * formatMode and formatMode2 is offered. Variants without a free target accept only the fixed
     * pearl literals.
     */
    private static RequiredArgumentBuilder<FabricClientCommandSource, Integer> buildHudSizeArgument(
        String argumentName,
        int minimum,
        int maximum,
        Predicate<FabricClientCommandSource> requirement,
        boolean allowWithoutTarget,
        String fixedTarget
    ) {
        RequiredArgumentBuilder<FabricClientCommandSource, Integer> builder = ClientCommandManager.argument(argumentName, IntegerArgumentType.integer(minimum, maximum))
            .requires(requirement);
        if (allowWithoutTarget) {
            builder.executes(ctx -> applyHudSize(IntegerArgumentType.getInteger(ctx, argumentName), "both pearls"));
            builder.then(ClientCommandManager.argument("target", StringArgumentType.greedyString())
                .suggests((ctx, suggestions) -> SharedSuggestionProvider.suggest(TARGETS, suggestions))
                .executes(ctx -> applyHudSize(IntegerArgumentType.getInteger(ctx, argumentName), StringArgumentType.getString(ctx, "target"))));
        } else {
            String digit = fixedTarget.substring(5);
            String pretty = "pearl " + digit;
            builder.then(ClientCommandManager.literal("pearl").then(ClientCommandManager.literal(digit)
                .executes(ctx -> applyHudSize(IntegerArgumentType.getInteger(ctx, argumentName), pretty))));
            for (String alias : List.of("pearl" + digit, "p" + digit, digit)) {
                builder.then(ClientCommandManager.literal(alias)
                    .executes(ctx -> applyHudSize(IntegerArgumentType.getInteger(ctx, argumentName), pretty)));
            }
        }
        return builder;
    }

    /**
     * Checks the size again against the modes at run time. For both pearls the smaller of the two
     * maximums applies.
     */
    private static int applyHudSize(int size, String target) {
        if (!validateTarget(target)) return 0;
        String normalizedTarget = normalizeTarget(target);
        if (!canEditHudStyleTarget(normalizedTarget)) return 0;

        int allowedMax = switch (normalizedTarget) {
            case "pearl1" -> maxHudSizePercentForMode(CONFIG.formatMode);
            case "pearl2" -> maxHudSizePercentForMode(CONFIG.formatMode2);
            default -> Math.min(maxHudSizePercentForMode(CONFIG.formatMode), maxHudSizePercentForMode(CONFIG.formatMode2));
        };
        if (size < 50 || size > allowedMax) {
            sendClientMsg("§c[Ender_Pearl_ETA] That size is not available for the selected mode and pearl.");
            return 0;
        }

        if (!normalizedTarget.equals("pearl2")) {
            CONFIG.textScale = PearlEtaConfig.clampScaleForMode(size / 100.0f, CONFIG.formatMode);
        }
        if (!normalizedTarget.equals("pearl1")) {
            CONFIG.textScale2 = PearlEtaConfig.clampScaleForMode(size / 100.0f, CONFIG.formatMode2);
        }

        syncHudStyleIfNeeded(normalizedTarget);
        CONFIG.save();
        sendClientMsg("§a[Ender_Pearl_ETA] Set size for §f" + prettyTarget(target) + "§a to §f" + size + "%§a.");
        return 1;
    }

    private static RequiredArgumentBuilder<FabricClientCommandSource, Integer> buildThrownSizeArgument(
        String argumentName,
        int maximum,
        Predicate<FabricClientCommandSource> requirement
    ) {
        return ClientCommandManager.argument(argumentName, IntegerArgumentType.integer(50, maximum))
            .requires(requirement)
            .executes(ctx -> applyThrownSize(IntegerArgumentType.getInteger(ctx, argumentName)));
    }

    /**
     * Full mode (0) allows up to 300 percent, the other modes up to 500.
     */
    private static int applyThrownSize(int size) {
        int allowedMax = CONFIG.nameplateFormatMode == 0 ? 300 : 500;
        if (size < 50 || size > allowedMax) {
            sendClientMsg("§c[Ender_Pearl_ETA] That size is not available for the current Above Thrown Ender Pearls mode.");
            return 0;
        }
        CONFIG.nameplateTextScale = PearlEtaConfig.clampNameplateTextScale(size / 100.0f, CONFIG.nameplateFormatMode);
        CONFIG.save();
        sendClientMsg("§a[Ender_Pearl_ETA] Set Above Thrown Ender Pearls text size to §f" + size + "%§a.");
        return 1;
    }

    /**
     * While styles are synced, pearl 2 cannot be changed alone.
     */
    private static boolean canEditHudStyleTarget(String normalizedTarget) {
        if (CONFIG.syncPearlSettings && "pearl2".equals(normalizedTarget)) {
            sendClientMsg("§c[Ender_Pearl_ETA] Pearl 2 style is synced to Pearl 1. Disable syncstyle before changing Pearl 2 alone.");
            return false;
        }
        return true;
    }

    /**
     * Copies pearl 1 onto pearl 2 after edits to both pearls or to pearl 1 while styles are synced.
     */
    private static void syncHudStyleIfNeeded(String normalizedTarget) {
        if (CONFIG.syncPearlSettings && ("both".equals(normalizedTarget) || "pearl1".equals(normalizedTarget))) {
            CONFIG.syncSecondPearlSettings();
        }
    }

    /**
     * Mode 0 allows up to 200 percent and every other mode up to 300.
     */
    private static int maxHudSizePercentForMode(int mode) {
        return Math.max(0, Math.min(2, mode)) == 0 ? 200 : 300;
    }

    private static Integer parseFormatMode(String mode) {
        return switch (mode) { case "full" -> 0; case "short" -> 1; case "time" -> 2; default -> null; };
    }

    /**
     * Null or blank means both pearls. Whitespace runs collapse, so "Pearl   1" becomes "pearl 1".
     * Unrecognised text gives "invalid".
     */
    private static String normalizeTarget(String raw) {
        if (raw == null) return "both";
        String t = raw.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        if (t.isEmpty() || t.equals("both pearls")) return "both";
        if (t.equals("pearl 1") || t.equals("pearl1") || t.equals("p1") || t.equals("1")) return "pearl1";
        if (t.equals("pearl 2") || t.equals("pearl2") || t.equals("p2") || t.equals("2")) return "pearl2";
        return "invalid";
    }

    /**
     * Blank input is valid and means both pearls. An invalid target sends the error message itself.
     */
    private static boolean validateTarget(String raw) {
        if (raw == null || raw.trim().isEmpty()) return true;
        if (normalizeTarget(raw).equals("invalid")) {
            sendClientMsg("§c[Ender_Pearl_ETA] Invalid target. Please use: §fboth pearls, pearl 1, pearl 2§c.");
            return false;
        }
        return true;
    }

    /**
     * Anything other than pearl 1 or pearl 2 is shown as both pearls.
     */
    private static String prettyTarget(String raw) {
        return switch (normalizeTarget(raw)) {
            case "pearl1" -> "pearl 1";
            case "pearl2" -> "pearl 2";
            default -> "both pearls";
        };
    }
}
