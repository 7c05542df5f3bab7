package dev.melvivik.plankrealm.worldgen;

/**
 * Procedural city layout as a pure function of (x, y, z, seed). The world is a grid of 32-block
 * cells, each made of a 25-wide lot and a 7-wide avenue; every lot holds one kind of building.
 */
public final class CityPlan {
    private CityPlan() {}

    // block ids; 0 = air
    public static final int AIR = 0;
    public static final int AGED = 1;
    public static final int HOLLOW = 2;
    public static final int SPRUCE = 3;
    public static final int DARK = 4;
    public static final int STONE = 5;
    public static final int COBBLE = 6;
    public static final int FENCE = 7;
    public static final int SLAB = 8;
    public static final int STAIR = 9;
    public static final int BARREL = 10;
    public static final int SHELF = 11;
    public static final int WEB = 12;
    public static final int LANTERN = 13;
    public static final int BEAM = 14;
    public static final int BRICK = 15;
    public static final int CANDLE = 16;
    public static final int CHAIN = 17;
    public static final int CARPET_RED = 18;
    public static final int SKULL = 19;
    public static final int SOUL = 20;
    public static final int CHAIR = 21;
    public static final int TABLE = 22;
    public static final int CARPET = 23;
    public static final int CHEST = 24;
    public static final int BED_FOOT = 25;
    public static final int BED_HEAD = 26;
    public static final int LECTERN = 27;
    public static final int CAULDRON = 28;
    public static final int CRAFT = 29;
    public static final int BARS = 30;
    public static final int POT = 31;
    public static final int NOTE = 32;
    public static final int ANVIL = 33;
    public static final int CAMPFIRE = 34;
    public static final int CANDLE_OUT = 35;
    public static final int DOOR = 36;
    public static final int STAIR_W = 37;   // stairs facing -x (return flight mirrors STAIR)

    // room themes
    public static final int R_HOME = 0, R_STORE = 1, R_LIBRARY = 2, R_SHRINE = 3, R_DINING = 4,
            R_RANSACKED = 5, R_VIGIL = 6, R_BEDROOM = 7, R_KITCHEN = 8, R_WORKSHOP = 9,
            R_NURSERY = 10, R_CELL = 11, R_STUDY = 12, R_BARRICADE = 13, THEMES = 14;

    public static final int FEET = 63; // walkable top of the floor slab

    static int imul(int a, int b) { return a * b; }
    static int idiv(int a, int b) { return a / b; }

    public static int seedOf(long worldSeed) {
        // Folds the 64-bit world seed into 32 bits by xoring its high half onto its low half.
        return (int) (worldSeed ^ (worldSeed >>> 32));
    }

    public static int hash(int x, int z, int seed) {
        // Plain int multiplication wraps on overflow; the xor-shift-multiply rounds spread every
        // input bit across the result.
        int h = imul(x, 0x27d4eb2d) ^ imul(z, 0x165667b1) ^ imul(seed, 0x61c88647);
        h = h ^ (h >>> 15); h = imul(h, 0x2c1b3c6d);
        h = h ^ (h >>> 12); h = imul(h, 0x297a2d39);
        h = h ^ (h >>> 15);
        // Clearing the sign bit keeps the result non-negative, so callers can use % n directly as
        // an index in 0..n-1.
        return h & 0x7fffffff;
    }

    /** Per-block substitution roll: a value 0..1023 decided by position and seed. */
    static int rnd(int x, int y, int z, int seed) {
        // The coordinate mixing keeps rolls for neighbouring blocks and for different y
        // uncorrelated; the mask gives 0..1023, so "rnd < 40" is roughly a 4% chance.
        return hash(x * 7 + seed, y * 13 + 1, z * 3 - seed) & 1023;
    }

    // ---------------------------------------------------------------------------------------
    // Geography: cells 0..24 of each 32-block cell are the lot, 25..31 the avenue.

    public static int cell(int wc) { return Math.floorMod(wc - 12, 32); }
    /**
     * floorDiv rather than / so that lot indices step down evenly across zero instead of lot 0
     * covering two cells' width.
     */
    public static int lotOf(int wc) { return Math.floorDiv(wc - 12, 32); }

    static int altarDist(int wc) { // offset from the nearest altar line (every 256 blocks), in [-128, 128)
        // Altar lines lie at wc = 136 + 256k; e.g. wc = 136 gives 0, wc = 264 gives -128 and wc =
        // 8 gives -128.
        return Math.floorMod(wc - 136 + 128, 256) - 128;
    }

    public static int lotType(int lx, int lz, int seed) {
        // Cell 12 of a lot sits at wc = lx * 32 + 24, the middle of the 25-wide lot.
        int x = lx * 32 + 24, z = lz * 32 + 24; // lot center
        int ax = altarDist(x), az = altarDist(z);
        // Lots whose centre is near an altar crossing become plazas regardless of the hash; the
        // window is asymmetric in z (-48..16) so two lots along z are cleared.
        if (Math.abs(ax) <= 16 && az >= -48 && az <= 16) return PLAZA;
        // Shares of the other types: 32% sky, 20% twin, 18% manor, 14% court, 9% ruin, 7% doors.
        int h = hash(lx, lz, seed) % 100;
        if (h < 32) return SKY;
        if (h < 52) return TWIN;
        if (h < 70) return MANOR;
        if (h < 84) return COURT;
        if (h < 93) return RUIN;
        return DOORS;
    }

    public static final int SKY = 0, TWIN = 1, MANOR = 2, COURT = 3, RUIN = 4, PLAZA = 5, DOORS = 6;

    /**
     * skyHeight and the other height helpers hash shifted lot coordinates so heights stay
     * independent of the lot-type roll.
     */
    static int skyHeight(int lx, int lz, int seed) { return 42 + hash(lx + 3, lz - 7, seed) % 33; } // 42..74
    static int twinHeight(int lx, int lz, int seed, int part) { return 30 + hash(lx + part * 11, lz + 5, seed + part) % 34; } // 30..63
    static int courtHeight(int lx, int lz, int seed) { return 20 + 5 * (hash(lx, lz + 9, seed) % 3); } // 20..30
    static boolean twinAlongX(int lx, int lz, int seed) { return (hash(lx - 2, lz + 2, seed) & 1) == 0; }

    /** How tall a facade's wall reaches: side 0=+x, 1=+z, 2=-x, 3=-z. -1 = no facade to carry a bridge. */
    static int facadeHeight(int lx, int lz, int seed, int side) {
        int t = lotType(lx, lz, seed);
        // A sky tower's wall reaches its lowest tier, 55% of its full height, matching t1 in sky
        // before rounding.
        if (t == SKY) return idiv(skyHeight(lx, lz, seed) * 55, 100); // lowest tier
        if (t == TWIN) {
            boolean ax = twinAlongX(lx, lz, seed);
            int a = twinHeight(lx, lz, seed, 0), b = twinHeight(lx, lz, seed, 1);
            // Twin towers only carry bridges on the two ends of their long axis; part 1 stands on
            // the positive side, part 0 on the negative.
            if (ax) return side == 0 ? b : side == 2 ? a : -1;
            return side == 1 ? b : side == 3 ? a : -1;
        }
        if (t == COURT) return courtHeight(lx, lz, seed); // four walls around
        // Manor wall top is floors * 5 plus 6 for the gabled roof, e.g. 3 floors give 21.
        if (t == MANOR) return (3 + hash(lx, lz, seed + 4) % 2) * 5 + 6;
        return -1; // ruin, plaza and doors: no bridges
    }

