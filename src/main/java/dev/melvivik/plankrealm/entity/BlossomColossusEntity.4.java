package dev.melvivik.plankrealm.entity;

import dev.melvivik.plankrealm.block.RealmBlock;
import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;
import dev.melvivik.plankrealm.world.RealmEndings;
import dev.melvivik.plankrealm.world.RealmLore;
import dev.melvivik.plankrealm.world.RealmTravel;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BlossomColossusEntity extends Monster {
    private static final EntityDataAccessor<Integer> PHASE =
        SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TICK =
        SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DESCENT_X =
        SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DESCENT_Z =
        SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> AGITATED =
        SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> FURY =
        SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);

    public final ColossusFeet.State feet = new ColossusFeet.State();
    private int huntCooldown = 80;
    private int aloneTicks;
    private double crawlPhase;
    private long sleepUntil;
    private float coreStrikes;

    /** Ceiling behaviour: hanging (8), crawling (9), watching (10), descending (1) and climbing back (11). */
    private void tickCeiling(ServerLevel level) {
        int action = getAction();
        int t = getActionTick();
        AABB territory = new AABB(getArenaOrigin()).m_82377_(104.0, 170.0, 104.0);
        // Spectators, flying creative players and players with 200 or fewer realm ticks never
        // count as observers, so they add no noise and take no cues.
        List<Player> observers = level.m_6443_(Player.class, territory, p ->
            p.m_6084_() && !p.m_5833_() && (!p.m_7500_() || !p.m_150110_().f_35935_)
                && RealmTravel.profile(p).m_128451_("RealmTicks") > 200);
        Player watcher = observers.stream()
            .min(Comparator.comparingDouble(p -> horizontalDistance(p.m_20182_(), Vec3.m_82512_(getArenaOrigin()))))
            .orElse(null);
        boolean danger = level.m_46791_() != Difficulty.PEACEFUL;
        if (action != 8 && action != 9) {
            if (action == 10) {
                // Watching: held still while the alert decides whether it drops.
                m_20256_(Vec3.f_82478_);
                Player hunted = tickAlert(level, observers, danger);
                if (hunted != null) m_6710_(hunted);
                Player listener = m_5448_() instanceof Player hp ? hp : watcher;
                m_146922_(Mth.m_14148_(m_146908_(), 0.0F, 1.6f));
                f_20883_ = m_146908_();
                if (listener != null) {
                    // The yaw from atan2 is shifted by 270 degrees to match the head's frame; body
                    // yaw drifts toward 0 while only the head tracks the listener.
                    float head = (float) (Mth.m_14136_(listener.m_20189_() - m_20189_(), listener.m_20185_() - m_20185_()) * 180 / Math.PI) - 270f;
                    f_20885_ = head;
                }
                if (t % 30 == 0)
                    level.m_6263_(null, m_20185_(), m_20186_() - 8, m_20189_(), ModSounds.COLOSSUS_CHITTER.get(),
                        SoundSource.HOSTILE, 4.0f, 0.5f + alert / 300f);
                if (t % 3 == 0)
                    level.m_8767_(ModParticles.WEB_FLECK.get(),
                        m_20185_() + (f_19796_.m_188500_() - 0.5) * 12, m_20186_() - 3,
                        m_20189_() + (f_19796_.m_188500_() - 0.5) * 12, 1, 0, -0.05, 0, 0.01);
                // While watching at full alert stage, the alert keeps climbing, faster after three seconds.
                if (danger && alertStage >= 2 && f_19797_ % 10 == 0)
                    alert = Math.min(100f, alert + (t > 60 ? 6f : 2f));
                if (danger && alertStage >= 2) {
                    // The drop needs a listener; with full alert but no target or observer the
                    // colossus keeps watching.
                    if (alert >= 100f && listener != null) {
                        // The descent offset is stored relative to the arena origin block centre
                        // (hence the 0.5), so the descent path can start from wherever the watch
                        // ended.
                        f_19804_.m_135381_(DESCENT_X, (float) (m_20185_() - getArenaOrigin().m_123341_() - 0.5));
                        f_19804_.m_135381_(DESCENT_Z, (float) (m_20189_() - getArenaOrigin().m_123343_() - 0.5));
                        m_6710_(listener);
                        m_146922_(0);
                        f_20883_ = 0;
                        f_20885_ = 0;
                        setAction(1);
                        // Everyone in the territory is marked as having woken it and is warned.
                        for (Player p : observers)
                            if (inTerritory(p)) RealmTravel.profile(p).m_128379_("WokeIt", true);
                        for (Player p : observers) {
                            if (inTerritory(p)) p.m_5661_(Component.m_237115_("message.plankrealm.descent_warning"), false);
                        }
                    }
                } else {
                    m_6710_(null);
                    setAction(8);
                }
            } else if (action == 1 || action == 11) {
                // Descent runs the path forward, the climb back runs it in reverse.
                float dh = action == 1 ? t : 320 - t;
                Vec3 path = descentPoint(Mth.m_14036_(dh, 0.0F, 320.0F));
                moveKinematic(path, 2.0);
                float keep = action == 11 ? 180 : 0;
                m_146922_(keep);
                f_20885_ = keep;
                f_20883_ = keep;
                if (t % 60 == 0) level.m_5594_(null, getArenaOrigin(), ModSounds.CREAK.get(), SoundSource.HOSTILE, 4.0f, 0.45f);
                if (action == 1) descentCues(level, t, watcher);
                // Landing clears noPhysics and velocity; after the climb the colossus sleeps 1200
                // ticks, so the alert cannot rise for a minute.
                if (t >= 320) {
                    f_19794_ = false;
                    m_20256_(Vec3.f_82478_);
                    if (action == 1) {
                        // More armor the more hunger the arena has recorded.
                        int hungered = RealmEndings.get(level).hunger(getArenaOrigin());
                        if (hungered > 0) {
                            AttributeInstance armor = m_21051_(Attributes.f_22284_);
                            // Base value replaced, not added to: one recorded hunger gives 11
                            // armor, two give 14.
                            if (armor != null) armor.m_22100_(8.0 + hungered * 3.0);
                        }
                        setAction(0);
                        huntCooldown = 20;
                        aloneTicks = 0;
                        // Keep a live target inside the territory, otherwise take the nearest observer.
                        if (!(m_5448_() instanceof Player tp && tp.m_6084_() && inTerritory(tp))) m_6710_(watcher);
                        ColossusFeet.land(feet);
                    } else {
                        // Back on the ceiling: alert reset, fury raised and a minute of sleep.
                        f_19804_.m_135381_(PHASE, 1);
                        setAction(8);
                        m_6710_(null);
                        m_146922_(180);
                        alert = 0;
                        alertStage = 0;
                        f_19804_.m_135381_(AGITATED, false);
                        f_19804_.m_135381_(FURY, 1);
                        coreStrikes = 0;
                        sleepUntil = level.m_46467_() + 1200L;
                    }
                }
            }
        } else {
            if (action == 9) {
                // Crawl along a wandering loop above the arena; the pace pulses with tick count.
                crawlPhase += 0.0045 * Math.max(0, Math.sin(f_19797_ * 0.035)) * 2.2;
                Vec3 tgt = new Vec3(getArenaOrigin().m_123341_() + 0.5 + Math.sin(crawlPhase) * 11,
                    194,
                    getArenaOrigin().m_123343_() + 18.5 + Math.cos(crawlPhase * 1.3) * 9);
                Vec3 step = tgt.m_82546_(m_20182_());
                if (step.m_165924_() > 0.05) {
                    // face the next point, then step toward it once roughly facing it
                    float want = (float) (Mth.m_14136_(step.f_82479_, -step.f_82481_) * 180 / Math.PI);
                    m_146922_(Mth.m_14148_(m_146908_(), want, 1.1f));
                    f_20883_ = f_20885_ = m_146908_();
                    // It only moves when within 25 degrees of the wanted heading, so it turns in
                    // place first.
                    if (Math.abs(Mth.m_14177_(want - m_146908_())) < 25f) moveKinematic(tgt, 0.11);
                }
            } else {
                m_20256_(Vec3.f_82478_);
            }
            // Eases back to the ceiling height.
            if (Math.abs(m_20186_() - 194.0) > 0.01)
                m_6034_(m_20185_(), Mth.m_14121_((float) m_20186_(), 194.0f, 0.05f), m_20189_());
            if (t % 120 == 0) level.m_5594_(null, getArenaOrigin(), ModSounds.CREAK.get(), SoundSource.HOSTILE, 4.0f, 0.48f);
            if (t % 160 == 40) level.m_6263_(null, m_20185_(), m_20186_() - 10, m_20189_(), ModSounds.COLOSSUS_CHITTER.get(),
                SoundSource.HOSTILE, 3.0f, 0.6f);
            if (t % 7 == 0)
                level.m_8767_(ModParticles.ASH.get(), m_20185_() + (f_19796_.m_188500_() - 0.5) * 16,
                    m_20186_() - 2, m_20189_() + (f_19796_.m_188500_() - 0.5) * 16, 1, 0, 0, 0, 0);
            Player near = tickAlert(level, observers, danger);
            // Hanging or crawling switches to watching only at stage 2 with a loud player on a
            // non-peaceful world.
            if (alertStage >= 2 && near != null && danger) {
                m_6710_(near);
                setAction(10);
            } else if (t >= (action == 8 ? 180 : 260)) {
                // Alternate between hanging still and crawling.
                setAction(action == 8 ? 9 : 8);
            }
        }
        // The action tick only advances if no transition happened this tick; setAction is expected
        // to reset the counter when the action changes. The cap keeps the integer bounded during
        // long watches.
        if (getAction() == action) f_19804_.m_135381_(ACTION_TICK, Math.min(t + 1, 100000));
    }

    /** Awareness from 0 (unaware) to 100. */
    private float alert;
    /** Alert stage: 0 calm, 1 stirred, 2 listening. */
    private int alertStage;

    public float getAlert() { return alert; }

    /** Within 96 blocks horizontally of the arena centre. */
    private boolean inTerritory(Player p) {
        // horizontalDistance is compared against a squared radius: 9216 is 96 squared, so the
        // helper must keep returning squared horizontal distance for this check and the sqrt in
        // tickAlert to stay consistent.
        return horizontalDistance(p.m_20182_(), Vec3.m_82512_(getArenaOrigin())) < 9216.0;
    }

    /** Updates the alert from the observers' noise and returns the loudest player once it is stirred. */
    @Nullable
    private Player tickAlert(ServerLevel level, List<Player> observers, boolean danger) {
        Player hunted = null;
        float worst = 0;
        float rise = 0;
        boolean asleep = level.m_46467_() < sleepUntil;
        for (Player p : observers) {
            // Players in the observer box but beyond 96 blocks horizontally clear their flags each
            // tick; the advancement fires only on the first such tick after an entry with the
            // heart reached and without waking it.
            if (!inTerritory(p)) {
                // Leaving after reaching the heart without waking it grants the advancement; flags reset.
                CompoundTag d = RealmTravel.profile(p);
                if (d.m_128471_("InTerritory") && d.m_128471_("ReachedHeart")
                        && !d.m_128471_("WokeIt")
                        && p instanceof ServerPlayer sp)
                    RealmEndings.grantAdvancement(sp, "boss");
                d.m_128379_("InTerritory", false);
                d.m_128379_("ReachedHeart", false);
                d.m_128379_("WokeIt", false);
                continue;
            }
            CompoundTag d = RealmTravel.profile(p);
            if (!d.m_128471_("InTerritory")) {
                d.m_128379_("InTerritory", true);
                p.m_5661_(Component.m_237115_("message.plankrealm.territory"), false);
                if (p instanceof ServerPlayer sp) unlockLore(sp, "guardian");
            }
            // Throttled to two updates a second.
            if (f_19797_ % 10 != 0) continue;
            double dist = Math.sqrt(horizontalDistance(p.m_20182_(), Vec3.m_82512_(getArenaOrigin())));
            if (dist < 24) d.m_128379_("ReachedHeart", true);
            float gain = 0;
            gain += Math.min(8f, d.m_128451_("Noise") * 0.2f);
            if (p.m_20142_()) gain += 3f;
            if (!p.m_20096_() && p.m_20184_().f_82480_ > 0.08) gain += 2f;
            if (p.m_20184_().m_165925_() > 0.004) gain += 0.6f;
            if (dist < 32) gain += 1.0f;
            // Sneaking and the charm multiply the whole summed gain, including noise, so they must
            // stay after every additive term.
            if (p.m_6144_()) gain *= 0.2f;
            if (RealmBlock.has(p, ModContent.HUSH_CHARM.get(), 1)) gain *= 0.6f;
            // Distance scaling: nearer players count for more.
            float vis = (float) Mth.m_14008_(1.35 - dist / 96.0, 0.3, 1.1);
            gain *= vis;
            rise += gain;
            if (gain > worst) {
                worst = gain;
                hunted = p;
            }
        }
        if (f_19797_ % 10 == 0) {
            // Peaceful difficulty and the sleep window after climbing back both zero the rise, so
            // the alert can only decay then.
            if (!danger || asleep) rise = 0;
            float was = alert;
            // Each half-second update adds half of (rise minus a decay): 0.8 when anyone made
            // noise, 2.5 when silent. With a rise of 4 the alert climbs by 1.6; in silence it
            // falls by 1.25, clamped to 0..100.
            alert = Mth.m_14036_(alert + (rise - (rise > 0.01f ? 0.8f : 2.5f)) * 0.5f, 0f, 100f);
            int shown = alert >= 55f ? 2 : alert >= 25f ? 1 : 0;
            // Hysteresis: a stage is only dropped once the alert falls clearly below its threshold.
            if (shown < alertStage && alert > (alertStage == 2 ? 40f : 17f)) shown = alertStage;
            if (shown != alertStage) alertCue(level, observers, shown, alertStage);
            alertStage = shown;
            f_19804_.m_135381_(AGITATED, shown >= 1);
            // While agitated, dust falls around players in the territory.
            if (shown >= 1) for (Player p : observers) {
                // Each player gets dust with chance 1 in 2 at stage 2 or 1 in 4 at stage 1, and of
                // those, 1 in 6 also hear the private dust sound.
                if (!inTerritory(p) || f_19796_.m_188503_(shown == 2 ? 2 : 4) != 0) continue;
                if (f_19796_.m_188503_(6) == 0 && p instanceof ServerPlayer sp2) {
                    // Sent to this player only.
                    sp2.f_8906_.m_9829_(new ClientboundSoundPacket(BuiltInRegistries.f_256894_.m_263177_(ModSounds.CEILING_DUST.get()), SoundSource.HOSTILE,
                        p.m_20185_() + (f_19796_.m_188500_() - 0.5) * 8, p.m_20186_() + 6,
                        p.m_20189_() + (f_19796_.m_188500_() - 0.5) * 8, 0.8f, 0.9f + f_19796_.m_188501_() * 0.2f,
                        f_19796_.m_188505_()));
                }
                level.m_8767_(ModParticles.DUST.get(),
                    p.m_20185_() + (f_19796_.m_188500_() - 0.5) * 10, p.m_20186_() + 9,
                    p.m_20189_() + (f_19796_.m_188500_() - 0.5) * 10, 3, 2, 0.5, 2, 0.01);
            }
            if (shown >= 1 && f_19797_ % 80 == 0)
                level.m_6263_(null, m_20185_(), m_20186_() - 6, m_20189_(), ModSounds.CREAK.get(),
                    SoundSource.HOSTILE, 6.0f, 0.42f + alert / 400f);
            // Alert readout to every observer; zero outside the territory.
            for (Player p : observers) if (p instanceof ServerPlayer sp)
                PlankNet.to(sp, PlankNet.alert(inTerritory(p) ? alert : 0f,
                    inTerritory(p) ? alertStage : 0, inTerritory(p)));
        }
        // Both branches return hunted, so any player is returned from stage 1 upward and null only
        // at stage 0; hunted is also null on ticks that are not multiples of ten, since the gain
        // loop is skipped then.
        return alertStage >= 2 ? hunted : alertStage >= 1 ? hunted : null;
    }

    /** Sounds, screen effects and messages for players in the territory when the alert stage changes. */
    private void alertCue(ServerLevel level, List<Player> observers, int stage, int was) {
        for (Player p : observers) {
            if (!inTerritory(p) || !(p instanceof ServerPlayer sp)) continue;
            Vec3 head = p.m_20182_().m_82520_(0, 18, 0);
            // Any upward stage change unlocks the waking lore; a jump from 0 to 2 plays only the
            // listen cues.
            if (stage > was) unlockLore(sp, "waking");
            if (stage > was && stage == 1) {
                level.m_6263_(null, head.f_82479_, head.f_82480_, head.f_82481_, ModSounds.COLOSSUS_STIR.get(),
                    SoundSource.HOSTILE, 3f, 0.9f + f_19796_.m_188501_() * 0.1f);
                PlankNet.to(sp, PlankNet.shake(0.08f, 30));
                sp.m_5661_(Component.m_237115_("message.plankrealm.alert.stir"), true);
            } else if (stage > was && stage == 2) {
                level.m_6263_(null, head.f_82479_, head.f_82480_, head.f_82481_, ModSounds.COLOSSUS_LISTEN.get(),
                    SoundSource.HOSTILE, 3f, 0.85f);
                level.m_5594_(null, sp.m_20183_(), ModSounds.TENSION_STING.get(),
                    SoundSource.HOSTILE, 0.8f, 0.75f);
                PlankNet.to(sp, PlankNet.realmState(1));
                PlankNet.to(sp, PlankNet.sting(0, 50));
                sp.m_5661_(Component.m_237115_("message.plankrealm.alert.listen"), false);
            } else if (stage < was && stage == 0) {
                level.m_6263_(null, head.f_82479_, head.f_82480_, head.f_82481_, ModSounds.COLOSSUS_SETTLE.get(),
                    SoundSource.HOSTILE, 2.5f, 0.9f);
                PlankNet.to(sp, PlankNet.realmState(0));
                sp.m_5661_(Component.m_237115_("message.plankrealm.alert.settle"), true);
            } else if (stage < was) {
                sp.m_5661_(Component.m_237115_("message.plankrealm.alert.calmer"), true);
            }
        }
    }

    private static void unlockLore(ServerPlayer p, String id) {
        RealmLore.unlock(p, id);
    }

}
