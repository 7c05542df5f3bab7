// Stand-in for Forge 47's DistExecutor: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.fml;

import net.minecraftforge.api.distmarker.Dist;

import java.util.function.Supplier;

public final class DistExecutor {
    // Single player: the stand-in runs as the client distribution (client and integrated server).
    public static final Dist DIST = Dist.CLIENT;

    private DistExecutor() {
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == DIST) toRun.get().run();
    }
}
