// Stand-in for Minecraft 1.20.1's PreparableReloadListener: only the members plankrealm calls, plain behaviour.
package net.minecraft.server.packs.resources;

/** Something reloaded with the resources; the host runs the ResourceManagerReloadListener kind. */
public interface PreparableReloadListener {
}
