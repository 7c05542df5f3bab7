// Stand-in for Minecraft 1.20.1's PlayerList: only the members plankrealm calls, plain behaviour.
package net.minecraft.server.players;

import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The joined players by name, their permission (op) levels, 0 unless set, and their advancements by name. */
public class PlayerList {
    private final Map<String, ServerPlayer> byName = new LinkedHashMap<>();
    private final Map<ServerPlayer, String> names = new IdentityHashMap<>();
    private final Map<String, Integer> ops = new LinkedHashMap<>();
    private final Map<String, PlayerAdvancements> advancements = new LinkedHashMap<>();

    public List<ServerPlayer> getPlayers() {
        // A copy that cannot be changed; Minecraft returns its live list.
        return Collections.unmodifiableList(new ArrayList<>(byName.values()));
    }

    public void add(String name, ServerPlayer player) {
        if (byName.containsKey(name)) throw new IllegalArgumentException("player already joined: " + name);
        byName.put(name, player);
        names.put(player, name);
    }

    public void remove(ServerPlayer player) {
        String name = names.remove(player);
        if (name != null) byName.remove(name);
    }

    public ServerPlayer getPlayerByName(String name) {
        // Case-sensitive here; Minecraft ignores case.
        return byName.get(name);
    }

    /** The advancements of the player of that name, joined or not. */
    public PlayerAdvancements standinAdvancements(String name) {
        return advancements.computeIfAbsent(name, n -> new PlayerAdvancements());
    }

    public void setPermission(String name, int level) {
        ops.put(name, level);
    }

    public int getPermission(String name) {
        return name == null ? 0 : ops.getOrDefault(name, 0);
    }
}
