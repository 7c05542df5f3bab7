// Stand-in for Minecraft 1.20.1's TooltipFlag: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item;

public interface TooltipFlag {

}
