/*
 * Holds fixed geometry tables for eight chains of 3D points: ROOTS gives one anchor per chain,
 * POINTS lists each chain's points, and LENGTHS stores the spacing between consecutive points. All
 * three arrays share the same chain index, so a change to one chain must be made in every table.
 * Entries 4 to 7 repeat entries 0 to 3 with the X sign flipped, so the two halves should be edited
 * together.
 */
package dev.melvivik.plankrealm.entity;

public final class ColossusGeometry {
    private ColossusGeometry() {
    }

    /**
     * Each row is an {x, y, z} triple, and row i pairs with POINTS[i] and LENGTHS[i].
     */
    public static final float[][] ROOTS = {
            {-57.6F, -160.0F, -64.0F},
            {-57.6F, -160.0F, -3.2F},
            {-57.6F, -160.0F, 66.4F},
            {-29.6F, -224.0F, -74.4F},
            {57.6F, -160.0F, -64.0F},
            {57.6F, -160.0F, -3.2F},
            {57.6F, -160.0F, 66.4F},
            {29.6F, -224.0F, -74.4F}
    };

    /**
     * Every chain starts at {0, 0, 0}. Chains 3 and 7 have nine points, and the others have four.
     */
    public static final float[][][] POINTS = {
            {
                    {0.0F, 0.0F, 0.0F},
                    {-122.4F, -32.0F, -39.008F},
                    {-219.2F, 56.0F, -88.736F},
                    {-288.0F, 158.08F, -113.6F}
            },
            {
                    {0.0F, 0.0F, 0.0F},
                    {-152.8F, -32.0F, 0.416F},
                    {-240.8F, 56.0F, -0.928F},
                    {-305.6F, 158.08F, -1.6F}
            },
            {
                    {0.0F, 0.0F, 0.0F},
                    {-122.4F, -32.0F, 27.328F},
                    {-219.2F, 56.0F, 72.576F},
                    {-288.0F, 158.08F, 95.2F}
            },
            {
                    {0.0F, 0.0F, 0.0F},
                    {-38.4F, 10.4F, -13.6F},
                    {-104.0F, -89.6F, -17.6F},
                    {-128.0F, -76.8F, -28.8F},
                    {-144.8F, -54.4F, -40.0F},
                    {-148.8F, -28.0F, -52.8F},
                    {-144.0F, -1.6F, -63.2F},
                    {-132.0F, 21.6F, -72.16F},
                    {-116.32F, 39.04F, -78.4F}
            },
            {
                    {0.0F, 0.0F, 0.0F},
                    {122.4F, -32.0F, -39.008F},
                    {219.2F, 56.0F, -88.736F},
                    {288.0F, 158.08F, -113.6F}
            },
            {
                    {0.0F, 0.0F, 0.0F},
                    {152.8F, -32.0F, 0.416F},
                    {240.8F, 56.0F, -0.928F},
                    {305.6F, 158.08F, -1.6F}
            },
            {
                    {0.0F, 0.0F, 0.0F},
                    {122.4F, -32.0F, 27.328F},
                    {219.2F, 56.0F, 72.576F},
                    {288.0F, 158.08F, 95.2F}
            },
            {
                    {0.0F, 0.0F, 0.0F},
                    {38.4F, 10.4F, -13.6F},
                    {104.0F, -89.6F, -17.6F},
                    {128.0F, -76.8F, -28.8F},
                    {144.8F, -54.4F, -40.0F},
                    {148.8F, -28.0F, -52.8F},
                    {144.0F, -1.6F, -63.2F},
                    {132.0F, 21.6F, -72.16F},
                    {116.32F, 39.04F, -78.4F}
            }
    };

    /**
     * LENGTHS[i][j] is the distance from POINTS[i][j] to POINTS[i][j + 1], so each row has one
     * fewer value than its chain has points. For chain 0, the step (-122.4, -32, -39.008) gives
     * sqrt(14981.76 + 1024 + 1521.62) ≈ 132.391. These values are stored rather than recomputed,
     * so moving a point means updating the matching lengths by hand.
     */
    public static final float[][] LENGTHS = {
            {132.39102F, 139.95396F, 125.58656F},
            {156.11539F, 124.45805F, 120.91244F},
            {129.43176F, 138.4255F, 125.16234F},
            {42.043785F, 119.66353F, 29.415642F, 30.156923F, 29.61081F, 28.77777F, 27.613794F, 24.268366F},
            {132.39102F, 139.95396F, 125.58656F},
            {156.11539F, 124.45805F, 120.91244F},
            {129.43176F, 138.4255F, 125.16234F},
            {42.043785F, 119.66353F, 29.415642F, 30.156923F, 29.61081F, 28.77777F, 27.613794F, 24.268366F}
    };

    /**
     * Equals the nine-point count of chains 3 and 7.
     */
    public static final int PETAL_ROWS = 9;
}
