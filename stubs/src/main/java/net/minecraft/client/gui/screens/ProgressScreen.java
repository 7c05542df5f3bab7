// Stand-in for Minecraft 1.20.1's ProgressScreen: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.gui.screens;

public class ProgressScreen extends Screen {
    private final boolean clearScreenAfterStop;

    public ProgressScreen(boolean clearScreenAfterStop) {
        this.clearScreenAfterStop = clearScreenAfterStop;
    }
}
