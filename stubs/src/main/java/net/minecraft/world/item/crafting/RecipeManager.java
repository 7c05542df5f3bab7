// Stand-in for Minecraft 1.20.1's RecipeManager: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;

/** Recipes by id; the host adds one per data/<ns>/recipes/<id>.json. */
public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> byId = new LinkedHashMap<>();

    /** byKey */
    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    /** Host hook: adds a recipe known only by its id. */
    public Recipe<?> standinAdd(ResourceLocation id) {
        Recipe<?> recipe = new Known(id);
        byId.put(id, recipe);
        return recipe;
    }

    private record Known(ResourceLocation id) implements Recipe<Container> {
        @Override public ResourceLocation m_6423_() { return id; }
    }
}
