// Stand-in host: recipes, advancements and damage types read from data/<ns>/recipes|advancements|damage_type on the classpath.
package standin;

import com.google.gson.JsonObject;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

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

    /** Each data/<ns>/damage_type/<id>.json into the level's damage type registry, by its message_id and exhaustion. */
    public static void damageTypes(Level level) {
        for (Map.Entry<ResourceLocation, URL> e : files("damage_type").entrySet()) {
            JsonObject json = Resources.json(e.getValue()).getAsJsonObject();
            // Only these two fields are read; the game also reads scaling, effects and
            // death_message_type.
            level.m_9598_().m_175515_(Registries.f_268580_).standinRegister(e.getKey(),
                    new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
        }
    }

    /** One advancement per file, with the names of its criteria. */
    public static ServerAdvancementManager advancements() {
        ServerAdvancementManager manager = new ServerAdvancementManager();
        for (Map.Entry<ResourceLocation, URL> e : files("advancements").entrySet()) {
            JsonObject json = Resources.json(e.getValue()).getAsJsonObject();
            JsonObject criteria = json.getAsJsonObject("criteria");
            // A file without criteria gets an empty list here; the game rejects such an
            // advancement.
            manager.standinAdd(new Advancement(e.getKey(), criteria == null ? new ArrayList<>() : new ArrayList<>(criteria.keySet())));
        }
        return manager;
    }
}
