// Stand-in for Minecraft 1.20.1's EntityDataSerializers: only the members plankrealm calls, plain behaviour.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;

public final class EntityDataSerializers {
    /**
     * Name-only markers, whereas Minecraft's serializers encode values for network packets.
     */
    public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.of("int");
    public static final EntityDataSerializer<Float> f_135029_ = EntityDataSerializer.of("float");
    public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.of("boolean");
    public static final EntityDataSerializer<BlockPos> f_135038_ = EntityDataSerializer.of("block_pos");

    private EntityDataSerializers() {}
}
