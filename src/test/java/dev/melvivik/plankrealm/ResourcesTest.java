/*
 * Checks that the asset files on the classpath cover what the mod registers after Host.load(): a
 * sounds.json entry for each sound event, an en_us.json translation for each name and each key
 * written out in the source, and a blockstate per block and a model per item. Each test builds the
 * list it expects, removes what it finds, then asserts the list is empty, so a failure prints just
 * the missing entries.
 */
package dev.melvivik.plankrealm;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.Test;
import standin.Host;

import static org.junit.jupiter.api.Assertions.*;

class ResourcesTest {
    private static JsonObject json(String path) throws IOException {
        // The path is a classpath resource starting with "/", read as UTF-8; the file's top level
        // must be a JSON object.
        try (Reader r = new InputStreamReader(ResourcesTest.class.getResourceAsStream(path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /**
     * Returns the paths only, without the namespace, since the asset files and translation keys
     * are named by path.
     */
    private static List<String> ids(IForgeRegistry<?> registry) {
        return registry.getKeys().stream().filter(id -> id.m_135827_().equals(PlankRealm.MOD_ID))
                .map(ResourceLocation::m_135815_).toList();
    }

    @Test
    void everyRegisteredSoundHasItsEntry() throws IOException {
        Host.load();
        JsonObject sounds = json("/assets/plankrealm/sounds.json");
        List<String> missing = new ArrayList<>(ids(ForgeRegistries.SOUND_EVENTS));
        missing.removeIf(sounds::has);
        assertEquals(List.of(), missing);
    }

    @Test
    void everyNameAndFixedMessageKeyIsTranslated() throws IOException {
        Host.load();
        JsonObject lang = json("/assets/plankrealm/lang/en_us.json");
        List<String> keys = new ArrayList<>(List.of("itemGroup.plankrealm"));
        ids(ForgeRegistries.BLOCKS).forEach(id -> keys.add("block.plankrealm." + id));
        // An id that is both a block and an item is skipped here, so it needs only its block key.
        ids(ForgeRegistries.ITEMS).stream().filter(id -> !ids(ForgeRegistries.BLOCKS).contains(id))
                .forEach(id -> keys.add("item.plankrealm." + id));
        ids(ForgeRegistries.ENTITY_TYPES).forEach(id -> keys.add("entity.plankrealm." + id));
        // The keys the code spells out whole; keys it builds from parts are checked by the jobs that show them.
        Pattern literal = Pattern.compile("\"([a-zA-Z]+\\.plankrealm\\.[a-z_0-9.]*[a-z_0-9])\"");
        // The walk starts from a relative path, so the test must run with the project directory as
        // the working directory.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                // The pattern takes only whole quoted keys such as "message.plankrealm.closed",
                // whose last character is a letter, digit or underscore; a prefix ending in "." is
                // not matched.
                Matcher m = literal.matcher(Files.readString(f));
                while (m.find()) keys.add(m.group(1));
            }
        }
        // Each key that en_us.json holds is dropped; what is left is untranslated.
        keys.removeIf(lang::has);
        assertEquals(List.of(), keys);
    }

    @Test
    void everyBlockHasItsBlockstateAndEveryItemItsModel() {
        Host.load();
        List<String> missing = new ArrayList<>();
        ids(ForgeRegistries.BLOCKS).forEach(id -> missing.add("/assets/plankrealm/blockstates/" + id + ".json"));
        ids(ForgeRegistries.ITEMS).forEach(id -> missing.add("/assets/plankrealm/models/item/" + id + ".json"));
        // A non-null resource means the file exists, so only absent paths stay in the list.
        missing.removeIf(path -> ResourcesTest.class.getResource(path) != null);
        assertEquals(List.of(), missing);
    }
}
