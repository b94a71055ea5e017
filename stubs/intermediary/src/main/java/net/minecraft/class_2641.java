// Stand-in for Minecraft (intermediary): CommandTreeS2CPacket; applying it rebuilds the client's command tree.
package net.minecraft;

public class class_2641 {
}
