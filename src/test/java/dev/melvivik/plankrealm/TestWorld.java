package dev.melvivik.plankrealm;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.Host;

/** The tests' common start: the mod loaded on the stand-in host, and a fresh world. */
public final class TestWorld {
    private TestWorld() {
    }

    /** Loads the mod (once per JVM) and starts a server on a new world with the default config. */
    public static Host start() {
        return start("");
    }

    /** As {@link #start()}, with these lines as the world's serverconfig/plankrealm-server.toml. */
    public static Host start(String serverToml) {
        Host host = Host.load();
        try {
            Path world = Files.createTempDirectory("plankrealm-test");
            if (!serverToml.isEmpty()) {
                Files.createDirectories(world.resolve("serverconfig"));
                Files.writeString(world.resolve("serverconfig/plankrealm-server.toml"), serverToml);
            }
            host.startServer(world);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return host;
    }
}
