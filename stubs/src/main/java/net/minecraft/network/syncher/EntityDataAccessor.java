// Stand-in for Minecraft 1.20.1's EntityDataAccessor: only the members plankrealm calls, plain behaviour.
package net.minecraft.network.syncher;

/** Key of one synched value: an id unique within the entity's class hierarchy, and its serializer. */
public class EntityDataAccessor<T> {
    private final int id;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        // The serializer is dropped here; Minecraft keeps it.
        this.id = id;
    }

    public int m_135015_() { return id; }

    @Override public String toString() { return "<entity data: " + id + ">"; }
}
