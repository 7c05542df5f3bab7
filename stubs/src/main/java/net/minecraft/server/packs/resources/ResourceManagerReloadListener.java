// Stand-in for Minecraft 1.20.1's ResourceManagerReloadListener: only the members plankrealm calls, plain behaviour.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager manager);
}
