// Stand-in for Minecraft (Mojang names): EntityAttachment, the named points of an entity.
package net.minecraft.world.entity;

public enum EntityAttachment {
	NAME_TAG
}
