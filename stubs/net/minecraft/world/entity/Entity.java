// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final EntityType<?> type;
    protected Level level;
    private int id = IDS.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    public float yRot, xRot, yRotO, f_19860_;
    private Vec3 motion = Vec3.f_82478_;
    private AABB bb;
    public int f_19797_, f_19802_;
    public float f_19789_;
    public boolean f_19864_, horizontalCollision, verticalCollision;
    protected boolean onGround, noGravity, sprinting, shiftKeyDown, invisible;
    private int fireTicks, air = 300;
    private CompoundTag persistentData;
    private boolean canUpdate = true;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; m_6034_(0, 0, 0); }
    public EntityType<?> getType() { return type; }
    public int m_19879_() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void setUUID(UUID id) { uuid = id; }
    public Level m_9236_() { return level; }
    /**
     * Always the type's name here, where the host gives a custom name first when one is set.
     */
    public Component getName() { return Component.m_237115_(type.m_20675_()); }
    public DamageSources damageSources() { return level.m_269111_(); }

    // Position, size and rotation
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 m_20318_(float partial) { return new Vec3(f_19854_ + (x - f_19854_) * partial, f_19855_ + (y - f_19855_) * partial, f_19856_ + (z - f_19856_) * partial); }
    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        float w = type.width / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }
    /** Places the entity with no movement since the last tick. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) { m_6034_(x, y, z); f_19854_ = x; f_19855_ = y; f_19856_ = z; this.yRot = yRotO = yRot; this.xRot = f_19860_ = xRot; }
    public AABB m_20191_() { return bb; }
    public float m_20206_() { return type.height; }
    public float m_20205_() { return type.width; }
    public float m_20192_() { return type.eyeHeight; }
    public Vec3 m_20299_(float partial) { return m_20318_(partial).m_82520_(0, m_20192_(), 0); }
    public Vec3 m_146892_() { return new Vec3(x, y + m_20192_(), z); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public float m_5675_(float partial) { return partial == 1.0F ? yRot : Mth.m_14179_(partial, yRotO, yRot); }
    public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); }

    // Motion and state
    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 v) { motion = v; }
    public void setDeltaMovement(double x, double y, double z) { motion = new Vec3(x, y, z); }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean v) { onGround = v; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean v) { noGravity = v; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean v) { sprinting = v; }
    public boolean m_6047_() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }
    public boolean m_20145_() { return invisible; }
    public void setInvisible(boolean v) { invisible = v; }
    public boolean m_6084_() { return !m_213877_(); }
    public boolean m_5833_() { return false; }
    public boolean m_5803_() { return false; }
    public boolean m_20159_() { return false; }
    public boolean m_146862_(Predicate<Entity> test) { return false; }
    /**
     * Counts only water blocks inside the box, where the host tracks water fluid each tick, so
     * waterlogged blocks count there too.
     */
    public boolean m_20069_() { return touching(s -> s.m_60713_(Blocks.f_49990_)); }
    public boolean m_20077_() { return touching(s -> s.m_60713_(Blocks.LAVA)); }
    public boolean isEyeInWater() { return level.m_8055_(BlockPos.m_274446_(m_146892_())).m_60713_(Blocks.f_49990_); }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    public boolean canUpdate() { return canUpdate; }
    public void canUpdate(boolean v) { canUpdate = v; }

    // Fire and air
    public boolean m_5825_() { return type.fireImmune; }
    /**
     * Skips the host's shortening of the time by fire protection on living entities.
     */
    public void m_20254_(int seconds) { fireTicks = Math.max(fireTicks, seconds * 20); }
    public void m_20095_() { fireTicks = 0; }
    public boolean m_6060_() { return !m_5825_() && fireTicks > 0; }
    public int m_20094_() { return fireTicks; }
    public int m_20146_() { return air; }
    public void m_20301_(int a) { air = a; }
    public int m_6062_() { return 300; }

    // Removal
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_142687_(RemovalReason reason) { if (removalReason == null) { removalReason = reason; level.stubRemove(this); } }
    public boolean m_213877_() { return removalReason != null; }
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    /** Only living entities take damage here. */
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    /** Whether this side moves the entity by its motion: the server, except for players (the client sends theirs). */
    public boolean stubPhysics() { return !level.f_46443_; }

    public void m_8119_() { baseTick(); }
    protected void baseTick() {
        f_19854_ = x; f_19855_ = y; f_19856_ = z; yRotO = yRot; f_19860_ = xRot;
        f_19797_++;
        if (f_19802_ > 0) f_19802_--;
        if (level.f_46443_) return;
        // Only standing in water puts fire out here, where in the host rain and bubble columns do
        // too.
        if (m_20069_()) fireTicks = 0;
        if (m_20077_() && !m_5825_()) { m_20254_(15); m_6469_(damageSources().lava(), 4.0F); }
        // Every fire block hurts by 1 here and relights for at least 8 seconds each tick, where in
        // the host soul fire hurts by 2 and a burning entity gains only one tick.
        if (touching(s -> s.m_60734_() instanceof BaseFireBlock) && !m_5825_()) { m_20254_(8); m_6469_(damageSources().inFire(), 1.0F); }
        // The burn damage every 20 ticks also lands while in lava here, which the host skips.
        if (fireTicks > 0) {
            if (m_5825_()) fireTicks = Math.max(0, fireTicks - 4);
            else { if (fireTicks % 20 == 0) m_6469_(damageSources().onFire(), 1.0F); fireTicks--; }
        }
    }

    private boolean touching(Predicate<BlockState> test) {
        AABB b = bb.m_82400_(-0.001);
        for (int i = Mth.floor(b.f_82288_); i <= Mth.floor(b.f_82291_); i++)
            for (int j = Mth.floor(b.f_82289_); j <= Mth.floor(b.f_82292_); j++)
                for (int k = Mth.floor(b.f_82290_); k <= Mth.floor(b.f_82293_); k++)
                    if (test.test(level.m_8055_(new BlockPos(i, j, k)))) return true;
        return false;
    }

    /** Moves by d, stopped axis by axis (y, x, z) by the full-cube solid blocks in the way. */
    public void move(Vec3 d) {
        double dx = d.f_82479_, dy = d.f_82480_, dz = d.f_82481_;
        AABB box = bb, reach = bb.expandTowards(dx, dy, dz).expandTowards(0, -0.01, 0);
        List<AABB> solids = new ArrayList<>();
        for (int i = Mth.floor(reach.f_82288_); i <= Mth.floor(reach.f_82291_); i++)
            for (int j = Mth.floor(reach.f_82289_); j <= Mth.floor(reach.f_82292_); j++)
                for (int k = Mth.floor(reach.f_82290_); k <= Mth.floor(reach.f_82293_); k++)
                    if (level.m_8055_(new BlockPos(i, j, k)).m_60734_().stubCollides) solids.add(new AABB(i, j, k, i + 1, j + 1, k + 1));
        for (AABB s : solids) if (s.f_82288_ < box.f_82291_ && s.f_82291_ > box.f_82288_ && s.f_82290_ < box.f_82293_ && s.f_82293_ > box.f_82290_) dy = clip(dy, box.f_82289_, box.f_82292_, s.f_82289_, s.f_82292_);
        box = box.move(0, dy, 0);
        // X always goes before z here, where the host clips whichever of x and z is larger first;
        // nothing steps up onto a block either, unlike the host.
        for (AABB s : solids) if (s.f_82289_ < box.f_82292_ && s.f_82292_ > box.f_82289_ && s.f_82290_ < box.f_82293_ && s.f_82293_ > box.f_82290_) dx = clip(dx, box.f_82288_, box.f_82291_, s.f_82288_, s.f_82291_);
        box = box.move(dx, 0, 0);
        for (AABB s : solids) if (s.f_82289_ < box.f_82292_ && s.f_82292_ > box.f_82289_ && s.f_82288_ < box.f_82291_ && s.f_82291_ > box.f_82288_) dz = clip(dz, box.f_82290_, box.f_82293_, s.f_82290_, s.f_82293_);
        box = box.move(0, 0, dz);
        m_6034_(x + dx, y + dy, z + dz);
        horizontalCollision = dx != d.f_82479_ || dz != d.f_82481_;
        verticalCollision = dy != d.f_82480_;
        boolean resting = false; // a move that ends exactly on a block (as a client's sent move may) lands too
        for (AABB s : solids) resting |= Math.abs(s.f_82292_ - box.f_82289_) < 1.0E-6 && s.f_82288_ < box.f_82291_ && s.f_82291_ > box.f_82288_ && s.f_82290_ < box.f_82293_ && s.f_82293_ > box.f_82290_;
        onGround = verticalCollision && d.f_82480_ < 0 || d.f_82480_ <= 0 && resting;
        motion = new Vec3(dx != d.f_82479_ ? 0 : motion.f_82479_, verticalCollision ? 0 : motion.f_82480_, dz != d.f_82481_ ? 0 : motion.f_82481_);
        // Water does not reset the fall distance here, as it does in the host, and causeFallDamage
        // takes only the distance.
        if (onGround) { if (f_19789_ > 0) causeFallDamage(f_19789_); f_19789_ = 0; }
        else if (dy < 0) f_19789_ -= (float) dy;
    }
    private static double clip(double d, double lo, double hi, double sLo, double sHi) {
        if (d > 0 && sLo >= hi - 1.0E-7) return Math.min(d, sLo - hi);
        if (d < 0 && sHi <= lo + 1.0E-7) return Math.max(d, sHi - lo);
        return d;
    }
    protected void causeFallDamage(float distance) {}

    /** Stand-in: the state the host sends to the client copy (not the persistent data). */
    public void stubCopyStateTo(Entity dst) {
        dst.m_6034_(x, y, z); dst.f_19854_ = f_19854_; dst.f_19855_ = f_19855_; dst.f_19856_ = f_19856_;
        dst.motion = motion; dst.yRot = yRot; dst.xRot = xRot; dst.yRotO = yRotO; dst.f_19860_ = f_19860_;
        dst.onGround = onGround; dst.f_19797_ = f_19797_; dst.fireTicks = fireTicks; dst.air = air;
        dst.sprinting = sprinting; dst.shiftKeyDown = shiftKeyDown; dst.invisible = invisible; dst.noGravity = noGravity;
        if (removalReason != null) dst.m_142687_(removalReason);
    }
    /** Stand-in: the host's save, loaded into a fresh entity (as a player's data across a relog). */
    public void stubSaveInto(Entity dst) {
        dst.moveTo(x, y, z, yRot, xRot); dst.motion = motion; dst.onGround = onGround; dst.f_19789_ = f_19789_;
        dst.fireTicks = fireTicks; dst.air = air; dst.noGravity = noGravity; dst.invisible = invisible;
        if (persistentData != null) dst.persistentData = persistentData.m_6426_();
    }
    @Override public String toString() { return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]"; }
}
