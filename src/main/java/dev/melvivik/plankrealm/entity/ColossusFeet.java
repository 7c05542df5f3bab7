package dev.melvivik.plankrealm.entity;

import net.minecraft.util.Mth;

/**
 * A wave gait. Six feet take turns, a fixed order and never two neighbours
 * swinging at once. The next step is chosen by a computed need, not a timer:
 * the planted foot drifting farthest from where it should hang goes next, and
 * the steps sort themselves out to fit the ground and the pace.
 */
public final class ColossusFeet {

	public static final int LEGS = 6;

	// Swing length and lead, in ticks at pace 1.
	public static final float SWING = 36f;
	public static final float LEAD = 70f;

	// Below this a foot holds still.
	public static final float MIN_STEP = 2.6f;

	// Above this error a foot steps right away, out of turn.
	public static final float URGENT = 9.5f;

	// Further than this and the rig was placed, not walked to. Snap.
	public static final float SNAP = 30f;

	// Order the wave walks the legs in, continuing from State.next.
	public static final int[] WAVE = { 2, 4, 0, 5, 1, 3 };

	// The two alternating tripods used when climbing fast.
	public static final int[][] TRIPODS = {{ 0, 4, 2 }, { 3, 1, 5 }};

	// Climb speed above which the legs move as alternating tripods.
	public static final double TRIPOD_SPEED = 0.25;

	private ColossusFeet() { }

	public static final class State {
		public final double[][] foot = new double[LEGS][3];
		public final double[][] footO = new double[LEGS][3];
		public final double[][] from = new double[LEGS][3];
		public final double[][] to = new double[LEGS][3];
		public final float[] prog = new float[LEGS];
		public final float[] settle = new float[LEGS];
		public final boolean[] grip = new boolean[LEGS];

		public int next;
		public int sinceStart = 99;
		public int steps;
		public int tripod;
		public boolean ready;

		// Climb only.
		public boolean climb;
		public boolean corner;
		public double pitch;
		public ColossusSurface probe;
		public final double[] vel = new double[3];
		public final double[] up = new double[3];

		public State() {
			for (int i = 0; i < LEGS; i++) {
				prog[i] = -1f;
				settle[i] = 99f;
			}
		}
	}

	public static double restX(int leg) {
		int c = leg < 3 ? leg : leg + 1;
		float[][] p = ColossusGeometry.POINTS[c];
		return (ColossusGeometry.ROOTS[c][0] + p[p.length - 1][0] * STANCE) / 16.0;
	}

	public static double restZ(int leg) {
		int c = leg < 3 ? leg : leg + 1;
		float[][] p = ColossusGeometry.POINTS[c];
		return (ColossusGeometry.ROOTS[c][2] + p[p.length - 1][2] * STANCE) / 16.0;
	}

	public static double worldX(double ex, double yawDeg, double bx, double bz) {
		double a = yawDeg * (float) Math.PI / 180.0;
		return ex + bx * Math.cos(a) + bz * Math.sin(a);
	}

	public static double worldZ(double ez, double yawDeg, double bx, double bz) {
		double a = yawDeg * (float) Math.PI / 180.0;
		return ez + bx * Math.sin(a) - bz * Math.cos(a);
	}

