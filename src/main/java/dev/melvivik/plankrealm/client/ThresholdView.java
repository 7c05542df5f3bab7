package dev.melvivik.plankrealm.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import dev.melvivik.plankrealm.block.ThresholdDoorBlock;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.world.BlockScan;
import dev.melvivik.plankrealm.world.RealmTravel;
import dev.melvivik.plankrealm.world.ThresholdGate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/** Client side of the realm threshold: renders the realm through open threshold doors, and the veil over the gate after crossing. */
public final class ThresholdView {

	private ThresholdView() {}

	private static int bakedSeed = Integer.MIN_VALUE;
	private static int seed = Integer.MIN_VALUE;

	public static void setSeed(int s) {
		seed = s;
	}

	public static final ResourceLocation LEAF = new ResourceLocation("plankrealm", "block/threshold_leaf");

	/** Open threshold doors near the player and the game time each was first seen open. */
	private static final Map<BlockPos, Long> OPENED = new HashMap<>();

	/** Door swing: full opening angle in degrees. */
	private static final float SWING = 104.0F;
	private static final List<BlockPos> NEAR = new ArrayList<>();
	private static final int MAX_VIEWS = 3;

	/** Every other tick, rescans for open threshold doors around the player, records open and closing times and sorts them by distance. */
	public static void tickDoors(Minecraft mc) {
		if (mc.f_91073_ == null || mc.f_91074_ == null || !mc.f_91073_.m_46472_().equals(Level.f_46428_)) {
			NEAR.clear();
			OPENED.clear();
			return;
		}
		// Scans run on even game times only. justEntered therefore counts scans, not ticks.
		if (mc.f_91073_.m_46467_() % 2 != 0) return; // only every other tick
		long now = mc.f_91073_.m_46467_();
		BlockPos c = mc.f_91074_.m_20183_();
		Set<BlockPos> seen = new HashSet<>();
		NEAR.clear();
		BlockScan.scan(mc.f_91073_, c.m_7918_(-20, -5, -20), c.m_7918_(20, 5, 20),
				s -> s.m_60713_(ModContent.THRESHOLD_DOOR.get()), (p, st) -> {
					if (st.m_61143_(ThresholdDoorBlock.f_52730_) != DoubleBlockHalf.LOWER
							|| !st.m_61143_(ThresholdDoorBlock.f_52727_)) return false;
					BlockPos key = p.m_7949_();
					seen.add(key);
					NEAR.add(key);
					// remember when the door started closing
					if (st.m_61143_(ThresholdDoorBlock.CLOSING)) {
						// computeIfAbsent keeps the first time the door was seen closing, so the
						// 9-tick close runs from that moment.
						CLOSING_AT.computeIfAbsent(key, k -> now);
					} else {
						CLOSING_AT.remove(key);
					}
					// a close door seen after the first ticks in the world swings open from now; others count as already open
					boolean fresh = justEntered == 0 && key.m_123331_(c) < 100.0;
					OPENED.computeIfAbsent(key, k -> fresh ? now : now - 400L);
					return false; // collect every near door, no early exit
				});
		// justEntered = 2 covers the first two scans, which is about four ticks after entering a
		// world.
		if (justEntered > 0) justEntered--;
		// Entries for doors that are no longer open are pruned, so a door opened again later
		// swings from the start.
		OPENED.keySet().retainAll(seen);
		CLOSING_AT.keySet().retainAll(seen);
		Vec3 eye = mc.f_91074_.m_146892_();
		// The list is sorted nearest first, so render() draws the closest MAX_VIEWS doors.
		NEAR.sort(Comparator.comparingDouble(p -> Vec3.m_82512_(p).m_82557_(eye)));
	}

	/** Scans left during which newly seen doors are treated as already open. */
	private static int justEntered = 0;

	/** Game time at which each door began closing. */
	private static final Map<BlockPos, Long> CLOSING_AT = new HashMap<>();