    /** Height of the sky-bridge crossing the avenue from this lot to its neighbour, or -1 for none. */
    public static int avenueBridge(int lx, int lz, int seed, int dir) { // dir 0=along x, 1=along z
        int nx = lx + (dir == 0 ? 1 : 0), nz = lz + (dir == 1 ? 1 : 0);
        // About 2 in 5 candidate crossings are rolled away before any height is checked.
        if (hash(lx * 3 + dir, lz * 5 - dir, seed + 77) % 5 >= 3) return -1;
        int a = facadeHeight(lx, lz, seed, dir == 0 ? 0 : 1);
        int b = facadeHeight(nx, nz, seed, dir == 0 ? 2 : 3);
        if (a < 0 || b < 0) return -1;
        // The deck stays at least 6 below the lower of the two facades it joins, and never below
        // 10.
        int top = Math.min(a, b) - 6;
        if (top < 10) return -1;
        // Deck heights land on multiples of 5 from 10 up to top, matching storey floors; e.g. top
        // 24 gives slots 0..2, decks at 10, 15 or 20.
        int slot = hash(lx, lz, seed + dir) % Math.max(1, idiv(top - 10, 5) + 1);
        return 10 + slot * 5;
    }

    // ---------------------------------------------------------------------------------------

    public static int block(int x, int y, int z, int seed) {
        // Two passes: raw places blocks by position alone, then settle removes props that would
        // float; settle looks at raw neighbours so the result stays a pure function of (x, y, z,
        // seed).
        int id = raw(x, y, z, seed);
        return settle(x, y, z, id, seed);
    }

    /**
     * Support pass: a chain needs something above it, a soul lantern hangs from a chain or stands
     * on support, standing props need support below, and a bed half needs its partner beside it
     * with support under both.
     */
    static int settle(int x, int y, int z, int id, int seed) {
        if (id == AIR || id == WEB) return id;
        if (id == CHAIN) {
            int up = raw(x, y + 1, z, seed);
            return (up != AIR && up != WEB && up != CARPET && up != CARPET_RED) ? CHAIN : AIR;
        }
        if (id == SOUL) {
            int up = raw(x, y + 1, z, seed);
            // A soul lantern counts as hung only if the chain above it survives its own settle
            // check, so a chain under a carpet or air drops the lantern too unless it rests on
            // something.
            if (up == CHAIN && settle(x, y + 1, z, CHAIN, seed) == CHAIN) return SOUL;
            return rests(block(x, y - 1, z, seed)) ? SOUL : AIR;
        }
        if (!standing(id)) return id;
        int below = raw(x, y - 1, z, seed);
        // A standing prop below may itself be removed, so it is settled first; a stack of props
        // resolves from the bottom up through this recursion, one call per prop in the stack.
        if (standing(below)) below = block(x, y - 1, z, seed);
        if (!rests(below)) return AIR;
        if (id == BED_HEAD || id == BED_FOOT) // one bed, drawn where both halves have floors
        {
            int other = (id == BED_HEAD) ? BED_FOOT : BED_HEAD;
            // A bed half with no partner in the four horizontal neighbours is removed; when a
            // partner exists, every neighbouring partner must also have support, so a bed is
            // either drawn whole or not at all.
            if (raw(x + 1, y, z, seed) == other || raw(x - 1, y, z, seed) == other
                || raw(x, y, z + 1, seed) == other || raw(x, y, z - 1, seed) == other) {
                // The partner's support is checked on raw blocks, not settled ones, so a partner
                // standing on another prop is judged by that prop's raw id.
                if (raw(x + 1, y, z, seed) == other && !rests(raw(x + 1, y - 1, z, seed))) return AIR;
                if (raw(x - 1, y, z, seed) == other && !rests(raw(x - 1, y - 1, z, seed))) return AIR;
                if (raw(x, y, z + 1, seed) == other && !rests(raw(x, y - 1, z + 1, seed))) return AIR;
                if (raw(x, y, z - 1, seed) == other && !rests(raw(x, y - 1, z - 1, seed))) return AIR;
            } else return AIR;
        }
        return id;
    }

    static boolean standing(int id) {
        return id == CARPET || id == CARPET_RED || id == CANDLE || id == CANDLE_OUT || id == SKULL
                || id == CHAIR || id == TABLE || id == BED_HEAD || id == BED_FOOT || id == CHEST
                || id == BARREL || id == LECTERN || id == CAULDRON || id == CRAFT || id == POT
                || id == NOTE || id == ANVIL || id == CAMPFIRE || id == SHELF || id == LANTERN;
    }

    /** Whether a block can carry a prop standing on it. */
    static boolean rests(int below) {
        return below != AIR && below != WEB && below != CHAIN && below != CARPET && below != CARPET_RED
                && below != CANDLE && below != CANDLE_OUT && below != SKULL && below != SOUL
                && below != BARS && below != POT;
    }

    /** Block before the support pass: ground, streets, avenues and lot buildings. */
    static int raw(int x, int y, int z, int seed) {
        int r = y - FEET;
        int cx = cell(x), cz = cell(z);
        int lx = lotOf(x), lz = lotOf(z);
        boolean aveX = cx >= 25, aveZ = cz >= 25;
        if (r < -1) return AGED;
        if (!aveX && !aveZ) {
            int type = lotType(lx, lz, seed);
            if (r == -1) {
                // The outer two cells of each lot form a checkerboard verge of cobble and stone
                // under the street level.
                if (cx <= 1 || cx >= 23 || cz <= 1 || cz >= 23) return ((x & 1) + (z & 1)) % 2 == 0 ? COBBLE : STONE; // verge
                if (type == PLAZA)
                    return rnd(x, 1, z, seed) < 40 ? COBBLE : Math.floorMod(x - z, 9) == 0 ? AGED : HOLLOW;
                return BRICK;
            }
            // bridge decks reaching into the lot
            int b = bridgeEnds(x, r, z, cx, cz, lx, lz, seed);
            // Bridge decks and their openings are drawn before the lot building so they cut
            // through its facade.
            if (b >= 0) return b;
            if (type == PLAZA) return plaza(x, r, z, cx, cz, seed);
            return switch (type) {
                case SKY -> sky(x, r, z, cx, cz, lx, lz, seed);
                case TWIN -> twin(x, r, z, cx, cz, lx, lz, seed);
                case MANOR -> manor(x, r, z, cx, cz, lx, lz, seed);
                case COURT -> court(x, r, z, cx, cz, lx, lz, seed);
                case DOORS -> doors(x, r, z, cx, cz, lx, lz, seed);
                default -> ruin(x, r, z, cx, cz, lx, lz, seed);
            };
        }
        if (r == -1) { // avenue paving
            int m = aveX ? (cx - 25) : (cz - 25);
            // Avenue crossings get their own diagonal paving; m == 3 is the avenue's middle row, a
            // line of aged blocks.
            if (aveX && aveZ) return Math.floorMod(x + z, 6) == 0 ? COBBLE : HOLLOW;
            return m == 3 ? AGED : (rnd(x, 0, z, seed) < 30 ? COBBLE : HOLLOW);
        }
        // Lamp posts stand only on the first avenue row, every 12 blocks along it and 0..4 above
        // street level; all other avenue blocks fall to the bridge builder.
        if (aveX && aveZ || (aveX ? cx : cz) != 25 || Math.floorMod(aveX ? z : x, 12) != 6 || r < 0 || r > 4)
            return bridges(x, r, z, cx, cz, lx, lz, aveX, aveZ, seed);
        // lamp post every 12 blocks along the avenue's first row
        int lit = hash(idiv(x, 12), idiv(z, 12), seed + 3) % 3;
        if (r <= 3) return FENCE;
        return lit == 0 ? SOUL : lit == 1 ? CANDLE : AIR;
    }

