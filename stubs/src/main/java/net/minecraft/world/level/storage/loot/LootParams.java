// Stand-in for Minecraft 1.20.1's LootParams: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    /** the level and the parameters of one loot roll */
    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel m_287258_() {
            return level;
        }

        @Nullable
        @SuppressWarnings("unchecked")
        public <T> T m_287159_(LootContextParam<T> param) {
            // Nothing sets parameters here, so this always gives null.
            return (T) params.get(param);
        }
    }
}
