// Stand-in for Minecraft (Mojang names): Entity, with id, uuid, name, position, velocity, age, rotation and size.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
	private static int nextId = 1;

	public int tickCount;

	private final int id = nextId++;
	private final UUID uuid;
	private final String typeName;
	private final float width;
	private final float height;
	protected final ClientLevel level;
	protected Vec3 position = Vec3.ZERO;
	protected Vec3 deltaMovement = Vec3.ZERO;
	private float yRot;
	private float xRot;
	private boolean removed;
	private boolean invisible;
	private boolean crouching;
	private Component customName;
	private boolean customNameVisible;

	protected Entity(ClientLevel level, String typeName, float width, float height, UUID uuid) {
		this.level = level;
		this.typeName = typeName;
		this.width = width;
		this.height = height;
		// With no uuid given, the stub derives one from the id, so it repeats across runs; the
		// game makes a random one.
		this.uuid = uuid != null ? uuid : new UUID(0L, id);
	}

	public int getId() {
		return id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public Component getName() {
		return customName != null ? customName : Component.literal(typeName);
	}

	public boolean hasCustomName() {
		return customName != null;
	}

	public void setCustomName(Component name) {
		customName = name;
	}

	public boolean isCustomNameVisible() {
		return customNameVisible;
	}

	public void setCustomNameVisible(boolean visible) {
		customNameVisible = visible;
	}

	/**
	 * Just the name here; the game also applies team formatting and a hover event.
	 */
	public Component getDisplayName() {
		return getName();
	}

	public Vec3 position() {
		return position;
	}

	public void setPos(double x, double y, double z) {
		position = new Vec3(x, y, z);
	}

	public Vec3 getDeltaMovement() {
		return deltaMovement;
	}

	public void setDeltaMovement(Vec3 deltaMovement) {
		this.deltaMovement = deltaMovement;
	}

	public AABB getBoundingBox() {
		double half = width / 2.0;
		return new AABB(position.x - half, position.y, position.z - half, position.x + half, position.y + height, position.z + half);
	}

	public float getEyeHeight() {
		return height * 0.85f;
	}

	public Vec3 getEyePosition() {
		return position.add(0, getEyeHeight(), 0);
	}

	public float getYRot() {
		return yRot;
	}

	public float getYRot(float partialTick) {
		return yRot;
	}

	public float getXRot() {
		return xRot;
	}

	/** Degrees: yaw 0 looks towards +z, pitch 90 straight down. */
	public void setRot(float yRot, float xRot) {
		this.yRot = yRot;
		this.xRot = xRot;
	}

	public Vec3 getLookAngle() {
		double pitch = Math.toRadians(xRot);
		double yaw = Math.toRadians(yRot);
		return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
	}

	public EntityAttachments getAttachments() {
		return new EntityAttachments(height);
	}

	public boolean isAlive() {
		return !removed;
	}

	public void discard() {
		removed = true;
		level.removeEntity(this);
	}

	public boolean isInvisible() {
		return invisible;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	public boolean isCrouching() {
		return crouching;
	}

	public void setCrouching(boolean crouching) {
		this.crouching = crouching;
	}

	/** Whether projectiles can hit it. */
	public boolean isPickable() {
		return false;
	}

	/** One game tick: the age goes up; subclasses move. */
	public void tick() {
		tickCount++;
	}

	@Override
	public String toString() {
		return "#" + id + " " + getName().getString();
	}
}
