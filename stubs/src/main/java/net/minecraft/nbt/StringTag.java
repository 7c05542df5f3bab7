// Stand-in for Minecraft 1.20.1's StringTag: only the members plankrealm calls, plain behaviour.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    public String m_7916_() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 8;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Backslashes stay unescaped here; Minecraft escapes them and may quote with single quotes
        // instead.
        return "\"" + value.replace("\"", "\\\"") + "\"";
    }
}
