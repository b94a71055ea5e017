// Stand-in for Minecraft (intermediary): RenderTickCounter, the partial tick of the frame.
package net.minecraft;

public record class_9779(float tickDelta) {
}
