// Stand-in for Minecraft 1.20.1's MinecraftServer: only the members plankrealm calls, plain behaviour.
package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The integrated server: levels by dimension key, players, commands, recipes, advancements. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final RecipeManager recipes;
    private final ServerAdvancementManager advancements;
    private int tickCount;

    /**
     * Minecraft's server is abstract and is built from world storage, packs and other services,
     * while this one takes only recipes and advancements.
     */
    public MinecraftServer(RecipeManager recipes, ServerAdvancementManager advancements) {
        this.recipes = recipes;
        this.advancements = advancements;
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public Iterable<ServerLevel> m_129785_() {
        // A copy here, whereas Minecraft returns its map's live values view.
        return new ArrayList<>(levels.values());
    }

    public RecipeManager m_129894_() {
        return recipes;
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    // --- host side ---

    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    public Map<ResourceKey<Level>, ServerLevel> levels() {
        return java.util.Collections.unmodifiableMap(levels);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void countTick() {
        tickCount++;
    }
}
