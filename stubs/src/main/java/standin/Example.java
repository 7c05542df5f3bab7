// Stand-in host: example run: load the mod, start a server, join, tick, run a command, print what happened.
package standin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        Host host = Host.load();
        System.out.println("mod " + host.modId() + " (" + host.modClass().getName() + ")");
        for (IForgeRegistry<?> r : ForgeRegistries.all()) {
            List<ResourceLocation> ids = new ArrayList<>();
            for (ResourceLocation id : r.getKeys()) if (id.m_135827_().equals(host.modId())) ids.add(id);
            System.out.println(r.getRegistryName() + ": " + ids.size() + " " + ids);
        }
        host.attributes().forEach((type, attrs) -> {
            Map<String, Double> values = new LinkedHashMap<>();
            attrs.standinInstances().forEach((a, inst) -> values.put(a.toString(), inst.m_22135_()));
            System.out.println("attributes of " + ForgeRegistries.ENTITY_TYPES.getKey((EntityType<?>) type) + ": " + values);
        });
        IForgeRegistry<CreativeModeTab> tabs = ForgeRegistries.byName(new ResourceLocation("creative_mode_tab"));
        for (ResourceLocation id : tabs.getKeys()) {
            List<ResourceLocation> items = new ArrayList<>();
            for (ItemStack stack : tabs.getValue(id).standinDisplayItems()) items.add(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
            System.out.println("creative tab " + id + ": " + items.size() + " items " + items);
        }
        for (SimpleChannel c : NetworkRegistry.channels())
            System.out.println("channel " + c.getName() + " version " + c.getVersion() + (c.versionsAccepted() ? " (accepted)" : " (REFUSED)"));
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            List<String> keys = new ArrayList<>();
            for (ForgeConfigSpec.ConfigValue<?> v : config.getSpec().values()) keys.add(String.join(".", v.getPath()));
            System.out.println(config.getType() + " config " + config.getFileName() + ": " + keys.size() + " " + keys);
        }

        Path world = Files.createTempDirectory("plankrealm-world");
        host.startServer(world);
        System.out.println("levels: " + host.server().levels().keySet());
        ServerPlayer player = host.join("Dev");
        host.tick(20);
        System.out.println("after 20 ticks: tick count " + host.server().getTickCount() + ", packets to Dev: " + Net.sentTo(player));
        Host.CommandResult help = host.command(player, "/plankrealm help");
        System.out.println("/plankrealm help -> " + help.result() + " " + help.lines());
        host.stopServer();
        System.out.println("world folder: " + world);
    }
}
