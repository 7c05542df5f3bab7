// Stand-in for Minecraft 1.20.1's Blocks: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/**
 * The vanilla blocks plankrealm names (as fields) and the few more its city and tests use (by id
 * only, see standinById). Fields whose vanilla id the mod's code does not reveal carry an id
 * describing how the mod uses them.
 */
public final class Blocks {
    private static final Map<ResourceLocation, Block> BY_ID = new LinkedHashMap<>();
    private static final Map<Block, ResourceLocation> IDS = new IdentityHashMap<>();
    private static final List<Block> LOGS = new ArrayList<>();

    /** air */
    public static final Block f_50016_ = register("air", new AirBlock(BlockBehaviour.Properties.m_284310_().m_60910_()));
    /** oak planks */
    public static final Block f_50705_ = register("oak_planks", wood());
    /** spruce planks */
    public static final Block f_50741_ = register("spruce_planks", wood());
    /** dark oak planks */
    public static final Block f_50745_ = register("dark_oak_planks", wood());
    /** cobblestone */
    public static final Block f_50652_ = register("cobblestone", stone());
    /** spruce stairs (the city's chairs) */
    public static final Block f_50269_ = register("spruce_stairs", new StairBlock(f_50741_.m_49966_(), wood()));
    /** candle */
    public static final Block f_152482_ = register("candle", new CandleBlock(BlockBehaviour.Properties.m_284310_().m_60955_()));
    /** fire (scattered by the ash ending) */
    public static final Block f_50083_ = register("fire", new Block(BlockBehaviour.Properties.m_284310_().m_60910_()));
    /** growth left by the mercy ending */
    public static final Block f_152543_ = register("moss_carpet", new Block(BlockBehaviour.Properties.m_284310_().m_60910_()));
    /** the vanilla block charred floors sometimes become (ash ending) */
    public static final Block f_50730_ = register("ash_floor", stone());
    /** the monument of the ash ending */
    public static final Block f_50684_ = register("ash_monument", stone());

    static {
        LOGS.add(register("oak_log", wood()));
        LOGS.add(register("spruce_log", wood()));
        LOGS.add(register("dark_oak_log", wood()));
        // Most of these are plain Blocks with no states or block entities, unlike vanilla chests,
        // slabs, fences or lanterns.
        register("stone_bricks", stone());
        register("bricks", stone());
        register("dark_oak_stairs", new StairBlock(f_50745_.m_49966_(), wood()));
        register("spruce_door", new DoorBlock(wood().m_60955_(), BlockSetType.STANDIN_WOOD));
        register("lantern", new Block(BlockBehaviour.Properties.m_284310_().m_60955_()));
        register("soul_lantern", new Block(BlockBehaviour.Properties.m_284310_().m_60955_()));
        register("spruce_fence", wood());
        register("spruce_slab", wood());
        register("barrel", wood());
        register("bookshelf", wood());
        register("cobweb", new Block(BlockBehaviour.Properties.m_284310_().m_60910_()));
        register("chain", new Block(BlockBehaviour.Properties.m_284310_().m_60955_()));
        register("red_carpet", new Block(BlockBehaviour.Properties.m_284310_()));
        register("brown_carpet", new Block(BlockBehaviour.Properties.m_284310_()));
        register("red_wool", new Block(BlockBehaviour.Properties.m_284310_()));
        register("skeleton_skull", new Block(BlockBehaviour.Properties.m_284310_()));
        register("chest", wood());
        register("lectern", wood());
        register("cauldron", stone());
        register("crafting_table", wood());
        register("iron_bars", new Block(BlockBehaviour.Properties.m_284310_().m_60955_()));
        register("flower_pot", new Block(BlockBehaviour.Properties.m_284310_().m_60955_()));
        register("note_block", wood());
        register("anvil", stone());
        register("campfire", new Block(BlockBehaviour.Properties.m_284310_().m_60955_()));
    }

    private Blocks() {
    }

    /**
     * Vanilla planks' strength; vanilla logs resist only 2, and chests, barrels and crafting
     * tables have hardness 2.5.
     */
    private static BlockBehaviour.Properties wood() {
        return BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 3.0F);
    }

    /**
     * Vanilla stone's strength; vanilla cobblestone and bricks have hardness 2, and anvils 5 with
     * resistance 1200.
     */
    private static Block stone() {
        return new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F));
    }


    private static Block register(String id, BlockBehaviour.Properties properties) {
        return register(id, new Block(properties));
    }

    private static Block register(String id, Block block) {
        ResourceLocation rl = new ResourceLocation("minecraft", id);
        BY_ID.put(rl, block);
        IDS.put(block, rl);
        return block;
    }

    /** host hook: a vanilla block by id (null when the stand-in has none) */
    @Nullable
    public static Block standinById(ResourceLocation id) {
        return BY_ID.get(id);
    }

    /** host hook: every vanilla block by id, to fill the block registry */
    public static Map<ResourceLocation, Block> standinIds() {
        return Collections.unmodifiableMap(BY_ID);
    }

    @Nullable
    static String standinIdOf(Block block) {
        ResourceLocation rl = IDS.get(block);
        return rl == null ? null : rl.toString();
    }

    /** host hook: the blocks of the logs tag */
    public static List<Block> standinLogs() {
        return Collections.unmodifiableList(LOGS);
    }
}
