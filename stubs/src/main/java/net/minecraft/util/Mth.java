// Stand-in for Minecraft 1.20.1's Mth: only the members plankrealm calls, plain behaviour.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** sin */
    public static float m_14031_(float a) {
        // Minecraft reads sin and cos from a lookup table, so its values can differ slightly from
        // this exact Math.sin and Math.cos.
        return (float) Math.sin(a);
    }

    /** cos */
    public static float m_14089_(float a) {
        return (float) Math.cos(a);
    }

    /** sqrt */
    public static float m_14116_(float v) {
        return (float) Math.sqrt(v);
    }

    /** floor of a float */
    public static int m_14143_(float v) {
        return (int) Math.floor(v);
    }

    /** floor of a double */
    public static int m_14107_(double v) {
        return (int) Math.floor(v);
    }

    /** clamp */
    public static int m_14045_(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    /** clamp */
    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    /** clamp */
    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    /** lerp(delta, start, end) */
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** lerp(delta, start, end) */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** atan2(y, x) */
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    /** wrap degrees into [-180, 180) */
    public static float m_14177_(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    /** lerp of angles in degrees along the shorter way */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }

    /** move current toward target by at most step */
    public static float m_14121_(float current, float target, float step) {
        step = Math.abs(step);
        return current < target ? Math.min(current + step, target) : Math.max(current - step, target);
    }

    /** move an angle toward a target angle by at most step degrees */
    public static float m_14148_(float current, float target, float step) {
        float diff = m_14177_(target - current);
        return m_14121_(current, current + diff, step);
    }
}
