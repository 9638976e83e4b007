/*
 * Queues heat-vision beams during a frame and draws them all in one additive pass with a custom
 * shader. begin clears the queue and frame counters, and capture checks each beam and stores a
 * copy of its pose. flush sets the shader's Phase uniform, emits each beam as a camera-facing
 * strip of quads whose width follows width, and always empties the queue. Nothing is drawn until
 * register has received the compiled shader.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Eye beams glow with an additive bloom shader.
 */
@Mod.EventBusSubscriber(modid = "brivilia", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class HeatGlow {
 /**
  * Beams queued by capture since the last begin or flush. They are drawn and cleared together in
  * flush.
  */
 private static final List<Beam> PENDING = new ArrayList<>();
 /**
  * Set by the registration callback and read at draw time by the render type's shader supplier.
  */
 private static ShaderInstance shader;
 private HeatGlow() {}

 @SubscribeEvent
 public static void register(RegisterShadersEvent event) throws IOException {
  // The callback stores the compiled shader. Until it runs, capture drops every beam and flush
  // draws nothing.
  event.registerShader(new ShaderInstance(event.getResourceProvider(),
   new ResourceLocation("brivilia", "heat_bloom23"), DefaultVertexFormat.f_85818_), s -> shader = s);
 }

 /**
  * Resets only the per-frame counters; totalRenderedQuads keeps accumulating across frames.
  */
 public static void begin() { PENDING.clear(); lastCapturedBeams = 0; lastRenderedQuads = 0; }
 /**
  * lastCapturedBeams and lastRenderedQuads count for the current frame; totalRenderedQuads is a
  * running sum.
  */
 private static final int MAX_BEAMS = 512; public static int lastCapturedBeams; public static int lastRenderedQuads; public static long totalRenderedQuads;
 public static boolean isShaderReady() { return shader != null; }

 public static void capture(VertexConsumer ignored, Matrix4f matrix, Vec3 start, Vec3 end, Vec3 camera,
  float baseWidth, float spreadWidth, float alpha, float time, int index, boolean shortRange) {
  // MAX_BEAMS caps the work per frame. Near-invisible beams are skipped rather than drawn.
  if (shader == null || PENDING.size() >= MAX_BEAMS || alpha <= 0.001F) return;
  // Non-finite widths, alpha or time would carry NaN into the vertices, so such beams are dropped.
  if (!Float.isFinite(baseWidth) || !Float.isFinite(spreadWidth) || !Float.isFinite(alpha) || !Float.isFinite(time)) return;
  double length = length(start, end);
  // The 0.001 floor keeps draw from dividing by a near-zero length when it normalizes the
  // direction.
  if (!Double.isFinite(length) || length < 0.001 || length > 64.0) return;
  // The matrix is copied so later changes to the caller's pose cannot move a queued beam. Alpha is
  // clamped to 1.
  PENDING.add(new Beam(new Matrix4f(matrix), start, end, camera, baseWidth, spreadWidth, Math.min(alpha, 1.0F), time, index));
  // Counts only the beams that passed every check.
  lastCapturedBeams++;
 }

 public static void flush() {
  if (PENDING.isEmpty()) return;
  // The finally block empties the queue even when the shader is missing or drawing throws, so
  // beams never carry into the next frame.
  try {
   if (shader == null) return;
   // The uniform is set once per flush from the first queued beam's time, so the whole batch
   // shares that phase value.
   shader.m_173356_("Phase").m_5985_(PENDING.get(0).phase);
   MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
   VertexConsumer out = buffers.m_6299_(GlowType.BLOOM);
   for (Beam beam : PENDING) draw(out, beam);
   // Ending the batch here issues the draw with the bloom state before the queue is cleared.
   buffers.m_109912_(GlowType.BLOOM);
  } finally { PENDING.clear(); }
 }
 private static void draw(VertexConsumer out, Beam b) {
  double dx = b.end.f_82479_ - b.start.f_82479_, dy = b.end.f_82480_ - b.start.f_82480_, dz = b.end.f_82481_ - b.start.f_82481_;
  // Normalizes the direction; capture has already rejected lengths under 0.001.
  double length = Math.sqrt(dx*dx+dy*dy+dz*dz); dx/=length; dy/=length; dz/=length;
  double mx = (b.start.f_82479_+b.end.f_82479_)*.5, my = (b.start.f_82480_+b.end.f_82480_)*.5, mz = (b.start.f_82481_+b.end.f_82481_)*.5;
  // Vector from the beam's midpoint to the camera, used as the view direction for the whole beam.
  double cx = b.camera.f_82479_-mx, cy = b.camera.f_82480_-my, cz = b.camera.f_82481_-mz;
  // The side vector is perpendicular to both the beam and the direction to the camera, so each
  // strip faces the viewer.
  double sx = dy*cz-dz*cy, sy = dz*cx-dx*cz, sz = dx*cy-dy*cx;
  double side = Math.sqrt(sx*sx+sy*sy+sz*sz);
  // If the beam points straight at the camera, it falls back to a horizontal perpendicular. If the
  // beam is vertical, that is zero too, so it uses the x axis.
  if (side < 1.0e-7) { sx=-dz; sy=0; sz=dx; side=Math.hypot(sx, sz); }
  if (side < 1.0e-7) { sx=1; sy=0; sz=0; side=1; }
  // The side vector is made unit length, so width values are distances along it.
  sx/=side; sy/=side; sz/=side;
  // One quad per 0.9 of length, clamped to 2..64. A 10-long beam gives ceil(11.1) = 12 quads; a
  // 0.5-long one still gets 2.
  int steps = Math.max(2, Math.min(64, (int)Math.ceil(length/.9)));
  for (int i=0;i<steps;i++) {
   // a and c are the segment's start and end distances from the beam start.
   double a=length*i/steps, c=length*(i+1)/steps;
   // Half-widths at both ends; with root 0.1 and tip 0.3 at distance 0.45 this is 0.574 × 1.85 ≈
   // 1.06.
   double wa=width(b.baseWidth,b.spreadWidth,a,b.index,b.phase)*HALO_RADIUS, wc=width(b.baseWidth,b.spreadWidth,c,b.index,b.phase)*HALO_RADIUS;
   // The four corners run +a, -a, -c, +c, so one quad winds around each segment. U is the distance
   // along the beam, and v is 0 on the + side and 1 on the - side.
   vertex(out,b,dx,dy,dz,sx,sy,sz,a,wa,0);
   vertex(out,b,dx,dy,dz,sx,sy,sz,a,-wa,1);
   vertex(out,b,dx,dy,dz,sx,sy,sz,c,-wc,1);
   vertex(out,b,dx,dy,dz,sx,sy,sz,c,wc,0);
  }
  // Quads are counted per beam, after drawing.
  lastRenderedQuads += steps; totalRenderedQuads += steps;
 }
 /** Multiplier from beam width to bloom halo width. */
 static final double HALO_RADIUS = 1.85;
 /**
  * Smoothstep from root to tip over the first 0.9 of distance, floored at 0.025, then scaled by
  * 2.87 with a ±1.5% ripple. With root 0.1, tip 0.3 and distance 0.45: t=0.5, w=0.2*2.87=0.574.
  */
 static double width(float root,float tip,double distance,int side,float time){
  // t is the clamped fraction of the first 0.9 and is then eased; past 0.9 the width stays at the
  // tip value.
  double t=Math.min(1,distance/.9); t=t*t*(3-2*t);
  double w=root+(tip-root)*t; w=Math.max(0.025,w)*2.87;
  // The ripple moves along the beam over time, and side shifts its phase from beam to beam.
  return w*(1+0.015*Math.sin(distance*3.1-time*24f+side*.3));
 }
 /**
  * Straight-line distance between the endpoints.
  */
 private static double length(Vec3 a, Vec3 b){ double x=b.f_82479_-a.f_82479_,y=b.f_82480_-a.f_82480_,z=b.f_82481_-a.f_82481_; return Math.sqrt(x*x+y*y+z*z); }

 private static void vertex(VertexConsumer out, Beam b, double dx,double dy,double dz, double sx,double sy,double sz, double distance,double width,float v) {
  // Places the vertex at start + direction × distance + side × width through the captured matrix,
  // white with the beam's alpha, with UV (distance, v).
  out.m_252986_(b.matrix,(float)(b.start.f_82479_+dx*distance+sx*width),(float)(b.start.f_82480_+dy*distance+sy*width),(float)(b.start.f_82481_+dz*distance+sz*width)).m_85950_(1,1,1,b.alpha).m_7421_((float)distance,v).m_5752_();
 }
 /**
  * phase holds the time passed to capture.
  */
 private record Beam(Matrix4f matrix, Vec3 start, Vec3 end, Vec3 camera, float baseWidth, float spreadWidth, float alpha, float phase, int index) {}
 /**
  * Subclassing gives access to RenderType's protected factory and shard constants for the bloom
  * type.
  */
 private static final class GlowType extends RenderType {
  private GlowType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling, boolean sort, Runnable setup, Runnable clear) { super(name,format,mode,bufferSize,crumbling,sort,setup,clear); }
  /**
   * SRC_ALPHA, ONE adds light, so overlapping beams brighten. The clear step restores default
   * blending.
   */
  private static final RenderStateShard.TransparencyStateShard ADDITIVE = new RenderStateShard.TransparencyStateShard("heat_bloom23_additive",
   ()->{ RenderSystem.enableBlend(); RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE); },
   ()->{ RenderSystem.disableBlend(); RenderSystem.defaultBlendFunc(); });
  /**
   * Quads with a 16384-byte buffer, no crumbling and no sorting; the shader shard reads the static
   * field at draw time, so the type can exist before registration finishes.
   */
  static final RenderType BLOOM = m_173215_("superman_heat_bloom23", DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS, 16384, false, false,
   RenderType.CompositeState.m_110628_().m_173292_(new RenderStateShard.ShaderStateShard(() -> shader)).m_110685_(ADDITIVE)
    .m_110661_(f_110110_).m_110663_(f_110113_).m_110687_(f_110115_).m_110691_(false));
 }
}
