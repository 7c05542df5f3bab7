// Stand-in for Minecraft 1.20.1's Screen: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.gui.screens;

/** A screen is only its kind here: nothing is drawn or handled. */
public class Screen {
}
