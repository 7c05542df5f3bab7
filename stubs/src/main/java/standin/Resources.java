// Stand-in host: lists and reads resources under a classpath folder (directories and jars).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class Resources {
    private Resources() {
    }

    /** Every file below folder (e.g. "data"), by path relative to it ("plankrealm/dimension/x.json"); first root wins. */
    public static Map<String, URL> list(String folder) {
        Map<String, URL> out = new TreeMap<>();
        try {
            Enumeration<URL> roots = Resources.class.getClassLoader().getResources(folder);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    File dir = new File(root.toURI());
                    walk(dir, "", out);
                } else if ("jar".equals(root.getProtocol())) {
                    JarURLConnection conn = (JarURLConnection) root.openConnection();
                    try (JarFile jar = new JarFile(conn.getJarFileURL().getPath())) {
                        String prefix = folder + "/";
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            JarEntry entry = e.nextElement();
                            if (entry.isDirectory() || !entry.getName().startsWith(prefix)) continue;
                            out.putIfAbsent(entry.getName().substring(prefix.length()),
                                new URL("jar:" + conn.getJarFileURL() + "!/" + entry.getName()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static void walk(File dir, String rel, Map<String, URL> out) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String path = rel.isEmpty() ? f.getName() : rel + "/" + f.getName();
            if (f.isDirectory()) walk(f, path, out);
            else out.putIfAbsent(path, f.toURI().toURL());
        }
    }

    public static JsonElement json(URL url) {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("reading " + url, e);
        }
    }

    /** A JSON file at a classpath path, or null if there is none. */
    public static JsonElement json(String path) {
        // Only the first classpath match is read, unlike Minecraft's resource manager, where a
        // higher-priority data pack can override a file of the same id.
        URL url = Resources.class.getClassLoader().getResource(path);
        return url == null ? null : json(url);
    }
}