	/**
	 * One step of the gait. The return names the legs whose foot landed this
	 * tick in bit {@code leg}, and the legs that started a step in bit
	 * {@code 8 + leg}. {@code vx} and {@code vz} are blocks per tick,
	 * {@code spin} degrees per tick.
	 */
	public static int tick(State f, double ex, double ey, double ez, double yawDeg,
			double vx, double vz, double spin, ColossusGround g, float pace) {
		// Copy the last positions before anything moves them, so toLocal can blend between the two
		// ticks with the render partial.
		int events = 0;
		for (int i = 0; i < LEGS; i++) {
			f.footO[i][0] = f.foot[i][0];
			f.footO[i][1] = f.foot[i][1];
			f.footO[i][2] = f.foot[i][2];
		}

		// A rig that is not ready, or has any foot more than SNAP blocks from its rest spot, is
		// re-planted in one go and reports no events that tick.
		if (!f.ready || far(f, ex, ey, ez, yawDeg)) {
			if (f.climb) {
				climbReset(f, ex, ey, ez, yawDeg);
			} else {
				reset(f, ex, ey, ez, yawDeg, g);
			}
			return 0;
		}

		f.sinceStart++;
		// Pace scales the whole gait; it is floored at 0.6.
		float p = Math.max(0.60f, pace);
		float swingTicks = SWING / p;
		float lead = LEAD / p;

		int swinging = 0;
		for (int i = 0; i < LEGS; i++) {
			if (f.prog[i] < 0f) {
				f.settle[i] = Math.min(99f, f.settle[i] + 1f);
				continue;
			}
			// While a foot is in the first half of its swing its target keeps following the body;
			// after that the landing spot is fixed.
			if (f.prog[i] < 0.5f) {
				aim(f, i, ex, ey, ez, yawDeg, vx, vz, spin, g, swingTicks, lead);
			}
			f.prog[i] += 1f / swingTicks;
			// A landing clears prog before the step choice below, so a neighbour can start in the
			// same tick the foot lands.
			if (f.prog[i] >= 1f) {
				f.prog[i] = -1f;
				f.settle[i] = 0f;
				f.foot[i][0] = f.to[i][0];
				f.foot[i][1] = f.to[i][1];
				f.foot[i][2] = f.to[i][2];
				events |= 1 << i;
			} else {
				if (f.climb) {
					climbArc(f, i);
				} else {
					arc(f, i);
				}
				swinging++;
			}
		}

		// Turning counts toward speed: spinning in place at 10 degrees per tick reads as 0.2.
		double speed = (f.climb
				? Math.sqrt(f.vel[0] * f.vel[0] + f.vel[1] * f.vel[1] + f.vel[2] * f.vel[2])
				: Math.sqrt(vx * vx + vz * vz)) + Math.abs(spin) * 0.02;

		if (f.climb && f.corner) {
			// A push off a face into a floor or a ceiling. The wave cannot line
			// up here, and stepping whatever is out of shape at once looks like
			// flailing. So a foot steps only when it has fallen well behind,
			// legs earlier in the corner order first.
			if (swinging >= 2 || f.sinceStart < swingTicks * 0.35f) {
				return events;
			}
			int pick = -1;
			double worst = MIN_STEP * 1.0;
			for (int k = 0; k < LEGS; k++) {
				// Each later slot in CORNER_ORDER costs 0.6 blocks of error, so earlier legs win
				// near-ties; the error must still beat MIN_STEP.
				int i = CORNER_ORDER[k];
				if (f.prog[i] >= 0f || !supported(f, i)) {
					continue;
				}
				double e = climbError(f, i, ex, ey, ez, yawDeg, lead) - k * 0.6;
				if (e > worst) {
					worst = e;
					pick = i;
				}
			}
			if (pick >= 0) {
				f.prog[pick] = 0f;
				f.sinceStart = 0;
				f.steps++;
				f.from[pick][0] = f.foot[pick][0];
				f.from[pick][1] = f.foot[pick][1];
				f.from[pick][2] = f.foot[pick][2];
				aim(f, pick, ex, ey, ez, yawDeg, vx, vz, spin, g, swingTicks, lead);
				events |= 1 << (8 + pick);
			}
			return events;
		}

		if (f.climb && speed > TRIPOD_SPEED) {
			if (swinging == 0 && f.sinceStart >= 1) {
				int[] legs = TRIPODS[f.tripod];
				double need = 0;
				double other = 0;
				for (int i : legs) {
					need += climbError(f, i, ex, ey, ez, yawDeg, lead);
				}
				for (int i : TRIPODS[f.tripod ^ 1]) {
					other += climbError(f, i, ex, ey, ez, yawDeg, lead);
				}
				// Switch to the other tripod only when it is more than 2 blocks of total error
				// further behind, so the choice does not flip on small differences.
				if (other > need + 2.0) {
					f.tripod ^= 1;
					legs = TRIPODS[f.tripod];
					need = other;
				}
				// Only the chosen tripod lifts, and only once its legs have
				// fallen far enough behind; the other one stays planted.
				if (need > MIN_STEP * 3) {
					for (int i : legs) {
						f.prog[i] = 0f;
						f.steps++;
						f.from[i][0] = f.foot[i][0];
						f.from[i][1] = f.foot[i][1];
						f.from[i][2] = f.foot[i][2];
						aim(f, i, ex, ey, ez, yawDeg, vx, vz, spin, g, swingTicks, lead);
						events |= 1 << (8 + i);
					}
					f.sinceStart = 0;
					// Flip after lifting so the next lift uses the other tripod.
					f.tripod ^= 1;
				}
			}
			return events;
		}

		// Ground, or a slow climb: one foot at a time along the wave.
		int allowed = speed > 0.03 ? 2 : 1;
		float gap = swingTicks * (speed > 0.03 ? 0.5f : 0.9f) / allowed;
		if (swinging >= allowed || f.sinceStart < gap) {
			return events;
		}

		// First pass: any foot more than URGENT off steps out of wave order, the worst one first.
		int pick = -1;
		double worst = 0;
		for (int i = 0; i < LEGS; i++) {
			if (f.prog[i] >= 0f || !supported(f, i)) {
				continue;
			}
			double e = f.climb ? climbError(f, i, ex, ey, ez, yawDeg, lead)
					: error(f, i, ex, ez, yawDeg, vx, vz, lead);
			if (e > URGENT && e > worst) {
				worst = e;
				pick = i;
			}
		}

		if (pick < 0) {
			for (int k = 0; k < LEGS; k++) {
				// Second pass walks the wave from next. When moving it stops at the first free
				// foot even if that foot does not need a step, so the order holds; only when
				// almost still does it look further along the wave.
				int i = WAVE[(f.next + k) % LEGS];
				if (f.prog[i] >= 0f || !supported(f, i)) {
					continue;
				}
				double e = f.climb ? climbError(f, i, ex, ey, ez, yawDeg, lead)
						: error(f, i, ex, ez, yawDeg, vx, vz, lead);
				if (e > MIN_STEP) {
					pick = i;
					// next moves past the picked leg, so the wave continues from the leg after it.
					f.next = (f.next + k + 1) % LEGS;
					break;
				}
				if (speed > 0.01) {
					break;
				}
			}
		}

		if (pick >= 0) {
			f.prog[pick] = 0f;
			f.sinceStart = 0;
			f.steps++;
			f.from[pick][0] = f.foot[pick][0];
			f.from[pick][1] = f.foot[pick][1];
			f.from[pick][2] = f.foot[pick][2];
			aim(f, pick, ex, ey, ez, yawDeg, vx, vz, spin, g, swingTicks, lead);
			events |= 1 << (8 + pick);
		}
		return events;
	}

