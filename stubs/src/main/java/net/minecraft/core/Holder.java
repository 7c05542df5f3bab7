// Stand-in for Minecraft 1.20.1's Holder: only the members plankrealm calls, plain behaviour.
package net.minecraft.core;

public interface Holder<T> {
    T m_203334_();

    static <T> Holder<T> m_205709_(T value) {
        return new Direct<>(value);
    }

    /** a holder that just wraps its value */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public T m_203334_() {
            return value;
        }
    }
}