	/** Called on entering a world: doors already open there are shown fully open. */
	public static void enteredWorld() {
		justEntered = 2;
		OPENED.clear();
	}


	/** Draws the realm view through the nearest open threshold doors, clipped to each doorway. */
	public static void render(PoseStack pose, Matrix4f projection, Camera camera) {
		Minecraft mc = Minecraft.m_91087_();
		// Integer.MIN_VALUE means no seed is known yet, and there is nothing to bake.
		if (mc.f_91073_ == null || !mc.f_91073_.m_46472_().equals(Level.f_46428_) || seed == Integer.MIN_VALUE) return;
		if (NEAR.isEmpty()) return;
		Vec3 cam = camera.m_90583_();
		float time = mc.f_91073_.m_46467_() + mc.m_91296_();
		int drawn = 0;
		for (BlockPos key : NEAR) {
			if (drawn >= MAX_VIEWS) break;
			BlockState s = mc.f_91073_.m_8055_(key);
			if (!s.m_60713_(ModContent.THRESHOLD_DOOR.get()) || !s.m_61143_(ThresholdDoorBlock.f_52727_)) continue;
			if (s.m_61143_(ThresholdDoorBlock.FADING)) continue;   // fading doors show no view
			Direction walk = ThresholdDoorBlock.walkDirection(s);
			// Once the camera is 0.396 or more into the opening, the view through this door is
			// skipped.
			if (ThresholdGate.depth(cam, key, walk) >= 0.396) continue;
			// swing angle from the open time; shrinks back while the door closes
			Long since = OPENED.get(key);
			Long closing = CLOSING_AT.get(key);
			// A door with no recorded open time uses t = 10 and shows as fully open.
			float t = since == null ? 10.0F : (time - since) / 20.0F;
			float swing = swing(t);
			if (closing != null) {
				// closes over 9 ticks
				float closed = Mth.m_14036_((time - closing) / ThresholdDoorBlock.CLOSE_TICKS, 0.0F, 1.0F);
				swing *= 1.0F - closed * closed;
			}
			drawDoor(mc, pose, projection, cam, key, walk, s, swing, time);
			drawn++;
		}
	}

	/** Seed of the build currently in flight. */
	private static int pendingSeed = Integer.MIN_VALUE;

	private static final float DUSK_R = 0.93F, DUSK_G = 0.76F, DUSK_B = 0.62F;

	private static VertexBuffer solid, cutout, viewSolid, viewCutout;

	/** Set while crossing into the realm; hides the loading screen. */
	private static boolean crossing;

	/** Set while the realm is drawn over the gate after crossing. */
	private static boolean veil;
	private static long crossingSince, veilSince;

	/**
	 * Returns true only when the four meshes for the current seed are uploaded. It uploads GPU
	 * buffers, so it must run on the render thread. Integer.MIN_VALUE marks an unset seed, so a
	 * real seed of that value is never baked.
	 */
	private static boolean ready() {
		Minecraft mc = Minecraft.m_91087_();
		if (seed == Integer.MIN_VALUE) return false;
		if (bakedSeed == seed && solid != null) return true;
		// a build in flight for the wanted seed is awaited instead of being submitted again
		if (pending != null && pendingSeed == seed) {
			if (!pending.isDone()) return false;
			BufferBuilder.RenderedBuffer[] done;
			// A failed build is dropped so the next call submits it again rather than waiting
			// forever.
			try { done = pending.join(); } catch (Exception e) { pending = null; return false; }
			pending = null;
			// This must come before the uploads. free() also resets bakedSeed, so bakedSeed is set
			// only after it.
			free();
			solid = upload(done[0]);
			cutout = upload(done[1]);
			viewSolid = upload(done[2]);
			viewCutout = upload(done[3]);
			VertexBuffer.m_85931_();
			bakedSeed = pendingSeed;
			// If the seed changed while this build ran, this returns false, and the next call
			// submits a build for the new seed.
			return bakedSeed == seed;
		}
		final int seedNow = seed;
		pendingSeed = seedNow;
		// The build runs on a background executor and produces CPU-side buffers only. Uploading
		// them waits until a later ready() call on the render thread.
		pending = CompletableFuture.supplyAsync(() -> build(mc, seedNow), Util.m_183991_());
		return false;
	}

