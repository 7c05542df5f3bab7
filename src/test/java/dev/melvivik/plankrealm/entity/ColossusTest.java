/*
 * Server tests of the Blossom Colossus in a habitat chamber built round HOME. They cover noise
 * raising its alert and waking it, saving and loading, a floor-loaded resident going home, core
 * hits, fury and stagger, amber resin ending action 22, petals lulling it into the mercy ending,
 * and boss bar viewers by range. host and realm are shared statics reset by arena, or inline in
 * the second test, so that reset must come before player or colossus. tickUntil advances one tick
 * at a time until a condition holds, and fails after max ticks.
 */
package dev.melvivik.plankrealm.entity;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.block.RealmBlock;
import dev.melvivik.plankrealm.net.FxPacket;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.registry.ModEntities;
import dev.melvivik.plankrealm.registry.ModSounds;
import dev.melvivik.plankrealm.world.RealmLore;
import dev.melvivik.plankrealm.world.RealmTravel;
import dev.melvivik.plankrealm.worldgen.WoodenCityFeature;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Net;

import static org.junit.jupiter.api.Assertions.*;

public class ColossusTest {
    public static final BlockPos HOME = new BlockPos(136, 63, 136);
    public static Host host;
    public static ServerLevel realm;

    /** A realm with the habitat chamber round the nest at HOME built, nests off, no ambient Boardlings. */
    public static void arena() {
        // Ambient and ceiling encounters are off, so only the spawned colossus acts.
        host = TestWorld.start("[realm]\nambientEncounters = false\nceilingEncounters = false\n");
        realm = host.server().m_129880_(RealmTravel.REALM);
        realm.standinLoadRadius = 0;
        // Builds the 49 sections with indices 5 to 11 on each axis, all placed relative to HOME.
        for (int x = 5; x <= 11; x++) for (int z = 5; z <= 11; z++) WoodenCityFeature.buildHabitatSection(realm, x, z, HOME);
    }

    /** A player past its first 200 realm ticks, standing on the realm floor at (x, z). */
    public static ServerPlayer player(String name, double x, double z) {
        ServerPlayer p = host.join(name);
        RealmTravel.profile(p).m_128405_("RealmTicks", 300);
        p.m_8999_(realm, x, 63, z, 0, 0);
        return p;
    }

    /** A colossus on the chamber floor at z, facing +z; a resident hanging over HOME when z is NaN. */
    public static BlossomColossusEntity colossus(double z) {
        BlossomColossusEntity b = ModEntities.BLOSSOM_COLOSSUS.get().m_20615_(realm);
        // NaN selects a ceiling home over HOME in place of a floor position at x 136.5, y 63.
        if (Double.isNaN(z)) b.initializeCeilingHome(HOME);
        else b.m_7678_(136.5, 63, z, 0, 0);
        realm.m_7967_(b);
        return b;
    }

