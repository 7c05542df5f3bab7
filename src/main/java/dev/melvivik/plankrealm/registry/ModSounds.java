/*
 * Declares the mod's sound events as handles queued on one DeferredRegister for the sound-event
 * registry, under the plankrealm namespace. Each constant goes through sound(), which queues a
 * supplier instead of building the event, so loading the class creates no SoundEvent.
 * register(bus) attaches that queue to the mod event bus. Forge then runs the suppliers when it
 * fires the sound-event registry, and only after that do the constants resolve through get().
 */
package dev.melvivik.plankrealm.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Sound events of the mod. */
public final class ModSounds {
    /**
     * This field must stay above every sound(...) field, because static initializers run in
     * textual order. A constant declared earlier would call sound() while SOUNDS is still null,
     * and class initialization would fail with a NullPointerException.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "plankrealm");

    /**
     * Queues one entry under the given id and returns its handle at once. The handle stays empty
     * until the registry event has run, so calling get() on it earlier throws. Queuing the same id
     * twice makes DeferredRegister reject the second one with an IllegalArgumentException, which
     * surfaces as a failure while this class initializes.
     */
    private static RegistryObject<SoundEvent> sound(String id) {
        // The supplier runs only when the registry fires. For id "creak" it builds the location
        // plankrealm:creak and hands it to SoundEvent.m_262824_ to make the event. The entry name
        // and the event location therefore always carry the same id. An id that is not a valid
        // resource path, such as one with uppercase letters or spaces, makes the ResourceLocation
        // constructor throw. Because that happens inside the supplier, the error appears at
        // registration rather than at class load.
        return SOUNDS.register(id, () -> SoundEvent.m_262824_(new ResourceLocation("plankrealm", id)));
    }

    // Ambience
    public static final RegistryObject<SoundEvent> CREAK = sound("creak");
    public static final RegistryObject<SoundEvent> WHISPER = sound("whisper");
    public static final RegistryObject<SoundEvent> DOOR_PORTAL = sound("door_portal");
    public static final RegistryObject<SoundEvent> REALM_AMBIENCE = sound("realm_ambience");
    public static final RegistryObject<SoundEvent> REALM_WIND = sound("realm_wind");
    public static final RegistryObject<SoundEvent> DISTANT_THUNDER = sound("distant_thunder");

    // Colossus
    public static final RegistryObject<SoundEvent> COLOSSUS_STEP = sound("colossus_step");
    public static final RegistryObject<SoundEvent> COLOSSUS_ROAR = sound("colossus_roar");
    public static final RegistryObject<SoundEvent> COLOSSUS_ROAR_PHASE = sound("colossus_roar_phase");
    public static final RegistryObject<SoundEvent> COLOSSUS_HURT = sound("colossus_hurt");
    public static final RegistryObject<SoundEvent> COLOSSUS_DEATH = sound("colossus_death");
    public static final RegistryObject<SoundEvent> COLOSSUS_CORE_IMPLODE = sound("colossus_core_implode");
    public static final RegistryObject<SoundEvent> COLOSSUS_OVERBLOOM = sound("colossus_overbloom");
    public static final RegistryObject<SoundEvent> COLOSSUS_CLAW_SWING = sound("colossus_claw_swing");
    public static final RegistryObject<SoundEvent> COLOSSUS_SLAM = sound("colossus_slam");
    public static final RegistryObject<SoundEvent> COLOSSUS_CHARGE = sound("colossus_charge");
    public static final RegistryObject<SoundEvent> COLOSSUS_CHARGE_RUSH = sound("colossus_charge_rush");
    public static final RegistryObject<SoundEvent> COLOSSUS_PULSE_CHARGE = sound("colossus_pulse_charge");
    public static final RegistryObject<SoundEvent> COLOSSUS_PULSE_BLAST = sound("colossus_pulse_blast");
    public static final RegistryObject<SoundEvent> COLOSSUS_CAPTURE = sound("colossus_capture");
    public static final RegistryObject<SoundEvent> COLOSSUS_PETAL_OPEN = sound("colossus_petal_open");
    public static final RegistryObject<SoundEvent> COLOSSUS_PETAL_CLOSE = sound("colossus_petal_close");
    public static final RegistryObject<SoundEvent> COLOSSUS_RUPTURE = sound("colossus_rupture");
    public static final RegistryObject<SoundEvent> COLOSSUS_LIGHTNING_CHARGE = sound("colossus_lightning_charge");
    public static final RegistryObject<SoundEvent> COLOSSUS_LIGHTNING_STRIKE = sound("colossus_lightning_strike");
    public static final RegistryObject<SoundEvent> COLOSSUS_SHOCKWAVE = sound("colossus_shockwave");
    public static final RegistryObject<SoundEvent> COLOSSUS_CHITTER = sound("colossus_chitter");
    public static final RegistryObject<SoundEvent> COLOSSUS_SILK = sound("colossus_silk");
    public static final RegistryObject<SoundEvent> COLOSSUS_LAND = sound("colossus_land");
    public static final RegistryObject<SoundEvent> COLOSSUS_LULLABY = sound("colossus_lullaby");
    public static final RegistryObject<SoundEvent> COLOSSUS_SOOTHE = sound("colossus_soothe");
    public static final RegistryObject<SoundEvent> COLOSSUS_STAGGER = sound("colossus_stagger");
    public static final RegistryObject<SoundEvent> COLOSSUS_VICTORY = sound("colossus_victory");

