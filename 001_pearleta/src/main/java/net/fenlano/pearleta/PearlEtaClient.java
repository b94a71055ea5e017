package net.fenlano.pearleta;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fenlano.pearleta.mixin.client.ClientWorldAccessor;
import net.fenlano.pearleta.mixin.client.ProjectileEntityAccessor;

@Environment(EnvType.CLIENT)
public class PearlEtaClient implements ClientModInitializer {
    /**
     * Assigned in onInitializeClient; every static hook that touches per-instance maps (timers,
     * velocity packets, destroy packets) reads it first and returns early while it is still null.
     */
    private static PearlEtaClient INSTANCE;

    /**
     * The local player's pearls, sorted each tick by ascending field_6012; slot 1 takes the lowest
     * value and slot 2 the next, so when slot 1's pearl goes away the slot-2 pearl moves into slot
     * 1 on the following tick.
     */
    private net.minecraft.class_1684 trackedPearl1 = null;
    private net.minecraft.class_1684 trackedPearl2 = null;

    // Live predictions for the local player's tracked pearls.
    private double liveImpactTick1 = -1.0;
    /**
     * Both live values are absolute world ticks (current tick plus predicted ticks, possibly
     * fractional), not durations; -1 means no usable prediction this tick, and the HUD then draws
     * nothing for that slot unless a ghost applies.
     */
    private double liveImpactTick2 = -1.0;

    // After a pearl lands or despawns, keep the last known timer until its predicted impact so it does not disappear instantly.
    private double ghostImpactTick1 = -1.0;
    private double ghostImpactTick2 = -1.0;
    /**
     * The UUID of the pearl a ghost came from; it lets a ghost be matched against a live pearl in
     * the other slot and be cleared per pearl when that pearl's wind-charge or destroy handling
     * runs.
     */
    private UUID ghostPearlUuid1 = null;
    private UUID ghostPearlUuid2 = null;

    // Stable output shown on the HUD. This damps predictor jitter and keeps honey-sliding predictions readable.
    private double stableImpactTick1 = -1.0;
    private double stableImpactTick2 = -1.0;
    /**
     * Entity id the stable value belongs to; when a different pearl lands in the slot, the id no
     * longer matches and the stable value is replaced by the raw prediction instead of being
     * blended with the old pearl's value.
     */
    private int stablePearlId1 = Integer.MIN_VALUE;
    private int stablePearlId2 = Integer.MIN_VALUE;

    // Honey-block predictions can otherwise jump when the predictor flips between sliding and free-fall.
    private double honeyLockedImpactTick1 = -1.0;
    private double honeyLockedImpactTick2 = -1.0;
    /**
     * Predicted absolute tick when honey sliding ends; the honey-locked impact is held until two
     * ticks after this value, and the value itself moves at most 0.5 ticks per update.
     */
    private double honeyReleaseTick1 = -1.0;
    private double honeyReleaseTick2 = -1.0;
    /**
     * Entity id the honey lock belongs to; a lock whose id differs from the pearl being processed
     * is ignored and rebuilt, so a new pearl never inherits an old slot lock.
     */
    private int honeyLockedPearlId1 = Integer.MIN_VALUE;
    private int honeyLockedPearlId2 = Integer.MIN_VALUE;

    /**
     * Stamped just before the slot predictions each tick; getCurrentWorldTime measures the elapsed
     * nanoseconds from it to interpolate between ticks for smooth countdown text.
     */
    private long lastClientTickNanos = System.nanoTime();

    /**
     * Entity positions from the previous tick, keyed by entity id; updateObservedEntityVelocities
     * subtracts them from the current positions to get per-tick movement.
     */
    private final Map<Integer, net.minecraft.class_243> lastEntityPositions = new HashMap<>();
    /**
     * Measured per-tick movement by entity id; getPredictionVelocity prefers it over the reported
     * velocity for non-wind-charge entities.
     */
    private final Map<Integer, net.minecraft.class_243> observedEntityVelocities = new HashMap<>();
    /**
     * Wind charges seen on the previous tick, with the state they had then; a charge missing from
     * the current set is treated as having detonated or despawned and is passed to
     * handleDisappearedWindCharge.
     */
    private final Map<Integer, KnownWindChargeState> knownWindChargePositions = new HashMap<>();

    /**
     * Countdown set to at least 2 by forceNextPredictionSnap; while it is above zero, the slot's
     * smoothing is skipped and the raw prediction is used, and the tick handler decrements it
     * after both slot predictions have run.
     */
    private int forceWindChargeSnapTicks1 = 0;
    private int forceWindChargeSnapTicks2 = 0;
    /**
     * Flags from the previous prediction of each slot; comparing them with the new result detects
     * entering or leaving a wind-charge contact and the switch away from an entity hit, which
     * forces an immediate snap.
     */
    private boolean lastPredictionWasDynamic1 = false;
    private boolean lastPredictionWasDynamic2 = false;
    private boolean lastPredictionWasWindChargeContact1 = false;
    private boolean lastPredictionWasWindChargeContact2 = false;
    /**
     * Id of the wind charge the previous prediction showed the pearl touching directly, or
     * MIN_VALUE; equality with the new contact id marks a continuing contact that is smoothed at a
     * limited rate.
     */
    private int lastWindChargeTargetId1 = Integer.MIN_VALUE;
    private int lastWindChargeTargetId2 = Integer.MIN_VALUE;
    /**
     * Id of the wind charge whose simulated explosion changed the pearl's path in the previous
     * prediction; handleDisappearedWindCharge checks it to decide whether a vanished charge
     * concerns this pearl.
     */
    private int lastWindChargeInfluencerId1 = Integer.MIN_VALUE;
    private int lastWindChargeInfluencerId2 = Integer.MIN_VALUE;
    /**
     * Direct impact target of the previous prediction (MIN_VALUE for terrain); any change between
     * ticks forces a snap of the stable value.
     */
    private int lastDirectImpactTargetId1 = Integer.MIN_VALUE;
    private int lastDirectImpactTargetId2 = Integer.MIN_VALUE;
    /**
     * Display name of the entity the slot's pearl is predicted to hit, or null for terrain; a
     * non-blank value switches the HUD text from "land in" to "hit <name> in".
     */
    private String liveImpactEntityName1 = null;
    private String liveImpactEntityName2 = null;
    private String ghostImpactEntityName1 = null;
    private String ghostImpactEntityName2 = null;

    /**
     * Keyed by entity id, but each state remembers its pearl's UUID; a UUID mismatch means the id
     * now belongs to a different pearl, and prepareWorldPearlLabelStates then replaces the state.
     */
    private final Map<Integer, WorldPearlLabelState> worldPearlLabels = new HashMap<>();
    /**
     * Player entity id mapped to a ready-formatted seconds string such as "1.25s"; it is cleared
     * and rebuilt each tick in updatePlayerPearlHudTimers.
     */
    private final Map<Integer, String> playerPearlHudTimers = new HashMap<>();
    /**
     * Per-pearl ghosts for the player timer, so that a player's countdown survives the pearl
     * entity vanishing until the remembered impact tick passes.
     */
    private final Map<UUID, PlayerPearlHudGhost> playerPearlHudGhosts = new HashMap<>();
    /**
     * Pearls whose nearby wind charge vanished without a predicted direct contact; while an entry
     * exists, the pearl shows its pre-contact ETA until a newer velocity packet or a measured
     * motion change ends the entry.
     */
    private final Map<UUID, PostWindChargeTransition> postWindChargeTransitions = new HashMap<>();
    /**
     * Last velocity packet per pearl entity id; entries older than RECENT_VELOCITY_PACKET_TICKS
     * world ticks are pruned in updatePostWindChargeTransitions.
     */
    private final Map<Integer, VelocityPacketNotice> recentPearlVelocityPackets = new HashMap<>();
    /**
     * Latest packet sequence number per pearl entity id; a transition records the value at its
     * start, and any larger value later means a packet arrived after the interaction.
     */
    private final Map<Integer, Long> pearlVelocityPacketSequences = new HashMap<>();
    /**
     * Source of the sequence numbers; it only increases while a world is present and restarts at 1
     * when the world or player is gone.
     */
    private long nextVelocityPacketSequence = 1L;

    /**
     * Velocity and position of each live pearl as of the end of the previous tick;
     * beginPostWindChargeTransition reads the velocity as the motion before the charge acted.
     */
    private final Map<UUID, net.minecraft.class_243> previousPearlVelocities = new HashMap<>();
    private final Map<UUID, net.minecraft.class_243> previousPearlPositions = new HashMap<>();
    /**
     * Predicted direct pearl-to-wind-charge contacts by pearl UUID; unconfirmed entries follow the
     * prediction, and confirmed entries freeze the displayed impact tick and entity name.
     */
    private final Map<UUID, TerminalWindChargeContact> terminalWindChargeContacts = new HashMap<>();
    /**
     * Pearls that a wind charge has touched or pushed, in prediction or after a charge vanished;
     * when such a pearl disappears its ghosts are cleared instead of counting down, since its last
     * prediction no longer applies.
     */
    private final Set<UUID> windChargeAffectedPearls = new HashSet<>();
    /**
     * Most recent prediction that linked a pearl to a wind charge, with the world tick it was
     * seen; links older than 40 ticks no longer count when a charge vanishes and are pruned.
     */
    private final Map<UUID, PredictedWindChargeLink> predictedWindChargeLinks = new HashMap<>();
    /**
     * Pearl UUIDs that were live at the previous tick; the difference with the current set finds
     * pearls that vanished without a destroy packet being handled.
     */
    private final Set<UUID> livePearlUuidsLastTick = new HashSet<>();

    /**
     * Per-pearl count of consecutive client ticks without a usable ETA (no prediction or a near-zero one).
     * After more than {@link #LIVE_ZERO_ETA_GRACE_CLIENT_TICKS} consecutive ticks, the pearl is considered stuck.
     */
    private final Map<UUID, Integer> consecutiveLiveZeroEtaPredictions = new HashMap<>();

    /**
     * Pearls currently flagged as stuck; their nameplate shows "Pearl stuck" instead of an ETA.
     */
    private final Set<UUID> stuckPearlUuids = new HashSet<>();

    /**
     * Simulation horizon; a pearl that hits nothing within 900 ticks (45 seconds at the 20 ticks
     * per second used by getDisplayEtaSeconds) gets impactTicks -1.
     */
    private static final int MAX_SIM_TICKS = 900;
    private static final int RECENT_VELOCITY_PACKET_TICKS = 3;
    /**
     * Squared threshold for a velocity difference to count as a real motion change: 0.0016 is 0.04
     * squared, so vectors must differ by more than 0.04 blocks per tick.
     */
    private static final double WIND_CHARGE_MOTION_CHANGE_SQ = 0.0016;
    private static final double LIVE_ZERO_ETA_THRESHOLD_TICKS = 0.1;
    private static final int LIVE_ZERO_ETA_GRACE_CLIENT_TICKS = 4;
    /**
     * A smoothed ETA ignores raw changes of at most 0.35 ticks, and honey predictions move at most
     * this much per tick; for example, stable 100.0 and raw 100.3 keep 100.0, while raw 100.5
     * snaps straight to 100.5.
     */
    private static final double STABLE_ETA_NOISE_TOLERANCE_TICKS = 0.35;

    /**
     * Simulated wind charge inside one predictPearl run; pos and leftOwner change as it steps, and
     * active goes false once it explodes, after which it neither moves nor can be hit.
     */
    @Environment(EnvType.CLIENT)
    private static final class SimWindCharge {
        final net.minecraft.class_9236 entity;
        final int tickOrder;
        net.minecraft.class_243 pos;
        net.minecraft.class_243 vel;
        boolean active;
        boolean leftOwner;

        SimWindCharge(net.minecraft.class_9236 entity, net.minecraft.class_243 velocity, int tickOrder, boolean leftOwner) {
            this.entity = entity;
            this.tickOrder = tickOrder;
            this.pos = entity.method_19538();
            this.vel = velocity;
            this.active = true;
            this.leftOwner = leftOwner;
        }
    }

    /**
     * Simulated non-charge entity that moves in a straight line by its prediction velocity each
     * tick, with no gravity or collision, so that the pearl can be tested against its future
     * position.
     */
    @Environment(EnvType.CLIENT)
    private static final class SimMovingTarget {
        final net.minecraft.class_1297 entity;
        final int tickOrder;
        net.minecraft.class_243 pos;
        final net.minecraft.class_243 vel;

        SimMovingTarget(net.minecraft.class_1297 entity, net.minecraft.class_243 velocity, int tickOrder) {
            this.entity = entity;
            this.tickOrder = tickOrder;
            this.pos = entity.method_19538();
            this.vel = velocity;
        }
    }

    /**
     * Snapshot of a live wind charge from the last tick; blastRadius is 6.0 for class_9238 charges
     * and 2.4 otherwise, matching twice the power that applyVanillaWindChargeKnockback uses.
     */
    @Environment(EnvType.CLIENT)
    private static final class KnownWindChargeState {
        final net.minecraft.class_243 pos;
        final net.minecraft.class_243 vel;
        final double blastRadius;

        KnownWindChargeState(net.minecraft.class_243 pos, net.minecraft.class_243 vel, double blastRadius) {
            this.pos = pos;
            this.vel = vel;
            this.blastRadius = blastRadius;
        }
    }

    /**
     * Outcome of one simulated charge tick; a null explosionPos means the charge moved on without
     * exploding.
     */
    @Environment(EnvType.CLIENT)
    private static final class WindChargeTickResult {
        final net.minecraft.class_243 explosionPos;

        WindChargeTickResult(net.minecraft.class_243 explosionPos) {
            this.explosionPos = explosionPos;
        }

        boolean exploded() {
            return explosionPos != null;
        }
    }

    /**
     * Nearest entity hit in one simulated pearl step; fraction runs from 0 to 1 along the pearl's
     * full movement for that tick, and positive infinity marks a miss.
     */
    @Environment(EnvType.CLIENT)
    private static final class DynamicHit {
        final double fraction;
        final int entityId;
        final boolean windChargeTarget;

        DynamicHit(double fraction, int entityId, boolean windChargeTarget) {
            this.fraction = fraction;
            this.entityId = entityId;
            this.windChargeTarget = windChargeTarget;
        }

        static DynamicHit miss() {
            return new DynamicHit(Double.POSITIVE_INFINITY, Integer.MIN_VALUE, false);
        }

        boolean hit() {
            return fraction != Double.POSITIVE_INFINITY;
        }
    }

    /**
     * Output of predictPearl: impactTicks is counted from the current tick and may be fractional,
     * with -1 meaning no hit in range; freeFallStartsInTicks is the simulated tick when honey
     * sliding stopped, or -1.
     */
    @Environment(EnvType.CLIENT)
    private static final class PredictionResult {
        final double impactTicks;
        final double freeFallStartsInTicks;
        final boolean touchedHoney;
        final boolean dynamicEntityImpact;

        /** True when the confirmed result is a pearl-wind-charge contact. False means terrain or another entity. */
        final boolean windChargeContact;

        /** Always stores the direct impact target, Integer.MIN_VALUE for terrain. */
        final int dynamicTargetId;

        /** Stores the charge that changed the trajectory, even when another entity is hit afterwards. */
        final int windChargeInfluencerId;

        PredictionResult(double impactTicks, double freeFallStartsInTicks, boolean touchedHoney) {
            this(impactTicks, freeFallStartsInTicks, touchedHoney, false, false, Integer.MIN_VALUE, Integer.MIN_VALUE);
        }

        PredictionResult(double impactTicks, double freeFallStartsInTicks, boolean touchedHoney, boolean dynamicEntityImpact) {
            this(impactTicks, freeFallStartsInTicks, touchedHoney, dynamicEntityImpact, false, Integer.MIN_VALUE, Integer.MIN_VALUE);
        }

        /**
         * Six-argument form: the influencer defaults to the target id when the contact is with a
         * wind charge, and to MIN_VALUE otherwise.
         */
        PredictionResult(double impactTicks, double freeFallStartsInTicks, boolean touchedHoney, boolean dynamicEntityImpact, boolean windChargeContact, int dynamicTargetId) {
            this(impactTicks, freeFallStartsInTicks, touchedHoney, dynamicEntityImpact, windChargeContact, dynamicTargetId, windChargeContact ? dynamicTargetId : Integer.MIN_VALUE);
        }

        PredictionResult(double impactTicks, double freeFallStartsInTicks, boolean touchedHoney, boolean dynamicEntityImpact, boolean windChargeContact, int dynamicTargetId, int windChargeInfluencerId) {
            this.impactTicks = impactTicks;
            this.freeFallStartsInTicks = freeFallStartsInTicks;
            this.touchedHoney = touchedHoney;
            this.dynamicEntityImpact = dynamicEntityImpact;
            this.windChargeContact = windChargeContact;
            this.dynamicTargetId = dynamicTargetId;
            this.windChargeInfluencerId = windChargeInfluencerId;
        }
    }

    /**
     * Created when a wind charge near a pearl vanishes and the pearl was only pushed rather than
     * touched directly; it pins the pre-interaction ETA and entity name while the client waits for
     * the server's corrected motion.
     */
    @Environment(EnvType.CLIENT)
    private static final class PostWindChargeTransition {
        final int windChargeId;
        final int pearlEntityId;
        final double lockedImpactTick;
        final String lockedImpactEntityName;
        final long startedWorldTick;
        final long velocityPacketSequenceAtStart;
        final net.minecraft.class_243 velocityBeforeInteraction;
        /**
         * Advanced one tick at a time by advanceExpectedNoWindVelocity, so it always models how
         * the pearl would move had the charge done nothing since the start.
         */
        net.minecraft.class_243 expectedNoWindVelocity;
        net.minecraft.class_243 lastObservedPosition;
        boolean velocityPacketReceived;
        net.minecraft.class_243 synchronizedVelocity;

        PostWindChargeTransition(int windChargeId, int pearlEntityId, double lockedImpactTick, String lockedImpactEntityName,
                                 long startedWorldTick, long velocityPacketSequenceAtStart,
                                 net.minecraft.class_243 velocityBeforeInteraction, net.minecraft.class_243 startPosition) {
            this.windChargeId = windChargeId;
            this.pearlEntityId = pearlEntityId;
            this.lockedImpactTick = lockedImpactTick;
            this.lockedImpactEntityName = lockedImpactEntityName;
            this.startedWorldTick = startedWorldTick;
            this.velocityPacketSequenceAtStart = velocityPacketSequenceAtStart;
            this.velocityBeforeInteraction = velocityBeforeInteraction;
            this.expectedNoWindVelocity = velocityBeforeInteraction;
            this.lastObservedPosition = startPosition;
        }
    }

    /**
     * A predicted direct touch between a pearl and a wind charge; confirmed is set once the charge
     * vanishes with the contact expected, and from then on lockedImpactTick is no longer updated.
     */
    @Environment(EnvType.CLIENT)
    private static final class TerminalWindChargeContact {
        final UUID pearlUuid;
        final int pearlEntityId;
        int windChargeId;
        double lockedImpactTick;
        String lockedImpactEntityName;
        boolean confirmed;

        TerminalWindChargeContact(UUID pearlUuid, int pearlEntityId, int windChargeId, double lockedImpactTick, String lockedImpactEntityName) {
            this.pearlUuid = pearlUuid;
            this.pearlEntityId = pearlEntityId;
            this.windChargeId = windChargeId;
            this.lockedImpactTick = lockedImpactTick;
            this.lockedImpactEntityName = lockedImpactEntityName;
        }
    }

    /**
     * A velocity packet received for a pearl, stamped with the world tick and global sequence
     * number at arrival.
     */
    @Environment(EnvType.CLIENT)
    private static final class VelocityPacketNotice {
        final UUID pearlUuid;
        final long worldTick;
        final long sequence;
        final net.minecraft.class_243 velocity;

        VelocityPacketNotice(UUID pearlUuid, long worldTick, long sequence, net.minecraft.class_243 velocity) {
            this.pearlUuid = pearlUuid;
            this.worldTick = worldTick;
            this.sequence = sequence;
            this.velocity = velocity;
        }
    }

    /**
     * Remembered link from a prediction to a wind charge; directContact distinguishes touching the
     * charge from being pushed by its blast.
     */
    @Environment(EnvType.CLIENT)
    private static final class PredictedWindChargeLink {
        final int windChargeId;
        final boolean directContact;
        final long lastSeenWorldTick;

        PredictedWindChargeLink(int windChargeId, boolean directContact, long lastSeenWorldTick) {
            this.windChargeId = windChargeId;
            this.directContact = directContact;
            this.lastSeenWorldTick = lastSeenWorldTick;
        }
    }

    /**
     * Per-pearl copy of the slot fields, used for nameplates and player timers of every pearl;
     * tracked pearls copy their slot results into it instead of running their own smoothing.
     */
    @Environment(EnvType.CLIENT)
    private static final class WorldPearlLabelState {
        final UUID pearlUuid;
        net.minecraft.class_1684 pearl;
        String ownerName;
        String impactEntityName;
        double impactTick = -1.0;
        double stableImpactTick = -1.0;
        double honeyLockedImpactTick = -1.0;
        double honeyReleaseTick = -1.0;
        boolean lastPredictionWasDynamic = false;
        boolean lastPredictionWasWindChargeContact = false;
        int lastWindChargeTargetId = Integer.MIN_VALUE;
        int lastWindChargeInfluencerId = Integer.MIN_VALUE;
        int lastDirectImpactTargetId = Integer.MIN_VALUE;
        int forceWindChargeSnapTicks = 0;

        WorldPearlLabelState(net.minecraft.class_1684 pearl) {
            this.pearlUuid = pearl.method_5667();
            this.pearl = pearl;
        }
    }

    /**
     * Remembered player-timer entry for a pearl; ownerName allows finding the owner again by name
     * if the entity id no longer resolves.
     */
    @Environment(EnvType.CLIENT)
    private static final class PlayerPearlHudGhost {
        final UUID pearlUuid;
        final int ownerEntityId;
        final String ownerName;
        double impactTick;

