// Stand-in for DataFixerUpper's Codec: only the members plankrealm calls, plain behaviour.
package com.mojang.serialization;

/** a codec names a type; nothing is encoded in the stand-in */
public interface Codec<A> {
    /** a codec that always gives the one value */
    static <A> Codec<A> unit(A value) {
        return new Codec<>() {
        };
    }
}
