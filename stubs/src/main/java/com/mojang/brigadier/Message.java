// Stand-in for Brigadier's Message: only the members plankrealm calls, plain behaviour.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
