// Stand-in for Minecraft (intermediary): TagKey, here a tag naming one fluid.
package net.minecraft;

public record class_6862<T>(T member) {
}
