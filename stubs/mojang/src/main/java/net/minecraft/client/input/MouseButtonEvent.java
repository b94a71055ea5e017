// Stand-in for Minecraft (Mojang names): MouseButtonEvent, a mouse button at a screen point (0 left, 1 right).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