    /** Height above FEET that the structures of this column stay below. */
    public static int columnTop(int x, int z, int seed) {
        int cx = cell(x), cz = cell(z);
        // Avenue columns reserve up to 92 to cover the highest possible bridge deck and rails.
        if (cx >= 25 || cz >= 25) return 92; // avenue
        int lx = lotOf(x), lz = lotOf(z);
        int t = lotType(lx, lz, seed);
        return switch (t) {
            // Covers the spire, which rises 14 above the top tier.
            case SKY -> skyHeight(lx, lz, seed) + 15;
            case TWIN -> 70;
            case MANOR -> 30;
            case COURT -> 36;
            case RUIN -> 30;
            default -> 6;    // doors and plaza
        };
    }

    // ---------------------------------------------------------------------------------------
    // Enclosed building shell between lot cells (ax, az) and (bx, bz), storeys 5 blocks high,
    // up to height top. decay raises the share of holes in the walls; roof closes the top.
    static int shell(int x, int r, int z, int ax, int az, int bx, int bz, int top, int lx, int lz,
                     int seed, int decay, boolean roof) {
        int cx = cell(x), cz = cell(z);
        // Returns -1 for blocks outside the box so callers can fall through to other parts of the
        // lot.
        if (cx < ax || cx > bx || cz < az || cz > bz || r < 0 || r > top) return -1;
        boolean edgeX = cx == ax || cx == bx, edgeZ = cz == az || cz == bz;
        boolean edge = edgeX || edgeZ;
        int f = Math.floorMod(r, 5);
        // Decay and height together raise the chance of holes in the upper facade.
        int dmg = idiv(decay, 2) + r;
        // one seeded breach near a top corner, sparing the stair bay and the middle of the roof
        int bh = hash(lx, lz, seed + 31);
        // Picks one of the box corners for the breach; kz only takes az when kx is bx.
        int kx = (bh & 1) == 0 ? ax : bx, kz = (bh & 2) == 0 && kx != ax ? az : bz;
        int ky = top - bh % 9;
        int ddx = cx - kx, ddz = cz - kz, ddy = r - ky;
        boolean keepClear = cx >= ax + 1 && cx <= ax + 8 && cz >= az + 1 && cz <= az + 4
                || roof && r >= top - 1 && Math.abs(cx - idiv(ax + bx, 2)) <= 5 && Math.abs(cz - idiv(az + bz, 2)) <= 5;
        // An ellipsoid squashed in y around (kx, ky, kz) with a seeded radius is carved out,
        // except over the stair bay and the roof centre.
        if (ddx * ddx + ddz * ddz + ddy * ddy * 2 < 30 + bh % 50 && !keepClear) return AIR;
        // Facade: corner beams, pilasters every 4 blocks, an entrance in the middle of each wall.
        if (edge) {
            boolean corner = edgeX && edgeZ;
            if (corner) return BEAM;
            int pos = edgeX ? (cz - az) : (cx - ax);
            int lim = edgeX ? (bz - az) : (bx - ax);
            boolean pilaster = pos % 4 == 0;
            int depth = Math.abs(pos - idiv(lim, 2));
            // Each wall gets a 3-wide, 3-high entrance at its middle: a slab threshold, two air
            // blocks, and a dark block on the sides of the top row.
            if (r <= 2 && depth <= 1) return r == 0 ? SLAB : r == 2 && depth == 1 ? DARK : AIR; // entrance
            if (r <= 3 && depth == 2) return BEAM; // door jambs
            if (r == 3 && depth <= 1) return DARK; // lintel
            if (r < 2) return pilaster ? BRICK : (r == 0 ? STONE : COBBLE);
            if (f == 0) return DARK;
            if (pilaster) return SPRUCE;
            int w = pos % 4;
            int wrand = rnd(x - z, idiv(r, 5), x + z, seed);
            if ((f == 2 || f == 3) && (w == 1 || w == 3)) return wrand < 140 ? HOLLOW : AIR; // windows
            if ((f == 2 || f == 3) && w == 2 && wrand > 900) return AIR;
            if (f == 1 && (w == 1 || w == 3)) return SLAB; // window sills
            // Remaining wall blocks drop out with probability dmg * 0.6 / 1024.
            return hash(idiv(x + z, 2) + lx * 31, idiv(r, 2), seed + lz * 17) % 1024 < dmg * 6 / 10 ? AIR
                    : (f == 4 ? HOLLOW : AGED);
        }
        // The main stair climbs in a shaft next to the first corner.
        int sx = ax + 2, sz = az + 2;
        // With an open roof the stair's limit is raised by one storey so its last flight reaches
        // the top floor.
        int st = stair(cx, r, cz, sx, sz, roof ? top : top + 5);
        if (st >= 0) return st;
        boolean well = cx >= sx - 1 && cx <= sx + 5 && cz >= sz && cz <= sz + 1;
        if (f == 0) { // floors
            boolean middle = Math.abs(cx - idiv(ax + bx, 2)) <= 1 && Math.abs(cz - idiv(az + bz, 2)) <= 1;
            if (r == top) return roof ? (!middle && hash(idiv(cx, 2), idiv(cz, 2), seed + r) % 11 == 0 ? AIR : DARK) : AIR;
            if (well) return SPRUCE;
            boolean landing = cx >= sx - 3 && cx <= sx + 7 && cz >= sz - 2 && cz <= sz + 3;
            // Floor holes grow rarer near the ground: 3% at r = 5, plus one percent per 10 blocks
            // of height; the landing around the stair is always solid.
            if (r > 0 && !landing && hash(idiv(x, 2), idiv(z, 2), seed + r * 7) % 100 < 3 + idiv(r, 10)) return AIR; // floor holes
            return (cx + cz) % 5 == 0 ? HOLLOW : SPRUCE;
        }
        if (well) return AIR;
        // Buildings 12 or more wide split into four rooms around an open cross with a chain in the middle.
        int wallX = idiv(ax + bx, 2), wallZ = idiv(az + bz, 2);
        // Only boxes 12 or more cells wide are split; the test is on x only.
        boolean split = bx - ax >= 12;
        int dWx = Math.abs(cx - wallX), dWz = Math.abs(cz - wallZ);
        if (split && (dWx <= 1 || dWz <= 1)) {
            // The hanging chain at the cross centre ends in a soul lantern on about a third of
            // storeys.
            if (cx == wallX && cz == wallZ && f == 4) return CHAIN;
            if (cx == wallX && cz == wallZ && f == 3) return hash(lx, lz, seed + r) % 3 == 0 ? SOUL : CHAIN;
            if (f == 4 && (dWx == 1 || dWz == 1) && rnd(x, r, z, seed + 9) < 30) return WEB;
            return AIR;
        }
        boolean east = cx >= wallX, north = cz >= wallZ; // room quadrant for themed furnishing
        int x0 = split ? (east ? wallX + 3 : ax + 1) : ax + 1;
        int x1 = split ? (east ? bx - 1 : wallX - 3) : bx - 1;
        int z0 = split ? (north ? wallZ + 3 : az + 1) : az + 1;
        int z1 = split ? (north ? bz - 1 : wallZ - 3) : bz - 1;
        int w1 = x1 - x0, d1 = z1 - z0;
        int doorX = idiv(w1, 2), doorZ = idiv(d1, 2);
        if (split && (dWx == 2 || dWz == 2)) { // room walls facing the cross, one door each
            // Each room wall facing the cross has one door at the room's middle, measured from the
            // side nearest the cross.
            boolean door = (dWx == 2 && dWz > 2 && cz == (north ? z1 - doorZ : z0 + doorZ))
                    || (dWz == 2 && dWx > 2 && cx == (east ? x1 - doorX : x0 + doorX));
            if (door && f <= 2) return AIR;
            if (f == 4 || (door && f == 3)) return DARK;
            if (dWx == 2 && dWz == 2) return BEAM;
            if (door || f < 2 || hash(idiv(x + z, 2), idiv(r, 3), seed + 41) % 100 >= 5) return HOLLOW;
            return AIR;
        }
        // The room holding the stair becomes a storeroom that keeps the stair free.
        boolean stairs = sx + 5 >= x0 && sx - 1 <= x1 && sz + 1 >= z0 && sz <= z1;
        // Theme varies by quadrant and storey; the room holding the stair is always a storeroom so
        // the flight stays free.
        int theme = split && stairs ? R_STORE : hash(lx * 4 + (east ? 2 : 0) + (north ? 1 : 0), idiv(r, 5) + lz * 97, seed + 17) % THEMES;
        // Room-local u and v count from the wall nearest the cross in split buildings, so
        // furniture laid out from u = 0 faces the doors; the stair room keeps plain offsets.
        int u = split && east ? x1 - cx : cx - x0;
        int v = split && north ? z1 - cz : cz - z0;
        if (split && stairs) {
            u = cx - x0;
            v = cz - z0;
        }
        int id = room(x, r, z, u, v, w1, d1, f, theme, split && stairs, seed);
        // keep doors, the stair bay, the entrances and the centre lines clear of furniture
        if (f <= 2 && blocks(id)) {
            // Clears the two cells in front of each room's door.
            if (split && (u == doorX && v >= d1 - 1 || v == doorZ && u >= w1 - 1)) return AIR;
            if (cx >= sx - 2 && cx <= sx + 6 && cz >= sz - 1 && cz <= sz + 2) return AIR;
            // Clears a 3-wide path in from each entrance on the ground storey.
            if (r < 5 && (Math.min(cx - ax, bx - cx) <= 2 && Math.abs(cz - idiv(az + bz, 2)) <= 1
                    || Math.min(cz - az, bz - cz) <= 2 && Math.abs(cx - idiv(ax + bx, 2)) <= 1)) return AIR;
            if (!split && (Math.abs(cx - wallX) <= 0 || Math.abs(cz - wallZ) <= 0)) return AIR;
        }
        return id;
    }

