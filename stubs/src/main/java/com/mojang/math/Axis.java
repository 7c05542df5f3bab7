// Stand-in for Minecraft 1.20.1's Axis: only the members plankrealm calls, plain behaviour.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252436_ = angle -> new Quaternionf().rotationY(angle);

    Quaternionf m_252961_(float radians);

    default Quaternionf m_252977_(float degrees) {
        return m_252961_(degrees * ((float) Math.PI / 180.0F));
    }
}