	/** A foot may lift only while the one across from it and its neighbours on its own side are planted. */
	private static boolean supported(State f, int i) {
		int side = i < 3 ? 0 : 3;
		int row = i % 3;
		if (f.prog[(i < 3 ? 3 : 0) + row] >= 0f) {
			return false;
		}
		if (row > 0 && f.prog[side + row - 1] >= 0f) {
			return false;
		}
		if (row < 2 && f.prog[side + row + 1] >= 0f) {
			return false;
		}
		return true;
	}

	/** Horizontal distance from where a foot would be right now, leading its body. */
	private static double error(State f, int i, double ex, double ez, double yawDeg,
			double vx, double vz, float lead) {
		// Half the lead is used here, so the error is measured against a spot partly ahead of the
		// body.
		double rx = worldX(ex, yawDeg, restX(i), restZ(i)) + vx * lead * 0.5;
		double rz = worldZ(ez, yawDeg, restX(i), restZ(i)) + vz * lead * 0.5;
		double dx = f.foot[i][0] - rx;
		double dz = f.foot[i][2] - rz;
		return Math.sqrt(dx * dx + dz * dz);
	}

	private static void target(State f, int i, double ex, double ey, double ez, double yawDeg,
			double vx, double vz, double spin, ColossusGround g, float swingTicks, float lead) {
		// Land ahead of where the body will be, roughly when the foot touches,
		// so the planted set is always somewhere it can stand. Blocks.
		double ahead = lead + swingTicks * (1f - Math.max(0f, f.prog[i]));
		double yaw = yawDeg + spin * ahead * 0.5;
		double cx = ex + vx * ahead;
		double cz = ez + vz * ahead;

		double tx = worldX(cx, yaw, restX(i), restZ(i));
		double tz = worldZ(cz, yaw, restX(i), restZ(i));

		// The scan starts 3.6 blocks out on this leg's side, at 60% of its rest depth.
		double side = restX(i) < 0 ? -1 : 1;
		double sx = worldX(cx, yaw, side * 3.6, restZ(i) * 0.6);
		double sz = worldZ(cz, yaw, side * 3.6, restZ(i) * 0.6);

		double dx = tx - sx;
		double dz = tz - sz;
		double len = Math.sqrt(dx * dx + dz * dz);
		// A near-zero scan length leaves the direction at zero rather than dividing by it.
		double ux = len > 0.01 ? dx / len : 0;
		double uz = len > 0.01 ? dz / len : 0;

		// Walk from near the body out toward the rest spot, a block at a time.
		// A wall in the way stops the foot on its open side, gripping the face.
		int n = Math.max(1, (int) Math.ceil(len));
		double lastX = sx;
		double lastZ = sz;
		boolean any = false;
		// Stagger the grip height over five rungs, so the feet do not all grab
		// a face at the same height.
		int rung = (f.steps * 5 + i * 3) % 5;
		for (int k = 1; k <= n; k++) {
			double u = (double) k / n;
			double qx = sx + dx * u;
			double qz = sz + dz * u;
			double h = g.height(qx, qz, (float) ey);
			// Ground more than REACH_UP above the body counts as a wall.
			if (h > ey + REACH_UP) {
				// A wall. Stop on its open side, where there is a face.
				double ax = sx + dx * (k - 1) / n;
				double az = sz + dz * (k - 1) / n;
				double bx = qx;
				double bz = qz;
				// Five halvings narrow the wall edge to 1/32 of one sample step between the last
				// open point and the first blocked one.
				for (int r = 0; r < 5; r++) {
					double mx = (ax + bx) * 0.5;
					double mz = (az + bz) * 0.5;
					if (g.height(mx, mz, (float) ey) > ey + REACH_UP) {
						bx = mx;
						bz = mz;
					} else {
						ax = mx;
						az = mz;
					}
				}
				f.grip[i] = true;
				// Pulled back 0.1 blocks to the open side, gripping from 1.6 up to 6.2 blocks
				// above the body depending on rung.
				put(f.to[i], ax - ux * 0.1, ey + 1.6 + rung * 1.15, az - uz * 0.1);
				return;
			}
			if (h >= ey - REACH_DOWN) {
				lastX = qx;
				lastZ = qz;
				any = true;
			}
		}

		// Ground within REACH_DOWN below the body at the rest spot means a normal planted foot.
		double ht = g.height(tx, tz, (float) ey);
		f.grip[i] = false;
		if (ht >= ey - REACH_DOWN) {
			put(f.to[i], tx, ht, tz);
		} else {
			f.grip[i] = true;
			if (any) {
				// A ledge. Grip just past the last floor the scan found, below
				// the body and staggered by rung.
				put(f.to[i], lastX + ux * 0.9, ey - 3.0 - rung * 1.1, lastZ + uz * 0.9);
			} else {
				// Open drop. Hang the foot at full downward reach.
				put(f.to[i], tx, ey - REACH_DOWN, tz);
			}
		}
	}