    /** Furniture that would stand in the way of a walker. */
    static boolean blocks(int id) {
        return id == BARREL || id == SHELF || id == TABLE || id == CHAIR || id == CHEST || id == BED_HEAD
                || id == BED_FOOT || id == LECTERN || id == CAULDRON || id == CRAFT || id == BARS || id == NOTE
                || id == ANVIL || id == CAMPFIRE || id == HOLLOW || id == POT;
    }

    /** Furnishing of one room in room-local coordinates (u, v) on a w x d floor; f is the height
     *  within the storey. */
    static int room(int x, int r, int z, int u, int v, int w, int d, int f, int theme, boolean stairRoom, int seed) {
        boolean ring = u == 0 || v == 0 || u == w || v == d;
        boolean corner = (u == 0 || u == w) && (v == 0 || v == d);
        int cu = idiv(w, 2), cv = idiv(d, 2);
        int du = u - cu, dv = v - cv; // centered coordinates
        // r - f is the storey's floor height, so rr is one roll shared by a whole column of a
        // storey.
        int rr = rnd(x, r - f, z, seed + 5);
        if (f == 4 && corner) return WEB;
        if (stairRoom) { // room holding the stair: barrels and chests along the walls only
            if (ring && f == 1 && (v > 2 || u > 5)) return rr < 300 ? BARREL : rr < 380 ? CHEST : AIR;
            return f == 4 && rr < 60 ? WEB : AIR;
        }
        // the larger themes need a floor of at least 4 x 4
        if (theme >= R_BEDROOM && (w < 4 || d < 4)) theme = R_HOME;
        // Small rooms fall back to the living room, since the story themes place furniture up to v
        // = 4 and u = w.
        if (theme >= R_BEDROOM) return story(u, v, w, d, f, theme, ring, corner, du, dv, Math.abs(du), Math.abs(dv), rr, r);
        if (theme == R_HOME) { // living room: chairs around a table, broad carpet anchoring it
            if (f == 1 && (du == 0 || du == 1) && dv == 0) return TABLE;
            if (f == 1 && (du == -1 || du == 2) && dv == 0) return CHAIR;
            if (f == 2 && du == 0 && dv == 0) return CANDLE;
            if (f == 1 && Math.abs(du) <= 2 && Math.abs(dv) <= 1) return CARPET;
            if (ring && !corner && f <= 2 && (u + v) % 3 == 0) return SHELF;
            if (ring && corner && f == 1) return rr < 500 ? CHEST : BARREL;
            if (f == 4 && du == 1 && dv == 0) return CHAIN;
            if (f == 3 && du == 1 && dv == 0) return SOUL;
            return AIR;
        }
        if (theme == R_STORE) { // barrel-lined storeroom, chests in the corners
            if (ring && f == 1) return corner && rr < 400 ? CHEST : (u + v) % 2 == 0 ? BARREL : (rr < 500 ? BARREL : AIR);
            if (ring && f == 2 && (u + v) % 2 == 0 && rr < 600) return BARREL;
            if (f == 1 && Math.abs(du) == 0 && Math.abs(dv) == 0) return CANDLE;
            if (f == 4 && rr < 160) return WEB;
            if (f == 3 && ring && rr < 90) return WEB;
            return AIR;
        }
        if (theme == R_LIBRARY) { // floor-to-ceiling shelves, a tiny reading nook
            boolean row = v % 2 == 0 && u >= 1 && u <= w - 1 && v >= 1 && v <= d - 1;
            if (row && f <= 3) return rr < 40 ? AIR : SHELF;
            if (ring && f <= 2 && !corner) return SHELF;
            if (f == 1 && !row && v % 2 == 1 && u == cu) return CANDLE; // reading-nook light
            if (f == 4 && rr < 120) return WEB;
            return AIR;
        }
        if (theme == R_SHRINE) { // skull on red carpet, a ring of candles, chains overhead
            if (f == 1 && du == 0 && dv == 0) return SKULL;
            if (f == 1 && Math.max(Math.abs(du), Math.abs(dv)) == 2 && (Math.abs(du) + Math.abs(dv)) % 2 == 0) return CANDLE;
            if (f == 1 && Math.max(Math.abs(du), Math.abs(dv)) <= 2) return CARPET_RED;
            if (f >= 3 && Math.max(Math.abs(du), Math.abs(dv)) == 3 && (Math.abs(du) + Math.abs(dv)) % 3 == 0) return CHAIN;
            if (ring && f == 1 && (u + v) % 4 == 2) return SKULL;
            if (f == 4 && rr < 200) return WEB;
            return AIR;
        }
        if (theme == R_DINING) { // long table along the room's axis, chairs both sides
            boolean along = w >= d;
            int lu = along ? du : dv, lv = along ? dv : du;
            // Table half-length leaves one free cell at each end; e.g. w = 9 gives halfLength = 3,
            // a 7-long table.
            int halfLength = idiv(along ? w : d, 2) - 1;
            if (f == 1 && lv == 0 && Math.abs(lu) <= halfLength) return TABLE;
            if (f == 1 && Math.abs(lv) == 1 && Math.abs(lu) <= halfLength && (lu & 1) == 0) return rr < 120 ? AIR : CHAIR;
            if (f == 2 && lv == 0 && Math.abs(lu) <= halfLength && Math.floorMod(lu, 3) == 0) return CANDLE;
            if (f == 4 && lv == 0 && Math.floorMod(lu, 4) == 0) return CHAIN;
            if (f == 3 && lv == 0 && lu == 0) return SOUL;
            if (f == 1 && ring && corner) return BARREL;
            return AIR;
        }
        if (theme == R_RANSACKED) { // scattered chairs, barrels and carpet, skulls in the corners, webbed
            if (f == 1 && rr < 70) return CHAIR;
            if (f == 1 && rr > 960) return BARREL;
            if (f == 1 && rr > 930) return CARPET_RED;
            if (f == 1 && ring && rr < 180) return SHELF;
            if (f == 1 && corner) return SKULL;
            if (f >= 3 && rr < 220) return WEB;
            return AIR;
        }
        // R_VIGIL: a single light in the middle of the room
        if (f == 1 && du == 0 && dv == 0) return r < 6 ? LANTERN : CANDLE;
        if (f == 4 && ring && rr < 300) return WEB;
        return AIR;
    }

