/*
 * Makes an entity that GrabClient reports as held look carried by its holder on this client.
 * freeze runs at highest priority: it pins a held entity other than the local player to the
 * holder's anchor and cancels its client tick. pre and post bracket each render of a held entity.
 * pre moves and tilts the pose and overrides the body and head yaw, and SCOPES carries the saved
 * yaw to post, which restores it and pops the pose. input zeroes the local player's movement while
 * it is held.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.brivilia.power.GrabRig;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

/** Client-visual-only pose for physical grabbing. */
@Mod.EventBusSubscriber(modid = "brivilia", value = Dist.CLIENT)
public final class HeldVisual {
 /**
  * Weak keys mean a scope left behind by a skipped post does not keep its entity alive.
  */
 private static final Map<LivingEntity, Scope> SCOPES = new WeakHashMap<>();
 private HeldVisual() {}

 @SubscribeEvent(priority = EventPriority.HIGHEST)
 public static void freeze(LivingEvent.LivingTickEvent event) {
  // Cancelling the tick below stops the entity's normal client update while it is held. The local
  // player is excluded; input() handles it instead.
  LivingEntity entity = event.getEntity(); if (!entity.m_9236_().f_46443_ || entity instanceof LocalPlayer) return;
  // Entities without a holder tick normally.
  AbstractClientPlayer holder = GrabClient.holder(entity); if (holder == null) return;
  Vec3 feet = GrabClient.renderFeet(holder, entity, 1f);
  // Snaps only within 16 blocks (squared distance under 256). For example, an anchor 15 blocks
  // away (225) snaps, but one 16 blocks away stays put, though the entity is still frozen.
  if (feet != null && feet.m_82557_(entity.m_20182_()) < 256) entity.m_6034_(feet.f_82479_, feet.f_82480_, feet.f_82481_);
  // Velocity is zeroed each frozen tick, so no motion builds up while held.
  entity.m_20256_(Vec3.f_82478_); if (entity.f_20916_ > 0) entity.f_20916_--;
  entity.f_267362_.m_267566_(0f, .5f); event.setCanceled(true);
 }

 /**
  * Lowest priority, like post, so other listeners have already acted on the pose stack and yaw.
  */
 @SubscribeEvent(priority = EventPriority.LOWEST)
 public static void pre(RenderLivingEvent.Pre<?, ?> event) {
  // An entity that is not held is drawn normally, with no push and no scope.
  LivingEntity target = event.getEntity(); AbstractClientPlayer holder = GrabClient.holder(target); if (holder == null) return;
  // A missing anchor also means no push, so the matching post finds no scope and pops nothing.
  float partial = event.getPartialTick(); Vec3 anchor = GrabClient.renderFeet(holder, target, partial); if (anchor == null) return;
  // Offsets beyond the 64 threshold are not drawn at the anchor.
  Vec3 local = anchor.m_82546_(target.m_20318_(partial)); if (local.m_82556_() > 64) return;
  Minecraft mc = Minecraft.m_91087_();
  // For the local holder, when it is mc.m_91288_() and the view is first person, the offset moves
  // 0.55 forward, 0.12 right and 0.12 down along the holder's yaw, so the held entity sits in
  // view.
  if (holder == mc.f_91074_ && mc.m_91288_() == holder && mc.f_91066_.m_92176_().m_90612_()) local = local.m_82549_(GrabRig.forward(holder.m_5675_(partial)).m_82490_(.55)).m_82549_(GrabRig.right(holder.m_5675_(partial)).m_82490_(.12)).m_82520_(0,-.12,0);
  // Undoes any scope left over from a pre without a post, so the values saved below are the
  // entity's own and not the overridden ones.
  restore(target);
  // No return comes between this push and SCOPES.put below, so every push is paired with a stored
  // scope.
  PoseStack stack = event.getPoseStack(); stack.m_85836_(); stack.m_85837_(local.f_82479_, local.f_82480_, local.f_82481_);
  // Only the horizontal direction from holder to anchor is used. The tilt is skipped when that
  // direction is near zero.
  Vec3 away = anchor.m_82546_(holder.m_20318_(partial)).m_82542_(1,0,1);
  if (away.m_82556_() > 1.0e-6) {
   // time uses the target's tick count plus partial, so the sway moves smoothly between ticks, and
   // windup from GrabClient adds to the pitch.
   away = away.m_82541_(); float time = target.f_19797_ + partial, windup = GrabClient.windup(holder, partial);
   // Pitch sways 5±2.5 degrees plus up to 9 from windup, so it ranges 2.5 to 16.5. Roll sways ±2.
   float pitch = 5 + 2.5f * Mth.m_14031_(time * .18f) + windup * 9f; float roll = 2 * Mth.m_14031_(time * .11f + 1.3f);
   // Rotations pivot at collar height, then the offset is undone.
   double collar = GrabRig.collar(target); stack.m_85837_(0,collar,0);
   // The pitch axis is level and perpendicular to away, so the entity tips within the vertical
   // plane that holds the holder. Roll then turns about away itself.
   stack.m_252781_(new Quaternionf().rotationAxis((float)Math.toRadians(pitch), (float)away.f_82481_, 0, (float)-away.f_82479_));
   stack.m_252781_(new Quaternionf().rotationAxis((float)Math.toRadians(roll), (float)away.f_82479_, 0, (float)away.f_82481_));
   stack.m_85837_(0,-collar,0);
  }
  // post restores these values and pops the pose pushed above. A scope is stored only after that
  // push, so push and pop stay paired.
  SCOPES.put(target, new Scope(target.f_20883_,target.f_20884_,target.f_20885_,target.f_20886_));
  // All four yaw fields get the holder's yaw plus 180, so the entity faces back toward the holder
  // with no interpolation between old and new values.
  float body = holder.m_5675_(partial)+180f; target.f_20885_ = body; target.f_20886_ = body; target.f_20883_ = body; target.f_20884_ = body;
 }
 /**
  * Pops only when restore found a scope, which matches the push in pre.
  */
 @SubscribeEvent(priority = EventPriority.LOWEST) public static void post(RenderLivingEvent.Post<?, ?> event) { if (restore(event.getEntity())) event.getPoseStack().m_85849_(); }
 /**
  * Removes and applies the saved yaw, returning false when pre stored nothing for this entity.
  */
 private static boolean restore(LivingEntity entity) { Scope s = SCOPES.remove(entity); if (s == null) return false; entity.f_20883_ = s.body; entity.f_20884_ = s.bodyOld; entity.f_20885_ = s.head; entity.f_20886_ = s.headOld; return true; }

 /**
  * While the local player is held, zeroes both movement axes and clears the jump flag and one
  * other input flag.
  */
 @SubscribeEvent(priority = EventPriority.LOWEST)
 public static void input(MovementInputUpdateEvent event) { if (GrabClient.holder(event.getEntity()) == null) return; event.getInput().f_108566_ = 0; event.getInput().f_108567_ = 0; event.getInput().f_108572_ = false; event.getInput().f_108573_ = false; }
 /**
  * The field order matches the constructor call in pre and the assignments in restore.
  */
 private record Scope(float body, float bodyOld, float head, float headOld) {}
}
