// Stand-in for Minecraft 1.20.1's OptionInstance: only the members plankrealm calls, plain behaviour.
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T m_231551_() {
        return value;
    }

}
