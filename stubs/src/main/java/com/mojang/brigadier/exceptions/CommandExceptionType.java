// Stand-in for Brigadier's CommandExceptionType: only the members plankrealm calls, plain behaviour.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
