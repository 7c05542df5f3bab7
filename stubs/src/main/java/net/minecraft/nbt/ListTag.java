// Stand-in for Minecraft 1.20.1's ListTag: only the members plankrealm calls, plain behaviour.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** a list of tags of one type */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {
    }

    /** type id of the elements (0 while empty) */
    public byte m_7264_() {
        return list.isEmpty() ? 0 : list.get(0).m_7060_();
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int i, Tag t) {
        // No type check here, unlike Minecraft, which throws when the new tag's type differs from
        // the list's.
        return list.set(i, t);
    }

    @Override
    public void add(int i, Tag t) {
        if (!list.isEmpty() && t.m_7060_() != m_7264_()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + m_7264_());
        }
        list.add(i, t);
    }

    @Override
    public Tag remove(int i) {
        return list.remove(i);
    }

    @Override
    public byte m_7060_() {
        return 9;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) {
            copy.list.add(t.m_6426_());
        }
        return copy;
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
