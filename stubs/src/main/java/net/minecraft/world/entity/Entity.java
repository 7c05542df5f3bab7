// Stand-in for Minecraft 1.20.1's Entity: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * Base of every entity: position, rotation, motion, bounding box, synched and persistent data,
 * save/load, removal. A tick only moves the entity by its delta movement (no collision); the
 * client's copy of an entity is moved by the server's instead (standinSync).
 */
public abstract class Entity {
    private static int nextId;

    private final EntityType<?> type;
    private Level level;
    private int id = ++nextId;
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;

    /** tickCount */
    public int f_19797_;
    /** previous position (xo, yo, zo) */
    public double f_19854_, f_19855_, f_19856_;
    /** position at the start of the last tick (xOld, yOld, zOld) */
    public double f_19790_, f_19791_, f_19792_;
    /** walkDistO, walkDist, moveDist: distance walked, for view bobbing and step sounds */
    public float f_19787_, f_19867_, f_19788_;
    /** previous yaw and pitch (yRotO, xRotO) */
    public float f_19859_, f_19860_;
    /** noPhysics */
    public boolean f_19794_;
    /** hurtMarked: motion changed by the server and must be sent */
    public boolean f_19864_;
    /** fallDistance */
    public float f_19789_;
    /** invulnerableTime */
    public int f_19802_;

    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean shiftKeyDown, sprinting;
    private int remainingFireTicks;
    @Nullable private Component customName;
    @Nullable private RemovalReason removalReason;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
    }

    // ---- identity ----

    public EntityType<?> m_6095_() { return type; }

    public int m_19879_() { return id; }

    public void m_20234_(int id) { this.id = id; }

    public UUID m_20148_() { return uuid; }

    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    public Level m_9236_() { return level; }

    /** Host hook: moves the entity to another level object (the level lists are the caller's job). */
    public void standinSetLevel(Level level) { this.level = level; }

    public RandomSource m_217043_() { return f_19796_; }

    public DamageSources m_269291_() { return DamageSources.standinOf(level); }

    /** is: same entity */
    public boolean m_7306_(Entity other) { return this == other; }

    // ---- overridable hooks ----

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    /** tick: remember the old position and rotation, then move by the delta movement. */
    public void m_8119_() {
        this.m_6075_();
    }

    /** baseTick */
    public void m_6075_() {
        this.m_146867_();
        this.f_19790_ = position.f_82479_;
        this.f_19791_ = position.f_82480_;
        this.f_19792_ = position.f_82481_;
        this.f_19787_ = this.f_19867_;
        if (this.f_19802_ > 0) this.f_19802_--;
        if (this.remainingFireTicks > 0) this.remainingFireTicks--;
        this.f_19797_++;
        // the client's copy does not move by itself: it goes where the server entity is (standinSync)
        if (!level.f_46443_ && !deltaMovement.equals(Vec3.f_82478_)) this.m_6478_(deltaMovement);
    }

    /** move: plain displacement; landing on y-motion <= 0 is not simulated (no collision). */
    public void m_6478_(Vec3 by) {
        double h = Math.sqrt(by.f_82479_ * by.f_82479_ + by.f_82481_ * by.f_82481_);
        this.f_19867_ += (float) h * 0.6F;
        this.f_19788_ += (float) Math.sqrt(h * h + by.f_82480_ * by.f_82480_) * 0.6F;
        this.m_6034_(position.f_82479_ + by.f_82479_, position.f_82480_ + by.f_82480_, position.f_82481_ + by.f_82481_);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        // Returns true whenever the entity is not invulnerable; Minecraft's base hurt marks the
        // entity hurt and always returns false.
        return !this.m_6673_(source);
    }

    /** isInvulnerableTo: invulnerable entities take only damage that bypasses invulnerability (kill). */
    public boolean m_6673_(DamageSource source) {
        // Only generic_kill gets through here; Minecraft checks the bypasses_invulnerability tag,
        // which also holds out_of_world, and lets creative players through.
        return this.m_213877_() || (invulnerable && !source.m_276093_(DamageTypes.f_286979_));
    }

    /** handleEntityEvent */
    public void m_7822_(byte id) {}

    /** stopSeenByPlayer */
    public void m_6452_(ServerPlayer player) {}

    /** lerpTo: the target is applied at once (LivingEntity eases toward it over the steps). */
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        this.m_6034_(x, y, z);
        this.m_19915_(yaw, pitch);
    }

    /**
     * Host hook: the client's copy takes the server entity's state, as the game's update packets
     * give it: position and rotation (lerpTo, 3 steps), motion and synched data.
     */
    public void standinSync(Entity from) {
        this.m_6453_(from.m_20185_(), from.m_20186_(), from.m_20189_(), from.yRot, from.xRot, 3, false);
        this.deltaMovement = from.deltaMovement;
        this.f_19804_.standinAssign(from.f_19804_);
    }

    public boolean m_6087_() { return false; }

    public boolean m_6094_() { return false; }

    /** shouldBeSaved: written with its chunk unless removed */
    public boolean m_142391_() { return !this.m_213877_(); }

    public boolean m_5825_() { return type.m_20672_(); }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    public boolean m_6084_() { return !this.m_213877_(); }

    // ---- dimensions ----

    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }

    protected float m_6431_(Pose pose, EntityDimensions dimensions) { return dimensions.f_20378_ * 0.85F; }

    public float m_20192_() { return this.m_6431_(Pose.STANDING, dimensions); }

    public void m_6210_() {
        this.dimensions = this.m_6972_(Pose.STANDING);
        this.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public float m_20205_() { return dimensions.f_20377_; }

    public float m_20206_() { return dimensions.f_20378_; }

    public AABB m_20191_() { return bb; }

    // ---- position and rotation ----

    public double m_20185_() { return position.f_82479_; }

    public double m_20186_() { return position.f_82480_; }

    public double m_20189_() { return position.f_82481_; }

    public double m_20188_() { return position.f_82480_ + this.m_20192_(); }

    public Vec3 m_20182_() { return position; }

    /** getPosition between last tick's and this tick's */
    public Vec3 m_20318_(float partial) {
        return new Vec3(Mth.m_14139_(partial, f_19854_, position.f_82479_), Mth.m_14139_(partial, f_19855_, position.f_82480_),
                Mth.m_14139_(partial, f_19856_, position.f_82481_));
    }

    public int m_146903_() { return Mth.m_14107_(position.f_82479_); }

    public int m_146904_() { return Mth.m_14107_(position.f_82480_); }

    public int m_146907_() { return Mth.m_14107_(position.f_82481_); }

    public Vec3 m_146892_() { return new Vec3(position.f_82479_, this.m_20188_(), position.f_82481_); }

    /** getEyePosition interpolated between last and this tick */
    public Vec3 m_20299_(float partial) {
        return this.m_20318_(partial).m_82520_(0.0, this.m_20192_(), 0.0);
    }

    public BlockPos m_20183_() { return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_); }

    /** getBlockStateOn: the block under the feet */
    public BlockState m_20075_() { return level.m_8055_(BlockPos.m_274561_(position.f_82479_, position.f_82480_ - 0.2, position.f_82481_)); }

    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        float w = dimensions.f_20377_ / 2.0F;
        this.bb = new AABB(x - w, y, z - w, x + w, y + dimensions.f_20378_, z + w);
    }

    /** absMoveTo */
    public void m_19890_(double x, double y, double z, float yaw, float pitch) {
        this.m_6034_(x, y, z);
        // Pitch is not clamped here; Minecraft clamps it to -90..90.
        this.m_19915_(yaw, pitch);
        this.m_146867_();
    }

    /** moveTo: position, rotation, and the old values set alike */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        this.m_19890_(x, y, z, yaw, pitch);
    }

    /** setOldPosAndRot */
    public void m_146867_() {
        // Sets xo, yo, zo and the old rotation only; Minecraft's also sets xOld, yOld and zOld.
        this.f_19854_ = position.f_82479_;
        this.f_19855_ = position.f_82480_;
        this.f_19856_ = position.f_82481_;
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
    }

    protected void m_19915_(float yaw, float pitch) {
        this.m_146922_(yaw % 360.0F);
        this.m_146926_(pitch % 360.0F);
    }

    public float m_146908_() { return yRot; }

    public void m_146922_(float yaw) { this.yRot = yaw; }

    public float m_146909_() { return xRot; }

    public void m_146926_(float pitch) { this.xRot = pitch; }

    /** getViewVector at the current rotation */
    public Vec3 m_20252_(float partial) {
        return Vec3.m_82498_(this.m_5686_(partial), this.m_5675_(partial));
    }

    /** getLookAngle */
    public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); }

    public float m_5686_(float partial) { return partial == 1.0F ? xRot : Mth.m_14179_(partial, f_19860_, xRot); }

    public float m_5675_(float partial) { return partial == 1.0F ? yRot : Mth.m_14179_(partial, f_19859_, yRot); }

    // ---- motion ----

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }

    public void m_20334_(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }

    /** push */
    public void m_5997_(double x, double y, double z) {
        this.deltaMovement = deltaMovement.m_82520_(x, y, z);
    }

    /** isPassenger: the stand-in has no vehicles */
    public boolean m_20159_() { return false; }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    public boolean m_20096_() { return onGround; }

    public void m_6853_(boolean onGround) { this.onGround = onGround; }

    public boolean m_6144_() { return shiftKeyDown; }

    public void m_20260_(boolean value) { this.shiftKeyDown = value; }

    public boolean m_20142_() { return sprinting; }

    public void m_6858_(boolean value) { this.sprinting = value; }

    public void m_20254_(int seconds) { this.remainingFireTicks = Math.max(this.remainingFireTicks, seconds * 20); }

    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    // ---- distances ----

    public double m_20280_(Entity other) { return position.m_82557_(other.position); }

    public float m_20270_(Entity other) { return (float) Math.sqrt(this.m_20280_(other)); }

    public double m_20238_(Vec3 pos) { return position.m_82557_(pos); }

    // ---- sound ----

    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }

    /**
     * Always false here; Minecraft reads the entity's synched silent flag.
     */
    public boolean m_20067_() { return false; }

    /** playSound: recorded through the level, from this entity's position. */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!this.m_20067_()) {
            level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_, sound, this.m_5720_(), volume, pitch);
        }
    }

    // ---- name ----

    public boolean m_8077_() { return customName != null; }

    @Nullable public Component m_7770_() { return customName; }

    public void m_6593_(@Nullable Component name) { this.customName = name; }

    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }

    /**
     * Minecraft adds team colour and a hover event to the name.
     */
    public Component m_5446_() { return this.m_7755_(); }

    // ---- removal ----

    public void m_142687_(RemovalReason reason) {
        if (this.removalReason == null) this.removalReason = reason;
    }

    public void m_146870_() { this.m_142687_(RemovalReason.DISCARDED); }

    public boolean m_213877_() { return removalReason != null; }

    // ---- persistent data and save/load ----

    /** Forge: data kept with the entity and saved under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** saveWithoutId: position, motion, rotation and flags, then the subclass's own data */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Minecraft writes Pos, Motion and Rotation lists instead of these single keys, so saves
        // of the two do not mix.
        tag.m_128347_("PosX", position.f_82479_);
        tag.m_128347_("PosY", position.f_82480_);
        tag.m_128347_("PosZ", position.f_82481_);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        this.m_7380_(tag);
        return tag;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        this.m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        this.m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        this.m_146922_(tag.m_128457_("Yaw"));
        this.m_146926_(tag.m_128457_("Pitch"));
        this.m_146867_();
        this.f_19789_ = tag.m_128457_("FallDistance");
        this.remainingFireTicks = tag.m_128451_("Fire");
        this.onGround = tag.m_128471_("OnGround");
        this.invulnerable = tag.m_128471_("Invulnerable");
        this.noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128403_("UUID")) this.uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) this.customName = Component.Serializer.m_130701_(tag.m_128461_("CustomName"));
        if (tag.m_128441_("ForgeData")) this.persistentData = tag.m_128469_("ForgeData");
        this.m_7378_(tag);
    }

    // ---- Forge multipart ----

    public boolean isMultipartEntity() { return false; }

    @Nullable public PartEntity<?>[] getParts() { return null; }

    /**
     * Minecraft also has UNLOADED_TO_CHUNK and UNLOADED_WITH_PLAYER, and each reason says whether
     * to save and destroy.
     */
    public enum RemovalReason {
        KILLED,
        DISCARDED,
        CHANGED_DIMENSION
    }
}