    public static void tickUntil(BooleanSupplier done, int max) {
        // The condition is checked before each tick, so nothing ticks if it already holds; the
        // test fails once i reaches max.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < max, "not reached in " + max + " ticks");
            host.tick();
        }
    }

    public static boolean said(List<Component> lines, String key) {
        // Matches a line by its key, with the message.plankrealm. prefix added to the given key.
        return lines.stream().anyMatch(c -> ((MutableComponent) c).getKey().equals("message.plankrealm." + key));
    }

    static void use(ServerPlayer p) {
        p.standinUseItem(InteractionHand.MAIN_HAND);
    }

    @Test
    void noiseStirsItListensAndDropsThenHuntsAndOnPeacefulClimbsHome() {
        arena();
        BlossomColossusEntity b = colossus(Double.NaN);
        // Along z, Ann stands 25.5 blocks from HOME, Bob 55.5 and Cy 110.5; only Ann sprints.
        ServerPlayer ann = player("Ann", 136.5, 110.5), bob = player("Bob", 136.5, 80.5), cy = player("Cy", 136.5, 246.5);
        ann.m_6858_(true);
        ann.m_6853_(true);
        // Up to 1200 ticks until action 1; on the tick each message first appears, the alert must
        // have crossed 25 for stir or 55 for listen, for example going from 24.8 to 25.3.
        for (int i = 0; b.getAction() != 1; i++) {
            assertTrue(i < 1200);
            float before = b.getAlert();
            boolean stirred = said(ann.standinActionBar(), "alert.stir"), listened = said(ann.standinMessages(), "alert.listen");
            host.tick();
            if (!stirred && said(ann.standinActionBar(), "alert.stir")) assertTrue(before < 25 && b.getAlert() >= 25);
            if (!listened && said(ann.standinMessages(), "alert.listen")) assertTrue(before < 55 && b.getAlert() >= 55);
        }
        assertTrue(said(ann.standinActionBar(), "alert.stir") && said(ann.standinMessages(), "alert.listen"));
        assertTrue(said(ann.standinMessages(), "descent_warning"));
        // Past action tick 272 the landing has struck, giving the effect to Ann but not to Bob,
        // 55.5 blocks off.
        tickUntil(() -> b.getActionTick() > 272, 300);
        assertTrue(ann.m_21023_(MobEffects.f_19597_), "the landing hits within 16 blocks");
        assertFalse(bob.m_21023_(MobEffects.f_19597_));
        tickUntil(() -> b.getAction() == 0, 60);
        assertSame(ann, b.m_5448_());
        // On peaceful it drops the fight and reaches action 11 within 400 ticks.
        realm.standinDifficulty = Difficulty.PEACEFUL;
        tickUntil(() -> b.getAction() == 11, 400);
        // 110 blocks from the nest: woken into the fight state, then given the reset
        List<Integer> states = Net.sentTo(cy).stream().filter(m -> m instanceof FxPacket f && f.type() == 10)
                .map(m -> ((FxPacket) m).color()).toList();
        // The last two type-10 packets sent to Cy must carry the values 2 and then 0.
        assertEquals(List.of(2, 0), states.subList(Math.max(0, states.size() - 2), states.size()));
        tickUntil(() -> b.getAction() == 8, 330);
        assertNull(b.m_5448_());
        // It ends with no target at a height of 194, within 1.
        assertEquals(194, b.m_20186_(), 1.0);
    }

    @Test
    void sneakingTheHushCharmAndDistanceQuietTheNoise() {
        host = TestWorld.start("[realm]\nambientEncounters = false\nceilingEncounters = false\n");
        realm = host.server().m_129880_(RealmTravel.REALM);
        realm.standinLoadRadius = 0;
        float[] alert = new float[4];
        BlossomColossusEntity[] bosses = new BlossomColossusEntity[4];
        for (int i = 0; i < 4; i++) {
            // Four colossi 256 blocks apart in a 2 by 2 grid, each with its own sprinting player:
            // players 0 to 2 stand 25 blocks before their home on z and player 3 stands 90; player
            // 1 also sneaks and player 2 carries the hush charm.
            int x = 136 + 256 * (i % 2), z = 136 + 256 * (i / 2);
            bosses[i] = ModEntities.BLOSSOM_COLOSSUS.get().m_20615_(realm);
            bosses[i].initializeCeilingHome(new BlockPos(x, 63, z));
            realm.m_7967_(bosses[i]);
            ServerPlayer p = player("P" + i, x + 0.5, z - (i == 3 ? 90 : 25));
            p.m_6858_(true);
            p.m_6853_(true);
            if (i == 1) p.m_20260_(true);
            if (i == 2) p.m_150109_().m_36054_(new ItemStack(ModContent.HUSH_CHARM.get()));
        }
        host.tick(150);
        for (int i = 0; i < 4; i++) alert[i] = bosses[i].getAlert();
        assertTrue(alert[0] > 10, "sprinting near the heart raises the alert");
        assertTrue(alert[1] < alert[2] && alert[2] < alert[0], "sneaking, then the charm, lower it");
        assertTrue(alert[3] < alert[0], "distance lowers it");
    }

    @Test
    void savesAndLoadsAndAResidentLeftAloneWalksHome() {
        arena();
        BlossomColossusEntity b = colossus(Double.NaN);
        host.tick(200);
        CompoundTag tag = b.m_20240_(new CompoundTag());
        BlossomColossusEntity c = ModEntities.BLOSSOM_COLOSSUS.get().m_20615_(realm);
        // Loading the saved tag into a fresh entity must restore action 9, its action tick, the
        // arena origin and the ceiling rest.
        c.m_20258_(tag);
        assertEquals(9, c.getAction());
        assertEquals(b.getActionTick(), c.getActionTick());
        assertEquals(HOME, c.getArenaOrigin());
        assertTrue(c.restsOnCeiling());
        // saved while on the floor, it starts over at 0; alone for 240 ticks it goes home
        b.m_146870_();
        // The tag is edited to action 7 on the floor at z 107.5 with yaw 0.
        tag.m_128405_("Action", 7);
        tag.m_128347_("PosY", 63);
        tag.m_128347_("PosZ", 107.5);
        tag.m_128350_("Yaw", 0);
        BlossomColossusEntity d = ModEntities.BLOSSOM_COLOSSUS.get().m_20615_(realm);
        d.m_20258_(tag);
        realm.m_7967_(d);
        // Loaded on the floor it starts over at action 0, keeps that and yaw 0 through 240 ticks
        // alone, then reaches action 11 within 400 more.
        assertEquals(0, d.getAction());
        host.tick(240);
        assertEquals(0, d.getAction());
        assertEquals(0, d.m_146908_(), 0.01);
        tickUntil(() -> d.getAction() == 11, 400);
    }

    @Test
    void bodyHitsAreDeflectedAndCoreHitsRaiseFuryAndStaggerAt36() {
        arena();
        ServerPlayer ann = player("Ann", 136.5, 130.5);
        BlossomColossusEntity b = colossus(105.5);
        var damage = ann.m_21051_(Attributes.f_22281_);
        // Hits wait for action 7 at or past its 44th tick.
        tickUntil(() -> b.getAction() == 7 && b.getActionTick() >= 44, 300);
        // Part 8 is the one hit as the core.
        ColossusPart core = (ColossusPart) b.getParts()[8];
        damage.m_22100_(12);
        ann.m_5706_(core);
        ann.m_5706_(core);
        damage.m_22100_(11);
        assertTrue(ann.m_5706_(core));
        // 12 + 12 + 11 = 35 core damage leaves it in action 7.
        assertEquals(7, b.getAction(), "35 core damage is not enough");
        // One more point makes 36, which moves it to action 6 and fury 1.
        damage.m_22100_(1);
        ann.m_5706_(core);
        assertEquals(6, b.getAction(), "36 core damage staggers it");
        assertEquals(1, b.getFury());
        // Two more 12-damage core hits raise fury to 2.
        damage.m_22100_(12);
        ann.m_5706_(core);
        ann.m_5706_(core);
        assertEquals(2, b.getFury());
        assertTrue(said(ann.standinActionBar(), "fury.2"));
        // Body hits must report false; up to 40 tries, 6 ticks apart, until unharmed_core shows,
        // after which health must read 420.
        for (int i = 0; i < 40 && !said(ann.standinActionBar(), "unharmed_core"); i++) {
            assertFalse(ann.m_5706_(b));
            host.tick(6);
        }
        assertTrue(said(ann.standinActionBar(), "unharmed_core"));
        assertEquals(420, b.m_21223_());
    }

    @Test
    void eatingAmberResinNearbyFreesTheCaptive() {
        arena();
        ServerPlayer ann = player("Ann", 136.5, 130.5), bob = player("Bob", 136.5, 65.5);
        BlossomColossusEntity b = colossus(105.5);
        // Waits up to 400 ticks for action 22; Bob then eats resin nearby.
        tickUntil(() -> b.getAction() == 22, 400);
        bob.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModContent.AMBER_RESIN.get()));
        use(bob);
        tickUntil(() -> b.getAction() != 22, 60);
        // Breaking it gives action 6 with variant 1, and Ann is alive with the effect.
        assertEquals(6, b.getAction());
        assertEquals(1, b.getVariant());
        assertTrue(ann.m_6084_());
        assertTrue(ann.m_21023_(MobEffects.f_19591_));
        assertTrue(said(bob.standinActionBar(), "capture_broken"));
    }

    @Test
    void threeLullsWhileStaggeredOrBloomingSootheItIntoMercy() {
        arena();
        ServerPlayer ann = player("Ann", 136.5, 130.5);
        BlossomColossusEntity b = colossus(105.5);
        // Three petals, one for each lull.
        ann.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModContent.LULLABY_PETAL.get(), 3));
        host.tick(10);
        // Before action 7 the lull is refused and all three petals stay.
        use(ann);
        assertTrue(said(ann.standinActionBar(), "lull_need_stagger"));
        assertEquals(3, ann.m_21205_().m_41613_(), "a refused lull keeps the petal");
        tickUntil(() -> b.getAction() == 7, 300);
        // A lull during action 7 counts 1 and puts it in action 6.
        use(ann);
        assertEquals(1, b.getLulls());
        assertEquals(6, b.getAction());
        host.tick(60);
        // 60 ticks later a lull still counts, bringing the total to 2.
        use(ann);
        assertEquals(2, b.getLulls());
        tickUntil(() -> b.getAction() == 7, 400);
        // The third lull, at action 7, starts action 19, clears the target and grants the lore,
        // the bud and the mercy advancement.
        use(ann);
        assertEquals(19, b.getAction());
        assertNull(b.m_5448_());
        assertTrue(Net.sentTo(ann).contains(FxPacket.of(12, 0, 0, 0, 0, 0, 0, 100, 0, 8)));
        assertTrue(RealmLore.knows(ann, "lullaby"));
        assertTrue(RealmBlock.has(ann, ModContent.DORMANT_BUD.get(), 1));
        assertTrue(ann.m_8960_().standinIsDone(new ResourceLocation("plankrealm", "ending_mercy")));
        // The lullaby sound must have played within 12 ticks.
        host.tick(12);
        assertTrue(realm.standinSounds.stream().anyMatch(s -> s.sound() == ModSounds.COLOSSUS_LULLABY.get()));
        tickUntil(() -> said(ann.standinMessages(), "lulled_home"), 120);
        // The lulled_home message comes at action tick 121.
        assertEquals(121, b.getActionTick());
        tickUntil(() -> b.getAction() != 19, 50);
        // Leaving action 19 resets the lull count to 0.
        assertEquals(0, b.getLulls());
        host.tick(20);
        assertNull(b.m_5448_(), "it rests");
    }

    @Test
    void bossBarShowsHealthWithin72WhileHuntingAndDropsBeyond96OrOnLeaving() throws ReflectiveOperationException {
        arena();
        // Along z, Ann is 20 blocks from the colossus at 105.5, Bob 60 and Carl 80.
        ServerPlayer ann = player("Ann", 136.5, 125.5), bob = player("Bob", 136.5, 165.5), carl = player("Carl", 136.5, 185.5);
        BlossomColossusEntity b = colossus(105.5);
        // The boss bar is private, so it is read by reflection.
        var field = BlossomColossusEntity.class.getDeclaredField("bossBar");
        field.setAccessible(true);
        ServerBossEvent bar = (ServerBossEvent) field.get(b);
        var viewers = bar.m_8324_();
        // At a quarter health, progress reads 0.25 and the colour is white.
        b.m_21153_(b.m_21233_() * 0.25F);
        host.tick(20);
        assertTrue(viewers.contains(ann) && viewers.contains(bob));
        assertEquals(0.25F, bar.standinProgress(), 1e-3F);
        assertEquals(BossEvent.BossBarColor.WHITE, bar.standinColor());
        assertFalse(viewers.contains(carl));
        // Bob 90 blocks away is still a viewer; at 100 blocks he is dropped while Ann stays.
        bob.m_8999_(realm, 136.5, 63, b.m_20189_() + 90, 0, 0);
        host.tick(20);
        assertTrue(viewers.contains(bob));
        bob.m_8999_(realm, 136.5, 63, b.m_20189_() + 100, 0, 0);
        host.tick(20);
        assertFalse(viewers.contains(bob));
        assertTrue(viewers.contains(ann));
        host.leave(ann); // it stops seeing the colossus
        host.tick(20);
        assertFalse(viewers.contains(ann));
    }
}
