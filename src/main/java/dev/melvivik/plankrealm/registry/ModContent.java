/*
 * Declares the mod's blocks, items and creative tab through three deferred registers under the
 * plankrealm namespace, and register attaches them to the given event bus. Most blocks go through
 * block(), which registers a block and a matching BlockItem under one name. THRESHOLD_DOOR and
 * DORMANT_BUD_BLOCK are registered by hand so that their items can use a different item class or
 * properties. The field initialisers only queue suppliers, so nothing is built until the registers
 * fire on the bus, and the tab then lists every entry of ITEMS.
 */
package dev.melvivik.plankrealm.registry;

import dev.melvivik.plankrealm.block.RealmBlock;
import dev.melvivik.plankrealm.block.ThresholdDoorBlock;
import dev.melvivik.plankrealm.item.RealmItem;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModContent {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "plankrealm");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "plankrealm");
    public static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.f_279569_, "plankrealm");

    /**
     * Shared starting properties; each block chains its own overrides after this call, for example
     * CEILING_TIMBER passing -1F, 3600000F to the same method that receives 2.5F, 4.0F here.
     */
    private static BlockBehaviour.Properties wood() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.5F, 4.0F)
            .m_60918_(SoundType.f_56736_);
    }

    private static RegistryObject<Block> block(String name, Supplier<Block> factory) {
        RegistryObject<Block> b = BLOCKS.register(name, factory);
        // The item's supplier calls b.get() only when the item is built, after the block register
        // has filled b; reading it eagerly here would fail, because RegistryObject.get throws
        // until its entry is registered.
        ITEMS.register(name, () -> new BlockItem(b.get(), new Item.Properties()));
        return b;
    }

    public static final RegistryObject<Block> AGED_PLANKS = block("aged_planks", () -> new Block(wood()));
    public static final RegistryObject<Block> HOLLOW_PLANKS =
        block("hollow_planks", () -> new RealmBlock(RealmBlock.Kind.HOLLOW, wood()));
    /**
     * CEILING_TIMBER, MEMORY_POST, RETURN_ANCHOR, AWAKENING_ALTAR and DORMANT_BUD_BLOCK all pass
     * -1F, 3600000F in place of wood()'s 2.5F, 4.0F.
     */
    public static final RegistryObject<Block> CEILING_TIMBER =
        block("ceiling_timber", () -> new Block(wood().m_60913_(-1F, 3600000F)));

    public static final RegistryObject<Block> RESIN_NODE =
        block("resin_node", () -> new RealmBlock(RealmBlock.Kind.RESIN,
            wood().m_60978_(1.0F).m_60953_(s -> 7)));
    public static final RegistryObject<Block> MEMORY_POST =
        block("memory_post", () -> new RealmBlock(RealmBlock.Kind.MEMORY,
            wood().m_60913_(-1F, 3600000F).m_60955_()));

    public static final RegistryObject<Block> RETURN_ANCHOR =
        block("return_anchor", () -> new RealmBlock(RealmBlock.Kind.ANCHOR,
            wood().m_60913_(-1F, 3600000F).m_60953_(s -> 8)));
    public static final RegistryObject<Block> WHISPERING_LANTERN =
        block("whispering_lantern", () -> new RealmBlock(RealmBlock.Kind.LANTERN,
            wood().m_60953_(s -> 13).m_60955_()));
    public static final RegistryObject<Block> AWAKENING_ALTAR =
        block("awakening_altar", () -> new RealmBlock(RealmBlock.Kind.ALTAR,
            wood().m_60913_(-1F, 3600000F).m_60953_(s -> 7)));
    /**
     * Registered directly rather than through block() because its item must be a
     * DoubleHighBlockItem; DOOR_ITEM reuses the name threshold_door under ITEMS.
     */
    public static final RegistryObject<Block> THRESHOLD_DOOR =
        BLOCKS.register("threshold_door", () -> new ThresholdDoorBlock(wood().m_60955_()));
    public static final RegistryObject<Item> DOOR_ITEM =
        ITEMS.register("threshold_door", () -> new DoubleHighBlockItem(THRESHOLD_DOOR.get(), new Item.Properties()));

    public static final RegistryObject<Item> SPLINTER = ITEMS.register("splinter", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> AMBER_RESIN = ITEMS.register("amber_resin",
        () -> new Item(new Item.Properties().m_41489_(new FoodProperties.Builder()
            .m_38760_(2).m_38758_(0.15F).m_38765_().m_38767_())));

    public static final RegistryObject<Item> ECHO_SHARD =
        ITEMS.register("echo_shard", () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Block> CHARRED_PLANKS =
        block("charred_planks", () -> new Block(wood().m_284180_(MapColor.f_283927_)
            .m_60913_(2.0F, 3.0F).m_60953_(s -> 2)));

    /**
     * Registered directly so that its item below can carry EPIC rarity and 1 passed to m_41487_,
     * instead of the bare Item.Properties that block() gives.
     */
    public static final RegistryObject<Block> DORMANT_BUD_BLOCK = BLOCKS.register("dormant_bud",
        () -> new RealmBlock(RealmBlock.Kind.BUD, wood().m_60913_(-1F, 3600000F).m_60953_(s -> 11).m_60955_()));
    public static final RegistryObject<Item> DORMANT_BUD =
        ITEMS.register("dormant_bud", () -> new BlockItem(DORMANT_BUD_BLOCK.get(),
            new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1)));
    public static final RegistryObject<Item> ASHEN_HEART =
        ITEMS.register("ashen_heart", () -> new Item(new Item.Properties()
            .m_41497_(Rarity.EPIC).m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> LULLABY_PETAL =
        ITEMS.register("lullaby_petal", () -> new RealmItem(RealmItem.Kind.LULLABY,
            new Item.Properties().m_41487_(8).m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> BLOSSOM_HEART =
        ITEMS.register("blossom_heart", () -> new Item(new Item.Properties()
            .m_41497_(Rarity.EPIC).m_41487_(1).m_41486_()));

    // Realm gadgets (non-placeables; behavior defined in [RealmItem])
    private static RegistryObject<Item> functionItem(String name, RealmItem.Kind kind) {
        // All four gadgets share these properties and differ only by name and RealmItem.Kind.
        return ITEMS.register(name, () -> new RealmItem(kind,
            new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    }
    public static final RegistryObject<Item> FIELD_JOURNAL = functionItem("field_journal", RealmItem.Kind.JOURNAL);
    public static final RegistryObject<Item> RETURN_SIGIL = functionItem("return_sigil", RealmItem.Kind.SIGIL);
    public static final RegistryObject<Item> RESONANCE_COMPASS = functionItem("resonance_compass", RealmItem.Kind.COMPASS);
    public static final RegistryObject<Item> HUSH_CHARM = functionItem("hush_charm", RealmItem.Kind.CHARM);

    /**
     * ModEntities.BOARDLING is passed as the RegistryObject itself, which ForgeSpawnEggItem takes
     * as a supplier, so the entity type only has to exist when the egg resolves it; the two ints
     * are the egg's two colours.
     */
    public static final RegistryObject<Item> BOARDLING_SPAWN_EGG =
        ITEMS.register("boardling_spawn_egg", () -> new ForgeSpawnEggItem(
            ModEntities.BOARDLING, 0x796039, 0xFFBF5E, new Item.Properties()));
    public static final RegistryObject<Item> BLOSSOM_COLOSSUS_SPAWN_EGG =
        ITEMS.register("blossom_colossus_spawn_egg", () -> new ForgeSpawnEggItem(
            ModEntities.BLOSSOM_COLOSSUS, 0x4D3928, 0xFF991C, new Item.Properties()));

    /**
     * One lambda builds a stack of DOOR_ITEM, and the other passes each ITEMS entry to output, so
     * block items, spawn eggs and gadgets all appear without a separate list, and any new ITEMS
     * entry is added too.
     */
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("plankrealm",
        () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.plankrealm"))
            .m_257737_(() -> new ItemStack(DOOR_ITEM.get()))
            .m_257501_((parameters, output) ->
                ITEMS.getEntries().forEach(i -> output.m_246326_(i.get())))
            .m_257652_());

    /**
     * Calling this loads ModContent at the latest, running every field initialiser above, so all
     * entries are queued before the registers attach to the bus.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        TABS.register(bus);
    }

    private ModContent() {}
}
