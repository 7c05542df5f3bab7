/*
 * Declares a cast from an origin along a direction, limited by maxDistance, that returns an array
 * of doubles.
 */
package dev.melvivik.plankrealm.entity;

public interface ColossusSurface {
    double[] cast(double ox, double oy, double oz, double dx, double dy, double dz, double maxDistance);
}