        PlayerPearlHudGhost(UUID pearlUuid, int ownerEntityId, String ownerName, double impactTick) {
            this.pearlUuid = pearlUuid;
            this.ownerEntityId = ownerEntityId;
            this.ownerName = ownerName;
            this.impactTick = impactTick;
        }
    }

    /**
     * Set by the bare commands and consumed by the END_CLIENT_TICK handler, which opens the
     * matching screen and clears the flag.
     */
    private static boolean OPEN_SETTINGS_MENU_NEXT_TICK = false;
    private static boolean OPEN_HUD_MENU_NEXT_TICK = false;
    private static boolean OPEN_NAMEPLATE_MENU_NEXT_TICK = false;
    private static boolean OPEN_PLAYER_HUD_MENU_NEXT_TICK = false;
    /**
     * Latest command tree packet, replayed through method_11145 when completions must be
     * refreshed, so that requires() predicates are checked again against the current config.
     */
    private static net.minecraft.class_2641 LAST_COMMAND_TREE_PACKET = null;
    private static boolean REFRESH_COMMAND_COMPLETIONS_NEXT_TICK = false;
    /**
     * These strings are the argument names themselves, so they appear as hints in chat; several
     * size arguments with different ranges sit under one literal, and their requires() predicates
     * decide which one is offered.
     */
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

    /**
     * Lower-case names accepted by parseColor and suggested for color arguments; "gray" and "grey"
     * map to the same value.
     */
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

    /**
     * Loaded lazily by getConfig and replaced with a fresh load in onInitializeClient; the command
     * handlers and tick code read it directly without a null check.
     */
    private static ModConfig CONFIG;

    public static ModConfig getConfig() {
        if (CONFIG == null) CONFIG = ModConfig.load();
        return CONFIG;
    }

    /**
     * Returns null while the mod is not initialized, the config is not loaded, or the player timer
     * is disabled; otherwise it returns the string built during the last tick, or null if that
     * player had none.
     */
    public static String getPlayerPearlHudTimer(int playerEntityId) {
        if (INSTANCE == null || CONFIG == null || !CONFIG.playerHudEnabled) return null;
        return INSTANCE.playerPearlHudTimers.get(playerEntityId);
    }

    public static boolean hasPlayerPearlHudTimer(int playerEntityId) {
        return getPlayerPearlHudTimer(playerEntityId) != null;
    }

    /**
     * Opacity values for the chat text background; values closer than CHAT_BG_EPSILON count as
     * equal, so the option is not rewritten every tick over tiny float differences.
     */
    private static final double CHAT_BG_OFF = 0.0;
    private static final double CHAT_BG_DEFAULT = 0.5;
    private static final double CHAT_BG_EPSILON = 1e-6;
    /** Set while adjust holds the option at 0, so switching adjust off restores it once. */
    private static boolean chatBackgroundHeld;

    private static boolean nearlyEqual(double a, double b) {
        return Math.abs(a - b) <= CHAT_BG_EPSILON;
    }

    /**
     * Keeps opacity within 0 to 1; for example 1.4 becomes 1.0 and -0.2 becomes 0.0.
     */
    private static double clampOpacity(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }

    /**
     * Writes the clamped value into the options object and then calls method_1640 on it; it does
     * nothing without a client or options.
     */
    private static void setTextBackgroundOpacity(net.minecraft.class_310 client, double value) {
        if (client == null || client.field_1690 == null) return;
        client.field_1690.method_42550().method_41748(clampOpacity(value));
        client.field_1690.method_1640();
    }

    /**
     * A negative saved value means nothing was saved, so 0.5 is used; an out-of-range saved value
     * is clamped, so 1.4 restores as 1.0.
     */
    private static double getRestoreOpacity() {
        if (CONFIG == null) return CHAT_BG_DEFAULT;
        double saved = CONFIG.savedChatBackgroundOpacity;
        if (saved < 0.0) return CHAT_BG_DEFAULT;
        return clampOpacity(saved);
    }

    /**
     * Runs every tick. With adjust on, the opacity in effect when adjust is first seen is saved
     * once and the option is held at 0; a negative saved value means nothing saved. With adjust
     * off, the saved value is restored, or 0.5 when the option was held and none exists, and the
     * slot is reset to -1; with nothing held or saved, the user's opacity is left alone. The
     * option is written only when it differs by more than 1e-6.
     */
    private static void applyChatBackgroundOption(net.minecraft.class_310 client) {
        if (client == null || client.field_1690 == null || CONFIG == null) return;

        // Reads the live option value, clamped, as the base for both the save and the comparisons
        // below.
        double currentOpacity = clampOpacity(client.field_1690.method_42550().method_41753());

        if (CONFIG.adjustChatOpacity) {
            // When enabled, remember whatever background was set before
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

        // When adjust was not holding the option and nothing is saved, the user's own opacity is
        // left as it is.
        if (!chatBackgroundHeld && CONFIG.savedChatBackgroundOpacity < 0.0) return;
        chatBackgroundHeld = false;

        // When disabled, restore the last background that was active before adjust was enabled
        double restoreOpacity = getRestoreOpacity();

        if (!nearlyEqual(currentOpacity, restoreOpacity)) {
            setTextBackgroundOpacity(client, restoreOpacity);
        }

        if (CONFIG.savedChatBackgroundOpacity >= 0.0) {
            CONFIG.savedChatBackgroundOpacity = -1.0;
            CONFIG.save();
        }
    }

    /**
     * Called with each incoming command tree packet; only the latest one is kept for replay.
     */
    public static void onCommandTreePacket(net.minecraft.class_2641 packet) {
        LAST_COMMAND_TREE_PACKET = packet;
    }

    public static void requestCommandCompletionRefresh() {
        REFRESH_COMMAND_COMPLETIONS_NEXT_TICK = true;
    }

    /**
     * Consumes the refresh flag first, so a request made while no connection or packet exists is
     * dropped rather than retried.
     */
    private static void refreshCommandCompletionsIfRequested(net.minecraft.class_310 client) {
        if (!REFRESH_COMMAND_COMPLETIONS_NEXT_TICK) return;
        REFRESH_COMMAND_COMPLETIONS_NEXT_TICK = false;

        if (client == null || client.method_1562() == null || LAST_COMMAND_TREE_PACKET == null) return;

        // Re-apply the latest command tree packet so suggestions reflect the current settings.
        client.method_1562().method_11145(LAST_COMMAND_TREE_PACKET);
    }

    /**
     * Applies the chat background rule immediately instead of waiting for the next tick.
     */
    public static void applyChatBackgroundSettingNow() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        applyChatBackgroundOption(client);
    }

    /**
     * Registers the commands, then the END_CLIENT_TICK handler that runs all tracking and
     * prediction, then the HUD renderer; INSTANCE and CONFIG are set first because the command
     * lambdas and static hooks read them.
     */
    @Override
    public void onInitializeClient() {
        INSTANCE = this;
        CONFIG = ModConfig.load();

//Base Commands
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // A bare command only raises a flag; the screen opens from the tick handler.
            dispatcher.register(ClientCommandManager.literal("EnderPearlETA_Settings_Menu").executes(ctx -> {
                OPEN_SETTINGS_MENU_NEXT_TICK = true;
                return 1;
            }));
//HUD Commands
            dispatcher.register(ClientCommandManager.literal("EnderPearlETA_HUD_Settings")
                .executes(ctx -> {
                    OPEN_HUD_MENU_NEXT_TICK = true;
                    return 1;
                }).then(ClientCommandManager.literal("color")
                    .then(ClientCommandManager.argument("color", StringArgumentType.word())
                        .suggests((ctx, builder) -> net.minecraft.class_2172.method_9265(NAMED_COLORS.keySet(), builder))
                        .executes(ctx -> {
                            String colorInput = StringArgumentType.getString(ctx, "color");
                            Integer color = parseColor(colorInput);
                            if (color == null) {
                                sendClientMsg("§c[Ender_Pearl_ETA] Invalid color. Use a named color or hex like #FFAA00.");
                                return 0;
                            }
                            // The target-less form writes both colors without consulting
                            // syncstyle, since both end up equal anyway.
                            CONFIG.timerColor = color;
                            CONFIG.timerColor2 = color;
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Set color for both pearls to §f" + prettyColor(colorInput, color) + "§a.");
                            return 1;
                        })
                        .then(ClientCommandManager.argument("target", StringArgumentType.greedyString())
                            .suggests((ctx, builder) -> net.minecraft.class_2172.method_9265(List.of("both pearls", "pearl 1", "pearl 2"), builder))
                            .executes(ctx -> {
                                String colorInput = StringArgumentType.getString(ctx, "color");
                                String target = StringArgumentType.getString(ctx, "target");
                                // The target is validated before the color, so an unknown target
                                // reports the target error even when the color is also invalid.
                                if (!validateTarget(target)) return 0;

                                Integer color = parseColor(colorInput);
                                if (color == null) {
                                    sendClientMsg("§c[Ender_Pearl_ETA] Invalid color. Use a named color or hex like #FFAA00.");
                                    return 0;
                                }

                                // "pearl 2" is refused while styles are synced, because the next
                                // tick would copy pearl 1's style over it again.
                                String t = normalizeTarget(target);
                                if (!canEditHudStyleTarget(t)) return 0;

                                if (t.equals("both")) {
                                    CONFIG.timerColor = color;
                                    CONFIG.timerColor2 = color;
                                } else if (t.equals("pearl1")) {
                                    CONFIG.timerColor = color;
                                } else if (t.equals("pearl2")) {
                                    CONFIG.timerColor2 = color;
                                }

                                // When synced and pearl 1 changed (alone or with both), pearl 2 is
                                // copied from pearl 1 at once, so the saved config stays
                                // consistent.
                                syncHudStyleIfNeeded(t);
                                CONFIG.save();
                                sendClientMsg("§a[Ender_Pearl_ETA] Set color for §f" + prettyTarget(target) + "§a to §f" + prettyColor(colorInput, color) + "§a.");
                                return 1;
                            })
                        )
                    )
                ).then(ClientCommandManager.literal("size")
                    .then(buildHudSizeArgument(HUD_SIZE_FULL_ARGUMENT, 50, 200, source -> maxHudSizePercentForMode(CONFIG.formatMode) == 200 && maxHudSizePercentForMode(CONFIG.formatMode2) == 200, true, null))
                    .then(buildHudSizeArgument(HUD_SIZE_COMPACT_ARGUMENT, 50, 300, source -> maxHudSizePercentForMode(CONFIG.formatMode) == 300 && maxHudSizePercentForMode(CONFIG.formatMode2) == 300, true, null))
                    .then(buildHudSizeArgument(HUD_SIZE_MIXED_BASE_ARGUMENT, 50, 200, source -> maxHudSizePercentForMode(CONFIG.formatMode) != maxHudSizePercentForMode(CONFIG.formatMode2), true, null))
                    .then(buildHudSizeArgument(HUD_SIZE_EXTRA_PEARL_1_ARGUMENT, 201, 300, source -> maxHudSizePercentForMode(CONFIG.formatMode) == 300 && maxHudSizePercentForMode(CONFIG.formatMode2) == 200, false, "pearl1"))
                    .then(buildHudSizeArgument(HUD_SIZE_EXTRA_PEARL_2_ARGUMENT, 201, 300, source -> maxHudSizePercentForMode(CONFIG.formatMode) == 200 && maxHudSizePercentForMode(CONFIG.formatMode2) == 300, false, "pearl2"))
                ).then(ClientCommandManager.literal("mode")
                    .then(ClientCommandManager.argument("mode", StringArgumentType.word())
                        .suggests((ctx, builder) -> net.minecraft.class_2172.method_9265(List.of("full", "short", "time"), builder))
                        .executes(ctx -> {
                            // Lower-cased so "Full" and "FULL" parse the same; parseFormatMode
                            // maps full/short/time to 0/1/2.
                            String mode = StringArgumentType.getString(ctx, "mode").toLowerCase(Locale.ROOT);
                            Integer fm = parseFormatMode(mode);
                            if (fm == null) {
                                sendClientMsg("§c[Ender_Pearl_ETA] Invalid mode. Use: full / short / time");
                                return 0;
                            }
                            CONFIG.formatMode = fm;
                            CONFIG.formatMode2 = fm;
                            // Scales are clamped again because the allowed maximum depends on the
                            // mode, 200% for full and 300% otherwise; switching to full can shrink
                            // a 250% scale.
                            CONFIG.textScale = ModConfig.clampScale(CONFIG.textScale, CONFIG.formatMode);
                            CONFIG.textScale2 = ModConfig.clampScale(CONFIG.textScale2, CONFIG.formatMode2);
                            // timeOnly mirrors whether pearl 1 is in time mode (2).
                            CONFIG.timeOnly = (fm == 2);
                            CONFIG.save();
                            // Completions refresh because the size argument variants depend on the
                            // modes just changed.
                            requestCommandCompletionRefresh();
                            sendClientMsg("§a[Ender_Pearl_ETA] Set display mode for both pearls to §f" + mode + "§a.");
                            return 1;
                        })
                        .then(ClientCommandManager.argument("target", StringArgumentType.greedyString())
                            .suggests((ctx, builder) -> net.minecraft.class_2172.method_9265(List.of("both pearls", "pearl 1", "pearl 2"), builder))
                            .executes(ctx -> {
                                String mode = StringArgumentType.getString(ctx, "mode").toLowerCase(Locale.ROOT);
                                String target = StringArgumentType.getString(ctx, "target");
                                if (!validateTarget(target)) return 0;

                                Integer fm = parseFormatMode(mode);
                                if (fm == null) {
                                    sendClientMsg("§c[Ender_Pearl_ETA] Invalid mode. Use: full / short / time");
                                    return 0;
                                }

                                String t = normalizeTarget(target);
                                if (!canEditHudStyleTarget(t)) return 0;

                                if (t.equals("both")) {
                                    CONFIG.formatMode = fm;
                                    CONFIG.formatMode2 = fm;
                                } else if (t.equals("pearl1")) {
                                    CONFIG.formatMode = fm;
                                } else if (t.equals("pearl2")) {
                                    CONFIG.formatMode2 = fm;
                                }

                                CONFIG.textScale = ModConfig.clampScale(CONFIG.textScale, CONFIG.formatMode);
                                CONFIG.textScale2 = ModConfig.clampScale(CONFIG.textScale2, CONFIG.formatMode2);
                                // timeOnly follows pearl 1's mode even when only pearl 2 was
                                // changed.
                                CONFIG.timeOnly = (CONFIG.formatMode == 2);

                                syncHudStyleIfNeeded(t);
                                CONFIG.save();
                                requestCommandCompletionRefresh();
                                sendClientMsg("§a[Ender_Pearl_ETA] Set display mode for §f" + prettyTarget(target) + "§a to §f" + mode + "§a.");
                                return 1;
                            })
                        )
                    )
                ).then(ClientCommandManager.literal("precision")
                    .then(ClientCommandManager.argument(PRECISION_ARGUMENT, IntegerArgumentType.integer(0, 3))
                        .suggests((ctx, builder) -> net.minecraft.class_2172.method_9265(List.of("0", "1", "2", "3"), builder))
                        .executes(ctx -> {
                            // Brigadier rejects values outside 0 to 3 before this runs.
                            int d = IntegerArgumentType.getInteger(ctx, PRECISION_ARGUMENT);
                            CONFIG.precision = d;
                            CONFIG.precision2 = d;
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Set decimal precision for both pearls to §f" + d + "§a.");
                            return 1;
                        })
                        .then(ClientCommandManager.argument("target", StringArgumentType.greedyString())
                            .suggests((ctx, builder) -> net.minecraft.class_2172.method_9265(List.of("both pearls", "pearl 1", "pearl 2"), builder))
                            .executes(ctx -> {
                                int d = IntegerArgumentType.getInteger(ctx, PRECISION_ARGUMENT);
                                String target = StringArgumentType.getString(ctx, "target");
                                if (!validateTarget(target)) return 0;

                                String t = normalizeTarget(target);
                                if (!canEditHudStyleTarget(t)) return 0;

                                if (t.equals("both")) {
                                    CONFIG.precision = d;
                                    CONFIG.precision2 = d;
                                } else if (t.equals("pearl1")) {
                                    CONFIG.precision = d;
                                } else if (t.equals("pearl2")) {
                                    CONFIG.precision2 = d;
                                }

                                syncHudStyleIfNeeded(t);
                                CONFIG.save();
                                sendClientMsg("§a[Ender_Pearl_ETA] Set decimal precision for §f" + prettyTarget(target) + "§a to §f" + d + "§a.");
                                return 1;
                            })
                        )
                    )
                ).then(ClientCommandManager.literal("outline")
                    .then(ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            boolean on = BoolArgumentType.getBool(ctx, "enabled");
                            CONFIG.outline = on;
                            CONFIG.outline2 = on;
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Outline set to §f" + on + "§a.");
                            return 1;
                        })
                        .then(ClientCommandManager.argument("target", StringArgumentType.greedyString())
                            .suggests((ctx, builder) -> net.minecraft.class_2172.method_9265(List.of("both pearls", "pearl 1", "pearl 2"), builder))
                            .executes(ctx -> {
                                boolean on = BoolArgumentType.getBool(ctx, "enabled");
                                String target = StringArgumentType.getString(ctx, "target");
                                if (!validateTarget(target)) return 0;

                                String t = normalizeTarget(target);
                                if (!canEditHudStyleTarget(t)) return 0;

                                if (t.equals("both")) {
                                    CONFIG.outline = on;
                                    CONFIG.outline2 = on;
                                } else if (t.equals("pearl1")) {
                                    CONFIG.outline = on;
                                } else if (t.equals("pearl2")) {
                                    CONFIG.outline2 = on;
                                }

                                syncHudStyleIfNeeded(t);
                                CONFIG.save();
                                sendClientMsg("§a[Ender_Pearl_ETA] Outline for §f" + prettyTarget(target) + "§a set to §f" + on + "§a.");
                                return 1;
                            })
                        )
                    )
                ).then(ClientCommandManager.literal("secondpearl")
                    .then(ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            // Only affects rendering; slot 2 is still tracked and predicted when
                            // this is off.
                            CONFIG.enableSecondPearl = BoolArgumentType.getBool(ctx, "enabled");
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Second pearl timer set to §f" + CONFIG.enableSecondPearl + "§a.");
                            return 1;
                        })
                    )
                ).then(ClientCommandManager.literal("syncstyle")
                    .then(ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            // Turning sync on copies pearl 2 from pearl 1 immediately; turning it
                            // off leaves both styles as they are.
                            CONFIG.syncPearlSettings = BoolArgumentType.getBool(ctx, "enabled");
                            if (CONFIG.syncPearlSettings) {
                                CONFIG.syncSecondStyleToFirst();
                            }
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Sync style set to §f" + CONFIG.syncPearlSettings + "§a.");
                            return 1;
                        })
                    )
                ).then(ClientCommandManager.literal("reset")
                    .executes(ctx -> {
                        // Completions refresh because the reset may change the modes that select
                        // the size variants.
                        CONFIG.resetPearlEtaToDefaults();
                        CONFIG.save();
                        requestCommandCompletionRefresh();
                        sendClientMsg("§a[Ender_Pearl_ETA] Reset HUD Settings to defaults.");
                        return 1;
                    })
                )
            );
//Nameplate Commands
            dispatcher.register(ClientCommandManager.literal("EnderPearlETA_Above_Thrown_Ender_Pearls_Settings")
                .executes(ctx -> {
                    OPEN_NAMEPLATE_MENU_NEXT_TICK = true;
                    return 1;
                }).then(ClientCommandManager.literal("enabled")
                    .then(ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            CONFIG.nameplateEnabled = BoolArgumentType.getBool(ctx, "enabled");
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Above Thrown Ender Pearls set to §f" + CONFIG.nameplateEnabled + "§a.");
                            return 1;
                        })
                    )
                ).then(ClientCommandManager.literal("color")
                    .then(ClientCommandManager.argument("color", StringArgumentType.word())
                        .suggests((ctx, builder) -> net.minecraft.class_2172.method_9265(NAMED_COLORS.keySet(), builder))
                        .executes(ctx -> {
                            String colorInput = StringArgumentType.getString(ctx, "color");
                            Integer color = parseColor(colorInput);
                            if (color == null) {
                                sendClientMsg("§c[Ender_Pearl_ETA] Invalid color. Use a named color or hex like #FFAA00.");
                                return 0;
                            }
                            CONFIG.nameplateColor = color;
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Set Above Thrown Ender Pearls text color to §f" + prettyColor(colorInput, color) + "§a.");
                            return 1;
                        })
                    )
                ).then(ClientCommandManager.literal("size")
                    .then(buildThrownSizeArgument(THROWN_SIZE_FULL_ARGUMENT, 300, source -> CONFIG.nameplateFormatMode == 0))
                    .then(buildThrownSizeArgument(THROWN_SIZE_COMPACT_ARGUMENT, 500, source -> CONFIG.nameplateFormatMode != 0))
                ).then(ClientCommandManager.literal("precision")
                    .then(ClientCommandManager.argument(PRECISION_ARGUMENT, IntegerArgumentType.integer(0, 3))
                        .suggests((ctx, builder) -> net.minecraft.class_2172.method_9265(List.of("0", "1", "2", "3"), builder))
                        .executes(ctx -> {
                            int decimals = IntegerArgumentType.getInteger(ctx, PRECISION_ARGUMENT);
                            CONFIG.nameplatePrecision = decimals;
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Set Above Thrown Ender Pearls decimal precision to §f" + decimals + "§a.");
                            return 1;
                        })
                    )
                ).then(ClientCommandManager.literal("mode")
                    .then(ClientCommandManager.argument("mode", StringArgumentType.word())
                        .suggests((ctx, builder) -> net.minecraft.class_2172.method_9265(List.of("full", "short", "time"), builder))
                        .executes(ctx -> {
                            String mode = StringArgumentType.getString(ctx, "mode").toLowerCase(Locale.ROOT);
                            Integer formatMode = parseFormatMode(mode);
                            if (formatMode == null) {
                                sendClientMsg("§c[Ender_Pearl_ETA] Invalid mode. Use: full / short / time");
                                return 0;
                            }
                            CONFIG.nameplateFormatMode = formatMode;
                            // The current scale is clamped to the new mode's range, which is what
                            // the size variants advertise.
                            CONFIG.nameplateTextScale = ModConfig.clampNameplateScale(CONFIG.nameplateTextScale, formatMode);
                            CONFIG.save();
                            requestCommandCompletionRefresh();
                            sendClientMsg("§a[Ender_Pearl_ETA] Set Above Thrown Ender Pearls time text mode to §f" + mode + "§a.");
                            return 1;
                        })
                    )
                ).then(ClientCommandManager.literal("show_owner")
                    .then(ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            CONFIG.nameplateShowOwner = BoolArgumentType.getBool(ctx, "enabled");
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Show thrower's username set to §f" + CONFIG.nameplateShowOwner + "§a.");
                            return 1;
                        })
                    )
                ).then(ClientCommandManager.literal("outline")
                    .then(ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            CONFIG.nameplateOutline = BoolArgumentType.getBool(ctx, "enabled");
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Above Thrown Ender Pearls text outline set to §f" + CONFIG.nameplateOutline + "§a.");
                            return 1;
                        })
                    )
                ).then(ClientCommandManager.literal("reset")
                    .executes(ctx -> {
                        CONFIG.resetNameplateToDefaults();
                        CONFIG.save();
                        requestCommandCompletionRefresh();
                        sendClientMsg("§a[Ender_Pearl_ETA] Reset Above Thrown Ender Pearls Settings to defaults.");
                        return 1;
                    })
                )
            );
