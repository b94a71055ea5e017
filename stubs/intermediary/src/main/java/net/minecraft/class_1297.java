// Stand-in for Minecraft (intermediary): Entity, with id, uuid, name, position, velocity, age and a custom name.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
	private static int nextId = 1;

	public int field_6012;
	public boolean field_5960;

	private final int id = nextId++;
	private final UUID uuid;
	private final class_1299<?> type;
	protected class_638 world;
	protected class_243 pos = class_243.field_1353;
	protected class_243 velocity = class_243.field_1353;
	protected float yaw;
	protected float pitch;
	private class_2561 customName;
	private boolean customNameVisible;
	private boolean removed;
	private boolean invisible;

	public class_1297(class_1299<?> type, class_638 world) {
		this(type, world, null);
	}

	protected class_1297(class_1299<?> type, class_638 world, UUID uuid) {
		this.type = type;
		this.world = world;
		// Minecraft gives each entity a random UUID; this stub derives one from the id, so entity
		// #3 gets 00000000-0000-0000-0000-000000000003.
		this.uuid = uuid != null ? uuid : new UUID(0L, id);
	}

	public int method_5628() {
		return id;
	}

	public UUID method_5667() {
		return uuid;
	}

	public class_1299<?> method_5864() {
		return type;
	}

	public class_1937 method_37908() {
		return world;
	}

	public class_2561 method_5477() {
		return customName != null ? customName : class_2561.method_43470(type.displayName());
	}

	public class_2561 method_5476() {
		return method_5477();
	}

	public boolean method_16914() {
		return customName != null;
	}

	public void method_5665(class_2561 name) {
		this.customName = name;
	}

	public boolean method_5807() {
		return customNameVisible;
	}

	public void method_5880(boolean visible) {
		this.customNameVisible = visible;
	}

	public class_9066 method_56072() {
		return new class_9066(type.height);
	}

	public float method_17681() {
		return type.width;
	}

	public float method_17682() {
		return type.height;
	}

	public class_243 method_19538() {
		return pos;
	}

	public double method_23318() {
		return pos.field_1351;
	}

	public double method_23320() {
		return pos.field_1351 + eyeHeight();
	}

	protected double eyeHeight() {
		return type.height * 0.85;
	}

	public class_243 method_33571() {
		return new class_243(pos.field_1352, method_23320(), pos.field_1350);
	}

	public void method_5814(double x, double y, double z) {
		this.pos = new class_243(x, y, z);
	}

	public class_243 method_18798() {
		return velocity;
	}

	public void method_18799(class_243 velocity) {
		this.velocity = velocity;
	}

	public class_238 method_5829() {
		double half = type.width / 2.0;
		return new class_238(pos.field_1352 - half, pos.field_1351, pos.field_1350 - half,
				pos.field_1352 + half, pos.field_1351 + type.height, pos.field_1350 + half);
	}

	public float method_5705(float tickDelta) {
		return yaw;
	}

	public float method_36455() {
		return pitch;
	}

	public void setRotation(float yaw, float pitch) {
		this.yaw = yaw;
		this.pitch = pitch;
	}

	/** The look vector for the entity's yaw and pitch (degrees; yaw 0 looks towards +z, pitch 90 straight down). */
	public class_243 method_5828(float tickDelta) {
		// The formula matches Minecraft's apart from tickDelta, which is ignored here and in
		// method_5705 rather than used to interpolate from the previous tick's angles.
		double p = Math.toRadians(pitch);
		double y = Math.toRadians(-yaw);
		return new class_243(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
	}

	public boolean method_5805() {
		return !removed;
	}

	public boolean method_31481() {
		return removed;
	}

	public void method_31472() {
		removed = true;
	}

	public boolean method_5767() {
		return invisible;
	}

	public void method_5648(boolean invisible) {
		this.invisible = invisible;
	}

	public boolean method_5756(class_1657 viewer) {
		// Minecraft also lets spectators and team-mates with friendly invisibles see the entity;
		// here the viewer is ignored and only the flag counts.
		return invisible;
	}

	public boolean method_5863() {
		return false;
	}

	public boolean method_49108() {
		return method_5805() && method_5863();
	}

	public boolean method_7325() {
		return false;
	}

	public class_1297 method_5668() {
		return this;
	}

	public boolean method_5794(class_1297 other) {
		return method_5668() == other.method_5668();
	}

	/** One game tick: the age goes up; subclasses move. */
	public void method_5773() {
		field_6012++;
	}

	@Override
	public String toString() {
		return "#" + id + " " + method_5477().getString();
	}
}
