// Stand-in for Minecraft 1.20.1's Util: only the members plankrealm calls, plain behaviour.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    /**
     * There are two threads here; the game sizes its pool from the processor count.
     */
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "Worker-Main");
        t.setDaemon(true);
        return t;
    });

    private Util() {
    }

    /** backgroundExecutor */
    public static ExecutorService m_183991_() {
        return BACKGROUND;
    }
}
