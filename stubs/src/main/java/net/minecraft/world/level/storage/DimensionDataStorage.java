// Stand-in for Minecraft 1.20.1's DimensionDataStorage: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** the saved data of one level, by name; kept in memory, saved as tags on request */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    // data saved by standinSaveAll, read back on the next lookup of that name
    private final Map<String, CompoundTag> saved = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = (T) cache.get(name);
        if (data == null) {
            CompoundTag tag = saved.remove(name);
            data = tag != null ? load.apply(tag) : create.get();
            cache.put(name, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    /** host hook: writes every entry to a tag and forgets the objects, as a save and reload would */
    public Map<String, CompoundTag> standinSaveAll() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            // Writes every entry, dirty or not, unlike Minecraft's save.
            saved.put(e.getKey(), e.getValue().m_7176_(new CompoundTag()));
            e.getValue().m_77760_(false);
        }
        cache.clear();
        return saved;
    }
}
