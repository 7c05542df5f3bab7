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
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * A player on the server: its connection (packets recorded), game mode, permission level,
 * granted recipes and opened books, and teleport between levels.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private final Set<ResourceLocation> recipes = new LinkedHashSet<>();
    private final List<ItemStack> openedBooks = new ArrayList<>();
    private String gameMode = "survival";
    private int permissionLevel;

    /** Host hook: a player named name, in level (the caller adds it to the level's entity list). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl();
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) this.m_9236_(); }

    /** getAdvancements: kept per player name on the server, through respawn and rejoining */
    public PlayerAdvancements m_8960_() { return f_8924_.getPlayerList().standinAdvancements(standinName()); }

    // ---- game mode and permissions ----

    /** Host hook: "survival", "creative", "adventure" or "spectator"; abilities follow. */
    public void standinSetGameMode(String mode) {
        this.gameMode = mode;
        boolean creative = mode.equals("creative");
        boolean spectator = mode.equals("spectator");
        this.m_150110_().f_35937_ = creative;
        this.m_150110_().f_35934_ = creative || spectator;
        if (!creative && !spectator) this.m_150110_().f_35935_ = false;
        if (spectator) this.m_150110_().f_35935_ = true;
    }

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
            // No packet is recorded for a move within the level; Minecraft sends the new position
            // through the connection.
            this.m_7678_(x, y, z, yaw, pitch);
            this.m_5616_(yaw);
            return;
        }
        ResourceKey<Level> fromKey = from.m_46472_();
        standinLeaveLevel();
        this.standinSetLevel(level);
        this.m_7678_(x, y, z, yaw, pitch);
        this.m_5616_(yaw);
        level.m_7967_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, level.m_46472_()));
    }

    /** Host hook: taken out of its level's entity list; the entities there stop being seen by it. */
    public void standinLeaveLevel() {
        this.m_284548_().standinEntities().remove(this);
        for (Entity e : new ArrayList<>(this.m_284548_().standinEntities())) e.m_6452_(this);
    }

    // ---- the player acting (host entry points) ----

    /** Host entry point: breaks the block at pos as the game does: BreakEvent first, then the block is removed unless cancelled (no drops). */
    public boolean standinBreakBlock(BlockPos pos) {
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(this.m_9236_(), pos, this.m_9236_().m_8055_(pos), this);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled() || !this.m_9236_().m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)) return false;
        this.m_9236_().standinUpdateNeighbourShapes(pos);
        return true;
    }

    /**
     * Host entry point: uses the hand on a block face (hit at the face's centre) as the game does:
     * not for a spectator; the block's use first unless sneaking with something in a hand; if
     * that does not consume the action, the held item's useOn (a BlockItem places its block)
     * unless it is empty or on cooldown.
     */
    public InteractionResult standinUseItemOn(BlockPos pos, net.minecraft.core.Direction face, InteractionHand hand) {
        if (this.m_5833_()) return InteractionResult.PASS;
        net.minecraft.world.phys.BlockHitResult hit = new net.minecraft.world.phys.BlockHitResult(
                net.minecraft.world.phys.Vec3.m_82512_(pos).m_82520_(face.m_122429_() * 0.5, face.m_122430_() * 0.5, face.m_122431_() * 0.5),
                face, pos, false);
        ItemStack stack = this.m_21120_(hand);
        boolean bypass = this.m_6144_() && (!this.m_21205_().m_41619_() || !this.m_21206_().m_41619_());
        // No RightClickBlock event is posted here, unlike the Forge game, which posts it before
        // the block is used.
        if (!bypass) {
            net.minecraft.world.level.block.state.BlockState state = this.m_9236_().m_8055_(pos);
            InteractionResult r = state.m_60734_().m_6227_(state, this.m_9236_(), pos, this, hand, hit);
            if (r == InteractionResult.SUCCESS || r == InteractionResult.CONSUME) return r;
        }
        if (stack.m_41619_() || this.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        return stack.m_41720_().m_6225_(new net.minecraft.world.item.context.UseOnContext(this, hand, hit));
    }

    /** Host entry point: uses the held item in the air as the game does: not for a spectator or an item on cooldown; RightClickItem first, then the item's use, whose stack goes into the hand. */
    public InteractionResult standinUseItem(InteractionHand hand) {
        ItemStack stack = this.m_21120_(hand);
        if (this.m_5833_() || this.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(this, hand);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> result = stack.m_41682_(this.m_9236_(), this, hand);
        if (result.m_19095_() != stack) this.m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    /** Host entry point: uses the hand on an entity as the game does: not for a spectator; Forge's EntityInteract first (its result if cancelled); the stand-in's entities do nothing more. */
    public InteractionResult standinInteract(net.minecraft.world.entity.Entity target, InteractionHand hand) {
        if (this.m_5833_()) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return InteractionResult.PASS;
    }

    /** Host entry point: lies down in the bed at pos: Forge's PlayerSleepInBedEvent decides; the problem, or null when sleep goes ahead (sleep itself is not simulated). */
    public Player.BedSleepingProblem standinSleep(BlockPos pos) {
        net.minecraftforge.event.entity.player.PlayerSleepInBedEvent event = new net.minecraftforge.event.entity.player.PlayerSleepInBedEvent(this, java.util.Optional.of(pos));
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResultStatus();
    }
}
