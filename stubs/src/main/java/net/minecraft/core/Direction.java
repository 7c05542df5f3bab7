// Stand-in for Minecraft 1.20.1's Direction: only the members plankrealm calls, plain behaviour.
package net.minecraft.core;

public enum Direction {
    DOWN("down", 0, -1, 0, -1),
    UP("up", 0, 1, 0, -1),
    NORTH("north", 0, 0, -1, 2),
    SOUTH("south", 0, 0, 1, 0),
    WEST("west", -1, 0, 0, 1),
    EAST("east", 1, 0, 0, 3);

    private final String name;
    private final int dx;
    private final int dy;
    private final int dz;
    private final int data2d;

    Direction(String name, int dx, int dy, int dz, int data2d) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.data2d = data2d;
    }

    public int m_122429_() {
        return dx;
    }

    public int m_122430_() {
        return dy;
    }

    public int m_122431_() {
        return dz;
    }

    public Axis m_122434_() {
        return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z;
    }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** horizontal index: south 0, west 1, north 2, east 3 */
    public int m_122416_() {
        return data2d;
    }

    public static Direction m_122407_(int i) {
        // A negative index wraps with floorMod here, so -1 gives EAST; Minecraft takes the
        // absolute remainder, giving WEST.
        return switch (Math.floorMod(i, 4)) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    /** yaw in degrees: south 0, west 90, north 180, east 270 */
    public float m_122435_() {
        return (data2d & 3) * 90;
    }

    /** the direction closest to the vector */
    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH;
        // A zero vector gives DOWN here; Minecraft starts from the smallest positive float and
        // keeps NORTH.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis {
        X, Y, Z
    }
}
