// Stand-in for Forge 47's RegisterGuiOverlaysEvent: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    /** Overlays by id, in drawing order (the stand-in has no vanilla overlays). */
    public final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        // A duplicate id overwrites here; Forge throws.
        overlays.put(id, overlay);
        Minecraft.m_91087_().overlays.put(id, overlay);
    }
}