	private static VertexBuffer upload(BufferBuilder.RenderedBuffer b) {
		VertexBuffer v = new VertexBuffer(VertexBuffer.Usage.STATIC);
		v.m_85921_();
		v.m_231221_(b);
		return v;
	}

	private static void free() {
		for (VertexBuffer v : new VertexBuffer[] { solid, cutout, viewSolid, viewCutout }) {
			if (v != null) v.close();
		}
		solid = cutout = viewSolid = viewCutout = null;
		bakedSeed = Integer.MIN_VALUE;
	}

	private static CompletableFuture<BufferBuilder.RenderedBuffer[]> pending;

	/** Starts building the realm meshes ahead of use. */
	public static void warm() { ready(); }

	/** Frees the meshes and resets all state on logout. */
	public static void logout() {
		// The meshes are GL objects, so they are freed on the render thread. Clearing pending
		// discards any build in flight, and its result is never uploaded.
		RenderSystem.recordRenderCall(ThresholdView::free);
		seed = Integer.MIN_VALUE;
		pending = null;
		crossing = false;
		veil = false;
		NEAR.clear();
		OPENED.clear();
	}

	/** Frees the meshes so they are built again. */
	public static void reload() {
		// Clearing pending discards any build in flight, and its result is never uploaded.
		RenderSystem.recordRenderCall(ThresholdView::free);
		pending = null;
	}

