package dev.melvivik.plankrealm.entity;

/**
 * Where the rigs send their bone motion. Rigs target bones by name.
 */
public interface BoneSink {
    /** Accumulate a bone's local offset and rotation. */
    void add(String bone, float x, float y, float z, float pitch, float yaw, float roll);

    /** Overwrite a bone's local offset and rotation instead of accumulating. */
    void set(String bone, float x, float y, float z, float pitch, float yaw, float roll);

    /** Uniform bone scale. */
    void scale(String bone, float scale);

    /** Force a bone's visibility. */
    void visible(String bone, boolean visible);
}