    /** Furnishing of the themes that need a floor of at least 4 x 4. */
    static int story(int u, int v, int w, int d, int f, int theme, boolean ring, boolean corner,
                     int du, int dv, int adu, int adv, int rr, int r) {
        if (theme == R_BEDROOM) { // bed against the wall, bedside barrels, chest at its foot
            if (f == 1 && du == 0 && v == 0) return BED_HEAD;
            if (f == 1 && du == 0 && v == 1) return BED_FOOT;
            if (f == 1 && adu == 1 && v == 0) return BARREL;
            if (f == 2 && adu == 1 && v == 0) return (rr & 1) == 0 ? CANDLE : CANDLE_OUT;
            if (f == 1 && du == 0 && v == 2) return CHEST;
            if (f == 1 && u == w && v == d) return CHAIR;
            if (f <= 2 && u == 0 && v >= 2 && v < d) return SHELF;
            if (f == 1 && adu <= 2 && v >= 1 && v <= 3) return CARPET;
            if (f == 4 && du == 0 && v == 3) return CHAIN;
            if (f == 3 && du == 0 && v == 3) return SOUL;
            if (f == 4 && corner) return WEB;
            return AIR;
        }
        if (theme == R_KITCHEN) { // hearth row with campfire and cauldrons, table in front
            if (f == 1 && v == 0 && du == 0) return CAMPFIRE;
            if (f == 1 && v == 0 && adu == 1) return CAULDRON;
            if (f == 1 && v == 0 && adu == 2) return BARREL;
            if (f == 1 && v == 2 && adu <= 1) return TABLE;
            if (f == 2 && v == 2 && du == 0) return CANDLE;
            if (f == 2 && v == 2 && du == 1) return SKULL;
            if (f == 1 && v == 3 && (du == -1 || du == 1)) return CHAIR;
            if (f <= 2 && u == 0 && v >= 2 && v < d) return f != 1 && rr >= 500 ? AIR : BARREL;
            if (f == 4 && v == 1 && du == 0) return CHAIN;
            if (f == 4 && (corner || rr < 90)) return WEB;
            return AIR;
        }
        if (theme == R_WORKSHOP) { // crafting table and anvil on the back wall, workbench in the middle
            if (f == 1 && v == 0 && du == 0) return CRAFT;
            if (f == 1 && v == 0 && adu == 2) return ANVIL;
            if (f == 1 && dv == 0 && adu <= 1) return TABLE;
            if (f == 2 && dv == 0 && du == -1) return SKULL;
            if (f == 2 && dv == 0 && du == 1) return CANDLE;
            if (f == 1 && dv == 2 && du == 0) return LECTERN;
            if (f == 1 && u == 0 && (v & 1) == 1 && v < d) return BARREL;
            if (f == 1 && v == 0 && adu == 1) return HOLLOW;
            if (f == 4 && dv == 0 && adu <= 2 && (du & 1) == 0) return CHAIN;
            if (f == 3 && dv == 0 && du == 0) return SOUL;
            if (f == 4 && corner) return WEB;
            return AIR;
        }
        if (theme == R_NURSERY) { // small bed, note block on a carpet ring lit by candles, pots along the walls
            if (f == 1 && du == 0 && v == 0) return BED_HEAD;
            if (f == 1 && du == 0 && v == 1) return BED_FOOT;
            if (f == 1 && du == 0 && dv == 1 && v > 1) return NOTE;
            if (f == 1 && adu == 1 && Math.abs(dv - 1) == 1 && v > 1) return CANDLE;
            if (f == 1 && adu <= 2 && Math.abs(dv - 1) <= 2 && v > 1)
                return ((adu + Math.abs(dv - 1)) & 1) == 0 ? CARPET_RED : CARPET;
            if (f == 1 && ring && !corner && (u + v) % 3 == 0) return POT;
            if (f == 1 && u == w && v == d) return CHAIR;
            if (f == 2 && u == 0 && v == 0) return CANDLE_OUT;
            if (f == 1 && u == 0 && v == 0) return BARREL;
            return AIR;
        }
        if (theme == R_CELL) { // barred cage in the middle, sometimes with its door left open
            // m is the Chebyshev distance from the room centre: bars at 2, a dark cap above the
            // cage at 4.
            int m = Math.max(adu, adv);
            boolean open = (rr & 3) == 0;
            if (m == 2 && f <= 4) return open && du == 0 && dv == 2 && f <= 2 ? AIR : BARS;
            if (m <= 1 && f == 4) return du == 0 && dv == 0 ? CHAIN : DARK;
            if (m <= 1 && f == 3 && du == 0 && dv == 0) return CHAIN;
            if (m <= 1 && f == 1) return du == 0 && dv == 0 ? (open ? CHAIN : SKULL) : CARPET;
            if (f == 1 && u == w && v == d) return CHAIR;
            if (f == 1 && corner) return CANDLE_OUT;
            if (f == 4 && ring && rr < 260) return WEB;
            return AIR;
        }
        if (theme == R_STUDY) { // shelved walls, lectern, desk with chair on red carpet
            if (f <= 3 && v == 0 && !corner) return SHELF;
            if (f <= 2 && u == 0 && v > 0 && v < d - 1) return SHELF;
            if (f == 1 && du == 0 && v == 1) return LECTERN;
            if (f == 1 && v == 3 && adu <= 1) return TABLE;
            if (f == 2 && v == 3 && du == 0) return CANDLE;
            if (f == 1 && v == 4 && du == 1) return CHAIR;
            if (f == 1 && adu <= 2 && v >= 1 && v <= 4) return CARPET_RED;
            if (f == 4 && du == 0 && v == 2) return CHAIN;
            if (f == 3 && du == 0 && v == 2) return SOUL;
            if (f == 4 && rr < 140) return WEB;
            return AIR;
        }
        // R_BARRICADE: furniture piled along the inner walls, gaps left on the centre lines
        boolean inner = u == w || v == d;
        boolean gap = (v == d && adu == 0) || (u == w && adv == 0);
        if (inner && !gap && f <= 2 && (f != 2 || rr >= 380))
            return rr < 90 ? AIR : (rr < 520 ? BARREL : rr < 680 ? CHAIR : rr < 820 ? TABLE : SHELF);
        if (f == 1 && u == 0 && v == 0) return SKULL;
        if (f == 1 && adu == 1 && adv == 1) return CANDLE_OUT;
        if (f == 1 && ((u == 1 && v == 0) || (u == 0 && v == 1))) return CHEST;
        if (f >= 3 && (corner || rr < 200)) return WEB;
        return AIR;
    }

