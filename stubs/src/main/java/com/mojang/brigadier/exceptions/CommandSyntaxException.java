// Stand-in for Brigadier's CommandSyntaxException: only the members plankrealm calls, plain behaviour.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final CommandExceptionType type;
    private final Message message;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
    }

    public Message getRawMessage() {
        return message;
    }
}
