// Stand-in host: the levels data/<ns>/dimension/*.json describe, and their chunk generators.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.ForgeRegistries;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * A dimension's generator, plainly from its data: "minecraft:flat" layers from the dimension
 * type's min_y up, then, if "features" is true, each feature the biome lists, in step order:
 * biome -> placed_feature -> configured_feature -> "type", a registered Feature, placed once per
 * chunk at the chunk's origin (x=16*cx, y=min_y, z=16*cz). Placement modifiers are not applied.
 */
public final class WorldGen {
    /** A level to make: its key, its generator, and the bounds its dimension type gives (min_y, height). */
    public record Dimension(ResourceKey<Level> key, BiConsumer<ServerLevel, ChunkPos> generator, int minY, int height) {
    }

    /** A flat layer: so many blocks of one state. */
    private record Layer(BlockState state, int height) {
    }

    private WorldGen() {
    }

    public static List<Dimension> dimensions() {
        List<Dimension> out = new ArrayList<>();
        for (Map.Entry<String, URL> e : Resources.list("data").entrySet()) {
            String[] parts = e.getKey().split("/");
            if (parts.length != 3 || !parts[1].equals("dimension") || !parts[2].endsWith(".json")) continue;
            ResourceLocation id = new ResourceLocation(parts[0], parts[2].substring(0, parts[2].length() - 5));
            JsonObject dim = Resources.json(e.getValue()).getAsJsonObject();
            JsonElement type = dim.get("type");
            JsonObject dimType = type == null ? null : type.isJsonObject() ? type.getAsJsonObject()
                    : object("dimension_type", new ResourceLocation(type.getAsString()));
            // Minecraft's dimension data requires a type giving min_y and height, but here a
            // missing type or field falls back to 0 and 384.
            int minY = dimType != null && dimType.has("min_y") ? dimType.get("min_y").getAsInt() : 0;
            int height = dimType != null && dimType.has("height") ? dimType.get("height").getAsInt() : 384;
            out.add(new Dimension(ResourceKey.m_135785_(Registries.f_256858_, id), generator(id, dim, minY), minY, height));
        }
        return out;
    }

    private static BiConsumer<ServerLevel, ChunkPos> generator(ResourceLocation id, JsonObject dim, int minY) {
        JsonObject gen = dim.getAsJsonObject("generator");
        // Unlike Minecraft, which also builds noise and debug generators, any generator type other
        // than minecraft:flat throws here.
        if (gen == null || !"minecraft:flat".equals(gen.get("type").getAsString()))
            throw new IllegalStateException("dimension " + id + ": the stand-in generates only minecraft:flat");
        JsonObject settings = gen.getAsJsonObject("settings");
        List<Layer> layers = new ArrayList<>();
        if (settings.has("layers")) {
            for (JsonElement l : settings.getAsJsonArray("layers")) {
                JsonObject o = l.getAsJsonObject();
                ResourceLocation blockId = new ResourceLocation(o.get("block").getAsString());
                if (blockId.toString().equals("minecraft:air")) {
                    layers.add(new Layer(null, o.get("height").getAsInt()));
                    continue;
                }
                Block block = ForgeRegistries.BLOCKS.getValue(blockId);
                if (block == null) throw new IllegalStateException("dimension " + id + ": unknown layer block " + blockId);
                layers.add(new Layer(block.m_49966_(), o.get("height").getAsInt()));
            }
        }
        List<Feature<?>> features = new ArrayList<>();
        boolean withFeatures = settings.has("features") && settings.get("features").getAsBoolean();
        if (withFeatures && settings.has("biome")) features = biomeFeatures(new ResourceLocation(settings.get("biome").getAsString()));
        int bottom = minY;
        List<Feature<?>> placed = features;
        return (level, chunk) -> {
            int x0 = chunk.f_45578_ << 4, z0 = chunk.f_45579_ << 4;
            int y = bottom;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (Layer layer : layers) {
                for (int i = 0; i < layer.height(); i++, y++) {
                    if (layer.state() == null) continue;
                    for (int dx = 0; dx < 16; dx++)
                        for (int dz = 0; dz < 16; dz++) level.m_7731_(pos.m_122178_(x0 + dx, y, z0 + dz), layer.state(), 2);
                }
            }
            BlockPos origin = new BlockPos(x0, bottom, z0);
            for (Feature<?> f : placed) place(f, level, origin, chunk);
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void place(Feature<?> feature, ServerLevel level, BlockPos origin, ChunkPos chunk) {
        // Unlike Minecraft, the random seed is only the level seed XOR the chunk's packed
        // position, not a decoration seed per step and feature index. The feature also gets
        // NoneFeatureConfiguration instead of the config its configured_feature holds, so a
        // feature that reads its configuration will not place as in the game.
        RandomSource random = RandomSource.m_216335_(level.m_7328_() ^ chunk.m_45588_());
        ((Feature) feature).m_142674_(new FeaturePlaceContext(level, random, origin, NoneFeatureConfiguration.f_67816_));
    }

    /** The Features the biome's steps name, in order. */
    private static List<Feature<?>> biomeFeatures(ResourceLocation biomeId) {
        List<Feature<?>> out = new ArrayList<>();
        JsonObject biome = object("worldgen/biome", biomeId);
        if (biome == null) throw new IllegalStateException("missing biome " + biomeId);
        JsonArray steps = biome.getAsJsonArray("features");
        if (steps == null) return out;
        for (JsonElement step : steps) {
            List<JsonElement> entries = new ArrayList<>();
            if (step.isJsonArray()) step.getAsJsonArray().forEach(entries::add);
            else entries.add(step);
            for (JsonElement placedRef : entries) {
                JsonObject placed = ref("worldgen/placed_feature", placedRef);
                JsonObject configured = ref("worldgen/configured_feature", placed.get("feature"));
                ResourceLocation type = new ResourceLocation(configured.get("type").getAsString());
                Feature<?> feature = ForgeRegistries.FEATURES.getValue(type);
                if (feature == null) throw new IllegalStateException("feature type " + type + " is not registered");
                out.add(feature);
            }
        }
        return out;
    }

    /** An inline object, or the data file a string id names. */
    private static JsonObject ref(String kind, JsonElement e) {
        if (e.isJsonObject()) return e.getAsJsonObject();
        ResourceLocation id = new ResourceLocation(e.getAsString());
        JsonObject o = object(kind, id);
        if (o == null) throw new IllegalStateException("missing " + kind + " " + id);
        return o;
    }

    private static JsonObject object(String kind, ResourceLocation id) {
        JsonElement e = Resources.json("data/" + id.m_135827_() + "/" + kind + "/" + id.m_135815_() + ".json");
        return e == null ? null : e.getAsJsonObject();
    }
}