	private static void put(double[] v, double x, double y, double z) {
		v[0] = x;
		v[1] = y;
		v[2] = z;
	}

	private static void aim(State f, int i, double ex, double ey, double ez, double yawDeg,
			double vx, double vz, double spin, ColossusGround g, float swingTicks, float lead) {
		if (f.climb) {
			climbTarget(f, i, ex, ey, ez, yawDeg, swingTicks, lead);
		} else {
			target(f, i, ex, ey, ez, yawDeg, vx, vz, spin, g, swingTicks, lead);
		}
	}

	/** How far, in blocks, a foot reaches up and down from the body. */
	public static final float REACH_UP = 7f;
	public static final float REACH_DOWN = 9f;

	/** Fraction of each leg's reach at which its foot rests. */
	public static final float STANCE = 0.8f;

	/** Order legs are preferred in when stepping around a corner; earlier ones go first. */
	public static final int[] CORNER_ORDER = { 0, 3, 1, 4, 2, 5 };

	/**
	 * Turns a body-frame vector into world space: pitch about the body's x axis first, then yaw.
	 * toLocal undoes the two in reverse order.
	 */
	public static void mdir(double yawDeg, double pitch, double x, double y, double z, double[] out) {
		double cp = Math.cos(pitch);
		double sp = Math.sin(pitch);
		double py = y * cp + z * sp;
		double pz = z * cp - y * sp;
		double a = yawDeg * (float) Math.PI / 180.0;
		double c = Math.cos(a);
		double s = Math.sin(a);
		out[0] = x * c + pz * s;
		out[1] = py;
		out[2] = x * s - pz * c;
	}