    // ---------------------------------------------------------------------------------------
    // Lot builders. r counts from street level; cx/cz are the block's cells within its lot.

    /** Stepped tower of three tiers with fenced roofs, balconies on the lowest tier and a spire. */
    static int sky(int x, int r, int z, int cx, int cz, int lx, int lz, int seed) {
        int h = skyHeight(lx, lz, seed);
        int t1 = idiv(h * 55, 100), t2 = idiv(h * 80, 100);
        // Tier tops are rounded down to multiples of 5 so they fall on a storey floor.
        t1 -= t1 % 5;
        t2 -= t2 % 5;
        int t3 = h - h % 5;
        // Stairs through each tier's top storey are placed before the shells so they override
        // walls and floors.
        int link = tierLink(cx, r, cz, t1, 7, 3, 21);
        if (link >= 0) return link;
        link = tierLink(cx, r, cz, t2, 9, 5, 19);
        if (link >= 0) return link;
        // Three nested shells, each 2 cells narrower per side and taller than the one below.
        int v = shell(x, r, z, 3, 3, 21, 21, t1, lx, lz, seed, 40, true);
        if (r <= t1 && v >= 0) return v;
        if (r == t1 + 1 && cx >= 3 && cx <= 21 && cz >= 3 && cz <= 21 && (cx == 3 || cx == 21 || cz == 3 || cz == 21)) return FENCE;
        v = shell(x, r, z, 5, 5, 19, 19, t2, lx, lz, seed, 50, true);
        if (r <= t2 && v >= 0) return v;
        if (r == t2 + 1 && cx >= 5 && cx <= 19 && cz >= 5 && cz <= 19 && (cx == 5 || cx == 19 || cz == 5 || cz == 19)) return FENCE;
        v = shell(x, r, z, 7, 7, 17, 17, t3, lx, lz, seed, 70, true);
        if (r <= t3 && v >= 0) return v;
        // crown on the top tier
        int k = r - t3;
        boolean crownRing = cx >= 8 && cx <= 16 && cz >= 8 && cz <= 16 && (cx == 8 || cx == 16 || cz == 8 || cz == 16);
        // Crown posts 8 blocks high at the top tier's corners.
        if (k > 0 && k <= 8 && (cx == 8 || cx == 16) && (cz == 8 || cz == 16)) return BEAM;
        if (k == 8 && crownRing) return DARK;
        if (k == 4 && crownRing) return (cx + cz) % 2 == 0 ? SPRUCE : DARK;
        if (k > 0 && k <= 14 && cx == 12 && cz == 12) return k > 9 ? FENCE : BEAM;
        // balconies off the lowest tier, one side per storey
        if (r > 5 && r < t1 && r % 5 == 0) {
            // Balcony side and position are hashed per storey, so the rails below (rb = r - 1) hit
            // the same deck.
            int side = hash(lx, r, seed + lz) & 3;
            int seg = 6 + hash(lx + r, lz, seed) % 8;
            if (side == 0 && cx >= 1 && cx <= 2 && cz >= seg && cz <= seg + 5) return DARK;
            if (side == 1 && cx >= 22 && cx <= 23 && cz >= seg && cz <= seg + 5) return DARK;
            if (side == 2 && cz >= 1 && cz <= 2 && cx >= seg && cx <= seg + 5) return DARK;
            if (side == 3 && cz >= 22 && cz <= 23 && cx >= seg && cx <= seg + 5) return DARK;
        }
        if (r > 6 && r < t1 + 1 && r % 5 == 1) { // balcony rails
            int rb = r - 1;
            int side = hash(lx, rb, seed + lz) & 3;
            int seg = 6 + hash(lx + rb, lz, seed) % 8;
            if (side == 0 && (cx == 1 && cz >= seg && cz <= seg + 5 || cx == 2 && (cz == seg || cz == seg + 5))) return FENCE;
            if (side == 1 && (cx == 23 && cz >= seg && cz <= seg + 5 || cx == 22 && (cz == seg || cz == seg + 5))) return FENCE;
            if (side == 2 && (cz == 1 && cx >= seg && cx <= seg + 5 || cz == 2 && (cx == seg || cx == seg + 5))) return FENCE;
            if (side == 3 && (cz == 23 && cx >= seg && cx <= seg + 5 || cz == 22 && (cx == seg || cx == seg + 5))) return FENCE;
        }
        return AIR;
    }

    /** Stair up through the top storey of a tier onto its roof, with headroom cleared around it. */
    static int tierLink(int cx, int r, int cz, int top, int s, int lo, int hi) {
        if (r > top - 5 && r <= top && cx > lo && cx < hi && cz > lo && cz < hi) {
            // top 1000 lets every flight run, since the caller already limits r to the top storey.
            int st = stair(cx, r, cz, s, s, 1000);
            if (st >= 0) return st;
            if (r < top && cx >= s - 2 && cx <= s + 6 && cz >= s - 1 && cz <= s + 2) return AIR;
        }
        return -1;
    }

    /** Two towers side by side, joined by a fenced walkway every second storey. */
    static int twin(int x, int r, int z, int cx, int cz, int lx, int lz, int seed) {
        boolean ax = twinAlongX(lx, lz, seed);
        int ha = twinHeight(lx, lz, seed, 0);
        int hb = twinHeight(lx, lz, seed, 1);
        ha -= ha % 5;
        hb -= hb % 5;
        int along = ax ? cx : cz;
        int across = ax ? cz : cx;
        int v = ax ? shell(x, r, z, 2, 3, 10, 21, ha, lx, lz, seed, 45, true)
                : shell(x, r, z, 3, 2, 21, 10, ha, lx, lz, seed, 45, true);
        // Both towers' inner walls are opened where walkways meet them.
        if (v >= 0) return doorway(v, r, along, across, Math.min(ha, hb), 10);
        v = ax ? shell(x, r, z, 14, 3, 22, 21, hb, lx + 1, lz, seed, 45, true)
                : shell(x, r, z, 3, 14, 21, 22, hb, lx, lz + 1, seed, 45, true);
        if (v >= 0) return doorway(v, r, along, across, Math.min(ha, hb), 14);
        int top = Math.min(ha, hb);
        // Walkways on every tenth block of height, r 20, 30 and so on, with dark edges and rails
        // above.
        if (along >= 11 && along <= 13 && r > 10 && r < top && r % 10 == 0 && across >= 10 && across <= 14)
            return across != 10 && across != 14 ? (rnd(x, r, z, seed) < 90 ? AIR : SPRUCE) : DARK;
        if (along >= 11 && along <= 13 && r > 11 && r <= top && r % 10 == 1 && (across == 10 || across == 14)) return FENCE;
        if (along >= 11 && along <= 13 && r > 14 && r < top && r % 10 == 4 && across == 12 && (hash(lx, lz, seed + r) & 1) == 0) return BEAM;
        return AIR;
    }

