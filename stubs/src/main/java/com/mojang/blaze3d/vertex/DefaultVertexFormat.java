// Stand-in for Minecraft 1.20.1's DefaultVertexFormat: only the members plankrealm calls, plain behaviour.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * These formats carry a name only; the game's formats list their vertex elements.
     */
    public static final VertexFormat f_85811_ = new VertexFormat("block");
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
}