	/**
	 * One climb step on a surface tilted by {@code pitch} radians. The result is
	 * the same event mask as {@link #tick}.
	 */
	public static int climbTick(State f, double ex, double ey, double ez, double yawDeg,
			float pitch, double vx, double vy, double vz, double spin, ColossusSurface probe, float pace) {
		// Climbing uses the probe and the 3D velocity; the ground argument passed to tick is null,
		// which is not read because every ground-only path is skipped while climb is set.
		f.probe = probe;
		if (!f.climb) {
			f.climb = true;
		}
		f.pitch = pitch;
		f.vel[0] = vx;
		f.vel[1] = vy;
		f.vel[2] = vz;
		mdir(yawDeg, pitch, 0.0, 1.0, 0.0, f.up);
		return tick(f, ex, ey, ez, yawDeg, 0.0, 0.0, spin, null, pace);
	}

	/** Back to ground gait. The feet are already in world space, so nothing snaps. */
	public static void land(State f) {
		// The grip flags clear so plantedHeight counts every planted foot again.
		f.climb = false;
		for (int i = 0; i < LEGS; i++) {
			f.grip[i] = false;
		}
	}

	private static void restWorld(State f, int i, double ex, double ey, double ez, double yawDeg, double[] out) {
		mdir(yawDeg, f.pitch, restX(i), 0.0, restZ(i), out);
		out[0] += ex;
		out[1] += ey;
		out[2] += ez;
	}