    /** Opening in a twin tower's inner wall where a walkway meets it. */
    static int doorway(int v, int r, int along, int across, int top, int wall) {
        if (along == wall && r > 10 && r < top && r % 10 >= 1 && r % 10 <= 3 && across >= 11 && across <= 13) return AIR;
        return v;
    }

    /** Low hall with a gabled roof and fenced galleries along its long sides. */
    static int manor(int x, int r, int z, int cx, int cz, int lx, int lz, int seed) {
        boolean ax = twinAlongX(lx, lz, seed);
        int floors = 3 + hash(lx, lz, seed + 4) % 2;
        int h = floors * 5;
        int v = shell(x, r, z, 3, 3, 21, 21, h, lx, lz, seed, 25, false);
        int across = ax ? cz : cx;
        int along = ax ? cx : cz;
        if (v >= 0 && r < h) return v;
        // The stair continues above the hall onto the roof space.
        int st = r >= h && r <= h + 2 ? stair(cx, r, cz, 5, 5, h + 5) : -1;
        if (st >= 0) return st;
        int k = r - h;
        if (k >= 0 && k <= 9 && along >= 2 && along <= 22) { // gabled roof
            int half = 10 - k;
            int d = Math.abs(across - 12);
            // Gable faces step in by one per layer of height, k = 9 being the ridge.
            if (d == half || d == half + 1 && k >= 1 && d <= 10 || d < half && (along == 2 || along == 22)) {
                if (k == 9) return DARK;
                if (d == half && k >= 1 && rnd(x, r, z, seed) < 40) return AIR;
                if (along != 2 && along != 22) return k % 2 == 0 ? SPRUCE : DARK;
                return d == half ? SPRUCE : k % 3 == 1 && Math.abs(across - 12) <= 1 ? AIR : AGED;
            }
            if (k == 0 && d < half) return rnd(x, r, z, seed) < 30 ? AIR : SPRUCE;
            if (d < half && along > 2 && along < 22 && k == 4 && along % 6 == 0) return BEAM;
            if (d < half && k >= 1 && k <= 3 && rnd(x, r, z, seed + 2) < 10) return WEB;
        }
        if ((across == 1 || across == 23) && along >= 3 && along <= 21) { // galleries
            if (r > 0 && r < h && r % 5 == 0) return DARK;
            if (r > 0 && r <= h && r % 5 == 1) return FENCE;
            if (along % 6 == 3 && r >= 0 && r < h) return BEAM;
        }
        if (across == 2 && along >= 3 && along <= 21 && r > 0 && r < h && r % 5 == 0) return DARK;
        return AIR;
    }

    /** Building around an open courtyard with galleries, a footbridge and a small fountain. */
    static int court(int x, int r, int z, int cx, int cz, int lx, int lz, int seed) {
        int h = courtHeight(lx, lz, seed);
        boolean inner = cx >= 9 && cx <= 15 && cz >= 9 && cz <= 15;
        boolean ring = cx >= 3 && cx <= 21 && cz >= 3 && cz <= 21 && !inner;
        if (ring) {
            if (cx >= 8 && cx <= 16 && cz >= 8 && cz <= 16) { // arcade facing the courtyard
                int f = Math.floorMod(r, 5);
                boolean corner = (cx == 8 || cx == 16) && (cz == 8 || cz == 16);
                if (r == h) return DARK;
                if (r > h) return AIR;
                if (corner || ((cx + cz) % 3 == 0 && f != 0)) return BEAM;
                if (f == 0 && r > 0) return DARK;
                if (r < 1) return STONE;
                return AIR;
            }
            int v = shell(x, r, z, 3, 3, 21, 21, h, lx, lz, seed, 35, true);
            return v < 0 ? AIR : v;
        }
        if (inner) {
            boolean gal = cx == 9 || cx == 15 || cz == 9 || cz == 15;
            boolean rail = !gal && (cx == 10 || cx == 14 || cz == 10 || cz == 14);
            int f = Math.floorMod(r, 5);
            if ((gal || rail) && r > 0 && r < h && f == 0) return DARK;
            boolean gap = rail && (cx == 12 || cz == 12);
            if (rail && r == 0) return gap ? SLAB : STONE;
            if (gap && r == 6) return AIR;
            if (rail && r > 1 && r < h && f == 1 && (!gap || r != 6) && (r != 11 || cz != 11 && cz != 13)) return FENCE;
            if (r == 10 && cz == 12 && cx > 9 && cx < 15) return SPRUCE; // footbridge
            if (r == 11 && (cz == 11 || cz == 13) && cx > 9 && cx < 15) return FENCE;
            if (cx == 12 && cz == 12 && r < 2) return r == 0 ? COBBLE : FENCE;
            if (r == 0 && (cx == 11 || cx == 13) && cz >= 11 && cz <= 13
                    || r == 0 && (cz == 11 || cz == 13) && cx == 12) return COBBLE;
            return AIR;
        }
        return AIR;
    }

    /** Broken walls, rubble piles, patches of fallen floor and a collapsed beam. */
    static int ruin(int x, int r, int z, int cx, int cz, int lx, int lz, int seed) {
        if (cx < 3 || cx > 21 || cz < 3 || cz > 21) return AIR;
        boolean edge = cx == 3 || cx == 21 || cz == 3 || cz == 21;
        // Wall height varies in 4-block sections from 4 to 25.
        int wallTop = 4 + hash(x >> 2, z >> 2, seed + 13) % 22;
        if (edge && r <= wallTop) {
            if ((cx == 3 || cx == 21) && (cz == 3 || cz == 21)) return BEAM;
            if (r % 5 == 0) return DARK;
            if (r % 5 >= 2 && r % 5 <= 3 && Math.floorMod(cx + cz, 4) == 0) return AIR;
            return rnd(x, r, z, seed) < 160 ? HOLLOW : r < 2 ? COBBLE : AGED;
        }
        int pile = hash(x >> 1, z >> 1, seed + 3) % 7;
        if (r < pile - 3 && !edge) return (pile & 1) == 0 ? COBBLE : AGED;
        boolean patch = !edge && hash(x >> 2, z >> 2, seed + 21) % 3 == 0;
        if (r == 5 && patch) return SPRUCE;
        if (r < 5 && patch && (x & 3) == 1 && (z & 3) == 1) return BEAM;
        int bx = 6 + hash(lx, lz, seed + 8) % 12;
        // A beam sloping up 2 per cell, 7 cells long, lying across the middle of the lot.
        if (cz == 12 && cx >= bx && cx <= bx + 6 && Math.abs(r - (cx - bx) * 2) <= 1 && r >= 0) return BEAM;
        if (!edge && r == 0 && rnd(x, 0, z, seed) < 40) return BARREL;
        return AIR;
    }

