/*
 * A single block class whose behaviour is selected by a Kind value fixed at construction. The
 * shape, ambient particle and sound effects, step reaction and right-click handling each switch on
 * that kind. Right-click work runs only on the server and, for most kinds, only inside the realm.
 * It reads and writes the per-player profile tag from RealmTravel to record memories, read flags
 * and time spent. The public helpers has, take and give count, remove and hand out items across
 * the whole player inventory.
 */
package dev.melvivik.plankrealm.block;

import dev.melvivik.plankrealm.RealmConfig;
import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;
import dev.melvivik.plankrealm.world.RealmEndings;
import dev.melvivik.plankrealm.world.RealmLore;
import dev.melvivik.plankrealm.world.RealmTravel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RealmBlock extends Block {
    public enum Kind {
        HOLLOW,
        RESIN,
        MEMORY,
        ANCHOR,
        LANTERN,
        ALTAR,
        BUD
    }

    /**
     * Chosen once per registered block instance; every override below branches on it, and kinds
     * without a case fall back to plain behaviour.
     */
    private final Kind kind;

    public RealmBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        // Non-full kinds get custom boxes on the same 0 to 16 grid, and MEMORY joins a thin post
        // with a crossbar. HOLLOW, RESIN and any other kind fall through to the full cube.
        return switch (kind) {
            case MEMORY -> Shapes.m_83110_(
                    m_49796_(6, 0, 6, 10, 16, 10),
                    m_49796_(2, 9, 5, 14, 13, 11));
            case LANTERN -> m_49796_(3, 0, 3, 13, 14, 13);
            case ANCHOR -> m_49796_(1, 0, 1, 15, 8, 15);
            case ALTAR -> m_49796_(0, 0, 0, 16, 10, 16);
            case BUD -> m_49796_(3, 0, 3, 13, 14, 13);
            default -> Shapes.m_83144_();
        };
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource r) {
        // Particles are anchored at the horizontal centre of the block but at its bottom face, so
        // each case adds its own height offset.
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_();
        double z = pos.m_123343_() + 0.5;
        switch (kind) {
            case MEMORY -> {
                // A nextInt-style roll against zero gives roughly one call in five; (r - 0.5) *
                // 0.6 scatters wisps up to 0.3 blocks from centre.
                if (r.m_188503_(5) == 0) {
                    level.m_7106_(ModParticles.WISP.get(),
                            x + (r.m_188500_() - 0.5) * 0.6,
                            y + 0.8 + r.m_188500_() * 0.6,
                            z + (r.m_188500_() - 0.5) * 0.6,
                            0, 0.012, 0);
                }
                if (r.m_188503_(14) == 0) {
                    level.m_7106_(ModParticles.RUNE.get(), x, y + 1.3, z,
                            (r.m_188500_() - 0.5) * 0.02, 0.02,
                            (r.m_188500_() - 0.5) * 0.02);
                }
            }
            case LANTERN -> {
                if (r.m_188503_(3) == 0)
                    level.m_7106_(ModParticles.GLOW_MOTE.get(),
                            x + (r.m_188500_() - 0.5) * 3.0, y + r.m_188500_() * 2.0,
                            z + (r.m_188500_() - 0.5) * 3.0, 0, 0.005, 0);
                if (r.m_188503_(5) == 0)
                    level.m_7106_(ModParticles.EMBER.get(), x, y + 0.85, z,
                            0, 0.015, 0);
            }
            case ANCHOR -> {
                // The level time value taken modulo 80 sets one full turn every 80 ticks. For
                // example, time 20 gives phase pi/2, and the second ember at phase plus pi sits
                // opposite it on a 0.7-block circle.
                double phase = (level.m_46467_() % 80L) / 80.0 * Math.PI * 2.0;
                for (int i = 0; i < 2; i++) {
                    double angle = phase + i * Math.PI;
                    level.m_7106_(ModParticles.EMBER.get(),
                            x + Math.cos(angle) * 0.7, y + 0.6, z + Math.sin(angle) * 0.7, 0, 0.02, 0);
                }
                if (r.m_188503_(8) == 0)
                    level.m_7106_(ModParticles.RUNE.get(), x, y + 0.9, z,
                            0, 0.03, 0);
            }
            case ALTAR -> {
                if (r.m_188503_(3) == 0)
                    level.m_7106_(ModParticles.CORE_SPARK.get(),
                            x + (r.m_188500_() - 0.5), y + 0.7, z + (r.m_188500_() - 0.5), 0, 0.03,
                            0);
            }
            case BUD -> {
                // Petals start 2 to 4 blocks up over a 4-block-wide area and drift down, unlike
                // the other kinds' rising particles.
                if (r.m_188503_(2) == 0)
                    level.m_7106_(ModParticles.PETAL.get(),
                            x + (r.m_188500_() - 0.5) * 4.0, y + 2.0 + r.m_188500_() * 2.0,
                            z + (r.m_188500_() - 0.5) * 4.0, 0, -0.01, 0);
                if (r.m_188503_(3) == 0)
                    level.m_7106_(ModParticles.GLOW_MOTE.get(),
                            x + (r.m_188500_() - 0.5), y + 1.0, z + (r.m_188500_() - 0.5), 0,
                            0.02, 0);
                if (r.m_188503_(200) == 0)
                    level.m_7785_(x, y, z, ModSounds.HEARTBEAT.get(),
                            SoundSource.BLOCKS, 0.5F, 0.7F, false);
            }
            case RESIN -> {
                if (r.m_188503_(6) == 0)
                    level.m_7106_(ParticleTypes.f_123779_,
                            x + (r.m_188500_() - 0.5) * 0.8, y + 0.05,
                            z + (r.m_188500_() - 0.5) * 0.8, 0, 0, 0);
                if (r.m_188503_(4) == 0)
                    level.m_7106_(ModParticles.GLOW_MOTE.get(),
                            x + (r.m_188500_() - 0.5), y + 1.0 + r.m_188500_() * 0.5,
                            z + (r.m_188500_() - 0.5), 0, 0.01, 0);
                if (r.m_188503_(120) == 0)
                    level.m_7785_(x, y, z, ModSounds.RESIN_DRIP.get(),
                            SoundSource.BLOCKS, 0.4F, 0.8F + r.m_188501_() * 0.4F, false);
            }
            default -> {
            }
        }
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        super.m_141947_(level, pos, state, entity);
        // Only a ServerPlayer on the server side triggers this. Checking the player's own tick
        // counter modulo 12 limits the creak and dust to one burst every 12 ticks while the
        // m_20142_ check holds.
        if (kind == Kind.HOLLOW && !level.f_46443_ && entity instanceof ServerPlayer p) {
            if (p.m_20142_() && p.f_19797_ % 12 == 0) {
                level.m_5594_(null, pos, ModSounds.CREAK.get(), SoundSource.BLOCKS,
                        0.4F, 0.85F + level.f_46441_.m_188501_() * 0.2F);
                ((ServerLevel) level).m_8767_(
                        ModParticles.DUST.get(),
                        pos.m_123341_() + 0.5, pos.m_123342_() + 1.05, pos.m_123343_() + 0.5,
                        2, 0.3, 0, 0.3, 0.01);
            }
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // HOLLOW and RESIN have no interaction, so PASS lets the held item act normally.
        if (kind == Kind.HOLLOW || kind == Kind.RESIN) {
            return InteractionResult.PASS;
        }
        // The client reports SUCCESS right away and leaves all effects and profile changes to the
        // server.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer p)) {
            return InteractionResult.PASS;
        }
        // Outside the realm only BUD responds; every other kind just prints a message and still
        // consumes the click.
        if (!RealmTravel.isRealm(level) && kind != Kind.BUD) {
            say(p, "wrong_world");
            return InteractionResult.CONSUME;
        }
        switch (kind) {
            case MEMORY -> remember(p, pos);
            case LANTERN -> {
                say(p, "lantern");
                RealmLore.unlock(p, "lantern");
                ((ServerLevel) level).m_8767_(ModParticles.GLOW_MOTE.get(),
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.8, pos.m_123343_() + 0.5, 16,
                        2, 1, 2, 0.01);
                level.m_5594_(null, pos, ModSounds.BOARDLING_CALM.get(),
                        SoundSource.BLOCKS, 0.6F, 1.3F);
            }
            case ANCHOR -> returnAtAnchor(p, pos);
            case ALTAR -> listenAtPlaque(p, (ServerLevel) level, pos);
            case BUD -> {
                say(p, "dormant_bud");
                level.m_5594_(null, pos, ModSounds.COLOSSUS_LULLABY.get(),
                        SoundSource.BLOCKS, 0.6F, 1.0F);
                p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 0));
            }
            default -> {
            }
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Records the packed block position in the player's Memories list (LongTag entries) so each
     * memory block rewards once per player. A repeat only prints memory_known.
     */
    private static void remember(ServerPlayer p, BlockPos pos) {
        CompoundTag profile = RealmTravel.profile(p);
        ListTag memories = profile.m_128437_("Memories", 4);
        long id = pos.m_121878_();
        for (Tag t : memories) {
            if (((LongTag) t).m_7046_() == id) {
                say(p, "memory_known");
                return;
            }
        }
        // Caps the list at 1024 entries by dropping the oldest, so once full, the ID dropped is
        // again unknown and rewards on the next use.
        if (memories.size() >= 1024) {
            memories.remove(0);
        }
        memories.add(LongTag.m_128882_(id));
        // Putting the list back matters when the profile had no Memories entry yet, since the
        // fetched list is then not attached to the profile.
        profile.m_128365_("Memories", memories);
        give(p, new ItemStack(ModContent.ECHO_SHARD.get()));
        RealmLore.unlock(p, "echo");
        ServerLevel level = p.m_284548_();
        level.m_5594_(null, pos, ModSounds.MEMORY_RESONANCE.get(), SoundSource.BLOCKS, 1,
                1);
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_() + 1.2;
        double z = pos.m_123343_() + 0.5;
        level.m_8767_(ModParticles.WISP.get(), x, y, z, 18, 0.25, 0.5, 0.25,
                0.02);
        level.m_8767_(ModParticles.RUNE.get(), x, y + 0.4, z, 8, 0.4, 0.3, 0.4,
                0.03);
        // The vector runs from the effect point to the player's eye. Steps i/10 for i from 0 to 9
        // trace a mote trail that stops one tenth short of the player.
        Vec3 to = p.m_146892_().m_82492_(x, y, z);
        for (int i = 0; i < 10; i++) {
            level.m_8767_(ModParticles.GLOW_MOTE.get(), x + to.f_82479_ * i / 10,
                    y + to.f_82480_ * i / 10, z + to.f_82481_ * i / 10, 1, 0.05, 0.05, 0.05, 0);
        }
        PlankNet.to(p, PlankNet.flash(0xFFFFF2C8, 10, 0.18F));
        // The message index cycles from 1 to 12. For example, the 13th stored memory gives (13 -
        // 1) % 12 + 1 = 1, and a full list of 1024 always gives 1023 % 12 + 1 = 4.
        p.m_213846_(Component.m_237115_(
                "memory.plankrealm." + ((memories.size() - 1) % 12 + 1)));
        say(p, "memory_reward");
    }

    /**
     * Has two paths. When m_6144_ holds, it is a free emergency return that needs enough
     * RealmTicks. Otherwise it is a paid return that requires 3 amber resin and 1 echo shard.
     */
    private static void returnAtAnchor(ServerPlayer p, BlockPos pos) {
        RealmLore.unlock(p, "anchor");
        CompoundTag profile = RealmTravel.profile(p);
        // The config is in seconds and RealmTicks counts ticks, so the value is multiplied by 20.
        int needTicks = RealmConfig.EMERGENCY_EXIT_SECONDS.get() * 20;
        if (p.m_6144_()) {
            if (profile.m_128451_("RealmTicks") >= needTicks) {
                RealmTravel.beginAnchorReturn(p, pos, false);
            } else {
                // Rounds the remaining time up to whole seconds. For example, 21 ticks left gives
                // (21 + 19) / 20 = 2.
                p.m_5661_(Component.m_237110_("message.plankrealm.emergency_wait",
                        (needTicks - profile.m_128451_("RealmTicks") + 19) / 20), false);
            }
            return;
        }
        // Only checks the items here; the true flag passed to beginAnchorReturn marks the paid
        // path.
        if (has(p, ModContent.AMBER_RESIN.get(), 3)
                && has(p, ModContent.ECHO_SHARD.get(), 1)) {
            RealmTravel.beginAnchorReturn(p, pos, true);
        } else {
            say(p, "anchor_cost");
        }
    }

    private static void listenAtPlaque(ServerPlayer p, ServerLevel level, BlockPos pos) {
        say(p, "chamber_plaque");
        level.m_5594_(null, pos, ModSounds.WHISPER.get(), SoundSource.BLOCKS, 0.8F,
                0.65F);
        level.m_8767_(ModParticles.RUNE.get(),
                pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                12, 0.6, 0.3, 0.6, 0.03);
        // A negative fate means the nearest altar has no recorded outcome, so no fate line is
        // shown.
        int fate = RealmEndings.get(level).fate(RealmTravel.nearestAltar(pos));
        if (fate >= 0) {
            p.m_213846_(Component.m_237115_("message.plankrealm.plaque_fate."
                    + RealmEndings.key(fate)));
        }
        // ChamberRead makes the long lore message appear once per player profile, while the plaque
        // text and effects repeat on every use.
        if (!RealmTravel.profile(p).m_128471_("ChamberRead")) {
            RealmTravel.profile(p).m_128379_("ChamberRead", true);
            p.m_213846_(Component.m_237115_("message.plankrealm.chamber_lore"));
        }
    }

    /**
     * Sums matching stack sizes over every inventory slot, so items split across several stacks
     * still count toward the total.
     */
    public static boolean has(Player p, Item item, int count) {
        int total = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            if (p.m_150109_().m_8020_(i).m_150930_(item)) {
                total += p.m_150109_().m_8020_(i).m_41613_();
            }
        }
        return total >= count;
    }

    public static void take(Player p, Item item, int count) {
        // Removes from slots in index order until count reaches zero. If fewer items exist, it
        // removes all it finds without reporting a shortfall, so callers should check has first.
        for (int i = 0; i < p.m_150109_().m_6643_() && count > 0; i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (s.m_150930_(item)) {
                int n = Math.min(count, s.m_41613_());
                s.m_41774_(n);
                count -= n;
            }
        }
        // Marks the inventory changed after editing stacks in place.
        p.m_150109_().m_6596_();
    }

    public static void give(Player p, ItemStack stack) {
        // Items that do not fit in the inventory are dropped as an item entity instead of being
        // lost.
        if (!p.m_150109_().m_36054_(stack)) {
            p.m_36176_(stack, false);
        }
    }

    /**
     * Every message key gets the message.plankrealm prefix and is shown in chat (false rather than
     * the action bar).
     */
    private static void say(Player p, String key) {
        p.m_5661_(Component.m_237115_("message.plankrealm." + key), false);
    }
}