	private static double climbError(State f, int i, double ex, double ey, double ez, double yawDeg, float lead) {
		double[] r = new double[3];
		restWorld(f, i, ex, ey, ez, yawDeg, r);
		double dx = f.foot[i][0] - r[0];
		double dy = f.foot[i][1] - r[1];
		double dz = f.foot[i][2] - r[2];
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * A climbing foot aims at its rest spot, led by the velocity. It casts from
	 * a point above the body toward that spot; failing that, straight down the
	 * surface normal over it; failing both, it takes the rest spot itself.
	 */
	private static void climbTarget(State f, int i, double ex, double ey, double ez, double yawDeg,
			float swingTicks, float lead) {
		// How far ahead, in ticks, to place the foot.
		double sp = Math.sqrt(f.vel[0] * f.vel[0] + f.vel[1] * f.vel[1] + f.vel[2] * f.vel[2]);
		// Fast climbs place the foot the rest of the swing plus 0.85 of another swing ahead; slow
		// ones use 5 ticks plus 80% of what is left of the swing.
		double ahead = sp > TRIPOD_SPEED
				? swingTicks * (1f - Math.max(0f, f.prog[i])) + swingTicks * 0.85
				: 5.0 + swingTicks * (1f - Math.max(0f, f.prog[i])) * 0.8;

		double[] r = new double[3];
		double[] a = new double[3];
		double[] u = f.up;

		restWorld(f, i, ex, ey, ez, yawDeg, r);
		r[0] += f.vel[0] * ahead;
		r[1] += f.vel[1] * ahead;
		r[2] += f.vel[2] * ahead;

		// Cast origin: above the body, a little toward this leg.
		mdir(yawDeg, f.pitch, restX(i) * 0.3, 4.0, restZ(i) * 0.3, a);
		a[0] += ex + f.vel[0] * ahead;
		a[1] += ey + f.vel[1] * ahead;
		a[2] += ez + f.vel[2] * ahead;

		// The cast aims one block below the rest spot along the normal and runs 3 blocks past it,
		// so it reaches a surface a little under the spot.
		double dx = r[0] - u[0] - a[0];
		double dy = r[1] - u[1] - a[1];
		double dz = r[2] - u[2] - a[2];
		double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		double[] hit = f.probe.cast(a[0], a[1], a[2], dx / len, dy / len, dz / len, len + 3.0);
		if (hit == null) {
			// Nothing along the leg: probe straight down the normal instead.
			hit = f.probe.cast(r[0] + u[0] * 4, r[1] + u[1] * 4, r[2] + u[2] * 4, -u[0], -u[1], -u[2], REACH_UP * 2);
		}
		if (hit == null) {
			put(f.to[i], r[0], r[1], r[2]);
			return;
		}
		put(f.to[i], hit[0], hit[1], hit[2]);
	}

	/**
	 * Climb swing. The foot lifts along the surface normal, by an amount scaled
	 * to how far it has to go, with most of the height coming early.
	 */
	private static void climbArc(State f, int i) {
		float p = f.prog[i];
		float carry = ColossusRig.sm((p - 0.14f) / 0.72f);
		double dx = f.to[i][0] - f.from[i][0];
		double dy = f.to[i][1] - f.from[i][1];
		double dz = f.to[i][2] - f.from[i][2];
		// Example: a 10-block step clears 2.4 + 2.2 = 4.6 blocks along the normal at peak.
		double clear = 2.4 + Math.sqrt(dx * dx + dy * dy + dz * dz) * 0.22;
		double up = Math.sin((float) Math.PI * ColossusRig.clamp01(p / 0.60f) * 0.5f);
		double down = 1f - ColossusRig.sm((p - 0.60f) / 0.40f);
		double lift = clear * Math.min(up, down);
		for (int k = 0; k < 3; k++) {
			f.foot[i][k] = f.from[i][k]
					+ (k == 1 ? dy : k == 0 ? dx : dz) * carry
					+ f.up[k] * lift;
		}
	}

	/**
	 * Plants every foot at its rest spot, pulled onto the surface below it
	 * along the normal where there is one.
	 */
	private static void climbReset(State f, double ex, double ey, double ez, double yawDeg) {
		double[] r = new double[3];
		double[] u = f.up;
		for (int i = 0; i < LEGS; i++) {
			restWorld(f, i, ex, ey, ez, yawDeg, r);
			// Pull it onto whatever it can reach straight down the normal.
			double[] hit = f.probe.cast(r[0] + u[0] * 4, r[1] + u[1] * 4, r[2] + u[2] * 4, -u[0], -u[1], -u[2], 12.0);
			if (hit != null) {
				r[0] = hit[0];
				r[1] = hit[1];
				r[2] = hit[2];
			}
			for (int k = 0; k < 3; k++) {
				f.foot[i][k] = r[k];
				f.footO[i][k] = r[k];
			}
			f.prog[i] = -1f;
			f.settle[i] = 99f;
			f.grip[i] = false;
		}
		f.ready = true;
		// 99 lets the first step start without waiting for a gap.
		f.sinceStart = 99;
	}

	/**
	 * The foot rises toward its target and comes down on it. The lift grows
	 * with the step length and with any climb, so going uphill clears the lip,
	 * and it eases to zero at the end.
	 */
	private static void arc(State f, int i) {
		float p = f.prog[i];
		// Horizontal travel starts a little after lift-off and ends a little
		// before touch-down.
		float carry = ColossusRig.sm((p - 0.14f) / 0.72f);
		double dx = f.to[i][0] - f.from[i][0];
		double dz = f.to[i][2] - f.from[i][2];
		double dy = f.to[i][1] - f.from[i][1];
		double dist = Math.sqrt(dx * dx + dz * dz);
		// Climbing steps get all of the rise plus 30% more. Example: 4 blocks across and 2 up
		// clears 2.8 + 1 + 2 + 0.6 = 6.4 blocks.
		double clear = 2.8 + dist * 0.25 + Math.max(0, dy) + Math.abs(dy) * 0.3;
		double up = Math.sin((float) Math.PI * ColossusRig.clamp01(p / 0.62f) * 0.5f);
		double down = 1f - ColossusRig.sm((p - 0.62f) / 0.38f);
		double lift = clear * Math.min(up, down);

		f.foot[i][0] = f.from[i][0] + dx * carry;
		f.foot[i][2] = f.from[i][2] + dz * carry;
		// Height follows its own later curve, with the lift added on top.
		f.foot[i][1] = f.from[i][1] + dy * ColossusRig.sm((p - 0.20f) / 0.70f) + lift;
	}

	/** A foot this far off means init, a teleport or a forced reposition. */
	private static boolean far(State f, double ex, double ey, double ez, double yawDeg) {
		double[] r = new double[3];
		for (int i = 0; i < LEGS; i++) {
			double dy = 0;
			double dx;
			double dz;
			if (f.climb) {
				restWorld(f, i, ex, ey, ez, yawDeg, r);
				dx = f.foot[i][0] - r[0];
				dy = f.foot[i][1] - r[1];
				dz = f.foot[i][2] - r[2];
			} else {
				dx = f.foot[i][0] - worldX(ex, yawDeg, restX(i), restZ(i));
				dz = f.foot[i][2] - worldZ(ez, yawDeg, restX(i), restZ(i));
			}
			// Ground rigs measure only horizontally.
			if (dx * dx + dy * dy + dz * dz > SNAP * SNAP) {
				return true;
			}
		}
		return false;
	}

	public static void reset(State f, double ex, double ey, double ez, double yawDeg,
			ColossusGround g) {
		for (int i = 0; i < LEGS; i++) {
			double x = worldX(ex, yawDeg, restX(i), restZ(i));
			double z = worldZ(ez, yawDeg, restX(i), restZ(i));
			double y = g.height(x, z, (float) ey);
			f.foot[i][0] = x;
			f.foot[i][1] = y;
			f.foot[i][2] = z;
			f.footO[i][0] = x;
			f.footO[i][1] = y;
			f.footO[i][2] = z;
			f.prog[i] = -1f;
			f.settle[i] = 99f;
			f.grip[i] = false;
		}
		f.ready = true;
		f.sinceStart = 99;
	}

	/** Mean height of the planted feet. The body follows the ground under it. */
	public static double plantedHeight(State f, double fallback) {
		double sum = 0;
		int n = 0;
		for (int i = 0; i < LEGS; i++) {
			// Swinging feet and feet gripping a wall or ledge are left out; with none planted, the
			// fallback is used.
			if (f.prog[i] < 0f && !f.grip[i]) {
				sum += f.foot[i][1];
				n++;
			}
		}
		return n == 0 ? fallback : sum / n;
	}

	/**
	 * World feet into the body frame the geometry is written in, undoing yaw
	 * and then pitch. Ground rigs pass zero pitch.
	 */
	public static void toLocal(State f, float partial, double ex, double ey, double ez,
			double yawDeg, float pitch, float[][] out, float[] lift) {
		double a = yawDeg * (float) Math.PI / 180.0;
		double c = Math.cos(a);
		double s = Math.sin(a);
		double cp = Math.cos(pitch);
		double sp = Math.sin(pitch);
		for (int i = 0; i < LEGS; i++) {
			// Blend between last tick and this tick with the render partial, relative to the body.
			double wx = f.footO[i][0] + (f.foot[i][0] - f.footO[i][0]) * partial - ex;
			double wy = f.footO[i][1] + (f.foot[i][1] - f.footO[i][1]) * partial - ey;
			double wz = f.footO[i][2] + (f.foot[i][2] - f.footO[i][2]) * partial - ez;
			// The inverse of mdir.
			double bx = wx * c + wz * s;
			double pz = wx * s - wz * c;
			double by = wy * cp - pz * sp;
			double bz = wy * sp + pz * cp;
			// Body frame is 16 units per block, with y flipped.
			out[i][0] = (float) (bx * 16.0);
			out[i][1] = (float) (-by * 16.0);
			out[i][2] = (float) (bz * 16.0);
			// Planted feet ring down briefly after touching; swinging feet lift on a sine.
			lift[i] = f.prog[i] < 0f
					? -ColossusRig.ring(f.settle[i] + partial, 0f, 0.9f, 0.3f) * 0.35f
					: Mth.m_14031_(Math.min(1f, f.prog[i]) * (float) Math.PI);
		}
	}
}
