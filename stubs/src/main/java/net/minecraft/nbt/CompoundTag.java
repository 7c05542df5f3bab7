// Stand-in for Minecraft 1.20.1's CompoundTag: only the members plankrealm calls, plain behaviour.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;

/** a string -> tag map; missing or mistyped keys read as 0 / "" / empty */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    @Override
    public byte m_7060_() {
        return 10;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    @Nullable
    public Tag m_128365_(String key, Tag value) {
        return tags.put(key, value);
    }

    @Nullable
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public void m_128379_(String key, boolean v) {
        tags.put(key, NumericTag.ofByte((byte) (v ? 1 : 0)));
    }

    public boolean m_128471_(String key) {
        NumericTag n = number(key);
        // Any nonzero number is true here; Minecraft reads the value as a byte first, so 256 gives
        // false there.
        return n != null && n.m_7046_() != 0;
    }

    public void m_128405_(String key, int v) {
        tags.put(key, NumericTag.ofInt(v));
    }

    public int m_128451_(String key) {
        NumericTag n = number(key);
        // Fractional float or double tags are cut toward zero here, while Minecraft floors them,
        // so -1.5 reads as -1 here but -2 there.
        return n == null ? 0 : (int) n.m_7046_();
    }

    public void m_128356_(String key, long v) {
        tags.put(key, LongTag.m_128882_(v));
    }

    public long m_128454_(String key) {
        NumericTag n = number(key);
        return n == null ? 0L : n.m_7046_();
    }

    public void m_128350_(String key, float v) {
        tags.put(key, NumericTag.ofFloat(v));
    }

    public float m_128457_(String key) {
        NumericTag n = number(key);
        return n == null ? 0F : (float) n.m_7061_();
    }

    public void m_128347_(String key, double v) {
        tags.put(key, NumericTag.ofDouble(v));
    }

    public double m_128459_(String key) {
        NumericTag n = number(key);
        return n == null ? 0D : n.m_7061_();
    }

    public void m_128359_(String key, String v) {
        tags.put(key, StringTag.m_129297_(v));
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
    }

    // a UUID is kept as its text form
    public void m_128362_(String key, UUID id) {
        // Minecraft stores a UUID as an array of four ints, not as text, so such tags do not read
        // across.
        tags.put(key, StringTag.m_129297_(id.toString()));
    }

    public boolean m_128403_(String key) {
        if (!(tags.get(key) instanceof StringTag s)) return false;
        try {
            UUID.fromString(s.m_7916_());
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public UUID m_128342_(String key) {
        return UUID.fromString(m_128461_(key));
    }

    /** the compound under key, or a new detached one */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** the list under key when its elements have that type (or it is empty), else a new detached list */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) {
            return l;
        }
        return new ListTag();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (b.length() > 1) b.append(',');
            b.append(e.getKey()).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }
}
