// Stand-in for Minecraft 1.20.1's ReceivingLevelScreen: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.gui.screens;

public class ReceivingLevelScreen extends Screen {
}
