/*
 * Declares a callback that returns a float height for an x, z position and a yaw.
 */
package dev.melvivik.plankrealm.entity;

public interface ColossusGround {
    float height(double x, double z, float yaw);
}
