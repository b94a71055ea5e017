// Stand-in for Minecraft (intermediary): CommandRegistryAccess, handed to command registration (unused here).
package net.minecraft;

public class class_7157 {
}
