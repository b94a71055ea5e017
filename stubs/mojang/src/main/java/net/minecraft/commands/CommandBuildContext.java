// Stand-in for Minecraft (Mojang names): CommandBuildContext, handed to command registration (unused here).
package net.minecraft.commands;

public class CommandBuildContext {
}
