// Stand-in for Forge 47's ModLoadingContext: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

import java.util.ArrayList;
import java.util.List;

public class ModLoadingContext {
    /**
     * One shared instance here; Forge keeps a context per thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String activeModId = "minecraft";
    private final List<ModConfig> configs = new ArrayList<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    // --- host side ---

    public void setActiveModId(String modId) {
        activeModId = modId;
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
