// Stand-in for Minecraft 1.20.1's ProgressScreen: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.gui.screens;

public class ProgressScreen extends Screen {
    public ProgressScreen(boolean clearScreenAfterStop) {
    }
}