	private static BufferBuilder.RenderedBuffer[] build(Minecraft mc, int seedValue) {
		BlockState[] snap = ThresholdGate.snapshot(seedValue);
		int sx = ThresholdGate.sizeX(), sy = ThresholdGate.sizeY(), sz = ThresholdGate.sizeZ();
		// These are initial capacities: 4 MiB for the solid buffers and 1 MiB for the cutout
		// buffers.
		BufferBuilder bs = new BufferBuilder(4 << 20), bc = new BufferBuilder(1 << 20);
		BufferBuilder vs = new BufferBuilder(4 << 20), vc = new BufferBuilder(1 << 20);
		for (BufferBuilder b : new BufferBuilder[] { bs, bc, vs, vc }) b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85811_);
		// A fixed seed, reseeded per position below, makes model variants the same on every build.
		RandomSource rnd = RandomSource.m_216335_(42);
		PoseStack ps = new PoseStack();
		for (int y = 0; y < sy; y++) for (int z = 0; z < sz; z++) for (int x = 0; x < sx; x++) {
			// The snapshot is laid out with y outermost, then z, then x. neighbour() uses the same
			// layout.
			BlockState state = snap[(y * sz + z) * sx + x];
			if (state == null || state.m_60795_() || state.m_60799_() != RenderShape.MODEL) continue;
			// The scan looks at most 8 blocks up and stops at the top of the snapshot.
			int cover = 0; // 0 open sky, 2 covered within two blocks, 1 covered further up
			for (int k = 1; k <= 8 && y + k < sy; k++) {
				BlockState above = snap[((y + k) * sz + z) * sx + x];
				if (above != null && above.m_60815_()) { cover = k <= 2 ? 2 : 1; break; }
			}
			// baked light: block glow plus a sky level from how covered the block is
			int light = LightTexture.m_109885_(Math.max(state.m_60791_(), 0), cover == 0 ? 15 : cover == 2 ? 5 : 9);
			BakedModel model = mc.m_91289_().m_110910_(state);
			boolean isSolid = ItemBlockRenderTypes.m_109282_(state) == RenderType.m_110451_();
			BufferBuilder buf = isSolid ? bs : bc;
			BufferBuilder view = isSolid ? vs : vc;
			float dim = cover == 0 ? 1.0F : cover == 2 ? 0.42F : 0.66F;
			// glowing blocks stay bright in the view
			float glowK = state.m_60791_() / 15.0F;
			// This is a floor on dim. A non-glowing block covered within two blocks gets max(0.42,
			// 0.55) = 0.55. A block with light level 15 gets 1.0.
			dim = Math.max(dim, 0.55F + 0.45F * glowK);
			int full = LightTexture.m_109885_(15, 15);
			ps.m_85836_();
			// These offsets match the gate area sampled in tickVeil: x from -34, y from -2, z from
			// -64.
			ps.m_252880_(ThresholdGate.X0 + x, ThresholdGate.Y0 + y, ThresholdGate.Z0 + z);
			rnd.m_188584_(state.m_60726_(new BlockPos(x, y, z)));
			for (Direction dir : Direction.values()) {
				// skip faces hidden between two full blocks
				BlockState nb = neighbour(snap, x + dir.m_122429_(), y + dir.m_122430_(), z + dir.m_122431_(), sx, sy, sz);
				// A face is skipped only when both this block and its neighbour are full blocks.
				// Faces at the snapshot edge are always kept.
				if (nb != null && nb.m_60815_() && state.m_60815_()) continue;
				List<BakedQuad> qs = model.m_213637_(state, dir, rnd);
				quads(buf, ps, qs, light, 1.0F, 1.0F, 1.0F);
				quads(view, ps, qs, full, DUSK_R * dim, DUSK_G * dim, DUSK_B * dim);
			}
			List<BakedQuad> qs = model.m_213637_(state, null, rnd);
			quads(buf, ps, qs, light, 1.0F, 1.0F, 1.0F);
			quads(view, ps, qs, full, DUSK_R * dim, DUSK_G * dim, DUSK_B * dim);
			ps.m_85849_();
		}
		return new BufferBuilder.RenderedBuffer[] { bs.m_231175_(), bc.m_231175_(), vs.m_231175_(), vc.m_231175_() };
	}

	private static BlockState neighbour(BlockState[] a, int x, int y, int z, int sx, int sy, int sz) {
		if (x < 0 || y < 0 || z < 0 || x >= sx || y >= sy || z >= sz) return null;
		return a[(y * sz + z) * sx + x];
	}

	private static void quads(BufferBuilder buf, PoseStack ps, List<BakedQuad> qs, int light, float r, float g, float b) {
		for (BakedQuad q : qs) {
			// vanilla directional shading of baked faces
			Direction face = q.m_111306_();
			// Faces without shading keep full brightness. Shaded faces get 1.0 on top, 0.5 on the
			// bottom, 0.8 on the z sides and 0.6 on the x sides.
			float shade = !q.m_111307_() ? 1.0F : face == Direction.UP ? 1.0F : face == Direction.DOWN ? 0.5F
					: face.m_122434_() == Direction.Axis.Z ? 0.8F : 0.6F;
			buf.m_85987_(ps.m_85850_(), q, shade * r, shade * g, shade * b, light, OverlayTexture.f_118083_);
		}
	}

	/** Realm dusk fog: red, green, blue, start and end distance. */
	private static float[] realmFog(Minecraft mc) {
		float far = mc.f_91066_.m_193772_() * 16.0F;
		// With a render distance of 12, far is 192, end is 96 and start is 9.6. The end never
		// falls below 24.
		float end = Math.min(far, 192.0F) * 0.50F;
		float start = far * 0.05F;
		double mul = 0.9199999999999999;
		return new float[] { (float) (0.56 * mul), (float) (0.31 * mul), (float) (0.17 * mul), start, Math.max(end, 24.0F) };
	}

	/** Overshoot swing: ease toward open, then settle. Degrees. */
	private static float swing(float t) {
		float k = Mth.m_14036_(t / 0.55F, 0.0F, 1.0F);
		float eased = 1.0F - (1.0F - k) * (1.0F - k) * (1.0F - k);
		// After 0.55 the swing has a damped sine ripple of at most 3.5% that dies out quickly.
		float settle = t > 0.55F ? (float) Math.exp(-(t - 0.55F) * 9.0F) * Mth.m_14031_((t - 0.55F) * 22.0F) * 0.035F : 0.0F;
		return SWING * (eased + settle);
	}

	/** Draws the door leaf swung open around its hinge, in the player's world frame. */
	private static void drawLeaf(Minecraft mc, PoseStack base, Vec3 cam, BlockPos door, BlockState s, float angle) {
		BakedModel model = mc.m_91304_().getModel(LEAF);
		PoseStack ps = new PoseStack();
		// copy the view pose, then move to the door relative to the camera
		ps.m_85850_().m_252922_().set(base.m_85850_().m_252922_());
		ps.m_85850_().m_252943_().set(base.m_85850_().m_252943_());
		ps.m_85837_(door.m_123341_() - cam.f_82479_, door.m_123342_() - cam.f_82480_, door.m_123343_() - cam.f_82481_);
		ps.m_85837_(0.5, 0, 0.5);
		// This turns the leaf to the door's facing about the block centre.
		ps.m_252781_(Axis.f_252436_.m_252977_(-s.m_61143_(ThresholdDoorBlock.f_52726_).m_122435_() + 180));
		ps.m_85837_(-0.5, 0, -0.5);
		boolean left = s.m_61143_(ThresholdDoorBlock.f_52728_) == DoorHingeSide.LEFT;
		// The leaf pivots 1.5/16 in from the edge on the hinge side.
		double hx = left ? 1.5 / 16 : 14.5 / 16;
		double hz = 1.5 / 16;
		ps.m_85837_(hx, 0, hz);
		ps.m_252781_(Axis.f_252436_.m_252977_(left ? angle : -angle));
		ps.m_85837_(-hx, 0, -hz);
		int light = LevelRenderer.m_109541_(mc.f_91073_, door.m_7494_());
		MultiBufferSource.BufferSource src = mc.m_91269_().m_110104_();
		mc.m_91289_().m_110937_().renderModel(ps.m_85850_(), src.m_6299_(RenderType.m_110463_()), null, model, 1.0F, 1.0F, 1.0F, light, OverlayTexture.f_118083_, ModelData.EMPTY, RenderType.m_110463_());
		// The batch is ended here so the leaf draws now, while the stencil test still clips it to
		// the opening.
		src.m_109912_(RenderType.m_110463_());
	}

	/** Draws one door's aperture: stamps the opening into the stencil, fills it with a dusk backdrop, draws the realm view and the door leaf inside it, adds a faint glow, then writes the opening's depth. */
	private static void drawDoor(Minecraft mc, PoseStack pose, Matrix4f projection, Vec3 cam, BlockPos door, Direction walk, BlockState state, float angle, float t) {
		if (!ready()) return;
		// The stencil test below needs a framebuffer with a stencil buffer.
		if (!mc.m_91385_().isStencilEnabled()) mc.m_91385_().enableStencil();
		double cx = door.m_123341_() + 0.5 - cam.f_82479_, cy = door.m_123342_() - cam.f_82480_, cz = door.m_123343_() + 0.5 - cam.f_82481_;
		// the opening sits 0.4 blocks along the walk direction
		double lx = cx + walk.m_122429_() * 0.4, lz = cz + walk.m_122431_() * 0.4;
		// The opening is 13/16 wide, from a half-width of 13/32, and 59/32 high.
		float w = 13.0F / 32, h = 59.0F / 32;
		cy += 0.03125;
		// The half-width vector runs perpendicular to the walk direction in the horizontal plane.
		float ax = walk.m_122431_() * w, az = -walk.m_122429_() * w;
		Matrix4f matrix = pose.m_85850_().m_252922_();
		// stamp the opening into the stencil
		GL11.glEnable(GL11.GL_STENCIL_TEST);
		GL11.glStencilMask(0xFF);
		GL11.glClearStencil(0);
		// The stencil is cleared for each door so one opening's mask does not let another door's
		// view through.
		GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);
		GL11.glStencilFunc(GL11.GL_ALWAYS, 1, 0xFF);
		GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
		// This pass writes the stencil only. Colour and depth are left untouched.
		RenderSystem.colorMask(false, false, false, false);
		RenderSystem.depthMask(false);
		RenderSystem.enableDepthTest();
		RenderSystem.disableCull();
		RenderSystem.setShader(GameRenderer::m_172811_);
		quad(matrix, lx, cy, lz, ax, az, h, 1, 1, 1, 1);
		GL11.glStencilFunc(GL11.GL_EQUAL, 1, 0xFF);
		GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
		GL11.glStencilMask(0x00);
		RenderSystem.colorMask(true, true, true, true);
		RenderSystem.depthMask(true);
		RenderSystem.depthFunc(GL11.GL_ALWAYS);
		// The backdrop is at the far plane, so the realm meshes and the leaf still pass the depth
		// test over it.
		GL11.glDepthRange(1.0, 1.0); // the backdrop sits at the far plane
		// dusk backdrop as a vertical gradient
		float[] fog = realmFog(mc);
		float glow = 0.96F + 0.04F * Mth.m_14031_(t * 0.05F);
		quadGradient(matrix, lx, cy, lz, ax, az, h, fog[0] * 0.78F * glow, fog[1] * 0.70F * glow, fog[2] * 0.72F * glow, fog[0] * glow, fog[1] * glow, fog[2] * glow);
		GL11.glDepthRange(0.0, 1.0);
		RenderSystem.depthFunc(GL11.GL_LEQUAL);
		// the realm view, drawn with the realm fog
		float[] fogC = RenderSystem.getShaderFogColor().clone();
		float fogStart = RenderSystem.getShaderFogStart(), fogEnd = RenderSystem.getShaderFogEnd();
		RenderSystem.setShaderFogColor(fog[0], fog[1], fog[2], 1);
		RenderSystem.setShaderFogStart(fog[3]);
		RenderSystem.setShaderFogEnd(fog[4]);
		PoseStack realm = new PoseStack();
		realm.m_85850_().m_252922_().set(matrix);
		realm.m_85837_(cx, cy, cz);
		// The realm is rotated so it lines up with the door's walk direction.
		realm.m_252781_(Axis.f_252436_.m_252977_(ThresholdGate.deltaYaw(walk)));
		realm.m_85837_(-0.5, 0, -0.5); // centre on the door column
		Matrix4f realmMatrix = realm.m_85850_().m_252922_();
		RenderSystem.enableCull();
		mc.f_91063_.m_109154_().m_109896_();
		RenderSystem.setShaderTexture(0, TextureAtlas.f_118259_);
		RenderSystem.setShaderColor(1, 1, 1, 1);
		viewSolid.m_85921_();
		viewSolid.m_253207_(realmMatrix, projection, GameRenderer.m_172640_());
		viewCutout.m_85921_();
		viewCutout.m_253207_(realmMatrix, projection, GameRenderer.m_172646_());
		VertexBuffer.m_85931_();
		drawLeaf(mc, pose, cam, door, state, angle);
		mc.f_91063_.m_109154_().m_109891_();
		RenderSystem.setShaderFogColor(fogC[0], fogC[1], fogC[2], fogC[3]);
		RenderSystem.setShaderFogStart(fogStart);
		RenderSystem.setShaderFogEnd(fogEnd);
		RenderSystem.disableCull();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.depthMask(false);
		RenderSystem.setShader(GameRenderer::m_172811_);
		// The glow alpha pulses between 0.01 and 0.09.
		quad(matrix, lx, cy, lz, ax, az, h, 1.0F, 0.78F, 0.45F, 0.05F + 0.04F * Mth.m_14031_(t * 0.15F));
		RenderSystem.disableBlend();
		GL11.glStencilMask(0xFF);
		GL11.glDisable(GL11.GL_STENCIL_TEST);
		RenderSystem.depthMask(true);
		// write the opening's depth so later geometry behind it does not draw over the view
		RenderSystem.colorMask(false, false, false, false);
		RenderSystem.depthFunc(GL11.GL_ALWAYS);
		// With GL_ALWAYS, the flat opening replaces the realm's depth. Later world geometry is
		// then depth-tested against the doorway itself.
		quad(matrix, lx, cy, lz, ax, az, h, 1, 1, 1, 1);
		RenderSystem.depthFunc(GL11.GL_LEQUAL);
		RenderSystem.colorMask(true, true, true, true);
		RenderSystem.enableCull();
	}

	private static void quad(Matrix4f matrix, double x, double y, double z, float ax, float az, float h, float r, float g, float b, float a) {
		BufferBuilder buf = Tesselator.m_85913_().m_85915_();
		buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
		buf.m_252986_(matrix, (float) (x - ax), (float) y, (float) (z - az)).m_85950_(r, g, b, a).m_5752_();
		buf.m_252986_(matrix, (float) (x + ax), (float) y, (float) (z + az)).m_85950_(r, g, b, a).m_5752_();
		buf.m_252986_(matrix, (float) (x + ax), (float) y + h, (float) (z + az)).m_85950_(r, g, b, a).m_5752_();
		buf.m_252986_(matrix, (float) (x - ax), (float) y + h, (float) (z - az)).m_85950_(r, g, b, a).m_5752_();
		Tesselator.m_85913_().m_85914_();
	}

	/** A vertical opaque quad coloured (rt,gt,bt) along its top edge and (rb,gb,bb) along its bottom edge. */
	private static void quadGradient(Matrix4f matrix, double x, double y, double z, float ax, float az, float h,
			float rt, float gt, float bt, float rb, float gb, float bb) {
		BufferBuilder buf = Tesselator.m_85913_().m_85915_();
		buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
		buf.m_252986_(matrix, (float) (x - ax), (float) y, (float) (z - az)).m_85950_(rb, gb, bb, 1).m_5752_();
		buf.m_252986_(matrix, (float) (x + ax), (float) y, (float) (z + az)).m_85950_(rb, gb, bb, 1).m_5752_();
		buf.m_252986_(matrix, (float) (x + ax), (float) y + h, (float) (z + az)).m_85950_(rt, gt, bt, 1).m_5752_();
		buf.m_252986_(matrix, (float) (x - ax), (float) y + h, (float) (z - az)).m_85950_(rt, gt, bt, 1).m_5752_();
		Tesselator.m_85913_().m_85914_();
	}

	/** Starts a crossing into the realm with the given seed: raises the veil and hides the loading screen. */
	public static void crossing(int seedValue) {
		if (seed != seedValue) seed = seedValue;
		crossing = true;
		veil = true;
		crossingSince = veilSince = System.currentTimeMillis();
	}

	/** Whether the loading screen should be hidden; gives up ten seconds after the crossing started. */
	public static boolean suppressLoading() {
		// After 10 seconds the loading screen is no longer hidden, even if arrived() is never
		// called.
		if (crossing && System.currentTimeMillis() - crossingSince > 10_000L) crossing = false;
		return crossing;
	}

	/** Ends the crossing. */
	public static void arrived() { crossing = false; }

	/** Whether the veil is up. */
	public static boolean veiled() { return veil; }

	/** Drops the veil on timeout, when the player is far from the gate, or once the sections around the gate within render distance are compiled. */
	public static void tickVeil(Minecraft mc) {
		if (!veil) return;
		if (mc.f_91073_ == null || mc.f_91074_ == null) return;
		if (!RealmTravel.isRealm(mc.f_91073_)) {
			// Outside the realm, the veil gives up after 10 seconds.
			if (System.currentTimeMillis() - veilSince > 10_000L) veil = false;
			return;
		}
		long age = System.currentTimeMillis() - veilSince;
		if (age > 15_000L) {
			veil = false;
			crossing = false;
			return;
		}
		// The veil is held for at least 400 ms before the checks below run.
		if (age < 400) return;
		// farther than 48 blocks from the gate
		if (mc.f_91074_.m_20182_().m_82557_(Vec3.m_82539_(ThresholdGate.GATE)) > 48 * 48) {
			veil = false;
			crossing = false;
			return;
		}
		// keep the veil until every sampled point of the gate area within render distance is compiled
		BlockPos gate = ThresholdGate.GATE;
		BlockPos playerPos = mc.f_91074_.m_20183_();
		int radius = mc.f_91066_.m_193772_() * 16;
		// The samples step by 16 and are clamped to the area's far edges. x reaches 46, which
		// becomes 34. z reaches 32, which becomes 26. y reaches 46. The last sample therefore
		// lands on each edge.
		for (int x = ThresholdGate.X0; x <= 49; x += 16) for (int z = ThresholdGate.Z0; z <= 41; z += 16) for (int y = ThresholdGate.Y0; y <= 61; y += 16) {
			int wx = gate.m_123341_() + Math.min(x, ThresholdGate.X1);
			int wz = gate.m_123343_() + Math.min(z, ThresholdGate.Z1);
			// The height is clamped to the world's build range.
			int wy = Mth.m_14045_(gate.m_123342_() + Math.min(y, ThresholdGate.Y1), mc.f_91073_.m_141937_(), mc.f_91073_.m_151558_() - 1);
			// Points outside the render radius can never be compiled, so they do not hold the
			// veil.
			if (Math.abs(wx - playerPos.m_123341_()) > radius || Math.abs(wz - playerPos.m_123343_()) > radius) continue;
			// Any point not yet compiled keeps the veil up until the next tick.
			if (!mc.f_91060_.m_202430_(new BlockPos(wx, wy, wz))) return;
		}
		veil = false;
		crossing = false;
	}

	/** Draws the baked realm at the gate while the veil is up.
	 * Solid and cutout faces are meshed separately and drawn in the matching pass. */
	public static void renderVeil(PoseStack pose, Matrix4f projection, Camera camera, boolean cutoutPass) {
		Minecraft mc = Minecraft.m_91087_();
		if (!veil || mc.f_91073_ == null || !RealmTravel.isRealm(mc.f_91073_) || !ready()) return;
		Vec3 cam = camera.m_90583_();
		PoseStack ps = new PoseStack();
		ps.m_85850_().m_252922_().set(pose.m_85850_().m_252922_());
		ps.m_85837_(ThresholdGate.GATE.m_123341_() - cam.f_82479_, ThresholdGate.GATE.m_123342_() - cam.f_82480_,
				ThresholdGate.GATE.m_123343_() - cam.f_82481_);
		Matrix4f matrix = ps.m_85850_().m_252922_();
		RenderSystem.enableDepthTest();
		RenderSystem.depthMask(true);
		RenderSystem.depthFunc(GL11.GL_LEQUAL);
		RenderSystem.enableCull();
		// push the baked copy back in depth so the real world wins where both overlap
		RenderSystem.enablePolygonOffset();
		// The offset pushes the baked copy back in depth, so the real chunks win where both cover
		// the same faces.
		RenderSystem.polygonOffset(1.5F, 6.0F);
		mc.f_91063_.m_109154_().m_109896_();
		RenderSystem.setShaderTexture(0, TextureAtlas.f_118259_);
		RenderSystem.setShaderColor(1, 1, 1, 1);
		if (!cutoutPass) {
			solid.m_85921_();
			solid.m_253207_(matrix, projection, GameRenderer.m_172640_());
		} else {
			cutout.m_85921_();
			cutout.m_253207_(matrix, projection, GameRenderer.m_172646_());
		}
		VertexBuffer.m_85931_();
		mc.f_91063_.m_109154_().m_109891_();
		RenderSystem.polygonOffset(0, 0);
		RenderSystem.disablePolygonOffset();
	}
}
