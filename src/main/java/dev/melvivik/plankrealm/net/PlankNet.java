/*
 * Owns the one network channel for FxPacket and offers two kinds of helper: delivery methods that
 * choose which players receive a packet, and builders that pack each effect's arguments into
 * FxPacket's fixed fields. A typical call pairs them, as in near(level, x, y, z, 32,
 * shockwave(...)). register must run before any send, since it binds FxPacket to message id 0 on
 * the channel. Builders pass zero for the fields an effect does not fill.
 */
package dev.melvivik.plankrealm.net;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Single packet channel for all visual/screen effects.
 */
public final class PlankNet {
    private static final String VERSION = "3";
    /**
     * Both acceptance predicates demand the exact string "3", so a client and server whose VERSION
     * differ will not accept each other's channel; raise it whenever FxPacket's wire layout
     * changes.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("plankrealm", "fx"), () -> VERSION,
        v -> VERSION.equals(v), v -> VERSION.equals(v));

    public static void register() {
        // The message is registered with direction PLAY_TO_CLIENT, so it travels only from the
        // server to players.
        CHANNEL.messageBuilder(FxPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(FxPacket::encode).decoder(FxPacket::decode)
            .consumerMainThread(FxPacket::handle).add();
    }

    // --- delivery --------------------------------------------------------

    /** To everyone tracking an entity, including the entity itself; ignored on the client side. */
    public static void tracking(Entity entity, FxPacket packet) {
        if (entity.m_9236_().f_46443_) return;
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), packet);
    }

    /** To players near a position. */
    public static void near(ServerLevel level, double x, double y, double z, double range, FxPacket packet) {
        // TargetPoint also takes the level's dimension, so players in other levels at the same
        // coordinates are left out.
        CHANNEL.send(PacketDistributor.NEAR.with(() ->
            new PacketDistributor.TargetPoint(x, y, z, range, level.m_46472_())), packet);
    }

    public static void to(ServerPlayer player, FxPacket packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void all(FxPacket packet) {
        // Goes to every connected player, whatever level they are in.
        CHANNEL.send(PacketDistributor.ALL.noArg(), packet);
    }

    // --- builders ---------------------------------------------------------

    public static FxPacket shake(float intensity, int durationTicks) {
        // Global shake: the position stays at zero and c is 0, where shakeAt sets c to 1.0F, so
        // the two forms differ in c.
        return FxPacket.of(FxPacket.SHAKE, 0, 0, 0, intensity, 0, 0, durationTicks, 0, 0);
    }

    /** Positional shake around [x,y,z] with the given [radius]. */
    public static FxPacket shakeAt(double x, double y, double z, float intensity,
                                   float radius, int durationTicks) {
        // Intensity goes in a and radius in b.
        return FxPacket.of(FxPacket.SHAKE, x, y, z, intensity, radius, 1.0F, durationTicks, 0, 0);
    }

    public static FxPacket flash(int argb, int durationTicks, float peak) {
        // The ARGB colour rides in color and peak in a.
        return FxPacket.of(FxPacket.FLASH, 0, 0, 0, peak, 0, 0, durationTicks, argb, 0);
    }

    public static FxPacket circle(double cx, double cy, double cz, float radius, int ticks, int argb) {
        return FxPacket.of(FxPacket.TELE_CIRCLE, cx, cy, cz, radius, 0, 0, ticks, argb, 0);
    }

    public static FxPacket line(double startX, double startY, double startZ,
                                float yaw, float length, float width, int ticks, int argb) {
        // yaw, length and width fill a, b and c in that order.
        return FxPacket.of(FxPacket.TELE_LINE, startX, startY, startZ, yaw, length, width, ticks, argb, 0);
    }

    public static FxPacket ring(double cx, double cy, double cz, float outerRadius, float innerRadius, int ticks, int argb) {
        // The outer radius goes in a and the inner radius in b.
        return FxPacket.of(FxPacket.TELE_RING, cx, cy, cz, outerRadius, innerRadius, 0, ticks, argb, 0);
    }

    public static FxPacket shockwave(double x, double y, double z, float maxRadius, int durationTicks, int argb) {
        return FxPacket.of(FxPacket.SHOCKWAVE, x, y, z, maxRadius, 0, 0, durationTicks, argb, 0);
    }

    /** Each bolt gets a random id. */
    public static FxPacket bolt(double sx, double sy, double sz, double ex, double ey, double ez,
                                int durationTicks, int argb) {
        // The end point travels in the float fields a, b and c, so it keeps only float precision
        // while the start keeps double. The id is Math.random() in [0, 1) scaled by 100000 and
        // truncated, giving 0 to 99999; for example, 0.123456 gives 12345.
        return FxPacket.of(FxPacket.BOLT, sx, sy, sz, (float) ex, (float) ey, (float) ez, durationTicks, argb,
            (int) (Math.random() * 100000));
    }

    public static FxPacket scorch(double x, double y, double z, float radius, int durationTicks) {
        // The colour is a fixed constant rather than a caller value; the id is drawn the same way
        // as in bolt.
        return FxPacket.of(FxPacket.SCORCH, x, y, z, radius, 0, 0, durationTicks, 0xFF1A1008, (int) (Math.random() * 100000));
    }

    public static FxPacket cinematic(int ending, int durationTicks, int focusEntity) {
        // ending goes in color and the focused entity's id in id; every position and float field
        // is zero.
        return FxPacket.of(FxPacket.CINEMATIC, 0, 0, 0, 0, 0, 0, durationTicks, ending, focusEntity);
    }

    /** Links a boss and a victim by entity id. */
    public static FxPacket tether(int bossId, int victimId, int durationTicks) {
        return FxPacket.of(FxPacket.TETHER, 0, 0, 0, 0, 0, 0, durationTicks, bossId, victimId);
    }

    public static FxPacket realmState(int stage) {
        // stage rides in color, with duration 0.
        return FxPacket.of(FxPacket.REALM_STATE, 0, 0, 0, 0, 0, 0, 0, stage, 0);
    }

    public static FxPacket pillar(double x, double y, double z, float radius, float height, int durationTicks, int argb) {
        return FxPacket.of(FxPacket.PILLAR, x, y, z, radius, height, 0, durationTicks, argb, 0);
    }

    public static FxPacket dread(float strength) {
        return FxPacket.of(FxPacket.DREAD, 0, 0, 0, strength, 0, 0, 0, 0, 0);
    }

    public static FxPacket sting(int kind, int durationTicks) {
        return FxPacket.of(FxPacket.STING, 0, 0, 0, 0, 0, 0, durationTicks, kind, 0);
    }

    public static FxPacket gate(int seed, BlockPos doorPos) {
        // The door position fills x, y and z, seed goes in color, and duration is 0.
        return FxPacket.of(FxPacket.GATE, doorPos.m_123341_(), doorPos.m_123342_(), doorPos.m_123343_(),
            0, 0, 0, 0, seed, 0);
    }

    public static FxPacket cross(BlockPos doorPos, int walk2d, int seed) {
        // walk2d is widened to float in a, duration is fixed at 100 ticks and seed goes in color.
        return FxPacket.of(FxPacket.CROSS, doorPos.m_123341_(), doorPos.m_123342_(), doorPos.m_123343_(),
            walk2d, 0, 0, 100, seed, 0);
    }

    /** Present whenever [heat] is above zero. */
    public static FxPacket alert(float heat, int stage) {
        // heat > 0 is false for zero, negative values and NaN, so alert(0F, 2) sends b as 0.
        return alert(heat, stage, heat > 0);
    }

    /** b carries the present flag (1 = present). */
    public static FxPacket alert(float heat, int stage, boolean present) {
        // stage goes in color; b is exactly 1.0F or 0.0F.
        return FxPacket.of(FxPacket.ALERT, 0, 0, 0, heat, present ? 1 : 0, 0, 0, stage, 0);
    }

    public static FxPacket title(int id, int ticks) {
        // Unlike the builders that put a code in color, this puts the title id in id.
        return FxPacket.of(FxPacket.TITLE, 0, 0, 0, 0, 0, 0, ticks, 0, id);
    }

    private PlankNet() {}
}
