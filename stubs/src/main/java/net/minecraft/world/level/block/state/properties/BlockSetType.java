// Stand-in for Minecraft 1.20.1's BlockSetType: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.block.state.properties;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.SoundType;

/** sounds and rules shared by a door/trapdoor/button family */
public record BlockSetType(String name, boolean canOpenByHand, SoundType soundType,
                           SoundEvent doorClose, SoundEvent doorOpen, SoundEvent trapdoorClose, SoundEvent trapdoorOpen,
                           SoundEvent pressurePlateOff, SoundEvent pressurePlateOn, SoundEvent buttonOff, SoundEvent buttonOn) {
    private static final Map<String, BlockSetType> TYPES = new LinkedHashMap<>();

    /** host: the wooden set the stand-in vanilla doors use */
    public static final BlockSetType STANDIN_WOOD = m_272115_(new BlockSetType("oak", true, SoundType.f_56736_,
            null, null, null, null, null, null, null, null));

    public static BlockSetType m_272115_(BlockSetType type) {
        TYPES.put(type.name(), type);
        return type;
    }
}
