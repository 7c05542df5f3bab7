// Stand-in host: loads the mod as FML would, runs an integrated server and the single-player client.
package standin;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraft.world.level.block.Blocks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The host. {@link #load()} loads the mod once per JVM (its registries and buses are static, as in
 * the game); {@link #startServer(Path)} starts a fresh integrated server in a world folder, which
 * {@link #join(String)}, {@link #tick()} and {@link #command(ServerPlayer, String)} then drive.
 */
public final class Host {
    /** What a command line gave: the command's result (0 on failure) and the messages it sent. */
    public record CommandResult(int result, List<Component> successes, List<Component> failures) {
        /** The plain text of every message, successes first. */
        public List<String> lines() {
            List<String> out = new ArrayList<>();
            for (Component c : successes) out.add(c.m_6111_());
            for (Component c : failures) out.add(c.m_6111_());
            return out;
        }
    }

    private static Host loaded;

    private final String modId;
    private final Class<?> modClass;
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
    private MinecraftServer server;
    /** Players who left, by name, as the game keeps them in the world's player data. */
    private final Map<String, ServerPlayer> left = new LinkedHashMap<>();

    private Host(String modId, Class<?> modClass) {
        this.modId = modId;
        this.modClass = modClass;
    }

    // ------------------------------------------------------------------ loading

    /**
     * Reads META-INF/mods.toml, finds the class annotated @Mod(modId) next to it on the classpath,
     * constructs it with a fresh mod bus, registers the mod's @Mod.EventBusSubscriber classes
     * (client ones too: single player), then fires RegisterEvent per registry,
     * EntityAttributeCreationEvent and the client registration events. Later calls return the same host.
     */
    public static synchronized Host load() {
        if (loaded != null) return loaded;
        URL toml = Host.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("no META-INF/mods.toml on the classpath");
        CommentedConfig modsToml = parseToml(toml);
        List<Config> mods = modsToml.get("mods");
        if (mods == null || mods.isEmpty()) throw new IllegalStateException("mods.toml has no [[mods]]");
        // Only the first [[mods]] entry is loaded; FML loads every mod the file lists.
        String modId = mods.get(0).get("modId");

        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : annotatedClasses(toml)) {
            Class<?> cls = loadClass(name);
            if (cls == null) continue;
            Mod m = cls.getAnnotation(Mod.class);
            if (m != null && m.value().equals(modId)) modClasses.add(cls);
            Mod.EventBusSubscriber s = cls.getAnnotation(Mod.EventBusSubscriber.class);
            if (s != null && (s.modid().isEmpty() || s.modid().equals(modId)) && Arrays.asList(s.value()).contains(Dist.CLIENT))
                subscribers.add(cls);
        }
        if (modClasses.size() != 1) throw new IllegalStateException("expected one @Mod(\"" + modId + "\") class, found " + modClasses);

        // The game's own blocks are in the block registry before any mod registers.
        if (ForgeRegistries.BLOCKS.getKeys().isEmpty()) Blocks.standinIds().forEach(ForgeRegistries.BLOCKS::register);
        IEventBus modBus = new EventBus("mod:" + modId);
        FMLJavaModLoadingContext.get().setModEventBus(modBus);
        ModLoadingContext.get().setActiveModId(modId);
        try {
            modClasses.get(0).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("constructing " + modClasses.get(0).getName(), e);
        }
        for (Class<?> s : subscribers) {
            Mod.EventBusSubscriber a = s.getAnnotation(Mod.EventBusSubscriber.class);
            (a.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(s);
        }
        ModLoadingContext.get().setActiveModId("minecraft");

        Host host = new Host(modId, modClasses.get(0));
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) modBus.post(new RegisterEvent(registry));
        modBus.post(new EntityAttributeCreationEvent(host.attributes));
        host.attributes.forEach(DefaultAttributes::standinPut);
        Minecraft.m_91087_().standinRegisterClientEvents(modBus);
        // The client follows its player into another level at once (not only at the next client tick).
        ((EventBus) MinecraftForge.EVENT_BUS).addListener(PlayerEvent.PlayerChangedDimensionEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer p && Net.isClient(p)) Minecraft.m_91087_().standinAttach(p);
        });
        loaded = host;
        return host;
    }

    private static CommentedConfig parseToml(URL url) {
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new TomlParser().parse(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name, false, Host.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * Names of the classes whose class file names the @Mod or @Mod.EventBusSubscriber annotation
     * (found by its descriptor, without loading classes), in the classpath root of mods.toml and,
     * if none is there (e.g. resources and classes in separate folders), in every class folder
     * on java.class.path.
     */
    private static List<String> annotatedClasses(URL toml) {
        List<String> out = new ArrayList<>();
        try {
            if ("file".equals(toml.getProtocol())) {
                scanDir(Path.of(toml.toURI()).getParent().getParent(), out);
            } else if ("jar".equals(toml.getProtocol())) {
                String path = toml.getPath();
                scanJar(Path.of(new URL(path.substring(0, path.indexOf("!/"))).toURI()), out);
            }
            if (out.isEmpty()) {
                for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                    Path p = Path.of(entry);
                    if (Files.isDirectory(p)) scanDir(p, out);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new ArrayList<>(new java.util.TreeSet<>(out));
    }

    private static final byte[] MOD_MARK = "Lnet/minecraftforge/fml/common/Mod".getBytes(StandardCharsets.UTF_8);

    private static void scanDir(Path root, List<String> out) throws IOException {
        try (var files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // FML reads annotations from its own class scan. This byte search only picks
                // candidates, so it also hits classes that merely mention a Mod type. load() then
                // keeps only the classes that really carry the annotation.
                if (contains(Files.readAllBytes(p), MOD_MARK))
                    out.add(className(root.relativize(p).toString().replace(File.separatorChar, '/')));
            }
        }
    }

    private static void scanJar(Path jarPath, List<String> out) throws IOException {
        try (JarFile jar = new JarFile(jarPath.toFile())) {
            for (var e = jar.entries(); e.hasMoreElements(); ) {
                JarEntry entry = e.nextElement();
                if (!entry.getName().endsWith(".class")) continue;
                try (InputStream in = jar.getInputStream(entry)) {
                    if (contains(in.readAllBytes(), MOD_MARK)) out.add(className(entry.getName()));
                }
            }
        }
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    private static boolean contains(byte[] data, byte[] mark) {
        outer:
        for (int i = 0; i <= data.length - mark.length; i++) {
            for (int j = 0; j < mark.length; j++) if (data[i + j] != mark[j]) continue outer;
            return true;
        }
        return false;
    }

    public String modId() {
        return modId;
    }

    public Class<?> modClass() {
        return modClass;
    }

    /** The attributes EntityAttributeCreationEvent collected, per entity type. */
    public Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes() {
        return Collections.unmodifiableMap(attributes);
    }

    // ------------------------------------------------------------------ server

    /**
     * Starts a fresh server in worldDir (seed 0): the overworld (generates nothing: an empty world) and one level per
     * data/<ns>/dimension/<id>.json, each generated lazily per chunk by {@link WorldGen}; reads
     * serverconfig/<modid>-server.toml of the world (written with the defaults if missing) into
     * the SERVER configs; recipes, advancements and damage types from data/; fires RegisterCommandsEvent.
     */
    public MinecraftServer startServer(Path worldDir) {
        if (server != null) stopServer();
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MinecraftServer s = new MinecraftServer(DataPacks.recipes(), DataPacks.advancements());
        server = s;
        left.clear();
        Net.setServer(s);
        Net.clear();
        s.addLevel(new ServerLevel(s, Level.f_46428_, 0L));
        for (WorldGen.Dimension dim : WorldGen.dimensions()) {
            ServerLevel level = new ServerLevel(s, dim.key(), 0L);
            level.setGenerator(dim.generator());
            level.standinSetBounds(dim.minY(), dim.height());
            s.addLevel(level);
        }
        for (ServerLevel level : s.m_129785_()) DataPacks.damageTypes(level);
        loadServerConfigs(worldDir);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(s.getCommands().getDispatcher()));
        return s;
    }

    private void loadServerConfigs(Path worldDir) {
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            if (config.getType() != ModConfig.Type.SERVER) continue;
            Path file = worldDir.resolve("serverconfig").resolve(config.getFileName());
            try {
                // Forge would first copy a file of this name from defaultconfigs/. Here a missing
                // file always gets the spec's defaults.
                if (!Files.exists(file)) {
                    Files.createDirectories(file.getParent());
                    CommentedConfig defaults = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
                    for (ForgeConfigSpec.ConfigValue<?> v : config.getSpec().values()) {
                        defaults.set(v.getPath(), v.getDefault());
                        if (v.comment() != null) defaults.setComment(v.getPath(), " " + v.comment());
                    }
                    try (var w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                        new TomlWriter().write(defaults, w);
                    }
                }
                try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    config.getSpec().setConfig(new TomlParser().parse(r));
                }
            } catch (IOException e) {
                throw new UncheckedIOException("server config " + file, e);
            }
        }
    }

    public MinecraftServer server() {
        if (server == null) throw new IllegalStateException("no server started");
        return server;
    }

    /** Drops the server: the client detaches, the players leave. */
    public void stopServer() {
        if (server == null) return;
        // A real shutdown posts PlayerLoggedOutEvent and stopping events and saves the world. None
        // of that happens here, and the players stay in the dropped server's player list.
        if (Net.clientPlayer() != null) Minecraft.m_91087_().standinDetach();
        Net.setClientPlayer(null);
        Net.setServer(null);
        server = null;
    }

    /**
     * A player joins: made in the overworld at its spawn, or, if that name left, back with what it
     * had where it was; added to the player list and the level, PlayerLoggedInEvent fired. The
     * first player to join is the one the client mirrors (attached before the event, so packets
     * sent on login reach a client that has its player).
     */
    public ServerPlayer join(String name) {
        MinecraftServer s = server();
        ServerPlayer player = left.remove(name);
        if (player == null) {
            player = new ServerPlayer(s, s.m_129783_(), name);
            player.m_6034_(0.5, 64.0, 0.5);
        }
        player.standinSetPermissionLevel(s.getPlayerList().getPermission(name));
        s.getPlayerList().add(name, player);
        player.m_284548_().m_7967_(player);
        if (Net.clientPlayer() == null) {
            Net.setClientPlayer(player);
            Minecraft.m_91087_().standinAttach(player);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /**
     * The player leaves: PlayerLoggedOutEvent fired, taken out of the player list and its level;
     * the client detaches if it is the one it mirrors. {@link #join(String)} brings it back.
     */
    public void leave(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server().getPlayerList().remove(player);
        player.standinLeaveLevel();
        // The same object comes back on join; the game instead builds a new player from its saved
        // data.
        left.put(player.standinName(), player);
        if (Net.isClient(player)) {
            Minecraft.m_91087_().standinDetach();
            Net.setClientPlayer(null);
        }
    }

    /**
     * Quits to the title screen and opens the world again: the players leave; every level's saved
     * data and its entities are written to tags and read back through their own save and load
     * code (blocks stay as they are); the players join again, the client's first.
     */
    public void reopen() {
        List<ServerPlayer> players = new ArrayList<>(server().getPlayerList().getPlayers());
        if (Net.clientPlayer() != null && players.remove(Net.clientPlayer())) players.add(0, Net.clientPlayer());
        players.forEach(this::leave);
        for (ServerLevel level : server().m_129785_()) {
            level.m_8895_().standinSaveAll();
            List<CompoundTag> saved = level.standinSaveEntities();
            level.standinEntities().clear();
            saved.forEach(level::standinLoadEntity);
        }
        for (ServerPlayer p : players) join(p.standinName());
    }

    /**
     * The player respawns (the death screen's button): a new ServerPlayer takes its place in the
     * player list, Forge's PlayerEvent.Clone is posted (wasDeath when the old one died), and it
     * is put in the overworld at its spawn; the client follows it.
     */
    public ServerPlayer respawn(ServerPlayer old) {
        MinecraftServer s = server();
        ServerLevel overworld = s.m_129783_();
        String name = old.standinName();
        old.m_284548_().standinEntities().remove(old);
        s.getPlayerList().remove(old);
        ServerPlayer player = new ServerPlayer(s, overworld, name);
        player.standinSetPermissionLevel(s.getPlayerList().getPermission(name));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, old.m_21224_()));
        player.m_6034_(0.5, 64.0, 0.5);
        // The game posts PlayerRespawnEvent after a respawn and uses the player's respawn point
        // when one is set; neither happens here.
        s.getPlayerList().add(name, player);
        overworld.m_7967_(player);
        if (Net.isClient(old)) {
            Net.setClientPlayer(player);
            Minecraft.m_91087_().standinAttach(player);
        }
        return player;
    }

    /** Sets a player's permission (op) level by name, joined or not yet; 0 unless set. */
    public void setPermission(String name, int level) {
        PlayerList list = server().getPlayerList();
        list.setPermission(name, level);
        ServerPlayer p = list.getPlayerByName(name);
        if (p != null) p.standinSetPermissionLevel(level);
    }

    /**
     * One game tick: ServerTickEvent START; per level LevelTickEvent START, PlayerTickEvent START
     * of its players, the level's tick (block ticks, entities), PlayerTickEvent END, LevelTickEvent
     * END; ServerTickEvent END; then a client tick.
     */
    public void tick() {
        MinecraftServer s = server();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, s));
        for (ServerLevel level : s.m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level));
            // Player tick events wrap the level's tick, in which every entity (players too) ticks.
            List<ServerPlayer> players = new ArrayList<>(level.m_6907_());
            // In the game, each player's START and END fire around that player's own tick. Here
            // all STARTs come before the whole level tick and all ENDs after it.
            for (ServerPlayer p : players) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            level.tickStandin();
            for (ServerPlayer p : players) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, s));
        s.countTick();
        if (Net.clientPlayer() != null) Minecraft.m_91087_().standinClientTick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** One client frame at this partial tick: see {@link Minecraft#standinFrame(float)}. */
    public net.minecraft.client.renderer.MultiBufferSource.BufferSource frame(float partialTick) {
        return Minecraft.m_91087_().standinFrame(partialTick);
    }

    /**
     * Runs a command line (leading "/" optional) as the player, with its permission level
     * (see {@link #setPermission}), or as the console (player null, level 4).
     */
    public CommandResult command(ServerPlayer player, String line) {
        MinecraftServer s = server();
        int permission = 4;
        if (player != null) while (permission > 0 && !player.m_20310_(permission)) permission--;
        CommandSourceStack source = new CommandSourceStack(player, permission);
        int result = s.getCommands().performCommand(source, line);
        return new CommandResult(result, source.successes(), source.failures());
    }
}
