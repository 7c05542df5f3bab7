// Stand-in for Minecraft 1.20.1's Abilities: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.player;

/** invulnerable, flying, instabuild (set from the game mode) */
public class Abilities {
    public boolean f_35934_;
    public boolean f_35935_;
    public boolean f_35937_;
}
