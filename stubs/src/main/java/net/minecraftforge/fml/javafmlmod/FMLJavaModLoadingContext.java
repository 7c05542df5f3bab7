// Stand-in for Forge 47's FMLJavaModLoadingContext: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    /**
     * One shared bus, set by the host; Forge gives each mod its own.
     */
    private IEventBus modEventBus = new EventBus("mod");

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    /** Host: a fresh mod bus for the mod about to be constructed. */
    public void setModEventBus(IEventBus bus) {
        modEventBus = bus;
    }
}
