// Stand-in host: recipes and advancements read from data/<ns>/recipes|advancements on the classpath.
package standin;

import com.google.gson.JsonObject;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.world.item.crafting.RecipeManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DataPacks {
    private DataPacks() {
    }

    /** Every data/<ns>/<kind>/<path>.json, by id <ns>:<path>. */
    public static Map<ResourceLocation, URL> files(String kind) {
        Map<ResourceLocation, URL> out = new LinkedHashMap<>();
        for (Map.Entry<String, URL> e : Resources.list("data").entrySet()) {
            String path = e.getKey();
            int slash = path.indexOf('/');
            if (slash < 0 || !path.startsWith(kind + "/", slash + 1) || !path.endsWith(".json")) continue;
            String ns = path.substring(0, slash);
            String id = path.substring(slash + kind.length() + 2, path.length() - ".json".length());
            out.put(new ResourceLocation(ns, id), e.getValue());
        }
        return out;
    }

    /** One recipe per file, known by its id (the stand-in does no crafting). */
    public static RecipeManager recipes() {
        RecipeManager recipes = new RecipeManager();
        for (ResourceLocation id : files("recipes").keySet()) recipes.standinAdd(id);
        return recipes;
    }

    /** One advancement per file, with the names of its criteria. */
    public static ServerAdvancementManager advancements() {
        ServerAdvancementManager manager = new ServerAdvancementManager();
        for (Map.Entry<ResourceLocation, URL> e : files("advancements").entrySet()) {
            JsonObject json = Resources.json(e.getValue()).getAsJsonObject();
            JsonObject criteria = json.getAsJsonObject("criteria");
            manager.standinAdd(new Advancement(e.getKey(), criteria == null ? new ArrayList<>() : new ArrayList<>(criteria.keySet())));
        }
        return manager;
    }
}
