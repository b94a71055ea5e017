// Stand-in for Minecraft (intermediary): EntityAttachmentType.
package net.minecraft;

public enum class_9064 {
	field_47745
}
