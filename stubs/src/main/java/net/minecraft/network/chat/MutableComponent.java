// Stand-in for Minecraft 1.20.1's MutableComponent: only the members plankrealm calls, plain behaviour.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import net.minecraft.ChatFormatting;
import standin.Resources;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final String key;
    private final Object[] args;
    private final String literal;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String key, Object[] args, String literal) {
        this.key = key;
        this.args = args.clone();
        this.literal = literal;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        // Style.apply treats only ITALIC as a flag and lets any other format replace the colour,
        // unlike Minecraft, which also sets bold, underline and the other flags and clears the
        // style on RESET.
        style = style.apply(format);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.apply(f);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Style m_7383_() {
        return style;
    }

    @Override
    public String m_6111_() {
        StringBuilder sb = new StringBuilder();
        if (key == null) {
            sb.append(literal);
        } else {
            String pattern = Lang.get(key);
            if (pattern == null) {
                sb.append(key);
            } else {
                Object[] plain = new Object[args.length];
                for (int i = 0; i < args.length; i++)
                    plain[i] = args[i] instanceof Component c ? c.m_6111_() : String.valueOf(args[i]);
                try {
                    sb.append(String.format(pattern, plain));
                } catch (java.util.IllegalFormatException e) {
                    sb.append(pattern);
                }
            }
        }
        for (Component s : siblings) sb.append(s.m_6111_());
        return sb.toString();
    }

    // --- plain getters (host and tests) ---

    /** The translation key, or null for literal text. */
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args.clone();
    }

    public String getLiteral() {
        return literal;
    }

    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    /** Key and arguments, e.g. command.plankrealm.status[3, 0, 1]; literal text as it is. */
    @Override
    public String toString() {
        String self = key == null ? literal : args.length == 0 ? key : key + Arrays.toString(args);
        StringBuilder sb = new StringBuilder(self);
        for (Component s : siblings) sb.append(s);
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Equality goes by the toString and style text, so an argument 3 and the string "3"
        // compare equal and sibling styles are ignored, whereas Minecraft compares contents,
        // arguments, siblings and style directly.
        return o instanceof MutableComponent c && toString().equals(c.toString()) && style.toString().equals(c.style.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** en_us strings of every assets/<ns>/lang/en_us.json on the classpath, read once. */
    static final class Lang {
        private static Map<String, String> table;

        static synchronized String get(String key) {
            if (table == null) table = load();
            return table.get(key);
        }

        private static Map<String, String> load() {
            Map<String, String> out = new HashMap<>();
            for (Map.Entry<String, URL> f : Resources.list("assets").entrySet()) {
                if (!f.getKey().matches("[^/]+/lang/en_us\\.json")) continue;
                for (Map.Entry<String, JsonElement> e : Resources.json(f.getValue()).getAsJsonObject().entrySet())
                    out.put(e.getKey(), e.getValue().getAsString());
            }
            return out;
        }
    }
}