//Player Pearl HUD Commands
            dispatcher.register(ClientCommandManager.literal("EnderPearlETA_Above_Player_Pearl_Settings")
                .executes(ctx -> {
                    OPEN_PLAYER_HUD_MENU_NEXT_TICK = true;
                    return 1;
                }).then(ClientCommandManager.literal("enabled")
                    .then(ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            CONFIG.playerHudEnabled = BoolArgumentType.getBool(ctx, "enabled");
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Above Player Pearl HUD set to §f" + CONFIG.playerHudEnabled + "§a.");
                            return 1;
                        })
                    )
                ).then(ClientCommandManager.literal("color")
                    .then(ClientCommandManager.argument("color", StringArgumentType.word())
                        .suggests((ctx, builder) -> net.minecraft.class_2172.method_9265(NAMED_COLORS.keySet(), builder))
                        .executes(ctx -> {
                            String colorInput = StringArgumentType.getString(ctx, "color");
                            Integer color = parseColor(colorInput);
                            if (color == null) {
                                sendClientMsg("§c[Ender_Pearl_ETA] Invalid color. Use a named color or hex like #FFAA00.");
                                return 0;
                            }
                            CONFIG.playerHudColor = color;
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Set Above Player Pearl HUD color to §f" + prettyColor(colorInput, color) + "§a.");
                            return 1;
                        })
                    )
                ).then(ClientCommandManager.literal("size")
                    .then(ClientCommandManager.argument(PLAYER_HUD_SIZE_ARGUMENT, IntegerArgumentType.integer(50, 200))
                        .executes(ctx -> {
                            int size = IntegerArgumentType.getInteger(ctx, PLAYER_HUD_SIZE_ARGUMENT);
                            // A percentage becomes a scale factor, e.g. 150 becomes 1.5f, which is
                            // then clamped by ModConfig.
                            CONFIG.playerHudTextScale = ModConfig.clampPlayerHudScale(size / 100.0f);
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Set Above Player Pearl HUD size to §f" + size + "%§a.");
                            return 1;
                        })
                    )
                ).then(ClientCommandManager.literal("precision")
                    .then(ClientCommandManager.argument(PRECISION_ARGUMENT, IntegerArgumentType.integer(0, 3))
                        .suggests((ctx, builder) -> net.minecraft.class_2172.method_9265(List.of("0", "1", "2", "3"), builder))
                        .executes(ctx -> {
                            int decimals = IntegerArgumentType.getInteger(ctx, PRECISION_ARGUMENT);
                            CONFIG.playerHudPrecision = decimals;
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Set Above Player Pearl HUD precision to §f" + decimals + "§a.");
                            return 1;
                        })
                    )
                ).then(ClientCommandManager.literal("y")
                    .then(ClientCommandManager.argument(PLAYER_HUD_Y_ARGUMENT, IntegerArgumentType.integer(100, 150))
                        .executes(ctx -> {
                            int yLevel = IntegerArgumentType.getInteger(ctx, PLAYER_HUD_Y_ARGUMENT);
                            // The applied value, after ModConfig's clamp, is what gets stored and
                            // reported.
                            int appliedYLevel = ModConfig.clampPlayerHudYLevel(yLevel);
                            CONFIG.playerHudYLevel = appliedYLevel;
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Set Above Player Pearl HUD Y level to §f" + appliedYLevel + "§a.");
                            return 1;
                        })
                    )
                ).then(ClientCommandManager.literal("outline")
                    .then(ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            CONFIG.playerHudOutline = BoolArgumentType.getBool(ctx, "enabled");
                            CONFIG.save();
                            sendClientMsg("§a[Ender_Pearl_ETA] Above Player Pearl HUD outline set to §f" + CONFIG.playerHudOutline + "§a.");
                            return 1;
                        })
                    )
                ).then(ClientCommandManager.literal("reset")
                    .executes(ctx -> {
                        CONFIG.resetPlayerHudToDefaults();
                        CONFIG.save();
                        sendClientMsg("§a[Ender_Pearl_ETA] Reset Above Player Pearl HUD to defaults.");
                        return 1;
                    })
                )
            );
        });

        // Runs all per-tick work in a fixed order; later steps read maps that earlier steps
        // refreshed in the same tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            refreshCommandCompletionsIfRequested(client);
            applyChatBackgroundOption(client);

            // The screen flags are handled before the world check, so a menu can open even without
            // a world.
            if (OPEN_SETTINGS_MENU_NEXT_TICK) {
                OPEN_SETTINGS_MENU_NEXT_TICK = false;
                client.method_1507(new PearlEtaSettingsHubScreen(client.field_1755, CONFIG));
            }

            if (OPEN_HUD_MENU_NEXT_TICK) {
                OPEN_HUD_MENU_NEXT_TICK = false;
                // Each sub-screen gets a new hub screen as parent, itself with a null parent.
                client.method_1507(new PearlEtaConfigScreen(new PearlEtaSettingsHubScreen(null, CONFIG), CONFIG));
            }

            if (OPEN_NAMEPLATE_MENU_NEXT_TICK) {
                OPEN_NAMEPLATE_MENU_NEXT_TICK = false;
                client.method_1507(new PearlNameplateConfigScreen(new PearlEtaSettingsHubScreen(null, CONFIG), CONFIG));
            }

            if (OPEN_PLAYER_HUD_MENU_NEXT_TICK) {
                OPEN_PLAYER_HUD_MENU_NEXT_TICK = false;
                client.method_1507(new PlayerPearlHudConfigScreen(new PearlEtaSettingsHubScreen(null, CONFIG), CONFIG));
            }

            // Without a world or player, every tracking structure is emptied and the packet
            // sequence restarts, so nothing leaks into the next world.
            if (client == null || client.field_1687 == null || client.field_1724 == null) {
                trackedPearl1 = null;
                trackedPearl2 = null;
                liveImpactTick1 = -1.0;
                liveImpactTick2 = -1.0;
                clearGhostTimer(true);
                clearGhostTimer(false);

                lastEntityPositions.clear();
                observedEntityVelocities.clear();
                knownWindChargePositions.clear();
                forceWindChargeSnapTicks1 = 0;
                forceWindChargeSnapTicks2 = 0;
                lastPredictionWasDynamic1 = false;
                lastPredictionWasDynamic2 = false;
                lastPredictionWasWindChargeContact1 = false;
                lastPredictionWasWindChargeContact2 = false;
                lastWindChargeTargetId1 = Integer.MIN_VALUE;
                lastWindChargeTargetId2 = Integer.MIN_VALUE;
                lastWindChargeInfluencerId1 = Integer.MIN_VALUE;
                lastWindChargeInfluencerId2 = Integer.MIN_VALUE;
                lastDirectImpactTargetId1 = Integer.MIN_VALUE;
                lastDirectImpactTargetId2 = Integer.MIN_VALUE;
                liveImpactEntityName1 = null;
                liveImpactEntityName2 = null;
                ghostImpactEntityName1 = null;
                ghostImpactEntityName2 = null;
                worldPearlLabels.clear();
                playerPearlHudTimers.clear();
                playerPearlHudGhosts.clear();
                postWindChargeTransitions.clear();
                recentPearlVelocityPackets.clear();
                pearlVelocityPacketSequences.clear();
                nextVelocityPacketSequence = 1L;
                previousPearlVelocities.clear();
                previousPearlPositions.clear();
                terminalWindChargeContacts.clear();
                windChargeAffectedPearls.clear();
                predictedWindChargeLinks.clear();
                livePearlUuidsLastTick.clear();
                consecutiveLiveZeroEtaPredictions.clear();
                stuckPearlUuids.clear();
                return;
            }

            // allPearls holds every pearl that passes method_5805, and ownPearls the subset that
            // isPearlOwnedByLocalPlayer accepts.
            List<net.minecraft.class_1684> allPearls = new ArrayList<>();
            List<net.minecraft.class_1684> ownPearls = new ArrayList<>();

            for (net.minecraft.class_1297 e : client.field_1687.method_18112()) {
                if (e instanceof net.minecraft.class_1684 p && p.method_5805()) {
                    allPearls.add(p);
                    if (isPearlOwnedByLocalPlayer(client, p)) {
                        ownPearls.add(p);
                    }
                }
            }

            // Sorting by field_6012 fixes which pearl takes which slot.
            ownPearls.sort(Comparator.comparingInt(pearl -> pearl.field_6012));

            trackedPearl1 = ownPearls.size() >= 1 ? ownPearls.get(0) : null;
            trackedPearl2 = ownPearls.size() >= 2 ? ownPearls.get(1) : null;

            // Label states come first so ownership checks can use remembered owner names, and
            // observed velocities come before detonation handling because getPredictionVelocity
            // reads them.
            prepareWorldPearlLabelStates(client, allPearls);
            updateObservedEntityVelocities(client);
            // Vanished charges may create transitions or confirm contacts, which
            // updatePostWindChargeTransitions can close again in the same tick, before predictions
            // read them.
            updateRealWindChargeDetonations(client);
            updatePostWindChargeTransitions(client, allPearls);

            // An empty slot drops its smoothing, contact memory and honey lock, so a future pearl
            // in that slot starts fresh; its ghost is handled separately below.
            if (trackedPearl1 == null) {
                stableImpactTick1 = -1.0;
                stablePearlId1 = Integer.MIN_VALUE;
                lastPredictionWasDynamic1 = false;
                lastPredictionWasWindChargeContact1 = false;
                lastWindChargeTargetId1 = Integer.MIN_VALUE;
                lastWindChargeInfluencerId1 = Integer.MIN_VALUE;
                lastDirectImpactTargetId1 = Integer.MIN_VALUE;
                liveImpactEntityName1 = null;
                clearHoneyLock(true);
            }
            if (trackedPearl2 == null) {
                stableImpactTick2 = -1.0;
                stablePearlId2 = Integer.MIN_VALUE;
                lastPredictionWasDynamic2 = false;
                lastPredictionWasWindChargeContact2 = false;
                lastWindChargeTargetId2 = Integer.MIN_VALUE;
                lastWindChargeInfluencerId2 = Integer.MIN_VALUE;
                lastDirectImpactTargetId2 = Integer.MIN_VALUE;
                liveImpactEntityName2 = null;
                clearHoneyLock(false);
            }

            // Stamped before predicting, so getCurrentWorldTime interpolates from this tick
            // onwards.
            lastClientTickNanos = System.nanoTime();
            // The slots are predicted before the world labels, because
            // updateWorldPearlLabelPredictions copies the slot results for tracked pearls.
            liveImpactTick1 = computeDisplayImpactTick(client, trackedPearl1);
            liveImpactTick2 = computeDisplayImpactTick(client, trackedPearl2);
            updateWorldPearlLabelPredictions(client, allPearls);
            updatePlayerPearlHudTimers(client, allPearls);
            updateVanillaPearlNameplates(client, allPearls);

            // Decremented after use, so a snap requested with 2 covers the next two predictions.
            if (forceWindChargeSnapTicks1 > 0) forceWindChargeSnapTicks1--;
            if (forceWindChargeSnapTicks2 > 0) forceWindChargeSnapTicks2--;

            // Integer world tick, with no interpolation, used for ghost expiry.
            double nowTick = client.field_1687.method_8510();

            // While the slot has a pearl, the ghost copies each non-negative live value; once the
            // slot is empty, the ghost remains until its impact tick is at or before the current
            // tick.
            if (trackedPearl1 != null) {
                if (liveImpactTick1 >= 0.0) {
                    ghostImpactTick1 = liveImpactTick1;
                    ghostImpactEntityName1 = liveImpactEntityName1;
                    ghostPearlUuid1 = trackedPearl1.method_5667();
                }
            } else if (ghostImpactTick1 >= 0.0 && ghostImpactTick1 <= nowTick) {
                clearGhostTimer(true);
            }

            if (trackedPearl2 != null) {
                if (liveImpactTick2 >= 0.0) {
                    ghostImpactTick2 = liveImpactTick2;
                    ghostImpactEntityName2 = liveImpactEntityName2;
                    ghostPearlUuid2 = trackedPearl2.method_5667();
                }
            } else if (ghostImpactTick2 >= 0.0 && ghostImpactTick2 <= nowTick) {
                clearGhostTimer(false);
            }

            // Prevents the same pearl from showing twice, once live and once as a ghost, after the
            // slots reorder.
            clearGhostIfPearlIsLiveInOtherSlot();
            // Ghosts of vanished pearls that a wind charge affected or that were going to hit an
            // entity are dropped now rather than counting down.
            clearStaleGhostsForRemovedPearls(allPearls, nowTick);

            // Snapshots are taken last, so the next tick's transition logic sees this tick's
            // velocities as "before".
            updatePearlMotionSnapshots(allPearls);

            // Re-copies pearl 2's style from pearl 1 each tick while sync is on, covering config
            // changes made elsewhere.
            if (CONFIG.syncPearlSettings) {
                CONFIG.syncSecondStyleToFirst();
            }
        });

        HudRenderCallback.EVENT.register(this::renderHud);
    }

    /**
     * Ensures each live pearl has a label state bound to its current entity, keeps the best known
     * owner name, and removes states for ids no longer live.
     */
    private void prepareWorldPearlLabelStates(net.minecraft.class_310 client, List<net.minecraft.class_1684> allPearls) {
        Set<Integer> livePearlIds = new HashSet<>();

        for (net.minecraft.class_1684 pearl : allPearls) {
            int pearlId = pearl.method_5628();
            livePearlIds.add(pearlId);

            WorldPearlLabelState state = worldPearlLabels.get(pearlId);
            // Entity ids can be reused; a UUID mismatch means a new pearl, so the old state with
            // its smoothing is discarded.
            if (state == null || !state.pearlUuid.equals(pearl.method_5667())) {
                state = new WorldPearlLabelState(pearl);
                worldPearlLabels.put(pearlId, state);
            } else {
                state.pearl = pearl;
            }

            String resolvedOwnerName = resolvePearlOwnerName(client, pearl, state);
            // A null or blank result never overwrites a name already known.
            if (resolvedOwnerName != null && !resolvedOwnerName.isBlank()) {
                state.ownerName = resolvedOwnerName;
            }
        }

        // Removes states of pearls not seen this tick, keeping the map the same size as the live
        // pearl set.
        worldPearlLabels.keySet().retainAll(livePearlIds);
    }

    /**
     * Accepts a pearl when its owner is the local player by reference or UUID, when its label
     * state remembers the local player's name, or, as a last resort, when isLikelyFreshLocalPearl
     * agrees.
     */
    private boolean isPearlOwnedByLocalPlayer(net.minecraft.class_310 client, net.minecraft.class_1684 pearl) {
        if (client.field_1724 == null) return false;

        net.minecraft.class_1297 owner = pearl.method_24921();
        if (owner != null) {
            return owner == client.field_1724 || owner.method_5667().equals(client.field_1724.method_5667());
        }

        // The UUID check guards against a recycled entity id carrying another pearl's remembered
        // owner name.
        WorldPearlLabelState existing = worldPearlLabels.get(pearl.method_5628());
        if (existing != null
            && existing.pearlUuid.equals(pearl.method_5667())
            && client.field_1724.method_5477().getString().equals(existing.ownerName)) {
            return true;
        }

        // The owner may not be resolvable yet; fall back to a freshness check for pearls just thrown by the local player.
        return isLikelyFreshLocalPearl(client, pearl);
    }

    /**
     * Prefers a player owner's name, then the local player's name for pearls the slots or
     * ownership check claim, and finally the name already stored in the state, which may be null.
     */
    private String resolvePearlOwnerName(net.minecraft.class_310 client, net.minecraft.class_1684 pearl, WorldPearlLabelState state) {
        net.minecraft.class_1297 owner = pearl.method_24921();
        if (owner instanceof net.minecraft.class_1657 playerOwner) {
            return playerOwner.method_5477().getString();
        }

        // The slot comparison comes first because those pearls were already accepted as local this
        // tick.
        if (client.field_1724 != null && (pearl == trackedPearl1 || pearl == trackedPearl2 || isPearlOwnedByLocalPlayer(client, pearl))) {
            return client.field_1724.method_5477().getString();
        }

        return state.ownerName;
    }

    /**
     * Heuristic for a pearl the local player has just thrown: field_6012 at most 6, within 4.5
     * blocks of the player's eye (20.25 is 4.5 squared), moving, and heading roughly the same way
     * as the look vector.
     */
    private boolean isLikelyFreshLocalPearl(net.minecraft.class_310 client, net.minecraft.class_1684 pearl) {
        if (client.field_1724 == null) return false;
        if (pearl.field_6012 > 6) return false;

        net.minecraft.class_243 playerEye = client.field_1724.method_33571();
        net.minecraft.class_243 pearlPos = pearl.method_19538();
        if (playerEye.method_1025(pearlPos) > 20.25) return false;

        net.minecraft.class_243 velocity = pearl.method_18798();
        // A velocity with squared length at most 1e-6 has no usable direction, so the pearl is
        // rejected.
        if (velocity.method_1027() <= 1.0e-6) return false;

        net.minecraft.class_243 look = client.field_1724.method_5828(1.0f);
        // The threshold 0.45 on the value computed from the velocity direction and the look vector
        // rejects pearls moving well off the view direction.
        return velocity.method_1029().method_1026(look) >= 0.45;
    }

    /**
     * Tracked pearls reuse the slot's result and entity name, so the nameplate matches the HUD;
     * other pearls get their own smoothed prediction.
     */
    private void updateWorldPearlLabelPredictions(net.minecraft.class_310 client, List<net.minecraft.class_1684> allPearls) {
        for (net.minecraft.class_1684 pearl : allPearls) {
            WorldPearlLabelState state = worldPearlLabels.get(pearl.method_5628());
            if (state == null) continue;

            if (pearl == trackedPearl1) {
                state.impactTick = liveImpactTick1;
                state.impactEntityName = liveImpactEntityName1;
            } else if (pearl == trackedPearl2) {
                state.impactTick = liveImpactTick2;
                state.impactEntityName = liveImpactEntityName2;
            } else {
                state.impactTick = computeWorldPearlImpactTick(client, pearl, state);
            }

            // Counted down after the prediction, like the slot counters.
            if (state.forceWindChargeSnapTicks > 0) state.forceWindChargeSnapTicks--;
        }
    }

    /**
     * Rebuilds the player timers: it drops ghosts for pearls that are live again or whose time has
     * passed, registers live predictions, adds surviving ghosts, and for each player keeps the
     * earliest impact.
     */
    private void updatePlayerPearlHudTimers(net.minecraft.class_310 client, List<net.minecraft.class_1684> allPearls) {
        playerPearlHudTimers.clear();

        // With the feature off, ghosts are dropped too, so turning it back on starts clean.
        if (!CONFIG.playerHudEnabled || client.field_1687 == null) {
            playerPearlHudGhosts.clear();
            return;
        }

        Set<UUID> livePearlUuids = new HashSet<>();
        for (net.minecraft.class_1684 pearl : allPearls) {
            livePearlUuids.add(pearl.method_5667());
        }

        double nowTick = getCurrentWorldTime(client);
        // A live pearl's own prediction takes over from its ghost, so the ghost is removed.
        playerPearlHudGhosts.entrySet().removeIf(entry ->
            livePearlUuids.contains(entry.getKey()) || entry.getValue().impactTick <= nowTick
        );

        Map<Integer, Double> earliestImpactByPlayer = new HashMap<>();
        // Precision is clamped to 0–3 for the format string below.
        int precision = Math.max(0, Math.min(3, CONFIG.playerHudPrecision));

        for (net.minecraft.class_1684 pearl : allPearls) {
            WorldPearlLabelState state = worldPearlLabels.get(pearl.method_5628());
            if (state == null || state.impactTick < 0.0) continue;

            net.minecraft.class_1657 owner = resolvePearlOwnerPlayer(client, pearl, state);
            if (owner == null) continue;

            // Pearls predicted to hit an entity get no ghost, so their timer disappears with them;
            // terrain landings are remembered.
            if (state.impactEntityName != null && !state.impactEntityName.isBlank()) {
                playerPearlHudGhosts.remove(pearl.method_5667());
            } else {
                rememberPlayerPearlHudGhost(pearl, owner, state.impactTick);
            }
            // Live pearls are registered before ghosts; both go through the same earliest-wins
            // rule.
            putBestPlayerHudTimer(client, earliestImpactByPlayer, owner.method_5628(), state.impactTick, precision);
        }

        // Ghosts whose impact has passed are skipped, as are ghosts whose owner cannot be found.
        for (PlayerPearlHudGhost ghost : playerPearlHudGhosts.values()) {
            if (ghost.impactTick <= nowTick) continue;

            net.minecraft.class_1657 owner = resolvePlayerHudGhostOwner(client, ghost);
            if (owner == null) continue;

            putBestPlayerHudTimer(client, earliestImpactByPlayer, owner.method_5628(), ghost.impactTick, precision);
        }
    }

    /**
     * Creates a ghost, or replaces one whose owner id differs; otherwise it only refreshes the
     * impact tick.
     */
    private void rememberPlayerPearlHudGhost(net.minecraft.class_1684 pearl, net.minecraft.class_1657 owner, double impactTick) {
        if (pearl == null || owner == null || impactTick < 0.0) return;

        UUID pearlUuid = pearl.method_5667();
        PlayerPearlHudGhost existing = playerPearlHudGhosts.get(pearlUuid);
        if (existing == null || existing.ownerEntityId != owner.method_5628()) {
            playerPearlHudGhosts.put(pearlUuid, new PlayerPearlHudGhost(
                pearlUuid,
                owner.method_5628(),
                owner.method_5477().getString(),
                impactTick
            ));
        } else {
            existing.impactTick = impactTick;
        }
    }

    /**
     * Looks the owner up by entity id first; if that fails, it falls back to an exact name match
     * among the world's method_18456 players.
     */
    private net.minecraft.class_1657 resolvePlayerHudGhostOwner(net.minecraft.class_310 client, PlayerPearlHudGhost ghost) {
        if (client.field_1687 == null || ghost == null) return null;

        net.minecraft.class_1297 byId = client.field_1687.method_8469(ghost.ownerEntityId);
        if (byId instanceof net.minecraft.class_1657 player) return player;

        if (ghost.ownerName == null || ghost.ownerName.isBlank()) return null;
        for (net.minecraft.class_1657 candidate : client.field_1687.method_18456()) {
            if (ghost.ownerName.equals(candidate.method_5477().getString())) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * Keeps the smallest impact tick per player; an equal or later value is ignored. For example,
     * with precision 2, impact 1030.0 and interpolated time 1000.5, the string is "1.48s" (29.5 /
     * 20 = 1.475, formatted with Locale.ROOT).
     */
    private void putBestPlayerHudTimer(net.minecraft.class_310 client, Map<Integer, Double> earliestImpactByPlayer, int playerId, double impactTick, int precision) {
        Double currentBest = earliestImpactByPlayer.get(playerId);
        if (currentBest != null && currentBest <= impactTick) return;

        earliestImpactByPlayer.put(playerId, impactTick);
        double etaSeconds = getDisplayEtaSeconds(client, impactTick);
        String timer = String.format(Locale.ROOT, "%." + precision + "f", etaSeconds) + "s";
        playerPearlHudTimers.put(playerId, timer);
    }

    /**
     * Same order as resolvePearlOwnerName but returns the player entity; a name-only match
     * requires that player to be present in the world.
     */
    private net.minecraft.class_1657 resolvePearlOwnerPlayer(net.minecraft.class_310 client, net.minecraft.class_1684 pearl, WorldPearlLabelState state) {
        net.minecraft.class_1297 owner = pearl.method_24921();
        if (owner instanceof net.minecraft.class_1657 playerOwner) {
            return playerOwner;
        }

        if (client.field_1724 != null && isPearlOwnedByLocalPlayer(client, pearl)) {
            return client.field_1724;
        }

        if (client.field_1687 != null && state.ownerName != null && !state.ownerName.isBlank()) {
            for (net.minecraft.class_1657 player : client.field_1687.method_18456()) {
                if (state.ownerName.equals(player.method_5477().getString())) {
                    return player;
                }
            }
        }

        return null;
    }

    /**
     * Writes each pearl's label through method_5665 and sets method_5880; with the feature off, or
     * while a transition has passed its lock, the label is set to null and method_5880 to false.
     */
    private void updateVanillaPearlNameplates(net.minecraft.class_310 client, List<net.minecraft.class_1684> allPearls) {
        for (net.minecraft.class_1684 pearl : allPearls) {
            WorldPearlLabelState state = worldPearlLabels.get(pearl.method_5628());
            if (state == null) {
                continue;
            }

            // A transition whose locked tick has passed hides the label instead of showing a stale
            // or provisional value.
            if (!CONFIG.nameplateEnabled || isWindChargeTransitionWaitingAfterContact(client, pearl)) {
                pearl.method_5665(null);
                pearl.method_5880(false);
                continue;
            }

            // Falls back to "Unknown player" so the owner prefix is never blank.
            String ownerName = resolvePearlOwnerName(client, pearl, state);
            if (ownerName == null || ownerName.isBlank()) {
                ownerName = "Unknown player";
            }
            state.ownerName = ownerName;

            String etaText;
            if (state.impactTick >= 0.0) {
                double etaSeconds = getDisplayEtaSeconds(client, state.impactTick);
                int precision = Math.max(0, Math.min(3, CONFIG.nameplatePrecision));
                String time = String.format(Locale.ROOT, "%." + precision + "f", etaSeconds) + "s";
                boolean hitsEntity = state.impactEntityName != null && !state.impactEntityName.isBlank();
                // Out-of-range modes are clamped: short (1), time-only (2), and anything else
                // treated as full.
                int mode = Math.max(0, Math.min(2, CONFIG.nameplateFormatMode));
                etaText = switch (mode) {
                    case 1 -> hitsEntity ? "Hit " + state.impactEntityName + " in: " + time : "ETA: " + time;
                    case 2 -> time;
                    default -> hitsEntity ? "Pearl will hit " + state.impactEntityName + " in: " + time : "Pearl will land in: " + time;
                };
            } else if (stuckPearlUuids.contains(pearl.method_5667())) {
                etaText = "Pearl stuck";
            } else {
                etaText = "Calculating pearl ETA...";
            }

            // The owner prefix is added only when show_owner is on.
            String labelText = CONFIG.nameplateShowOwner ? ownerName + " | " + etaText : etaText;
            pearl.method_5665(net.minecraft.class_2561.method_43470(labelText));
            pearl.method_5880(true);
        }
    }

    /**
     * Works out a non-tracked pearl's displayed impact tick in order: a confirmed terminal
     * contact, then an active transition, then a fresh prediction passed through zero-ETA
     * suppression, contact tracking, snap rules, the honey lock and smoothing.
     */
    private double computeWorldPearlImpactTick(net.minecraft.class_310 client, net.minecraft.class_1684 pearl, WorldPearlLabelState state) {
        if (client.field_1687 == null) return -1.0;

        // A confirmed contact freezes the result, and the stuck count is reset because a value is
        // shown.
        TerminalWindChargeContact terminalContact = getConfirmedTerminalWindChargeContact(pearl);
        if (terminalContact != null) {
            clearPearlStuckState(pearl.method_5667());
            state.impactEntityName = terminalContact.lockedImpactEntityName;
            return terminalContact.lockedImpactTick;
        }

        // A transition shows its locked value until it passes, then -1.
        PostWindChargeTransition transition = getPostWindChargeTransition(pearl);
        if (transition != null) {
            clearPearlStuckState(pearl.method_5667());
            state.impactEntityName = transition.lockedImpactEntityName;
            return getTransitionDisplayImpactTick(client, transition);
        }

        // No prediction counts towards the stuck state and clears the entity name.
        PredictionResult result = predictPearl(client, pearl);
        if (result == null || result.impactTicks < 0.0) {
            markPearlPredictionUnavailable(pearl);
            state.impactEntityName = null;
            return -1.0;
        }

        // A result that stays near zero for several ticks is suppressed, and the smoothing and
        // honey lock are reset so the next good result snaps in.
        if (shouldSuppressPersistentLiveZeroEta(pearl, result)) {
            state.impactEntityName = null;
            state.stableImpactTick = -1.0;
            clearWorldHoneyLock(state);
            return -1.0;
        }

        // Links are recorded before any early return below, so that a later charge disappearance
        // can be matched to this pearl.
        rememberPredictedWindChargeInteraction(pearl, result);
        // A terrain hit (MIN_VALUE target) gives a null name.
        state.impactEntityName = result.dynamicTargetId == Integer.MIN_VALUE ? null : getEntityDisplayName(client, result.dynamicTargetId);

        double nowTick = client.field_1687.method_8510();
        double predictedImpactAbs = nowTick + result.impactTicks;

        // A predicted contact is recorded with the raw tick now and updated with the smoothed tick
        // at the end; without a contact, an earlier unconfirmed contact is checked.
        if (result.windChargeContact && result.dynamicTargetId != Integer.MIN_VALUE) {
            rememberTerminalWindChargeContact(pearl, result.dynamicTargetId, predictedImpactAbs, state.impactEntityName);
        } else {
            // If the charge vanished and the locked impact is at most 1.5 ticks away, the contact
            // is confirmed and its locked value is shown.
            TerminalWindChargeContact lostContact = handleLostTerminalWindChargeContact(client, pearl, nowTick);
            if (lostContact != null) {
                state.impactEntityName = lostContact.lockedImpactEntityName;
                return lostContact.lockedImpactTick;
            }
        }

        // A release prediction means the pearl slides on honey now and the tick when free fall
        // begins is known.
        boolean hasReleasePrediction = result.touchedHoney && result.freeFallStartsInTicks >= 0.0;

        boolean wasDynamic = state.lastPredictionWasDynamic;
        boolean wasWindChargeContact = state.lastPredictionWasWindChargeContact;
        int previousWindChargeId = state.lastWindChargeTargetId;
        int previousDirectTargetId = state.lastDirectImpactTargetId;
        // Any change of direct target, including terrain to entity, forces a snap.
        boolean directTargetChanged = result.dynamicTargetId != previousDirectTargetId;
        // A continuing contact needs the same non-terrain charge id on two consecutive
        // predictions.
        boolean sameWindChargeContact = result.windChargeContact
            && wasWindChargeContact
            && result.dynamicTargetId != Integer.MIN_VALUE
            && result.dynamicTargetId == previousWindChargeId;
        boolean enteringWindChargeContact = result.windChargeContact && !sameWindChargeContact;
        boolean leavingWindChargeContact = !result.windChargeContact && wasWindChargeContact;

        // Snap reasons: starting or ending a contact, a new direct target, or a pending forced
        // snap from a transition or packet.
        boolean forceDynamicSnap = enteringWindChargeContact
            || leavingWindChargeContact
            || directTargetChanged
            || state.forceWindChargeSnapTicks > 0;

        // After any dynamic entity hit (including wind charge pushes), snap immediately without smoothing.
        if (!result.windChargeContact
            && !wasWindChargeContact
            && (result.dynamicEntityImpact || wasDynamic)) {
            forceDynamicSnap = true;
        }

        // The previous-tick fields are overwritten only after all comparisons above have read
        // them.
        state.lastPredictionWasDynamic = result.dynamicEntityImpact;
        state.lastPredictionWasWindChargeContact = result.windChargeContact;
        state.lastWindChargeTargetId = result.windChargeContact ? result.dynamicTargetId : Integer.MIN_VALUE;
        state.lastWindChargeInfluencerId = result.windChargeInfluencerId;
        state.lastDirectImpactTargetId = result.dynamicTargetId;

        // Entity hits drop the honey lock; otherwise the lock may replace the raw impact tick.
        if (result.dynamicEntityImpact) {
            clearWorldHoneyLock(state);
        } else {
            predictedImpactAbs = applyWorldHoneyReleaseLock(state, nowTick, result, predictedImpactAbs);
        }

        // A stable value already in the past is replaced, except during a continuing contact,
        // which instead gets the small forward nudge below.
        boolean stableExpired = state.stableImpactTick < nowTick && !sameWindChargeContact;

        // Cases that take the raw value directly: no stable value yet, stable expired, sliding on
        // honey with a release prediction, or a forced snap.
        if (state.stableImpactTick < 0.0
            || stableExpired
            || hasReleasePrediction
            || forceDynamicSnap) {
            state.stableImpactTick = predictedImpactAbs;
        } else {
            // For a continuing contact, the correction per tick is 0.30, or 1.0 when the gap
            // exceeds 6; for example, a gap of 8 moves the value by 1.0 and a gap of 2 by 0.30.
            double diff = predictedImpactAbs - state.stableImpactTick;
            if (sameWindChargeContact) {
                double maxCorrectionPerTick = Math.abs(diff) > 6.0 ? 1.0 : 0.30;
                diff = clampDouble(diff, -maxCorrectionPerTick, maxCorrectionPerTick);
                state.stableImpactTick += diff;
            } else if (result.touchedHoney) {
                // On honey without a release prediction, the value moves at most 0.35 ticks per
                // tick in either direction.
                diff = clampDouble(diff, -STABLE_ETA_NOISE_TOLERANCE_TICKS, STABLE_ETA_NOISE_TOLERANCE_TICKS);
                state.stableImpactTick += diff;
            } else if (Math.abs(diff) > STABLE_ETA_NOISE_TOLERANCE_TICKS) {
                state.stableImpactTick = predictedImpactAbs;
            }

            // Keeps a continuing contact from reaching zero early; for example, with now 200,
            // stable 199.8 and raw 205, the value becomes 200.5.
            if (sameWindChargeContact && state.stableImpactTick <= nowTick && predictedImpactAbs > nowTick) {
                state.stableImpactTick = Math.min(predictedImpactAbs, nowTick + 0.5);
            }
        }

        // The contact's locked value is updated to the smoothed tick, so a later confirmation
        // freezes what was on screen.
        if (result.windChargeContact && result.dynamicTargetId != Integer.MIN_VALUE) {
            rememberTerminalWindChargeContact(pearl, result.dynamicTargetId, state.stableImpactTick, state.impactEntityName);
        }

        return state.stableImpactTick;
    }

    /**
     * While the prediction reports a honey release, the lock follows the raw impact and a slowly
     * moving release tick; after that, the lock is held until two ticks past the release, then
     * cleared.
     */
    private double applyWorldHoneyReleaseLock(WorldPearlLabelState state, double nowTick, PredictionResult result, double predictedImpactAbs) {
        boolean hasReleasePrediction = result.touchedHoney && result.freeFallStartsInTicks >= 0.0;

        if (hasReleasePrediction) {
            double predictedReleaseAbs = nowTick + result.freeFallStartsInTicks;
            state.honeyLockedImpactTick = predictedImpactAbs;
            // The first release prediction sets the release tick directly; later ones move it by
            // at most 0.5, e.g. from 120.0 towards 122.0 gives 120.5.
            if (state.honeyReleaseTick < 0.0) {
                state.honeyReleaseTick = predictedReleaseAbs;
            } else {
                state.honeyReleaseTick += clampDouble(predictedReleaseAbs - state.honeyReleaseTick, -0.5, 0.5);
            }
            return state.honeyLockedImpactTick;
        }

        // A leftover lock keeps the displayed impact steady across the switch from sliding to free
        // fall.
        if (state.honeyLockedImpactTick >= 0.0) {
            // For example, release at 150.0 holds the lock up to world tick 152.0; from tick 153
            // the raw prediction is used again.
            if (nowTick <= state.honeyReleaseTick + 2.0) {
                return state.honeyLockedImpactTick;
            }
            clearWorldHoneyLock(state);
        }

        return predictedImpactAbs;
    }

    private void clearWorldHoneyLock(WorldPearlLabelState state) {
        state.honeyLockedImpactTick = -1.0;
        state.honeyReleaseTick = -1.0;
    }

    /**
     * When a slot pearl disappears, the remaining pearl can move to the other slot; this removes
     * its old ghost, so it is not shown twice.
     */
    private void clearGhostIfPearlIsLiveInOtherSlot() {
        if (trackedPearl1 != null && ghostPearlUuid2 != null && ghostPearlUuid2.equals(trackedPearl1.method_5667())) {
            clearGhostTimer(false);
        }
        if (trackedPearl2 != null && ghostPearlUuid1 != null && ghostPearlUuid1.equals(trackedPearl2.method_5667())) {
            clearGhostTimer(true);
        }
    }

    /**
     * Resets one slot's ghost; slot 1 when first is true.
     */
    private void clearGhostTimer(boolean first) {
        if (first) {
            ghostImpactTick1 = -1.0;
            ghostImpactEntityName1 = null;
            ghostPearlUuid1 = null;
        } else {
            ghostImpactTick2 = -1.0;
            ghostImpactEntityName2 = null;
            ghostPearlUuid2 = null;
        }
    }

    /**
     * Used by renderHud so an empty slot does not show a ghost of a pearl that is already live in
     * the other slot.
     */
    private boolean ghostBelongsToOtherLiveSlot(boolean first) {
        UUID ghostUuid = first ? ghostPearlUuid1 : ghostPearlUuid2;
        net.minecraft.class_1684 otherLivePearl = first ? trackedPearl2 : trackedPearl1;
        return ghostUuid != null && otherLivePearl != null && ghostUuid.equals(otherLivePearl.method_5667());
    }

    /**
     * The slot version of computeWorldPearlImpactTick, with the same order and rules; the
     * difference is that the stable value is tied to stablePearlId, so a new pearl in the slot
     * snaps instead of "no stable value yet".
     */
    private double computeDisplayImpactTick(net.minecraft.class_310 client, net.minecraft.class_1684 pearl) {
        if (pearl == null || client.field_1687 == null) return -1.0;

        // Decides which slot's fields are read and written for the rest of the call.
        boolean isPearl1 = pearl == trackedPearl1;

        TerminalWindChargeContact terminalContact = getConfirmedTerminalWindChargeContact(pearl);
        if (terminalContact != null) {
            clearPearlStuckState(pearl.method_5667());
            setLiveImpactEntityName(isPearl1, terminalContact.lockedImpactEntityName);
            return terminalContact.lockedImpactTick;
        }

        PostWindChargeTransition transition = getPostWindChargeTransition(pearl);
        if (transition != null) {
            clearPearlStuckState(pearl.method_5667());
            setLiveImpactEntityName(isPearl1, transition.lockedImpactEntityName);
            return getTransitionDisplayImpactTick(client, transition);
        }

        PredictionResult result = predictPearl(client, pearl);
        if (result == null || result.impactTicks < 0.0) {
            markPearlPredictionUnavailable(pearl);
            setLiveImpactEntityName(isPearl1, null);
            return -1.0;
        }

        // The stable id is set to the current pearl even though the value is cleared, so the next
        // usable result for this pearl is not blended with another pearl's value.
        if (shouldSuppressPersistentLiveZeroEta(pearl, result)) {
            setLiveImpactEntityName(isPearl1, null);
            clearHoneyLock(isPearl1);
            if (isPearl1) {
                stableImpactTick1 = -1.0;
                stablePearlId1 = pearl.method_5628();
            } else {
                stableImpactTick2 = -1.0;
                stablePearlId2 = pearl.method_5628();
            }
            return -1.0;
        }

        rememberPredictedWindChargeInteraction(pearl, result);
        String impactEntityName = result.dynamicTargetId == Integer.MIN_VALUE ? null : getEntityDisplayName(client, result.dynamicTargetId);
        setLiveImpactEntityName(isPearl1, impactEntityName);

        double nowTick = client.field_1687.method_8510();
        double predictedImpactAbs = nowTick + result.impactTicks;

        if (result.windChargeContact && result.dynamicTargetId != Integer.MIN_VALUE) {
            rememberTerminalWindChargeContact(pearl, result.dynamicTargetId, predictedImpactAbs, impactEntityName);
        } else {
            TerminalWindChargeContact lostContact = handleLostTerminalWindChargeContact(client, pearl, nowTick);
            if (lostContact != null) {
                setLiveImpactEntityName(isPearl1, lostContact.lockedImpactEntityName);
                return lostContact.lockedImpactTick;
            }
        }

        int pearlId = pearl.method_5628();

        // Local copies are adjusted and written back together at the end.
        double stableImpactTick = isPearl1 ? stableImpactTick1 : stableImpactTick2;
        int stablePearlId = isPearl1 ? stablePearlId1 : stablePearlId2;

        boolean hasReleasePrediction = result.touchedHoney && result.freeFallStartsInTicks >= 0.0;

        // Snap sources are the same as in the world path; the countdown comes from the slot field.
        boolean forceWindChargeSnap = isPearl1 ? forceWindChargeSnapTicks1 > 0 : forceWindChargeSnapTicks2 > 0;
        boolean wasDynamic = isPearl1 ? lastPredictionWasDynamic1 : lastPredictionWasDynamic2;
        boolean wasWindChargeContact = isPearl1 ? lastPredictionWasWindChargeContact1 : lastPredictionWasWindChargeContact2;
        int previousWindChargeId = isPearl1 ? lastWindChargeTargetId1 : lastWindChargeTargetId2;
        int previousDirectTargetId = isPearl1 ? lastDirectImpactTargetId1 : lastDirectImpactTargetId2;
        boolean directTargetChanged = result.dynamicTargetId != previousDirectTargetId;
        boolean sameWindChargeContact = result.windChargeContact
            && wasWindChargeContact
            && result.dynamicTargetId != Integer.MIN_VALUE
            && result.dynamicTargetId == previousWindChargeId;
        boolean enteringWindChargeContact = result.windChargeContact && !sameWindChargeContact;
        boolean leavingWindChargeContact = !result.windChargeContact && wasWindChargeContact;

        boolean forceDynamicSnap = enteringWindChargeContact
            || leavingWindChargeContact
            || directTargetChanged
            || forceWindChargeSnap;

        // After any dynamic entity hit (including wind charge pushes), snap immediately without smoothing.
        if (!result.windChargeContact
            && !wasWindChargeContact
            && (result.dynamicEntityImpact || wasDynamic)) {
            forceDynamicSnap = true;
        }

        if (isPearl1) {
            lastPredictionWasDynamic1 = result.dynamicEntityImpact;
            lastPredictionWasWindChargeContact1 = result.windChargeContact;
            lastWindChargeTargetId1 = result.windChargeContact ? result.dynamicTargetId : Integer.MIN_VALUE;
            lastWindChargeInfluencerId1 = result.windChargeInfluencerId;
            lastDirectImpactTargetId1 = result.dynamicTargetId;
        } else {
            lastPredictionWasDynamic2 = result.dynamicEntityImpact;
            lastPredictionWasWindChargeContact2 = result.windChargeContact;
            lastWindChargeTargetId2 = result.windChargeContact ? result.dynamicTargetId : Integer.MIN_VALUE;
            lastWindChargeInfluencerId2 = result.windChargeInfluencerId;
            lastDirectImpactTargetId2 = result.dynamicTargetId;
        }

        if (result.dynamicEntityImpact) {
            clearHoneyLock(isPearl1);
        } else {
            predictedImpactAbs = applyHoneyReleaseLock(isPearl1, pearlId, nowTick, result, predictedImpactAbs);
        }

        boolean stableExpired = stableImpactTick < nowTick && !sameWindChargeContact;

        // A different pearl id in the slot always takes the raw value.
        if (stablePearlId != pearlId
            || stableExpired
            || hasReleasePrediction
            || forceDynamicSnap) {
            stableImpactTick = predictedImpactAbs;
            stablePearlId = pearlId;
        } else {
            double diff = predictedImpactAbs - stableImpactTick;
            if (sameWindChargeContact) {
                double maxCorrectionPerTick = Math.abs(diff) > 6.0 ? 1.0 : 0.30;
                diff = clampDouble(diff, -maxCorrectionPerTick, maxCorrectionPerTick);
                stableImpactTick += diff;
            } else if (result.touchedHoney) {
                diff = clampDouble(diff, -STABLE_ETA_NOISE_TOLERANCE_TICKS, STABLE_ETA_NOISE_TOLERANCE_TICKS);
                stableImpactTick += diff;
            } else if (Math.abs(diff) > STABLE_ETA_NOISE_TOLERANCE_TICKS) {
                stableImpactTick = predictedImpactAbs;
            }

            if (sameWindChargeContact && stableImpactTick <= nowTick && predictedImpactAbs > nowTick) {
                stableImpactTick = Math.min(predictedImpactAbs, nowTick + 0.5);
            }
        }

        // The updated value and id are written back to the slot fields.
        if (isPearl1) {
            stableImpactTick1 = stableImpactTick;
            stablePearlId1 = stablePearlId;
        } else {
            stableImpactTick2 = stableImpactTick;
            stablePearlId2 = stablePearlId;
        }

        // As in the world path, the contact takes the smoothed value shown on the HUD.
        if (result.windChargeContact && result.dynamicTargetId != Integer.MIN_VALUE) {
            rememberTerminalWindChargeContact(pearl, result.dynamicTargetId, stableImpactTick, impactEntityName);
        }

        return stableImpactTick;
    }

    /**
     * Counts consecutive client ticks without a usable prediction for a live pearl.
     * Returns true once the count exceeds {@link #LIVE_ZERO_ETA_GRACE_CLIENT_TICKS},
     * marking the pearl as stuck.
     */
    private boolean markPearlPredictionUnavailable(net.minecraft.class_1684 pearl) {
        UUID pearlUuid = pearl.method_5667();
        // A pearl that fails method_5805 is never counted as stuck.
        if (!pearl.method_5805()) {
            clearPearlStuckState(pearlUuid);
            return false;
        }

        // Counts consecutive calls for this UUID; clearPearlStuckState resets the count.
        int consecutiveTicks = consecutiveLiveZeroEtaPredictions.getOrDefault(pearlUuid, 0) + 1;
        consecutiveLiveZeroEtaPredictions.put(pearlUuid, consecutiveTicks);

        // With a grace of 4, calls 1 to 4 are not stuck and the fifth is; any later usable result
        // clears the flag.
        boolean stuck = consecutiveTicks > LIVE_ZERO_ETA_GRACE_CLIENT_TICKS;

        if (stuck) {
            stuckPearlUuids.add(pearlUuid);
        } else {
            stuckPearlUuids.remove(pearlUuid);
        }

        return stuck;
    }

    /**
     * Clears the count and the stuck flag together, keeping the two consistent.
     */
    private void clearPearlStuckState(UUID pearlUuid) {
        if (pearlUuid == null) return;
        consecutiveLiveZeroEtaPredictions.remove(pearlUuid);
        stuckPearlUuids.remove(pearlUuid);
    }

    /**
     * Suppresses a live ETA that stays at (almost) zero.
     *
     * A prediction of at most {@link #LIVE_ZERO_ETA_THRESHOLD_TICKS} ticks is counted; once such
     * results last longer than the grace period, the pearl is treated as stuck.
     */
    private boolean shouldSuppressPersistentLiveZeroEta(net.minecraft.class_1684 pearl, PredictionResult result) {
        UUID pearlUuid = pearl.method_5667();
        if (!pearl.method_5805()) {
            clearPearlStuckState(pearlUuid);
            return false;
        }

        // Results above 0.1 ticks reset the counter; for example, 0.05 counts towards stuck, and
        // 0.2 clears.
        if (result.impactTicks < 0.0 || result.impactTicks > LIVE_ZERO_ETA_THRESHOLD_TICKS) {
            clearPearlStuckState(pearlUuid);
            return false;
        }

        // Near-zero results share the counter with missing predictions, so a mix of both also
        // leads to stuck.
        return markPearlPredictionUnavailable(pearl);
    }

    /**
     * Writes the entity name of slot 1 or slot 2.
     */
    private void setLiveImpactEntityName(boolean first, String name) {
        if (first) {
            liveImpactEntityName1 = name;
        } else {
            liveImpactEntityName2 = name;
        }
    }

    /**
     * Returns the entity's trimmed display text, or, when that is empty, the path of its type's
     * registry id with underscores turned into spaces (e.g. "some_mob" becomes "some mob"); null
     * when the id is MIN_VALUE or the entity is not loaded.
     */
    private String getEntityDisplayName(net.minecraft.class_310 client, int entityId) {
        if (client.field_1687 == null || entityId == Integer.MIN_VALUE) return null;
        net.minecraft.class_1297 entity = client.field_1687.method_8469(entityId);
        if (entity == null) return null;

        String name = entity.method_5476().getString().trim();
        if (!name.isEmpty()) return name;

        net.minecraft.class_2960 id = net.minecraft.class_7923.field_41177.method_10221(entity.method_5864());
        return id == null ? null : id.method_12832().replace('_', ' ');
    }

    /**
     * Slot version of applyWorldHoneyReleaseLock; the lock also records the pearl id, so a lock
     * left by an earlier pearl in the same slot is treated as absent.
     */
    private double applyHoneyReleaseLock(boolean first, int pearlId, double nowTick, PredictionResult result, double predictedImpactAbs) {
        double lockedImpactTick = first ? honeyLockedImpactTick1 : honeyLockedImpactTick2;
        double lockedReleaseTick = first ? honeyReleaseTick1 : honeyReleaseTick2;
        int lockedPearlId = first ? honeyLockedPearlId1 : honeyLockedPearlId2;

        // The foreign lock is discarded only in the local copy; the slot fields are overwritten
        // when a new lock is set or cleared below.
        if (lockedPearlId != pearlId) {
            lockedImpactTick = -1.0;
            lockedReleaseTick = -1.0;
            lockedPearlId = Integer.MIN_VALUE;
        }

        boolean hasReleasePrediction = result.touchedHoney && result.freeFallStartsInTicks >= 0.0;

        if (hasReleasePrediction) {
            double predictedReleaseAbs = nowTick + result.freeFallStartsInTicks;
            lockedImpactTick = predictedImpactAbs;
            if (lockedReleaseTick < 0.0) {
                lockedReleaseTick = predictedReleaseAbs;
            } else {
                // The release tick moves at most 0.5 per update, as in the world path.
                lockedReleaseTick += clampDouble(predictedReleaseAbs - lockedReleaseTick, -0.5, 0.5);
            }
            lockedPearlId = pearlId;
            setHoneyLock(first, lockedPearlId, lockedImpactTick, lockedReleaseTick);
            return lockedImpactTick;
        }

        // The id check means only this pearl's own lock can hold back the raw impact.
        if (lockedPearlId == pearlId && lockedImpactTick >= 0.0) {
            if (nowTick <= lockedReleaseTick + 2.0) {
                return lockedImpactTick;
            }

            clearHoneyLock(first);
        }

        return predictedImpactAbs;
    }

    /**
     * Stores a lock for slot 1 or slot 2; clearHoneyLock passes the "none" values MIN_VALUE and
     * -1.
     */
    private void setHoneyLock(boolean first, int pearlId, double impactTick, double releaseTick) {
        if (first) {
            honeyLockedPearlId1 = pearlId;
            honeyLockedImpactTick1 = impactTick;
            honeyReleaseTick1 = releaseTick;
        } else {
            honeyLockedPearlId2 = pearlId;
            honeyLockedImpactTick2 = impactTick;
            honeyReleaseTick2 = releaseTick;
        }
    }

    private void clearHoneyLock(boolean first) {
        setHoneyLock(first, Integer.MIN_VALUE, -1.0, -1.0);
    }

    private static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Converts an absolute impact tick into seconds from the interpolated current time, never
     * below 0; for example, impact 1030 at time 1000.4 gives 29.6 / 20 = 1.48 s. A negative impact
     * tick gives -1, which callers treat as "draw nothing".
     */
    private double getDisplayEtaSeconds(net.minecraft.class_310 client, double impactTick) {
        if (client.field_1687 == null || impactTick < 0.0) return -1.0;
        return Math.max(0.0, (impactTick - getCurrentWorldTime(client)) / 20.0);
    }

    /**
     * Adds the fraction of a 50 ms tick elapsed since the last tick stamp, limited to 0–1; for
     * example, 25 ms after the stamp at tick 1000 gives 1000.5.
     */
    private double getCurrentWorldTime(net.minecraft.class_310 client) {
        if (client.field_1687 == null) return 0.0;
        double partialTick = (System.nanoTime() - lastClientTickNanos) / 50_000_000.0;
        if (partialTick < 0.0) partialTick = 0.0;
        if (partialTick > 1.0) partialTick = 1.0;
        return client.field_1687.method_8510() + partialTick;
    }

    /**
     * Silently drops the message without a player, e.g. when run from a menu with no world.
     */
    private static void sendClientMsg(String msg) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1724.method_7353(net.minecraft.class_2561.method_43470(msg), false);
        }
    }

    /**
     * Echoes a named color in lower case; otherwise it prints the parsed value as six upper-case
     * hex digits, e.g. input "f80" prints "#FF8800".
     */
    private static String prettyColor(String input, int rgb) {
        String s = input.trim();
        if (NAMED_COLORS.containsKey(s.toLowerCase(Locale.ROOT))) return s.toLowerCase(Locale.ROOT);
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    /**
     * Accepts a named color or hex with an optional "#" and then an optional "0x"; three digits
     * are doubled, so "#f80" becomes "ff8800" = 0xFF8800. Anything else that is not exactly six
     * hex digits returns null.
     */
    private static Integer parseColor(String input) {
        if (input == null) return null;
        String s = input.trim().toLowerCase(Locale.ROOT);
        Integer named = NAMED_COLORS.get(s);
        if (named != null) return named;

        if (s.startsWith("#")) s = s.substring(1);
        if (s.startsWith("0x")) s = s.substring(2);
        // Short form: each of the three digits is repeated.
        if (s.length() == 3 && s.matches("[0-9a-f]{3}")) {
            char r = s.charAt(0), g = s.charAt(1), b = s.charAt(2);
            s = "" + r + r + g + g + b + b;
        }
        if (!s.matches("[0-9a-f]{6}")) return null;
        try {
            return Integer.parseInt(s, 16);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Builds one size variant: a bounded integer argument shown only when the requirement holds,
     * either with an optional free-text target or with fixed literal suffixes for one pearl.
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
        // Uniform and mixed-base variants default to both pearls and accept any target text, which
        // applyHudSize validates.
        if (allowWithoutTarget) {
            builder.executes(ctx -> applyHudSize(IntegerArgumentType.getInteger(ctx, argumentName), "both pearls"));
            builder.then(ClientCommandManager.argument("target", StringArgumentType.greedyString())
                .suggests((ctx, suggestions) -> net.minecraft.class_2172.method_9265(List.of("both pearls", "pearl 1", "pearl 2"), suggestions))
                .executes(ctx -> applyHudSize(IntegerArgumentType.getInteger(ctx, argumentName), StringArgumentType.getString(ctx, "target")))
            );
        } else if ("pearl1".equals(fixedTarget)) {
            // Extra-range variants accept only literal suffixes naming their pearl, so a 201–300
            // size cannot be aimed at a pearl whose mode tops out at 200.
            builder.then(ClientCommandManager.literal("pearl").then(ClientCommandManager.literal("1")
                .executes(ctx -> applyHudSize(IntegerArgumentType.getInteger(ctx, argumentName), "pearl 1"))));
            builder.then(ClientCommandManager.literal("pearl1")
                .executes(ctx -> applyHudSize(IntegerArgumentType.getInteger(ctx, argumentName), "pearl 1")));
            builder.then(ClientCommandManager.literal("p1")
                .executes(ctx -> applyHudSize(IntegerArgumentType.getInteger(ctx, argumentName), "pearl 1")));
            builder.then(ClientCommandManager.literal("1")
                .executes(ctx -> applyHudSize(IntegerArgumentType.getInteger(ctx, argumentName), "pearl 1")));
        } else if ("pearl2".equals(fixedTarget)) {
            builder.then(ClientCommandManager.literal("pearl").then(ClientCommandManager.literal("2")
                .executes(ctx -> applyHudSize(IntegerArgumentType.getInteger(ctx, argumentName), "pearl 2"))));
            builder.then(ClientCommandManager.literal("pearl2")
                .executes(ctx -> applyHudSize(IntegerArgumentType.getInteger(ctx, argumentName), "pearl 2")));
            builder.then(ClientCommandManager.literal("p2")
                .executes(ctx -> applyHudSize(IntegerArgumentType.getInteger(ctx, argumentName), "pearl 2")));
            builder.then(ClientCommandManager.literal("2")
                .executes(ctx -> applyHudSize(IntegerArgumentType.getInteger(ctx, argumentName), "pearl 2")));
        }
        return builder;
    }

    /**
     * Validates the target and sync lock, then checks the size against the chosen pearl's mode
     * limit, the smaller of the two for "both", stores clamped scales, and syncs and saves.
     */
    private static int applyHudSize(int size, String target) {
        if (!validateTarget(target)) return 0;
        String normalizedTarget = normalizeTarget(target);
        if (!canEditHudStyleTarget(normalizedTarget)) return 0;

        // For example, with pearl 1 in full mode and pearl 2 in short mode, "both" allows up to
        // 200, "pearl 2" up to 300, and "pearl 1" up to 200.
        int allowedMax = switch (normalizedTarget) {
            case "pearl1" -> maxHudSizePercentForMode(CONFIG.formatMode);
            case "pearl2" -> maxHudSizePercentForMode(CONFIG.formatMode2);
            default -> Math.min(maxHudSizePercentForMode(CONFIG.formatMode), maxHudSizePercentForMode(CONFIG.formatMode2));
        };
        // This check repeats the range here because the command argument's bounds come from the
        // variant, not from the target picked in free text.
        if (size < 50 || size > allowedMax) {
            sendClientMsg("§c[Ender_Pearl_ETA] That size is not available for the selected mode and pearl.");
            return 0;
        }

        if (normalizedTarget.equals("both")) {
            CONFIG.textScale = ModConfig.clampScale(size / 100.0f, CONFIG.formatMode);
            CONFIG.textScale2 = ModConfig.clampScale(size / 100.0f, CONFIG.formatMode2);
        } else if (normalizedTarget.equals("pearl1")) {
            CONFIG.textScale = ModConfig.clampScale(size / 100.0f, CONFIG.formatMode);
        } else {
            CONFIG.textScale2 = ModConfig.clampScale(size / 100.0f, CONFIG.formatMode2);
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
     * Checks the size against the current nameplate mode (300 for full, 500 otherwise), then
     * stores it as a clamped scale factor.
     */
    private static int applyThrownSize(int size) {
        int allowedMax = CONFIG.nameplateFormatMode == 0 ? 300 : 500;
        if (size < 50 || size > allowedMax) {
            sendClientMsg("§c[Ender_Pearl_ETA] That size is not available for the current Above Thrown Ender Pearls mode.");
            return 0;
        }

        CONFIG.nameplateTextScale = ModConfig.clampNameplateScale(size / 100.0f, CONFIG.nameplateFormatMode);
        CONFIG.save();
        sendClientMsg("§a[Ender_Pearl_ETA] Set Above Thrown Ender Pearls text size to §f" + size + "%§a.");
        return 1;
    }

    /**
     * Sends the error message itself, so callers only return 0.
     */
    private static boolean canEditHudStyleTarget(String normalizedTarget) {
        if (CONFIG.syncPearlSettings && "pearl2".equals(normalizedTarget)) {
            sendClientMsg("§c[Ender_Pearl_ETA] Pearl 2 style is synced to Pearl 1. Disable syncstyle before changing Pearl 2 alone.");
            return false;
        }
        return true;
    }

    private static void syncHudStyleIfNeeded(String normalizedTarget) {
        if (CONFIG.syncPearlSettings && ("both".equals(normalizedTarget) || "pearl1".equals(normalizedTarget))) {
            CONFIG.syncSecondStyleToFirst();
        }
    }

    /**
     * Modes are clamped to 0–2: full (0) allows 200%, others 300%; for example, -1 gives 200 and 5
     * gives 300.
     */
    private static int maxHudSizePercentForMode(int mode) {
        return switch (Math.max(0, Math.min(2, mode))) { case 0 -> 200; default -> 300; };
    }

    /**
     * Unknown words give null, which callers report as an invalid mode.
     */
    private static Integer parseFormatMode(String mode) {
        return switch (mode) { case "full" -> 0; case "short" -> 1; case "time" -> 2; default -> null; };
    }

    /**
     * A color with zero alpha gets full alpha, e.g. 0x55FF55 becomes 0xFF55FF55; a color with any
     * alpha set is kept unchanged.
     */
    private static int opaque(int color) {
        return (color & 0xFF000000) == 0 ? (0xFF000000 | (color & 0x00FFFFFF)) : color;
    }

    /**
     * Draws nothing without a player or while field_1842 is set; slot 2 is drawn only when the
     * second pearl is enabled in the config.
     */
    private void renderHud(net.minecraft.class_332 ctx, net.minecraft.class_9779 tickCounter) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.field_1724 == null || client.field_1690.field_1842) return;

        // A slot with a pearl shows the live value; an empty slot shows its ghost, unless that
        // ghost's pearl is live in the other slot.
        double impactTick1 = trackedPearl1 != null ? liveImpactTick1 : (ghostBelongsToOtherLiveSlot(true) ? -1.0 : ghostImpactTick1);
        double displayEta1 = getDisplayEtaSeconds(client, impactTick1);
        if (displayEta1 >= 0.0) {
            String targetName1 = trackedPearl1 != null ? liveImpactEntityName1 : ghostImpactEntityName1;
            renderSingleHud(ctx, client, displayEta1, true, targetName1);
        }

        if (CONFIG.enableSecondPearl) {
            double impactTick2 = trackedPearl2 != null ? liveImpactTick2 : (ghostBelongsToOtherLiveSlot(false) ? -1.0 : ghostImpactTick2);
            double displayEta2 = getDisplayEtaSeconds(client, impactTick2);
            if (displayEta2 >= 0.0) {
                String targetName2 = trackedPearl2 != null ? liveImpactEntityName2 : ghostImpactEntityName2;
                renderSingleHud(ctx, client, displayEta2, false, targetName2);
            }
        }
    }

    /**
     * Builds the text from the slot's style, centres it horizontally at 23 pixels above the bottom
     * of the scaled window, applies the offsets, and draws it scaled, with an optional outline.
     */
    private void renderSingleHud(net.minecraft.class_332 ctx, net.minecraft.class_310 client, double etaSeconds, boolean first, String targetName) {
        int color = first ? CONFIG.timerColor : CONFIG.timerColor2;
        float textScale = first ? CONFIG.textScale : CONFIG.textScale2;
        int xOffset = first ? CONFIG.xOffset : CONFIG.xOffset2;
        int yOffset = first ? CONFIG.yOffset : CONFIG.yOffset2;
        int formatMode = first ? CONFIG.formatMode : CONFIG.formatMode2;
        int precision = first ? CONFIG.precision : CONFIG.precision2;
        boolean outline = first ? CONFIG.outline : CONFIG.outline2;

        int decimals = Math.max(0, Math.min(3, precision));
        String time = String.format(Locale.ROOT, "%." + decimals + "f", etaSeconds) + "s";

        int mode = Math.max(0, Math.min(2, formatMode));
        boolean hitsEntity = targetName != null && !targetName.isBlank();
        String msg = switch (mode) {
            case 1 -> hitsEntity ? "Hit " + targetName + " in: " + time : "ETA: " + time;
            case 2 -> time;
            default -> hitsEntity ? "Pearl will hit " + targetName + " in: " + time : "Pearl will land in: " + time;
        };

        int sw = client.method_22683().method_4486();
        int sh = client.method_22683().method_4502();

        // The scale is clamped for the clamped mode, so a config value out of range cannot
        // overflow.
        float scale = ModConfig.clampScale(textScale, mode);
        int tw = client.field_1772.method_1727(msg);
        int scaledTw = Math.round(tw * scale);

        // For example, a 400-wide window with 100-pixel text at scale 1.5 gives a scaled width of
        // 150 and x = 200 - 75 = 125.
        int x = sw / 2 - scaledTw / 2;
        int y = sh - 23;

        x += xOffset;
        y += yOffset;

        // The scale is applied between method_22903 and method_22909, so it affects only this
        // text; the coordinates are divided by the scale so that, once scaled, the text lands at
        // x, y (125 / 1.5 = 83 in the example).
        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(scale, scale, 1.0f);

        int dx = (int) (x / scale);
        int dy = (int) (y / scale);

        int textColor = opaque(color);

        // The outline consists of four opaque black copies offset one pixel left, right, up and
        // down, drawn before the text so the text sits on top.
        if (outline) {
            int outlineColor = 0xFF000000;
            ctx.method_51433(client.field_1772, msg, dx - 1, dy, outlineColor, false);
            ctx.method_51433(client.field_1772, msg, dx + 1, dy, outlineColor, false);
            ctx.method_51433(client.field_1772, msg, dx, dy - 1, outlineColor, false);
            ctx.method_51433(client.field_1772, msg, dx, dy + 1, outlineColor, false);
        }

        ctx.method_51433(client.field_1772, msg, dx, dy, textColor, false);
        ctx.method_51448().method_22909();
    }

    /**
     * Returns only the impact tick count from predictPearl, or -1 when there is no world.
     */
    private double predictTicksToImpact(net.minecraft.class_310 client, net.minecraft.class_1684 pearl) {
        PredictionResult result = predictPearl(client, pearl);
        return result == null ? -1.0 : result.impactTicks;
    }

    /**
     * Simulates the pearl tick by tick, up to MAX_SIM_TICKS, in the client's entity tick order.
     * Entities before the pearl move first (charges may explode and push it), then the pearl's
     * velocity is adjusted for the block it is in and for honey, its movement is raycast against
     * terrain and entity boxes, and then entities after it move. The first hit returns the elapsed
     * ticks plus the fraction of the final step.
     */
    private PredictionResult predictPearl(net.minecraft.class_310 client, net.minecraft.class_1684 pearl) {
        if (client.field_1687 == null) return null;

        net.minecraft.class_243 pos = pearl.method_19538();
        net.minecraft.class_243 vel = pearl.method_18798();
        net.minecraft.class_238 box = pearl.method_5829();
        // Starting values; drag is recomputed per simulated tick from the pearl's block, and
        // gravity 0.03 is subtracted before drag is applied.
        double gravity = 0.03;
        double drag = 0.99;
        double width = pearl.method_17681();
        // Box bounds relative to the position, so the box can be rebuilt at each simulated
        // position without moving the real entity.
        double boxMinX = box.field_1323 - pos.field_1352;
        double boxMinY = box.field_1322 - pos.field_1351;
        double boxMinZ = box.field_1321 - pos.field_1350;
        double boxMaxX = box.field_1320 - pos.field_1352;
        double boxMaxY = box.field_1325 - pos.field_1351;
        double boxMaxZ = box.field_1324 - pos.field_1350;

        boolean wasSlidingOnHoney = false;
        boolean touchedHoney = false;
        boolean windChargeChangedTrajectory = false;
        int windChargeInfluencerId = Integer.MIN_VALUE;
        double freeFallStartsInTicks = -1.0;
        // The pearl's index in this list decides which entities act before and after it within a
        // simulated tick.
        List<net.minecraft.class_1297> tickOrderedEntities = getEntitiesInClientTickOrder(client);
        int pearlTickOrder = -1;
        for (int i = 0; i < tickOrderedEntities.size(); i++) {
            if (tickOrderedEntities.get(i) == pearl) {
                pearlTickOrder = i;
                break;
            }
        }
        // A pearl missing from the list is treated as ticking last.
        if (pearlTickOrder < 0) {
            tickOrderedEntities.add(pearl);
            pearlTickOrder = tickOrderedEntities.size() - 1;
        }

        List<SimWindCharge> simCharges = new ArrayList<>();
        List<SimMovingTarget> simTargets = new ArrayList<>();
        Map<Integer, SimWindCharge> chargeById = new HashMap<>();
        Map<Integer, SimMovingTarget> targetById = new HashMap<>();
        net.minecraft.class_1297 owner = pearl.method_24921();

        // Wind charges become SimWindCharge; other entities pass only if method_49108 or
        // method_5863 holds, and everything else is ignored by the simulation.
        for (int order = 0; order < tickOrderedEntities.size(); order++) {
            net.minecraft.class_1297 entity = tickOrderedEntities.get(order);
            if (entity == pearl) continue;

            // Uses measured motion where available, so moving players and mobs are projected by
            // how they actually moved last tick.
            net.minecraft.class_243 targetVelocity = getPredictionVelocity(entity);
            if (entity instanceof net.minecraft.class_9236 windCharge) {
                SimWindCharge simulated = new SimWindCharge(windCharge, targetVelocity, order, getVanillaLeftOwnerState(windCharge));
                simCharges.add(simulated);
                chargeById.put(entity.method_5628(), simulated);
            } else if (entity.method_49108() || entity.method_5863()) {
                SimMovingTarget simulated = new SimMovingTarget(entity, targetVelocity, order);
                simTargets.add(simulated);
                targetById.put(entity.method_5628(), simulated);
            }
        }

        // The pearl's starting state comes from the accessor; once true it stays true for the rest
        // of the run.
        boolean pearlLeftOwner = getVanillaLeftOwnerState(pearl);

        // Each simulated tick mirrors the order described above; all positions and velocities here
        // are copies, so the world itself is never changed.
        for (int tick = 0; tick < MAX_SIM_TICKS; tick++) {
            for (int order = 0; order < pearlTickOrder; order++) {
                net.minecraft.class_1297 ordered = tickOrderedEntities.get(order);
                SimMovingTarget target = targetById.get(ordered.method_5628());
                if (target != null) {
                    target.pos = target.pos.method_1019(target.vel);
                    continue;
                }

                SimWindCharge charge = chargeById.get(ordered.method_5628());
                if (charge == null || !charge.active) continue;

                // A charge that explodes before the pearl moves pushes it with the velocity it has
                // now, and a charge whose push changes the velocity is recorded as the influencer.
                WindChargeTickResult result = simulateWindChargeTick(client, charge, pos, pearl, simTargets, simCharges);
                if (result.exploded()) {
                    net.minecraft.class_243 changed = applyVanillaWindChargeKnockback(client, pearl, pos, vel, result.explosionPos, charge.entity);
                    if (!changed.equals(vel)) {
                        windChargeChangedTrajectory = true;
                        windChargeInfluencerId = charge.entity.method_5628();
                    }
                    vel = changed;
                }
            }

            // Until the pearl clears its owner, canProjectileHitTarget ignores entities that
            // method_5794 links to the owner.
            if (!pearlLeftOwner) {
                pearlLeftOwner = hasProjectileClearedOwner(pearl, pos, vel, owner, simTargets, simCharges);
            }

            net.minecraft.class_2338 bp = net.minecraft.class_2338.method_49638(pos);
            net.minecraft.class_2680 state = client.field_1687.method_8320(bp);

            // Water sets drag 0.80 instead of 0.99 for this tick.
            boolean inWater = client.field_1687.method_8316(bp).method_15767(net.minecraft.class_3486.field_15517);
            drag = inWater ? 0.80 : 0.99;

            // In this block type, velocity gains -0.03 downwards, capped at -0.9, when the state's
            // dragDown flag is set, and otherwise +0.10 upwards, capped at 0.9; drag is then at
            // most 0.8.
            if (state.method_27852(net.minecraft.class_2246.field_10422)) {
                boolean dragDown = state.method_11654(net.minecraft.class_2258.field_10680);
                if (dragDown) {
                    vel = vel.method_1031(0.0, -0.03, 0.0);
                    if (vel.field_1351 < -0.9) {
                        vel = new net.minecraft.class_243(vel.field_1352, -0.9, vel.field_1350);
                    }
                } else {
                    vel = vel.method_1031(0.0, 0.10, 0.0);
                    if (vel.field_1351 > 0.9) {
                        vel = new net.minecraft.class_243(vel.field_1352, 0.9, vel.field_1350);
                    }
                }

                drag = Math.min(drag, 0.8);
            }

            net.minecraft.class_238 currentBox = new net.minecraft.class_238(
                pos.field_1352 + boxMinX,
                pos.field_1351 + boxMinY,
                pos.field_1350 + boxMinZ,
                pos.field_1352 + boxMaxX,
                pos.field_1351 + boxMaxY,
                pos.field_1350 + boxMaxZ
            );
            boolean slidingOnHoney = false;

            // The box is shrunk by 1e-7 on each side, so a box that only touches a block face does
            // not count as overlapping that block.
            net.minecraft.class_2338 minPos = net.minecraft.class_2338.method_49637(currentBox.field_1323 + 1.0e-7, currentBox.field_1322 + 1.0e-7, currentBox.field_1321 + 1.0e-7);
            net.minecraft.class_2338 maxPos = net.minecraft.class_2338.method_49637(currentBox.field_1320 - 1.0e-7, currentBox.field_1325 - 1.0e-7, currentBox.field_1324 - 1.0e-7);

            outer:
            for (int bx = minPos.method_10263(); bx <= maxPos.method_10263(); bx++) {
                for (int by = minPos.method_10264(); by <= maxPos.method_10264(); by++) {
                    for (int bz = minPos.method_10260(); bz <= maxPos.method_10260(); bz++) {
                        net.minecraft.class_2338 honeyPos = new net.minecraft.class_2338(bx, by, bz);
                        net.minecraft.class_2680 honeyState = client.field_1687.method_8320(honeyPos);
                        // Only honey blocks overlapping the pearl's box are tested; the first one
                        // that makes it slide ends the search.
                        if (!honeyState.method_27852(net.minecraft.class_2246.field_21211)) continue;

                        if (isHoneySliding(honeyPos, pos, vel, width)) {
                            vel = applyHoneySlideVelocity(vel);
                            slidingOnHoney = true;
                            break outer;
                        }
                    }
                }
            }

            // The first tick without sliding after a sliding tick records when free fall starts;
            // later slide-and-release cycles do not move it.
            if (slidingOnHoney) {
                touchedHoney = true;
            } else if (wasSlidingOnHoney && freeFallStartsInTicks < 0.0) {
                freeFallStartsInTicks = tick;
            }
            wasSlidingOnHoney = slidingOnHoney;

            net.minecraft.class_243 next = pos.method_1019(vel);

            // Entity hits are only tested up to the first block hit along this tick's movement.
            net.minecraft.class_243 entityRayEnd = next;

            // Raycast of the pearl's movement this tick against block outlines, ignoring fluids
            // and excluding the pearl itself.
            net.minecraft.class_239 blockHit = client.field_1687.method_17742(new net.minecraft.class_3959(
                pos, next,
                net.minecraft.class_3959.class_3960.field_17558,
                net.minecraft.class_3959.class_242.field_1348,
                pearl
            ));
            // The entity test is cut off at the block hit, so entities behind a wall are not hit.
            if (blockHit.method_17783() != net.minecraft.class_239.class_240.field_1333) {
                entityRayEnd = blockHit.method_17784();
            }

            // Entities are tested before terrain, so an entity in front of the block wins.
            DynamicHit directHit = stationaryPearlEntityHit(tickOrderedEntities, targetById, chargeById, pos, entityRayEnd, next, owner, pearlLeftOwner);

            if (directHit.hit()) {
                // For example, a hit at fraction 0.4 during simulated tick 3 gives an impact in
                // 3.4 ticks.
                double impactTicks = tick + directHit.fraction;
                boolean touchedHoneySoFar = touchedHoney || slidingOnHoney;
                // A charge hit marks a wind-charge contact with that charge as influencer; any
                // other entity keeps an earlier influencer, if there was one.
                return new PredictionResult(impactTicks, freeFallStartsInTicks, touchedHoneySoFar, true, directHit.windChargeTarget, directHit.entityId, directHit.windChargeTarget ? directHit.entityId : windChargeInfluencerId);
            }

            if (blockHit.method_17783() != net.minecraft.class_239.class_240.field_1333) {
                double impactTicks = tick + hitFraction(pos, next, blockHit);
                boolean touchedHoneySoFar = touchedHoney || slidingOnHoney;
                // A terrain hit is flagged as a dynamic impact only when a charge changed the
                // path, so a blast-redirected terrain ETA snaps rather than being smoothed.
                return new PredictionResult(impactTicks, freeFallStartsInTicks, touchedHoneySoFar, windChargeChangedTrajectory, false, Integer.MIN_VALUE, windChargeInfluencerId);
            }

            // The pearl moves first; gravity and drag shape the velocity for the next simulated
            // tick.
            pos = next;
            vel = vel.method_1031(0.0, -gravity, 0.0).method_1021(drag);

            // Entities after the pearl act once it has moved, and a blast here changes the
            // velocity used on the next tick.
            for (int order = pearlTickOrder + 1; order < tickOrderedEntities.size(); order++) {
                net.minecraft.class_1297 ordered = tickOrderedEntities.get(order);
                SimMovingTarget target = targetById.get(ordered.method_5628());
                if (target != null) {
                    target.pos = target.pos.method_1019(target.vel);
                    continue;
                }

                SimWindCharge charge = chargeById.get(ordered.method_5628());
                if (charge == null || !charge.active) continue;

                WindChargeTickResult result = simulateWindChargeTick(client, charge, pos, pearl, simTargets, simCharges);
                if (result.exploded()) {
                    net.minecraft.class_243 changed = applyVanillaWindChargeKnockback(client, pearl, pos, vel, result.explosionPos, charge.entity);
                    if (!changed.equals(vel)) {
                        windChargeChangedTrajectory = true;
                        windChargeInfluencerId = charge.entity.method_5628();
                    }
                    vel = changed;
                }
            }
        }

        // No hit within the horizon; the honey and charge information is still returned.
        return new PredictionResult(-1.0, freeFallStartsInTicks, touchedHoney, windChargeChangedTrajectory, false, Integer.MIN_VALUE, windChargeInfluencerId);
    }

    /**
     * Reads the world's entity list through the accessor in its iteration order; if that throws,
     * it falls back to method_18112 order.
     */
    private List<net.minecraft.class_1297> getEntitiesInClientTickOrder(net.minecraft.class_310 client) {
        List<net.minecraft.class_1297> ordered = new ArrayList<>();
        if (client.field_1687 == null) return ordered;

        try {
            net.minecraft.class_5574 entityList = ((ClientWorldAccessor) client.field_1687).pearlEta$getEntityList();
            entityList.method_31791(ordered::add);
        } catch (Throwable ignored) {
            for (net.minecraft.class_1297 entity : client.field_1687.method_18112()) {
                ordered.add(entity);
            }
        }

        return ordered;
    }

    /**
     * Reads the projectile's own left-owner state through the accessor; if that throws, it assumes
     * the projectile cleared its owner once field_6012 exceeds 1.
     */
    private boolean getVanillaLeftOwnerState(net.minecraft.class_1676 projectile) {
        try {
            return ((ProjectileEntityAccessor) projectile).pearlEta$hasLeftOwner();
        } catch (Throwable ignored) {
            return projectile.field_6012 > 1;
        }
    }

    /**
     * The projectile counts as clear of its owner when no simulated entity sharing the owner's
     * method_5668 root overlaps the projectile's box, swept by its velocity and grown by 1; with
     * no owner it is always clear.
     */
    private boolean hasProjectileClearedOwner(
        net.minecraft.class_1676 projectile, net.minecraft.class_243 projectilePos, net.minecraft.class_243 projectileVelocity,
        net.minecraft.class_1297 owner, List<SimMovingTarget> targets, List<SimWindCharge> charges
    ) {
        if (owner == null) return true;

        net.minecraft.class_238 search = simulatedBox(projectile, projectilePos, 0.0).method_18804(projectileVelocity).method_1014(1.0);
        net.minecraft.class_1297 ownerRoot = owner.method_5668();

        for (SimMovingTarget target : targets) {
            net.minecraft.class_1297 entity = target.entity;
            // Entities for which method_7325 holds, or method_5863 does not, are skipped.
            if (entity.method_7325() || !entity.method_5863() || entity.method_5668() != ownerRoot) continue;
            if (simulatedBox(entity, target.pos, 0.0).method_994(search)) return false;
        }

        for (SimWindCharge charge : charges) {
            if (!charge.active) continue;
            net.minecraft.class_1297 entity = charge.entity;
            if (entity.method_7325() || !entity.method_5863() || entity.method_5668() != ownerRoot) continue;
            if (simulatedBox(entity, charge.pos, 0.0).method_994(search)) return false;
        }

        return true;
    }

    /**
     * Rejects null targets and those that fail method_7325, field_5960 or method_5863; before the
     * projectile clears its owner, targets for which method_5794 with the owner holds are rejected
     * too.
     */
    private boolean canProjectileHitTarget(net.minecraft.class_1297 owner, boolean leftOwner, net.minecraft.class_1297 target) {
        if (target == null || target.method_7325() || target.field_5960 || !target.method_5863()) return false;
        return owner == null || leftOwner || !owner.method_5794(target);
    }

    /**
     * A charge cannot hit itself, any other charge, entities of type field_6110, or targets
     * failing field_5960 or method_5863; the owner check matches canProjectileHitTarget but uses
     * the charge's own leftOwner flag.
     */
    private boolean canWindChargeHitTarget(SimWindCharge charge, net.minecraft.class_1297 target) {
        if (target == charge.entity || target instanceof net.minecraft.class_9236 || target.method_5864() == net.minecraft.class_1299.field_6110 || target.field_5960 || !target.method_5863()) return false;
        net.minecraft.class_1297 owner = charge.entity.method_24921();
        return owner == null || charge.leftOwner || !owner.method_5794(target);
    }

    private boolean isHoneySliding(net.minecraft.class_2338 pos, net.minecraft.class_243 entityPos, net.minecraft.class_243 velocity, double entityWidth) {
        // The pearl must be below 0.9375 of the block's height and falling faster than 0.08 blocks
        // per tick.
        if (entityPos.field_1351 > pos.method_10264() + 0.9375 - 1.0E-7) return false;
        if (velocity.field_1351 >= -0.08) return false;

        double dx = Math.abs(pos.method_10263() + 0.5 - entityPos.field_1352);
        double dz = Math.abs(pos.method_10260() + 0.5 - entityPos.field_1350);
        // It must also be near a side; for a width of 0.25 the threshold is 0.4375 + 0.125 =
        // 0.5625, so the centre has to be more than 0.5625 from the block's centre on x or z.
        double edgeThreshold = 0.4375 + entityWidth / 2.0;
        return dx + 1.0E-7 > edgeThreshold || dz + 1.0E-7 > edgeThreshold;
    }

    /**
     * Caps the fall at -0.05; when the fall was faster than -0.13, horizontal speed is scaled by
     * the same factor, e.g. y = -0.26 gives a factor of about 0.192.
     */
    private net.minecraft.class_243 applyHoneySlideVelocity(net.minecraft.class_243 velocity) {
        if (velocity.field_1351 < -0.13) {
            double factor = -0.05 / velocity.field_1351;
            return new net.minecraft.class_243(velocity.field_1352 * factor, -0.05, velocity.field_1350 * factor);
        }
        return new net.minecraft.class_243(velocity.field_1352, -0.05, velocity.field_1350);
    }

    /**
     * Finds the entity whose box, grown by 0.3 at its simulated position, the pearl's ray crosses
     * closest to its start, then converts that point to a fraction of the full, uncut movement.
     */
    private DynamicHit stationaryPearlEntityHit(
        List<net.minecraft.class_1297> orderedEntities, Map<Integer, SimMovingTarget> targetById, Map<Integer, SimWindCharge> chargeById,
        net.minecraft.class_243 pearlStart, net.minecraft.class_243 entityRayEnd, net.minecraft.class_243 fullPearlEnd,
        net.minecraft.class_1297 pearlOwner, boolean pearlLeftOwner
    ) {
        double bestSquaredDistance = Double.MAX_VALUE;
        net.minecraft.class_243 bestHitPos = null;
        int bestId = Integer.MIN_VALUE;
        boolean bestIsWindCharge = false;

        for (net.minecraft.class_1297 entity : orderedEntities) {
            SimWindCharge charge = chargeById.get(entity.method_5628());
            SimMovingTarget target = targetById.get(entity.method_5628());
            net.minecraft.class_243 simulatedPos;
            boolean isWindCharge;
            if (charge != null) {
                // Inactive charges are not hit, and active ones only if the pearl may hit them.
                if (!charge.active || !canProjectileHitTarget(pearlOwner, pearlLeftOwner, charge.entity)) continue;
                simulatedPos = charge.pos;
                isWindCharge = true;
            } else if (target != null && canProjectileHitTarget(pearlOwner, pearlLeftOwner, target.entity)) {
                simulatedPos = target.pos;
                isWindCharge = false;
            } else {
                continue;
            }

            net.minecraft.class_238 targetBox = simulatedBox(entity, simulatedPos, 0.3);

            Optional<net.minecraft.class_243> hit = targetBox.method_992(pearlStart, entityRayEnd);
            if (hit.isEmpty()) continue;

            // The nearest hit is chosen by squared distance from the start of the step, not by
            // tick order.
            double squaredDistance = pearlStart.method_1025(hit.get());
            if (squaredDistance < bestSquaredDistance) {
                bestSquaredDistance = squaredDistance;
                bestHitPos = hit.get();
                bestId = entity.method_5628();
                bestIsWindCharge = isWindCharge;
            }
        }

        if (bestId == Integer.MIN_VALUE || bestHitPos == null) return DynamicHit.miss();
        return new DynamicHit(fractionAlongSegment(pearlStart, fullPearlEnd, bestHitPos), bestId, bestIsWindCharge);
    }

    /**
     * Advances one simulated charge by a tick and reports whether it explodes: above the height
     * limit at its own position, on hitting the pearl or a target at its start position, or on
     * hitting a block at the offset point from windChargeExplosionPos.
     */
    private WindChargeTickResult simulateWindChargeTick(
        net.minecraft.class_310 client, SimWindCharge charge, net.minecraft.class_243 simulatedPearlPos,
        net.minecraft.class_1684 pearl, List<SimMovingTarget> targets, List<SimWindCharge> charges
    ) {
        if (client.field_1687 == null || !charge.active) return new WindChargeTickResult(null);

        int worldTopY = client.field_1687.method_31600();
        // A charge more than 30 blocks above the world's top (the build limit, not the terrain of
        // its column) explodes at its own position.
        if (charge.pos.field_1351 > worldTopY + 30.0) {
            charge.active = false;
            return new WindChargeTickResult(charge.pos);
        }

        net.minecraft.class_1297 chargeOwner = charge.entity.method_24921();
        // Owner clearance is updated before the hit test, as for the pearl.
        if (!charge.leftOwner) {
            charge.leftOwner = hasProjectileClearedOwner(charge.entity, charge.pos, charge.vel, chargeOwner, targets, charges);
        }

        net.minecraft.class_243 start = charge.pos;
        net.minecraft.class_243 end = start.method_1019(charge.vel);

        net.minecraft.class_239 blockHit = client.field_1687.method_17742(new net.minecraft.class_3959(
            start,
            end,
            net.minecraft.class_3959.class_3960.field_17558,
            net.minecraft.class_3959.class_242.field_1348,
            charge.entity
        ));

        net.minecraft.class_243 entityRayEnd = blockHit.method_17783() == net.minecraft.class_239.class_240.field_1333
            ? end
            : blockHit.method_17784();
        double bestEntityFraction = Double.POSITIVE_INFINITY;

        // The pearl is tested at its simulated position for this point in the tick, so charges
        // before and after the pearl see it at different places.
        if (canWindChargeHitTarget(charge, pearl)) {
            net.minecraft.class_238 pearlBox = simulatedBox(pearl, simulatedPearlPos, 0.3);
            Optional<net.minecraft.class_243> pearlHit = pearlBox.method_992(start, entityRayEnd);
            if (pearlHit.isPresent()) {
                bestEntityFraction = fractionAlongSegment(start, end, pearlHit.get());
            }
        }

        for (SimMovingTarget target : targets) {
            net.minecraft.class_1297 entity = target.entity;
            if (!canWindChargeHitTarget(charge, entity)) continue;

            net.minecraft.class_238 targetBox = simulatedBox(entity, target.pos, 0.3);
            Optional<net.minecraft.class_243> entityHit = targetBox.method_992(start, entityRayEnd);
            if (entityHit.isEmpty()) continue;

            double fraction = fractionAlongSegment(start, end, entityHit.get());
            if (fraction < bestEntityFraction) bestEntityFraction = fraction;
        }

        // An entity hit explodes at the charge's position before this tick's move, not at the
        // contact point.
        if (bestEntityFraction != Double.POSITIVE_INFINITY) {
            charge.active = false;
            return new WindChargeTickResult(start);
        }

        if (blockHit.method_17783() != net.minecraft.class_239.class_240.field_1333) {
            charge.active = false;
            return new WindChargeTickResult(windChargeExplosionPos(blockHit));
        }

        // No hit: the charge moves its full velocity, with no gravity or drag applied to it.
        charge.pos = end;
        return new WindChargeTickResult(null);
    }

    /**
     * Returns the pearl velocity plus a push away from the explosion: power 3.0 for class_9238
     * charges and 1.2 otherwise, with radius twice the power; beyond the radius the velocity is
     * unchanged.
     */
    private net.minecraft.class_243 applyVanillaWindChargeKnockback(
        net.minecraft.class_310 client, net.minecraft.class_1684 pearl, net.minecraft.class_243 simulatedPearlPos,
        net.minecraft.class_243 pearlVelocity, net.minecraft.class_243 explosionPos, net.minecraft.class_1297 windCharge
    ) {
        double power = windCharge instanceof net.minecraft.class_9238 ? 3.0 : 1.2;
        double radius = power * 2.0;

        // For example, power 1.2 gives radius 2.4, and a pearl 1.2 from the explosion has a ratio
        // of 0.5.
        double distanceRatio = simulatedPearlPos.method_1022(explosionPos) / radius;
        if (distanceRatio > 1.0) return pearlVelocity;

        // The push direction points from the explosion to the pearl's position raised by the
        // pearl's eye offset.
        double eyeOffset = pearl.method_23320() - pearl.method_23318();
        net.minecraft.class_243 direction = simulatedPearlPos.method_1031(0.0, eyeOffset, 0.0).method_1020(explosionPos);
        double length = direction.method_1033();
        if (length <= 1.0E-9) return pearlVelocity;

        double exposure = predictedExplosionExposure(client, pearl, simulatedPearlPos, explosionPos);
        double knockbackModifier = windCharge instanceof net.minecraft.class_8956 ? 1.22 : 1.0;
        // Continuing the example with full exposure and no modifier: strength 0.5; scaling the
        // direction by strength over its length adds 0.5 blocks per tick of speed away from the
        // blast.
        double strength = (1.0 - distanceRatio) * exposure * knockbackModifier;
        if (strength <= 1.0E-9) return pearlVelocity;

        return pearlVelocity.method_1019(direction.method_1021(strength / length));
    }

    /**
     * Fraction of sample points spread over the pearl's box whose ray to the explosion meets no
     * block outline. For example, a box 0.25 on each side gives a step of 1 / (0.5 + 1) ≈ 0.667,
     * samples at 0 and 0.667 on each axis, and 8 rays; if 6 are clear the result is 0.75.
     */
    private double predictedExplosionExposure(net.minecraft.class_310 client, net.minecraft.class_1684 pearl, net.minecraft.class_243 simulatedPearlPos, net.minecraft.class_243 explosionPos) {
        if (client.field_1687 == null) return 1.0;

        net.minecraft.class_238 box = simulatedBox(pearl, simulatedPearlPos, 0.0);
        double stepX = 1.0 / ((box.field_1320 - box.field_1323) * 2.0 + 1.0);
        double stepY = 1.0 / ((box.field_1325 - box.field_1322) * 2.0 + 1.0);
        double stepZ = 1.0 / ((box.field_1324 - box.field_1321) * 2.0 + 1.0);
        // The offset centres the sample grid on x and z; in the example (1 - 0.667) / 2 ≈ 0.167.
        double offsetX = (1.0 - Math.floor(1.0 / stepX) * stepX) / 2.0;
        double offsetZ = (1.0 - Math.floor(1.0 / stepZ) * stepZ) / 2.0;
        if (stepX < 0.0 || stepY < 0.0 || stepZ < 0.0) return 0.0;

        int clear = 0;
        int total = 0;
        for (double sampleX = 0.0; sampleX <= 1.0; sampleX += stepX) {
            for (double sampleY = 0.0; sampleY <= 1.0; sampleY += stepY) {
                for (double sampleZ = 0.0; sampleZ <= 1.0; sampleZ += stepZ) {
                    double x = box.field_1323 + (box.field_1320 - box.field_1323) * sampleX + offsetX;
                    double y = box.field_1322 + (box.field_1325 - box.field_1322) * sampleY;
                    double z = box.field_1321 + (box.field_1324 - box.field_1321) * sampleZ + offsetZ;
                    net.minecraft.class_243 sample = new net.minecraft.class_243(x, y, z);
                    net.minecraft.class_239 obstruction = client.field_1687.method_17742(new net.minecraft.class_3959(
                        sample, explosionPos,
                        net.minecraft.class_3959.class_3960.field_17558,
                        net.minecraft.class_3959.class_242.field_1348,
                        pearl
                    ));
                    if (obstruction.method_17783() == net.minecraft.class_239.class_240.field_1333) clear++;
                    total++;
                }
            }
        }
        return total == 0 ? 0.0 : clear / (double) total;
    }

    /**
     * Infinity for a miss; otherwise the fraction of the step at which the hit lies.
     */
    private double hitFraction(net.minecraft.class_243 start, net.minecraft.class_243 end, net.minecraft.class_239 hit) {
        if (hit == null || hit.method_17783() == net.minecraft.class_239.class_240.field_1333) return Double.POSITIVE_INFINITY;
        return fractionAlongSegment(start, end, hit.method_17784());
    }

    /**
     * Distance-based fraction clamped to 0–1; for example, a 2.0-long step hit 0.5 from its start
     * gives 0.25, and a zero-length step gives 0.
     */
    private double fractionAlongSegment(net.minecraft.class_243 start, net.minecraft.class_243 end, net.minecraft.class_243 point) {
        double segLen = start.method_1022(end);
        if (segLen <= 1.0E-9) return 0.0;
        double hitLen = start.method_1022(point);
        return Math.max(0.0, Math.min(1.0, hitLen / segLen));
    }

    /**
     * Moves the entity's current box by the difference between the simulated and real positions,
     * then grows it by expand on each side.
     */
    private net.minecraft.class_238 simulatedBox(net.minecraft.class_1297 entity, net.minecraft.class_243 pos, double expand) {
        return entity.method_5829().method_997(pos.method_1020(entity.method_19538())).method_1014(expand);
    }

    /**
     * A block hit explodes a quarter block along the unit vector from the hit's method_17780, a
     * non-block hit at its location, and a miss gives null.
     */
    private net.minecraft.class_243 windChargeExplosionPos(net.minecraft.class_239 hit) {
        if (hit == null || hit.method_17783() == net.minecraft.class_239.class_240.field_1333) return null;
        if (hit instanceof net.minecraft.class_3965 blockHit) {
            return blockHit.method_17784().method_1019(net.minecraft.class_243.method_24954(blockHit.method_17780().method_10163()).method_1021(0.25));
        }
        return hit.method_17784();
    }

    /**
     * Measures each entity's movement since the previous tick and then replaces the
     * previous-position map with the current positions, dropping entities no longer present.
     */
    private void updateObservedEntityVelocities(net.minecraft.class_310 client) {
        if (client.field_1687 == null) return;
        Map<Integer, net.minecraft.class_243> currentPositions = new HashMap<>();
        for (net.minecraft.class_1297 entity : client.field_1687.method_18112()) {
            int id = entity.method_5628();
            net.minecraft.class_243 currentPos = entity.method_19538();
            currentPositions.put(id, currentPos);
            net.minecraft.class_243 previousPos = lastEntityPositions.get(id);
            // Measure velocity from the position change since the last tick. Fall back to the
            // client-side velocity field when no previous sample exists or the jump is too large.
            net.minecraft.class_243 measured = previousPos == null ? entity.method_18798() : currentPos.method_1020(previousPos);
            // Movement above 8 blocks per tick (64 is 8 squared), e.g. a teleport, falls back to
            // the reported velocity.
            if (measured.method_1027() > 64.0) measured = entity.method_18798();
            observedEntityVelocities.put(id, measured);
        }
        // Pruned before putAll, so the map ends up holding exactly the entities present now.
        lastEntityPositions.keySet().retainAll(currentPositions.keySet());
        observedEntityVelocities.keySet().retainAll(currentPositions.keySet());
        lastEntityPositions.putAll(currentPositions);
    }

    /**
     * Wind charges prefer their reported velocity and accept measured movement only when the
     * reported one is zero and the measured one is non-zero and under 4 blocks per tick (16
     * squared); other entities prefer measured movement when it exists.
     */
    private net.minecraft.class_243 getPredictionVelocity(net.minecraft.class_1297 entity) {
        net.minecraft.class_243 reported = entity.method_18798();
        net.minecraft.class_243 observed = observedEntityVelocities.get(entity.method_5628());
        if (isWindCharge(entity)) {
            if (reported.method_1027() > 1.0E-9) return reported;
            if (observed != null && observed.method_1027() > 1.0E-9 && observed.method_1027() < 16.0) return observed;
            return reported;
        }
        if (observed != null) return observed;
        return reported;
    }

    /**
     * Compares this tick's live wind charges with last tick's; each one that disappeared is
     * handled against the nearby pearls, and the current set then becomes the reference.
     */
    private void updateRealWindChargeDetonations(net.minecraft.class_310 client) {
        if (client.field_1687 == null) return;

        Map<Integer, KnownWindChargeState> current = new HashMap<>();
        for (net.minecraft.class_1297 entity : client.field_1687.method_18112()) {
            if (!(entity instanceof net.minecraft.class_9236 charge) || !entity.method_5805()) continue;
            double radius = charge instanceof net.minecraft.class_9238 ? 6.0 : 2.4;
            current.put(entity.method_5628(), new KnownWindChargeState(entity.method_19538(), getPredictionVelocity(entity), radius));
        }

        // Runs before the reference set is replaced, so each vanished charge is handled once
        // against its last known state.
        for (Map.Entry<Integer, KnownWindChargeState> oldCharge : knownWindChargePositions.entrySet()) {
            if (current.containsKey(oldCharge.getKey())) continue;
            handleDisappearedWindCharge(client, oldCharge.getKey(), oldCharge.getValue());
        }

        knownWindChargePositions.clear();
        knownWindChargePositions.putAll(current);
    }

    /**
     * Checks every live pearl, slot pearls and labelled pearls, de-duplicated by UUID, that lies
     * within blast radius plus 0.35 of the charge's last movement segment (2.75 for a 2.4 radius).
     * A pearl whose records tie it to this charge gets a confirmed contact if any tie was direct,
     * and a transition otherwise.
     */
    private void handleDisappearedWindCharge(net.minecraft.class_310 client, int disappearedChargeId, KnownWindChargeState old) {
        net.minecraft.class_243 segmentEnd = old.pos.method_1019(old.vel);
        double snapRadius = old.blastRadius + 0.35;
        long worldTick = client.field_1687 == null ? 0 : client.field_1687.method_8510();

        Map<UUID, net.minecraft.class_1684> candidates = new HashMap<>();
        if (trackedPearl1 != null && trackedPearl1.method_5805()) candidates.put(trackedPearl1.method_5667(), trackedPearl1);
        if (trackedPearl2 != null && trackedPearl2.method_5805()) candidates.put(trackedPearl2.method_5667(), trackedPearl2);
        for (WorldPearlLabelState state : worldPearlLabels.values()) {
            net.minecraft.class_1684 pearl = state.pearl;
            if (pearl != null && pearl.method_5805()) candidates.put(pearl.method_5667(), pearl);
        }

        for (net.minecraft.class_1684 pearl : candidates.values()) {
            // The distance is measured to the segment from the last known position to that
            // position plus one tick of velocity.
            if (distanceToSegment(pearl.method_19538(), old.pos, segmentEnd) > snapRadius) continue;

            UUID pearlUuid = pearl.method_5667();
            boolean directContact = false;
            boolean relevantInteraction = false;

            // Four independent sources can tie the pearl to the charge; any one makes the
            // interaction relevant, and any direct one makes it a contact.
            TerminalWindChargeContact terminal = terminalWindChargeContacts.get(pearlUuid);
            if (terminal != null && terminal.windChargeId == disappearedChargeId) {
                relevantInteraction = true;
                directContact = true;
            }

            PredictedWindChargeLink link = predictedWindChargeLinks.get(pearlUuid);
            // Links older than 40 ticks do not count.
            if (link != null && link.windChargeId == disappearedChargeId && worldTick - link.lastSeenWorldTick <= 40) {
                relevantInteraction = true;
                directContact |= link.directContact;
            }

            if (pearl == trackedPearl1 && lastWindChargeInfluencerId1 == disappearedChargeId) {
                relevantInteraction = true;
                directContact |= lastPredictionWasWindChargeContact1 && lastWindChargeTargetId1 == disappearedChargeId;
            }
            if (pearl == trackedPearl2 && lastWindChargeInfluencerId2 == disappearedChargeId) {
                relevantInteraction = true;
                directContact |= lastPredictionWasWindChargeContact2 && lastWindChargeTargetId2 == disappearedChargeId;
            }

            WorldPearlLabelState state = worldPearlLabels.get(pearl.method_5628());
            if (state != null && state.pearlUuid.equals(pearlUuid) && state.lastWindChargeInfluencerId == disappearedChargeId) {
                relevantInteraction = true;
                directContact |= state.lastPredictionWasWindChargeContact && state.lastWindChargeTargetId == disappearedChargeId;
            }

            if (!relevantInteraction) continue;

            // The pearl is marked as affected either way, so its ghosts are dropped if it
            // disappears later.
            windChargeAffectedPearls.add(pearlUuid);
            if (directContact) {
                confirmTerminalWindChargeContact(pearl, disappearedChargeId);
            } else {
                beginPostWindChargeTransition(pearl, disappearedChargeId);
            }
        }
    }

    /**
     * Returns the contact only once it is confirmed; unconfirmed contacts do not override
     * predictions.
     */
    private TerminalWindChargeContact getConfirmedTerminalWindChargeContact(net.minecraft.class_1684 pearl) {
        if (pearl == null) return null;
        TerminalWindChargeContact contact = terminalWindChargeContacts.get(pearl.method_5667());
        return contact != null && contact.confirmed ? contact : null;
    }

    /**
     * Stores or refreshes a predicted contact; for the same charge, an unconfirmed entry takes the
     * new tick and name and a confirmed one is left frozen, while a different charge replaces the
     * entry.
     */
    private void rememberTerminalWindChargeContact(net.minecraft.class_1684 pearl, int windChargeId, double impactTick, String impactEntityName) {
        if (pearl == null || windChargeId == Integer.MIN_VALUE || impactTick < 0.0) return;
        UUID pearlUuid = pearl.method_5667();
        TerminalWindChargeContact existing = terminalWindChargeContacts.get(pearlUuid);
        if (existing != null && existing.windChargeId == windChargeId) {
            if (!existing.confirmed) {
                existing.lockedImpactTick = impactTick;
                existing.lockedImpactEntityName = impactEntityName;
            }
            return;
        }

        terminalWindChargeContacts.put(pearlUuid, new TerminalWindChargeContact(pearlUuid, pearl.method_5628(), windChargeId, impactTick, impactEntityName));
    }

    private void confirmTerminalWindChargeContact(net.minecraft.class_1684 pearl, int windChargeId) {
        if (pearl == null) return;
        UUID pearlUuid = pearl.method_5667();
        TerminalWindChargeContact contact = terminalWindChargeContacts.get(pearlUuid);
        // Without a matching entry, the contact is built from the stable value shown for the pearl
        // at this moment.
        if (contact == null || contact.windChargeId != windChargeId) {
            contact = new TerminalWindChargeContact(
                pearlUuid,
                pearl.method_5628(),
                windChargeId,
                getStableImpactTickForPearl(pearl),
                getStableImpactEntityNameForPearl(pearl)
            );
            terminalWindChargeContacts.put(pearlUuid, contact);
        }

        // When there was no stable value, the current world tick is used, so a confirmed contact
        // always holds a non-negative tick.
        if (contact.lockedImpactTick < 0.0 && pearl.method_37908() != null) {
            contact.lockedImpactTick = pearl.method_37908().method_8510();
        }
        contact.confirmed = true;
        windChargeAffectedPearls.add(pearlUuid);
        // A confirmed contact takes precedence over any transition for the same pearl.
        postWindChargeTransitions.remove(pearlUuid);
    }

    /**
     * Called when the current prediction no longer shows the remembered wind-charge contact.
     * If the charge is still alive, the contact is dropped. If it is gone and the locked impact
     * is at most 1.5 ticks away, the contact is confirmed and kept; otherwise it is dropped.
     */
    private TerminalWindChargeContact handleLostTerminalWindChargeContact(net.minecraft.class_310 client, net.minecraft.class_1684 pearl, double nowTick) {
        // Everything below runs only for an unconfirmed contact.
        TerminalWindChargeContact contact = terminalWindChargeContacts.get(pearl.method_5667());
        if (contact == null || contact.confirmed) {
            return contact != null && contact.confirmed ? contact : null;
        }

        // A charge that is still loaded and passes method_5805 means the prediction simply moved
        // away from the contact, so it is dropped.
        net.minecraft.class_1297 charge = client.field_1687 == null ? null : client.field_1687.method_8469(contact.windChargeId);
        if (charge != null && charge.method_5805()) {
            terminalWindChargeContacts.remove(pearl.method_5667());
            return null;
        }

        // For example, with a lock at 250.0, a vanished charge at now 248.6 confirms (248.6 + 1.5
        // ≥ 250.0), while at now 248.0 the contact is dropped.
        if (nowTick + 1.5 >= contact.lockedImpactTick) {
            contact.confirmed = true;
            windChargeAffectedPearls.add(pearl.method_5667());
            postWindChargeTransitions.remove(pearl.method_5667());
            return contact;
        }

        terminalWindChargeContacts.remove(pearl.method_5667());
        return null;
    }

    /**
     * Starts waiting for the server's corrected motion after a charge pushed the pearl, unless a
     * confirmed contact already covers it or a velocity packet this same tick already shows a
     * clear change, in which case the next prediction is forced to snap.
     */
    private void beginPostWindChargeTransition(net.minecraft.class_1684 pearl, int windChargeId) {
        if (pearl == null) return;
        UUID pearlUuid = pearl.method_5667();
        windChargeAffectedPearls.add(pearlUuid);

        TerminalWindChargeContact terminal = terminalWindChargeContacts.get(pearlUuid);
        if (terminal != null && terminal.confirmed) {
            postWindChargeTransitions.remove(pearlUuid);
            return;
        }

        long worldTick = pearl.method_37908().method_8510();
        // The sequence at start; any later packet for this entity id ends the transition.
        long packetSequence = pearlVelocityPacketSequences.getOrDefault(pearl.method_5628(), 0L);
        // Falls back to the current velocity when no snapshot from the previous tick exists.
        net.minecraft.class_243 velocityBeforeInteraction = previousPearlVelocities.getOrDefault(pearlUuid, pearl.method_18798());

        // The packet must belong to this pearl's UUID and this exact world tick, and differ from
        // the earlier velocity by more than 0.04 blocks per tick.
        VelocityPacketNotice recentPacket = recentPearlVelocityPackets.get(pearl.method_5628());
        if (recentPacket != null
            && recentPacket.pearlUuid.equals(pearlUuid)
            && recentPacket.worldTick == worldTick
            && recentPacket.velocity.method_1020(velocityBeforeInteraction).method_1027() > WIND_CHARGE_MOTION_CHANGE_SQ) {
            postWindChargeTransitions.remove(pearlUuid);
            clearGhostForPearlUuid(pearlUuid);
            forceNextPredictionSnap(pearl);
            return;
        }

        // Locks the value currently shown, so the display does not jump while the server's answer
        // is pending.
        double lockedImpactTick = getStableImpactTickForPearl(pearl);
        String lockedImpactEntityName = getStableImpactEntityNameForPearl(pearl);
        PostWindChargeTransition existing = postWindChargeTransitions.get(pearlUuid);
        // A repeated call for the same charge keeps the first transition and its start data.
        if (existing == null || existing.windChargeId != windChargeId) {
            postWindChargeTransitions.put(pearlUuid, new PostWindChargeTransition(
                windChargeId, pearl.method_5628(), lockedImpactTick, lockedImpactEntityName,
                worldTick, packetSequence, velocityBeforeInteraction, pearl.method_19538()
            ));
        }
    }

    private PostWindChargeTransition getPostWindChargeTransition(net.minecraft.class_1684 pearl) {
        return pearl == null ? null : postWindChargeTransitions.get(pearl.method_5667());
    }

    /**
     * For example, with a lock at 300.0 the value is shown up to interpolated time 300.05, and
     * after that -1, which also hides the nameplate.
     */
    private double getTransitionDisplayImpactTick(net.minecraft.class_310 client, PostWindChargeTransition transition) {
        if (transition == null || transition.lockedImpactTick < 0.0) return -1.0;
        double now = getCurrentWorldTime(client);
        // Keep the pre-contact value until it has passed, then report no ETA.
        return now <= transition.lockedImpactTick + 0.05 ? transition.lockedImpactTick : -1.0;
    }

    /**
     * True once a transition has outlived its locked tick, or never had one.
     */
    private boolean isWindChargeTransitionWaitingAfterContact(net.minecraft.class_310 client, net.minecraft.class_1684 pearl) {
        PostWindChargeTransition transition = getPostWindChargeTransition(pearl);
        return transition != null && getTransitionDisplayImpactTick(client, transition) < 0.0;
    }

    /**
     * Records the charge the pearl touches, or otherwise the one that pushed it, with the current
     * world tick; results with neither are ignored.
     */
    private void rememberPredictedWindChargeInteraction(net.minecraft.class_1684 pearl, PredictionResult result) {
        if (pearl == null || result == null) return;
        int windChargeId = result.windChargeContact ? result.dynamicTargetId : result.windChargeInfluencerId;
        if (windChargeId == Integer.MIN_VALUE) return;

        UUID pearlUuid = pearl.method_5667();
        windChargeAffectedPearls.add(pearlUuid);
        predictedWindChargeLinks.put(pearlUuid, new PredictedWindChargeLink(
            windChargeId,
            result.windChargeContact,
            pearl.method_37908().method_8510()
        ));
    }

    /**
     * Prefers the slot's stable value, then the label state's stable value, then its raw value,
     * with -1 when none is known.
     */
    private double getStableImpactTickForPearl(net.minecraft.class_1684 pearl) {
        if (pearl == trackedPearl1 && stableImpactTick1 >= 0.0) return stableImpactTick1;
        if (pearl == trackedPearl2 && stableImpactTick2 >= 0.0) return stableImpactTick2;
        WorldPearlLabelState state = worldPearlLabels.get(pearl.method_5628());
        if (state != null && state.pearlUuid.equals(pearl.method_5667())) {
            if (state.stableImpactTick >= 0.0) return state.stableImpactTick;
            if (state.impactTick >= 0.0) return state.impactTick;
        }
        return -1.0;
    }

    /**
     * Tracked pearls use their slot's entity name, others their label state's name, guarded by the
     * UUID.
     */
    private String getStableImpactEntityNameForPearl(net.minecraft.class_1684 pearl) {
        if (pearl == trackedPearl1) return liveImpactEntityName1;
        if (pearl == trackedPearl2) return liveImpactEntityName2;
        WorldPearlLabelState state = worldPearlLabels.get(pearl.method_5628());
        return state != null && state.pearlUuid.equals(pearl.method_5667()) ? state.impactEntityName : null;
    }

    /**
     * Called for velocity packets of any entity; only pearls are recorded, each under a new
     * sequence number and the current world tick, and any transition started before this packet is
     * marked as answered.
     */
    public static void onPearlVelocityPacket(int entityId, net.minecraft.class_243 velocity) {
        PearlEtaClient instance = INSTANCE;
        if (instance == null) return;

        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.field_1687 == null) return;

        net.minecraft.class_1297 entity = client.field_1687.method_8469(entityId);
        if (!(entity instanceof net.minecraft.class_1684 pearl)) return;

        long worldTick = client.field_1687.method_8510();
        // Post-increment: the first packet in a world gets sequence 1, above the 0 default used
        // when none was seen.
        long sequence = instance.nextVelocityPacketSequence++;
        instance.pearlVelocityPacketSequences.put(entityId, sequence);
        instance.recentPearlVelocityPackets.put(entityId, new VelocityPacketNotice(pearl.method_5667(), worldTick, sequence, velocity));

        PostWindChargeTransition transition = instance.postWindChargeTransitions.get(pearl.method_5667());
        if (transition != null && sequence > transition.velocityPacketSequenceAtStart) {
            transition.velocityPacketReceived = true;
            transition.synchronizedVelocity = velocity;
        }
    }

    /**
     * Handles vanished wind charges first, while the pearls they affected still have their state,
     * and then clears the state of any destroyed pearls.
     */
    public static void onEntitiesDestroyPacket(int[] entityIds) {
        PearlEtaClient instance = INSTANCE;
        if (instance == null || entityIds == null || entityIds.length == 0) return;

        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.field_1687 == null) return;

        for (int entityId : entityIds) {
            net.minecraft.class_1297 entity = client.field_1687.method_8469(entityId);
            if (!(entity instanceof net.minecraft.class_9236 charge)) continue;

            // A charge destroyed before any tick recorded it uses its current position and
            // velocity.
            KnownWindChargeState known = instance.knownWindChargePositions.get(entityId);
            if (known == null) {
                double radius = charge instanceof net.minecraft.class_9238 ? 6.0 : 2.4;
                known = new KnownWindChargeState(charge.method_19538(), instance.getPredictionVelocity(charge), radius);
            }
            instance.handleDisappearedWindCharge(client, entityId, known);
            // Removed so the next tick's comparison does not handle the same charge again.
            instance.knownWindChargePositions.remove(entityId);
        }

        for (int entityId : entityIds) {
            net.minecraft.class_1297 entity = client.field_1687.method_8469(entityId);
            if (entity instanceof net.minecraft.class_1684 pearl) {
                instance.handlePearlDestroyed(pearl);
            }
        }
    }

    /**
     * Clears every per-UUID and per-id record of the pearl and empties its slot, if it held one;
     * the ghost survives only when no wind charge affected the pearl.
     */
    private void handlePearlDestroyed(net.minecraft.class_1684 pearl) {
        UUID pearlUuid = pearl.method_5667();
        boolean windChargeAffected = windChargeAffectedPearls.contains(pearlUuid);
        if (windChargeAffected) {
            clearGhostForPearlUuid(pearlUuid);
        }

        postWindChargeTransitions.remove(pearlUuid);
        terminalWindChargeContacts.remove(pearlUuid);
        windChargeAffectedPearls.remove(pearlUuid);
        predictedWindChargeLinks.remove(pearlUuid);
        previousPearlVelocities.remove(pearlUuid);
        previousPearlPositions.remove(pearlUuid);
        clearPearlStuckState(pearlUuid);
        pearlVelocityPacketSequences.remove(pearl.method_5628());
        recentPearlVelocityPackets.remove(pearl.method_5628());

        if (trackedPearl1 != null && pearlUuid.equals(trackedPearl1.method_5667())) {
            trackedPearl1 = null;
            liveImpactTick1 = -1.0;
            stableImpactTick1 = -1.0;
            stablePearlId1 = Integer.MIN_VALUE;
            liveImpactEntityName1 = null;
        }
        if (trackedPearl2 != null && pearlUuid.equals(trackedPearl2.method_5667())) {
            trackedPearl2 = null;
            liveImpactTick2 = -1.0;
            stableImpactTick2 = -1.0;
            stablePearlId2 = Integer.MIN_VALUE;
            liveImpactEntityName2 = null;
        }
    }

    /**
     * Drops records of pearls that vanished since the last tick, closes terminal contacts whose
     * pearl is gone, ends transitions that a newer packet or measured motion change has answered,
     * and prunes old packets and links.
     */
    private void updatePostWindChargeTransitions(net.minecraft.class_310 client, List<net.minecraft.class_1684> allPearls) {
        Map<UUID, net.minecraft.class_1684> livePearls = new HashMap<>();
        Set<UUID> currentLiveUuids = new HashSet<>();
        for (net.minecraft.class_1684 pearl : allPearls) {
            livePearls.put(pearl.method_5667(), pearl);
            currentLiveUuids.add(pearl.method_5667());
        }

        // A vanished pearl that a charge affected loses its ghosts; other ghosts are left to
        // expire on time.
        for (UUID previousUuid : livePearlUuidsLastTick) {
            if (currentLiveUuids.contains(previousUuid)) continue;
            if (windChargeAffectedPearls.contains(previousUuid)) {
                clearGhostForPearlUuid(previousUuid);
            }
            terminalWindChargeContacts.remove(previousUuid);
            windChargeAffectedPearls.remove(previousUuid);
            predictedWindChargeLinks.remove(previousUuid);
            postWindChargeTransitions.remove(previousUuid);
            previousPearlVelocities.remove(previousUuid);
            previousPearlPositions.remove(previousUuid);
            stuckPearlUuids.remove(previousUuid);
        }
        livePearlUuidsLastTick.clear();
        livePearlUuidsLastTick.addAll(currentLiveUuids);

        // Catches contacts for pearls that never appeared in the previous tick's live set.
        terminalWindChargeContacts.entrySet().removeIf(terminalEntry -> {
            if (currentLiveUuids.contains(terminalEntry.getKey())) return false;

            clearGhostForPearlUuid(terminalEntry.getKey());
            windChargeAffectedPearls.remove(terminalEntry.getKey());
            predictedWindChargeLinks.remove(terminalEntry.getKey());
            postWindChargeTransitions.remove(terminalEntry.getKey());
            return true;
        });

        List<UUID> finished = new ArrayList<>();
        for (Map.Entry<UUID, PostWindChargeTransition> entry : postWindChargeTransitions.entrySet()) {
            net.minecraft.class_1684 pearl = livePearls.get(entry.getKey());
            if (pearl == null || !pearl.method_5805()) {
                clearGhostForPearlUuid(entry.getKey());
                finished.add(entry.getKey());
                continue;
            }

            PostWindChargeTransition transition = entry.getValue();
            long latestSequence = pearlVelocityPacketSequences.getOrDefault(pearl.method_5628(), 0L);
            // A packet counts if it was flagged on arrival or if the latest sequence for the id is
            // newer than the start.
            boolean newerVelocityPacket = transition.velocityPacketReceived || latestSequence > transition.velocityPacketSequenceAtStart;
            boolean correctedMotionObserved = hasAuthoritativePostWindChargeMotion(client, pearl, transition);
            if (!newerVelocityPacket && !correctedMotionObserved) continue;

            // A finished transition drops its ghosts and forces snaps, so the next prediction
            // starts from the corrected motion.
            clearGhostForPearlUuid(entry.getKey());
            finished.add(entry.getKey());
            forceNextPredictionSnap(pearl);
        }

        // Removal is deferred so the map is not changed while it is being iterated.
        for (UUID pearlUuid : finished) {
            postWindChargeTransitions.remove(pearlUuid);
        }

        long worldTick = client.field_1687.method_8510();
        // Packets older than 3 world ticks no longer count as "this tick" evidence.
        recentPearlVelocityPackets.entrySet().removeIf(packetEntry -> worldTick - packetEntry.getValue().worldTick > RECENT_VELOCITY_PACKET_TICKS);
        predictedWindChargeLinks.entrySet().removeIf(linkEntry ->
            !currentLiveUuids.contains(linkEntry.getKey())
                || worldTick - linkEntry.getValue().lastSeenWorldTick > 40
        );
    }

    /**
     * On the start tick it only records the position. On later ticks it compares the movement
     * since the last observation with the expected no-wind velocity, and the reported velocity
     * with that expectation advanced one tick; a difference above 0.04 blocks per tick in either
     * means the server changed the motion.
     */
    private boolean hasAuthoritativePostWindChargeMotion(net.minecraft.class_310 client, net.minecraft.class_1684 pearl, PostWindChargeTransition transition) {
        long worldTick = client.field_1687.method_8510();
        net.minecraft.class_243 currentPosition = pearl.method_19538();
        if (worldTick <= transition.startedWorldTick) {
            transition.lastObservedPosition = currentPosition;
            return false;
        }

        net.minecraft.class_243 observedMovement = currentPosition.method_1020(transition.lastObservedPosition);
        net.minecraft.class_243 expectedMovement = transition.expectedNoWindVelocity;
        net.minecraft.class_243 expectedReportedVelocity = advanceExpectedNoWindVelocity(client, pearl, expectedMovement);
        net.minecraft.class_243 reportedVelocity = pearl.method_18798();
        // Both are advanced before returning, so each call compares exactly one tick.
        transition.lastObservedPosition = currentPosition;
        transition.expectedNoWindVelocity = expectedReportedVelocity;

        boolean observedChanged = observedMovement.method_1020(expectedMovement).method_1027() > WIND_CHARGE_MOTION_CHANGE_SQ;
        boolean reportedChanged = reportedVelocity.method_1020(expectedReportedVelocity).method_1027() > WIND_CHARGE_MOTION_CHANGE_SQ;
        return observedChanged || reportedChanged;
    }

    /**
     * Applies the same per-tick velocity update as predictPearl (the dragDown block, water drag,
     * gravity 0.03 and drag), using the block at the pearl's current position, without honey or
     * collisions.
     */
    private net.minecraft.class_243 advanceExpectedNoWindVelocity(net.minecraft.class_310 client, net.minecraft.class_1684 pearl, net.minecraft.class_243 velocity) {
        if (client.field_1687 == null) return velocity;

        net.minecraft.class_2338 pos = net.minecraft.class_2338.method_49638(pearl.method_19538());
        net.minecraft.class_2680 state = client.field_1687.method_8320(pos);
        boolean inWater = client.field_1687.method_8316(pos).method_15767(net.minecraft.class_3486.field_15517);
        double drag = inWater ? 0.80 : 0.99;
        net.minecraft.class_243 next = velocity;

        if (state.method_27852(net.minecraft.class_2246.field_10422)) {
            boolean dragDown = state.method_11654(net.minecraft.class_2258.field_10680);
            if (dragDown) {
                next = next.method_1031(0.0, -0.03, 0.0);
                if (next.field_1351 < -0.9) next = new net.minecraft.class_243(next.field_1352, -0.9, next.field_1350);
            } else {
                next = next.method_1031(0.0, 0.10, 0.0);
                if (next.field_1351 > 0.9) next = new net.minecraft.class_243(next.field_1352, 0.9, next.field_1350);
            }
            drag = Math.min(drag, 0.8);
        }

        return next.method_1031(0.0, -0.03, 0.0).method_1021(drag);
    }

    /**
     * Clears any slot ghost and the player-timer ghost for this pearl.
     */
    private void clearGhostForPearlUuid(UUID pearlUuid) {
        if (pearlUuid == null) return;
        if (pearlUuid.equals(ghostPearlUuid1)) clearGhostTimer(true);
        if (pearlUuid.equals(ghostPearlUuid2)) clearGhostTimer(false);
        playerPearlHudGhosts.remove(pearlUuid);
    }

    /**
     * A ghost for a pearl that is no longer live survives only for a terrain landing not affected
     * by a wind charge, and only until its impact tick.
     */
    private void clearStaleGhostsForRemovedPearls(List<net.minecraft.class_1684> allPearls, double nowTick) {
        Set<UUID> liveUuids = new HashSet<>();
        for (net.minecraft.class_1684 pearl : allPearls) liveUuids.add(pearl.method_5667());

        if (ghostPearlUuid1 != null && !liveUuids.contains(ghostPearlUuid1)) {
            boolean affected = windChargeAffectedPearls.contains(ghostPearlUuid1);
            boolean predictedEntityHit = ghostImpactEntityName1 != null && !ghostImpactEntityName1.isBlank();
            if (affected || predictedEntityHit || ghostImpactTick1 <= nowTick) clearGhostTimer(true);
        }
        if (ghostPearlUuid2 != null && !liveUuids.contains(ghostPearlUuid2)) {
            boolean affected = windChargeAffectedPearls.contains(ghostPearlUuid2);
            boolean predictedEntityHit = ghostImpactEntityName2 != null && !ghostImpactEntityName2.isBlank();
            if (affected || predictedEntityHit || ghostImpactTick2 <= nowTick) clearGhostTimer(false);
        }
    }

    /**
     * Records this tick's velocity and position for each live pearl, and prunes the per-UUID and
     * per-id maps down to the live pearls.
     */
    private void updatePearlMotionSnapshots(List<net.minecraft.class_1684> allPearls) {
        Set<UUID> liveUuids = new HashSet<>();
        Set<Integer> liveEntityIds = new HashSet<>();
        for (net.minecraft.class_1684 pearl : allPearls) {
            UUID uuid = pearl.method_5667();
            liveUuids.add(uuid);
            liveEntityIds.add(pearl.method_5628());
            previousPearlVelocities.put(uuid, pearl.method_18798());
            previousPearlPositions.put(uuid, pearl.method_19538());
        }
        previousPearlVelocities.keySet().retainAll(liveUuids);
        previousPearlPositions.keySet().retainAll(liveUuids);
        consecutiveLiveZeroEtaPredictions.keySet().retainAll(liveUuids);
        stuckPearlUuids.retainAll(liveUuids);
        // Packet sequences are keyed by entity id, so they are pruned by id rather than by UUID.
        pearlVelocityPacketSequences.keySet().retainAll(liveEntityIds);
    }

    /**
     * Makes the next two predictions for this pearl, in its slot and its label, use the raw value,
     * without lowering a longer countdown already running.
     */
    private void forceNextPredictionSnap(net.minecraft.class_1684 pearl) {
        if (pearl == trackedPearl1) forceWindChargeSnapTicks1 = Math.max(forceWindChargeSnapTicks1, 2);
        if (pearl == trackedPearl2) forceWindChargeSnapTicks2 = Math.max(forceWindChargeSnapTicks2, 2);
        WorldPearlLabelState state = worldPearlLabels.get(pearl.method_5628());
        if (state != null && state.pearlUuid.equals(pearl.method_5667())) {
            state.forceWindChargeSnapTicks = Math.max(state.forceWindChargeSnapTicks, 2);
        }
    }

    /**
     * Distance from a point to the nearest point of a segment, with the projection clamped to the
     * ends; for example, point (1, 1, 0) and segment (0, 0, 0)–(2, 0, 0) give 1.0, and a
     * zero-length segment gives the distance to its start.
     */
    private double distanceToSegment(net.minecraft.class_243 point, net.minecraft.class_243 start, net.minecraft.class_243 end) {
        net.minecraft.class_243 delta = end.method_1020(start);
        double lengthSquared = delta.method_1027();
        if (lengthSquared <= 1.0E-12) return point.method_1022(start);
        double fraction = point.method_1020(start).method_1026(delta) / lengthSquared;
        fraction = clampDouble(fraction, 0.0, 1.0);
        return point.method_1022(start.method_1019(delta.method_1021(fraction)));
    }

    private boolean isWindCharge(net.minecraft.class_1297 e) {
        return e instanceof net.minecraft.class_9236;
    }

    /**
     * Collapses whitespace and case, then maps to "both", "pearl1", "pearl2" or "invalid"; for
     * example, "  Pearl   1 " becomes "pearl 1" and then "pearl1", and null or empty input means
     * "both".
     */
    private static String normalizeTarget(String raw) {
        if (raw == null) return "both";
        String t = raw.trim().toLowerCase(Locale.ROOT);
        t = t.replaceAll("\\s+", " ");
        if (t.isEmpty()) return "both";

        if (t.equals("both pearls")) return "both";
        if (t.equals("pearl 1") || t.equals("pearl1") || t.equals("p1") || t.equals("1")) return "pearl1";
        if (t.equals("pearl 2") || t.equals("pearl2") || t.equals("p2") || t.equals("2")) return "pearl2";

        return "invalid";
    }

    private static void sendInvalidTarget() {
        sendClientMsg("§c[Ender_Pearl_ETA] Invalid target. Please use: §fboth pearls, pearl 1, pearl 2§c.");
    }

    /**
     * Empty or null targets are allowed and mean both pearls; an unrecognised one sends the error
     * and returns false.
     */
    private static boolean validateTarget(String raw) {
        if (raw == null || raw.trim().isEmpty()) return true;
        String t = normalizeTarget(raw);
        if (t.equals("invalid")) {
            sendInvalidTarget();
            return false;
        }
        return true;
    }

    /**
     * Turns any target text into its display form; unknown text shows as "both pearls".
     */
    private static String prettyTarget(String raw) {
        String t = normalizeTarget(raw);
        if (t.equals("both")) return "both pearls";
        if (t.equals("pearl1")) return "pearl 1";
        if (t.equals("pearl2")) return "pearl 2";
        return "both pearls";
    }
}