    /** Walled yard of free-standing doors around a candle ring, with gates in each wall. */
    static int doors(int x, int r, int z, int cx, int cz, int lx, int lz, int seed) {
        if (cx < 3 || cx > 21 || cz < 3 || cz > 21) return AIR;
        boolean wall = cx == 3 || cx == 21 || cz == 3 || cz == 21;
        boolean gate = (cx == 12 || cx == 11 || cx == 13) && (cz == 3 || cz == 21)
                || (cz == 12 || cz == 11 || cz == 13) && (cx == 3 || cx == 21);
        if (wall) {
            if (gate) {
                boolean mid = cx == 12 || cz == 12;
                return r == 3 ? DARK : mid ? AIR : r <= 2 ? BEAM : AIR;
            }
            if ((cx != 3 && cx != 21) || (cz != 3 && cz != 21))
                return r == 0 ? COBBLE : r == 1 ? (rnd(x, r, z, seed) < 120 ? AIR : FENCE) : AIR;
            return r <= 3 ? BEAM : r == 4 ? LANTERN : AIR;
        }
        int dx = Math.abs(cx - 12), dz = Math.abs(cz - 12);
        if (dx <= 2 && dz <= 2) { // candle ring around a red carpet
            if (r == 0 && dx == 2 && dz == 2) return SKULL;
            if (r == 0 && (dx == 2) != (dz == 2) && (cx + cz) % 2 == 0) return (rnd(x, 0, z, seed) & 3) == 0 ? CANDLE_OUT : CANDLE;
            if (r == 0 && dx == 0 && dz == 0) return CARPET_RED;
            return AIR;
        }
        // Doors stand on a 3-block grid from cell 5 to 19, outside the candle ring.
        boolean slot = Math.floorMod(cx - 5, 3) == 0 && cx >= 5 && cx <= 19 && Math.floorMod(cz - 5, 3) == 0
                && cz >= 5 && cz <= 19;
        if (slot && (dx > 3 || dz > 3)) {
            int k = hash(x, z, seed + 61) % 100;
            if (k < 12) return r == 0 ? SLAB : AIR;
            if (k < 18) return r == 0 ? HOLLOW : r == 1 ? WEB : AIR;
            if (r <= 1) return DOOR;
            if (r == 2) return k < 60 ? DARK : AIR;
            return AIR;
        }
        if (r == 0 && rnd(x, 0, z, seed) < 18) return CARPET;
        if (r == 0 && rnd(x, 3, z, seed) < 6) return CANDLE_OUT;
        return AIR;
    }

    // ---------------------------------------------------------------------------------------

    static final int TIER = 5;

    /** Switch-back stair in a bay from (x0 - 1, z0) to (x0 + 5, z0 + 1): even flights climb +x on
     *  row z0, odd flights climb -x on row z0 + 1, one flight per 5-block storey below top.
     *  Returns the stair, the fill under a flight, cleared landing headroom, or -1. */
    static int stair(int x, int y, int z, int x0, int z0, int top) {
        int x1 = x0 + 5, z1 = z0 + 1;
        // The bay spans x0 - 1 to x0 + 5 on rows z0 and z0 + 1.
        if (x < x0 - 1 || x > x1 || z < z0 || z > z1 || y < 0) return -1;
        int flight = idiv(y, TIER), step = Math.floorMod(y, TIER);
        // A block may belong to the flight of this storey or of the one below, whose top step
        // reaches one block into this storey.
        for (int k = 0; k <= 1; k++) {
            int f = flight - k, base = f * TIER;
            // A flight only runs if it ends strictly below top.
            if (f < 0 || base + TIER >= top) continue;
            int row = (f & 1) == 0 ? z0 : z1;
            if (z != row) continue;
            int rise = y - base;
            if (rise < 1 || rise > TIER) continue;
            // Even flights step up one per cell toward +x, odd flights toward -x.
            int treadX = (f & 1) == 0 ? x0 + rise - 1 : x1 - rise;
            if (x == treadX) return (f & 1) == 0 ? STAIR : STAIR_W;
            int depth = (f & 1) == 0 ? x - x0 + 1 : x1 - x;
            // Below the stair treads the flight is filled solid.
            if (depth >= 1 && depth <= TIER && rise < depth) return DARK; // fill under the flight
            // Clears the cells above the landing at the end of the flight so walkers keep
            // headroom.
            if (rise == TIER && depth >= 2 && depth <= x1 - x0 - 1) return AIR; // landing headroom
        }
        return -1;
    }

    /** Plaza lots: the ground around the altar stays clear; elsewhere short posts on a 9-block grid. */
    static int plaza(int x, int y, int z, int cx, int cz, int seed) {
        int dx = altarDist(x), dz = altarDist(z);
        // The cleared window around the altar is wider than the plaza test in lotType.
        if (Math.abs(dx) < 26 && dz > -52 && dz < 26) return AIR;
        if (y <= 1 && Math.floorMod(x, 9) == 0 && Math.floorMod(z, 9) == 0) return y == 0 ? STONE : COBBLE;
        return AIR;
    }

    /** Avenue sky-bridges: a plank deck with dark-oak edges and fence rails, beams under the centre line. */
    static int bridges(int x, int y, int z, int cx, int cz, int lx, int lz, boolean aveX, boolean aveZ, int seed) {
        if (aveX && aveZ) return AIR;
        if (aveX && cz >= 11 && cz <= 13) {
            int h = avenueBridge(lx, lz, seed, 0);
            if (h > 0) {
                if (y == h) return cz == 12 ? SPRUCE : DARK;
                if (y == h + 1 && cz != 12) return FENCE;
                if (y == h - 1 && cz == 12 && (cx - 25) % 3 == 1) return BEAM;
            }
        }
        if (aveZ && cx >= 11 && cx <= 13) {
            int h = avenueBridge(lx, lz, seed, 1);
            if (h > 0) {
                if (y == h) return cx == 12 ? SPRUCE : DARK;
                if (y == h + 1 && cx != 12) return FENCE;
                if (y == h - 1 && cx == 12 && (cz - 25) % 3 == 1) return BEAM;
            }
        }
        return AIR;
    }

    /** Bridge ends inside a lot: the deck continues to the facade, which is opened above it. */
    static int bridgeEnds(int x, int r, int z, int cx, int cz, int lx, int lz, int seed) {
        if (cz >= 11 && cz <= 13 && (cx >= 21 || cx <= 3)) {
            // Cells at the +x edge meet this lot's bridge; cells at the -x edge meet the bridge of
            // the lot before.
            int h = cx >= 21 ? avenueBridge(lx, lz, seed, 0) : avenueBridge(lx - 1, lz, seed, 0);
            if (h > 0) {
                boolean outside = cx >= 22 || cx <= 2;
                if (outside && r == h) return cz == 12 ? SPRUCE : DARK;
                if (outside && r == h + 1 && cz != 12) return FENCE;
                // Opens 3 blocks of wall above the deck so the bridge leads inside; a twin lot's end
                // walls stand one cell further out, at 2 and 22.
                boolean twin = lotType(lx, lz, seed) == TWIN;
                if ((cx == 21 || cx == 3 || twin && (cx == 22 || cx == 2)) && r > h && r <= h + 3) return AIR;
            }
        }
        if (cx >= 11 && cx <= 13 && (cz >= 21 || cz <= 3)) {
            int h = cz >= 21 ? avenueBridge(lx, lz, seed, 1) : avenueBridge(lx, lz - 1, seed, 1);
            if (h > 0) {
                boolean outside = cz >= 22 || cz <= 2;
                if (outside && r == h) return cx == 12 ? SPRUCE : DARK;
                if (outside && r == h + 1 && cx != 12) return FENCE;
                boolean twin = lotType(lx, lz, seed) == TWIN;
                if ((cz == 21 || cz == 3 || twin && (cz == 22 || cz == 2)) && r > h && r <= h + 3) return AIR;
            }
        }
        return -1;
    }

}
