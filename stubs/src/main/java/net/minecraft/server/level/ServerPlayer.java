// Stand-in for Minecraft 1.20.1's ServerPlayer: only the members plankrealm calls, plain behaviour.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * A player on the server: its connection (packets recorded), game mode, permission level,
 * advancements, granted recipes and opened books, and teleport between levels.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private final Set<ResourceLocation> recipes = new LinkedHashSet<>();
    private final List<ItemStack> openedBooks = new ArrayList<>();
    private String gameMode = "survival";
    private int permissionLevel;

    /** Host hook: a player named name, in level (the caller adds it to the level's entity list). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) this.m_9236_(); }

    public PlayerAdvancements m_8960_() { return advancements; }

    // ---- game mode and permissions ----

    /** Host hook: "survival", "creative", "adventure" or "spectator"; abilities follow. */
    public void standinSetGameMode(String mode) {
        this.gameMode = mode;
        boolean creative = mode.equals("creative");
        boolean spectator = mode.equals("spectator");
        this.m_150110_().f_35937_ = creative;
        this.m_150110_().f_35934_ = creative || spectator;
        this.m_150110_().f_35936_ = creative || spectator;
        if (!creative && !spectator) this.m_150110_().f_35935_ = false;
        if (spectator) this.m_150110_().f_35935_ = true;
    }

    public String standinGameMode() { return gameMode; }

    @Override
    public boolean m_7500_() { return gameMode.equals("creative"); }

    @Override
    public boolean m_5833_() { return gameMode.equals("spectator"); }

    /** Host hook: the op level (0 = none, 2 = game master, 4 = owner). */
    public void standinSetPermissionLevel(int level) { this.permissionLevel = level; }

    /** hasPermissions */
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    // ---- recipes and books ----

    /** awardRecipes: the ids are kept; returns how many were new. */
    public int m_7281_(Collection<Recipe<?>> granted) {
        int n = 0;
        for (Recipe<?> r : granted) if (recipes.add(r.m_6423_())) n++;
        return n;
    }

    public Set<ResourceLocation> standinRecipes() { return recipes; }

    /** openItemGui: a book shown to the player; recorded in standinOpenedBooks(). */
    public void m_6986_(ItemStack stack, InteractionHand hand) { openedBooks.add(stack.m_41777_()); }

    public List<ItemStack> standinOpenedBooks() { return openedBooks; }

    // ---- teleport ----

    /**
     * teleportTo a level and position. Another level: the player leaves the old level's entity
     * list, joins the new one, and Forge's PlayerChangedDimensionEvent is posted.
     */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        ServerLevel from = this.m_284548_();
        if (level == from) {
            this.m_7678_(x, y, z, yaw, pitch);
            this.m_5616_(yaw);
            return;
        }
        ResourceKey<Level> fromKey = from.m_46472_();
        from.standinEntities().remove(this);
        this.standinSetLevel(level);
        this.m_7678_(x, y, z, yaw, pitch);
        this.m_5616_(yaw);
        level.m_7967_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, level.m_46472_()));
    }
}
