// Stand-in for Forge 47's NetworkRegistry: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class NetworkRegistry {
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        for (SimpleChannel c : CHANNELS)
            if (c.getName().equals(name)) throw new IllegalArgumentException("Network channel already registered: " + name);
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion.get(), clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.add(channel);
        return channel;
    }

    /** Every channel made so far (host side). */
    public static List<SimpleChannel> channels() {
        return Collections.unmodifiableList(CHANNELS);
    }
}
