// Stand-in for Minecraft 1.20.1's ResourceManager: only the members plankrealm calls, plain behaviour.
package net.minecraft.server.packs.resources;

/** The resources being reloaded; the mod's listener reads nothing from it. */
public interface ResourceManager {
}
