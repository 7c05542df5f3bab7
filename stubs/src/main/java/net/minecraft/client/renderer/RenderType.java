// Stand-in for Minecraft 1.20.1's RenderType: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** A render type is its name (the factory and, for entity types, the texture); one instance per name. */
public class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    private static RenderType of(String name) {
        return TYPES.computeIfAbsent(name, RenderType::new);
    }

    public static RenderType m_110451_() {
        return of("solid");
    }

    public static RenderType m_110463_() {
        return of("cutout");
    }

    public static RenderType m_110488_(ResourceLocation texture) {
        return of("eyes:" + texture);
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return of("m_110458_:" + texture);
    }

    public static RenderType m_234338_(ResourceLocation texture) {
        return of("m_234338_:" + texture);
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
