// Stand-in for Minecraft 1.20.1's Component: only the members plankrealm calls, plain behaviour.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.Message;

import java.util.ArrayList;
import java.util.List;

public interface Component extends Message {
    /** A translatable text: the key and its arguments (resolved against the lang files by m_6111_). */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, new Object[0], null);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key, args, null);
    }

    /** Empty literal text. */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(null, new Object[0], text);
    }

    /** The plain text: translated through the lang files on the classpath, siblings appended. */
    String m_6111_();

    @Override
    default String getString() {
        return m_6111_();
    }

    class Serializer {
        private Serializer() {
        }

        /** JSON text component: {"translate":key,"with":[...]} or {"text":...}, style and "extra". */
        public static String m_130703_(Component component) {
            return toJson(component).toString();
        }

        /** The component a JSON text from m_130703_ describes (null for JSON null). */
        public static MutableComponent m_130701_(String json) {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonNull() ? null : fromJson(e);
        }

        static MutableComponent fromJson(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            // A JSON array makes getAsJsonObject throw here, unlike Minecraft, which reads an
            // array as its first element with the rest appended as siblings.
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("translate")) {
                List<Object> args = new ArrayList<>();
                if (o.has("with")) {
                    for (JsonElement a : o.getAsJsonArray("with")) {
                        if (a.isJsonObject()) args.add(fromJson(a));
                        else if (a.getAsJsonPrimitive().isNumber()) {
                            Number n = a.getAsNumber();
                            args.add(n.doubleValue() == Math.rint(n.doubleValue()) ? (Object) n.intValue() : (Object) n.doubleValue());
                        } else if (a.getAsJsonPrimitive().isBoolean()) args.add(a.getAsBoolean());
                        else args.add(a.getAsString());
                    }
                }
                c = m_237110_(o.get("translate").getAsString(), args.toArray());
            } else {
                // With neither key this stub gives empty literal text, where Minecraft rejects the
                // object with a JsonParseException.
                c = m_237113_(o.has("text") ? o.get("text").getAsString() : "");
            }
            if (o.has("color")) {
                // Minecraft also reads named colours such as red, but here everything after the
                // first character is parsed as hex.
                int rgb = Integer.parseInt(o.get("color").getAsString().substring(1), 16);
                c.m_130938_(st -> st.m_178520_(rgb));
            }
            if (o.has("bold")) {
                boolean b = o.get("bold").getAsBoolean();
                c.m_130938_(st -> st.withBoldFlag(b));
            }
            if (o.has("italic")) {
                boolean i = o.get("italic").getAsBoolean();
                c.m_130938_(st -> st.m_131155_(i));
            }
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.m_7220_(fromJson(x));
            return c;
        }

        static JsonObject toJson(Component component) {
            JsonObject o = new JsonObject();
            MutableComponent c = (MutableComponent) component;
            if (c.getKey() != null) {
                o.addProperty("translate", c.getKey());
                if (c.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : c.getArgs()) {
                        if (a instanceof Component ac) with.add(toJson(ac));
                        else if (a instanceof Number n) with.add(n);
                        else if (a instanceof Boolean b) with.add(b);
                        else with.add(String.valueOf(a));
                    }
                    o.add("with", with);
                }
            } else {
                o.addProperty("text", c.getLiteral());
            }
            Style s = c.m_7383_();
            // Always written as #RRGGBB here, where Minecraft writes a named colour by its name.
            if (s.color() != null) o.addProperty("color", String.format("#%06X", s.color()));
            if (s.bold() != null) o.addProperty("bold", s.bold());
            if (s.italic() != null) o.addProperty("italic", s.italic());
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : c.getSiblings()) extra.add(toJson(sib));
                o.add("extra", extra);
            }
            return o;
        }
    }
}