    // Boardlings
    public static final RegistryObject<SoundEvent> BOARDLING_IDLE = sound("boardling_idle");
    public static final RegistryObject<SoundEvent> BOARDLING_ALERT = sound("boardling_alert");
    public static final RegistryObject<SoundEvent> BOARDLING_WINDUP = sound("boardling_windup");
    public static final RegistryObject<SoundEvent> BOARDLING_SWING = sound("boardling_swing");
    public static final RegistryObject<SoundEvent> BOARDLING_HURT = sound("boardling_hurt");
    public static final RegistryObject<SoundEvent> BOARDLING_DEATH = sound("boardling_death");
    public static final RegistryObject<SoundEvent> BOARDLING_STEP = sound("boardling_step");
    public static final RegistryObject<SoundEvent> BOARDLING_ASSEMBLE = sound("boardling_assemble");
    public static final RegistryObject<SoundEvent> BOARDLING_CALM = sound("boardling_calm");

    // Items / world
    public static final RegistryObject<SoundEvent> ANCHOR_CHARGE = sound("anchor_charge");
    public static final RegistryObject<SoundEvent> ANCHOR_RETURN = sound("anchor_return");
    public static final RegistryObject<SoundEvent> MEMORY_RESONANCE = sound("memory_resonance");
    public static final RegistryObject<SoundEvent> SIGIL_CHARGE = sound("sigil_charge");
    public static final RegistryObject<SoundEvent> RESIN_DRIP = sound("resin_drip");
    public static final RegistryObject<SoundEvent> HEARTBEAT = sound("heartbeat");
    public static final RegistryObject<SoundEvent> ENDING_VICTORY = sound("ending_victory");
    public static final RegistryObject<SoundEvent> ENDING_MERCY = sound("ending_mercy");
    public static final RegistryObject<SoundEvent> ENDING_BURN = sound("ending_burn");
    public static final RegistryObject<SoundEvent> ENDING_DEFEAT = sound("ending_defeat");

    public static final RegistryObject<SoundEvent> ASHEN_HEART_BURST = sound("ashen_heart_burst");
    public static final RegistryObject<SoundEvent> LULLABY_PETAL_USE = sound("lullaby_petal_use");

    public static final RegistryObject<SoundEvent> TENSION_STING = sound("tension_sting");

    /**
     * Lookups use each entry's id rather than its position in this class. So these colossus sounds
     * can sit apart from the Colossus group, and fields can be reordered without changing which
     * event a name resolves to.
     */
    public static final RegistryObject<SoundEvent> COLOSSUS_DRONE = sound("colossus_drone");
    public static final RegistryObject<SoundEvent> COLOSSUS_JOINT = sound("colossus_joint");
    public static final RegistryObject<SoundEvent> COLOSSUS_BLOOM = sound("colossus_bloom");
    public static final RegistryObject<SoundEvent> COLOSSUS_UNMAKE = sound("colossus_unmake");
    public static final RegistryObject<SoundEvent> COLOSSUS_DEFLECT = sound("colossus_deflect");
    public static final RegistryObject<SoundEvent> COLOSSUS_GRIP = sound("colossus_grip");
    public static final RegistryObject<SoundEvent> BUILDING_GROAN = sound("building_groan");
    public static final RegistryObject<SoundEvent> COLOSSUS_PULL = sound("colossus_pull");

    // Dread
    public static final RegistryObject<SoundEvent> DREAD_KNOCK = sound("dread_knock");
    public static final RegistryObject<SoundEvent> DREAD_STEPS = sound("dread_steps");
    public static final RegistryObject<SoundEvent> DREAD_BREATH = sound("dread_breath");
    public static final RegistryObject<SoundEvent> DREAD_DRAG = sound("dread_drag");
    public static final RegistryObject<SoundEvent> DREAD_MUSIC_BOX = sound("dread_music_box");
    public static final RegistryObject<SoundEvent> DREAD_SLAM = sound("dread_slam");
    public static final RegistryObject<SoundEvent> DREAD_RING = sound("dread_ring");
    public static final RegistryObject<SoundEvent> DREAD_LAUGH = sound("dread_laugh");
    public static final RegistryObject<SoundEvent> DREAD_WHISPER_CLOSE = sound("dread_whisper_close");
    public static final RegistryObject<SoundEvent> DREAD_DOOR_CREAK = sound("dread_door_creak");
    public static final RegistryObject<SoundEvent> DREAD_SCRATCH = sound("dread_scratch");
    public static final RegistryObject<SoundEvent> DREAD_HUM = sound("dread_hum");
    public static final RegistryObject<SoundEvent> DREAD_SILENCE = sound("dread_silence");
    public static final RegistryObject<SoundEvent> DREAD_VANISH = sound("dread_vanish");

