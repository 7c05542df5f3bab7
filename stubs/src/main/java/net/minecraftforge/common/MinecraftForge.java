// Stand-in for Forge 47's MinecraftForge: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus("forge");
}