    public static final RegistryObject<SoundEvent> BOARDLING_NECK_CREAK = sound("boardling_neck_creak");

    // Music
    public static final RegistryObject<SoundEvent> MUSIC_REALM = sound("music.realm");
    /**
     * Dots are allowed in resource paths, so "music.realm" yields the location
     * plankrealm:music.realm. The dot stays part of the path and does not split off a namespace,
     * and the field name is independent of the id string.
     */
    public static final RegistryObject<SoundEvent> MUSIC_INDOOR = sound("music.indoor");
    public static final RegistryObject<SoundEvent> MUSIC_DREAD = sound("music.dread");
    public static final RegistryObject<SoundEvent> MUSIC_LULLABY = sound("music.lullaby");
    public static final RegistryObject<SoundEvent> MUSIC_BOARDLING_HUNT = sound("music.boardling_hunt");
    public static final RegistryObject<SoundEvent> MUSIC_COLOSSUS_PRESENCE = sound("music.colossus_presence");
    public static final RegistryObject<SoundEvent> MUSIC_COLOSSUS_CHASE = sound("music.colossus_chase");
    public static final RegistryObject<SoundEvent> MUSIC_BLOOM = sound("music.bloom");
    public static final RegistryObject<SoundEvent> MUSIC_ENDING_SLAIN = sound("music.ending_slain");
    public static final RegistryObject<SoundEvent> MUSIC_ENDING_MERCY = sound("music.ending_mercy");
    public static final RegistryObject<SoundEvent> MUSIC_ENDING_ASH = sound("music.ending_ash");
    public static final RegistryObject<SoundEvent> MUSIC_ENDING_DEVOURED = sound("music.ending_devoured");
    public static final RegistryObject<SoundEvent> MUSIC_SAFE = sound("music.safe");
    public static final RegistryObject<SoundEvent> MUSIC_ARRIVAL = sound("music.arrival");

    public static final RegistryObject<SoundEvent> BOARDLING_KNOCKDOWN = sound("boardling_knockdown");
    public static final RegistryObject<SoundEvent> BOARDLING_GETUP = sound("boardling_getup");
    public static final RegistryObject<SoundEvent> DREAD_FLOORBOARD = sound("dread_floorboard");
    public static final RegistryObject<SoundEvent> DREAD_FAR_GROAN = sound("dread_far_groan");

    public static final RegistryObject<SoundEvent> DREAD_HEARTBEAT = sound("dread_heartbeat");
    public static final RegistryObject<SoundEvent> DREAD_CHAIR_SCRAPE = sound("dread_chair_scrape");
    public static final RegistryObject<SoundEvent> THRESHOLD_OPEN = sound("threshold_open");
    public static final RegistryObject<SoundEvent> THRESHOLD_SLAM = sound("threshold_slam");
    public static final RegistryObject<SoundEvent> THRESHOLD_VANISH = sound("threshold_vanish");
    public static final RegistryObject<SoundEvent> THRESHOLD_HUM = sound("threshold_hum");
    public static final RegistryObject<SoundEvent> THRESHOLD_CLOSE = sound("threshold_close");
    public static final RegistryObject<SoundEvent> THRESHOLD_CROSS = sound("threshold_cross");
    public static final RegistryObject<SoundEvent> THRESHOLD_KNOCK = sound("threshold_knock");
    public static final RegistryObject<SoundEvent> THRESHOLD_SWING = sound("threshold_swing");
    public static final RegistryObject<SoundEvent> COLOSSUS_CORE_HIT = sound("colossus_core_hit");

    public static final RegistryObject<SoundEvent> COLOSSUS_FURY = sound("colossus_fury");

    public static final RegistryObject<SoundEvent> YARD_DOORS = sound("yard_doors");

    public static final RegistryObject<SoundEvent> COLOSSUS_STIR = sound("colossus_stir");

    public static final RegistryObject<SoundEvent> COLOSSUS_STOMP_FAR = sound("colossus_stomp_far");

    public static final RegistryObject<SoundEvent> COLOSSUS_SCUTTLE = sound("colossus_scuttle");

    public static final RegistryObject<SoundEvent> COLOSSUS_WAKE = sound("colossus_wake");

    public static final RegistryObject<SoundEvent> COLOSSUS_LISTEN = sound("colossus_listen");
    public static final RegistryObject<SoundEvent> COLOSSUS_SETTLE = sound("colossus_settle");

    public static final RegistryObject<SoundEvent> LORE_DISCOVER = sound("lore_discover");

    public static final RegistryObject<SoundEvent> CEILING_DUST = sound("ceiling_dust");

    /**
     * New sounds can be added as further fields here with a fresh id. The only ordering rule is
     * that they stay below SOUNDS.
     */
    public static final RegistryObject<SoundEvent> COLOSSUS_LULLED_HOME = sound("colossus_lulled_home");

    /**
     * Call this once with the mod event bus during mod construction, before the registries fire.
     * If it is never called, no supplier runs and every get() on the constants throws. Calling it
     * also forces this class to initialize, which is the step that queues all the entries above.
     */
    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }

    /**
     * The class holds only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private ModSounds() {}
}
