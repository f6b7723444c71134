package com.googlecode.javacpp;

import java.nio.ShortBuffer;

/**
 * Stand-in for JavaCPP 0.x's ShortPointer (see {@link Pointer}): a pointer to shorts.
 */
public class ShortPointer extends Pointer {

    public ShortPointer(ShortBuffer buffer) {
        super(buffer);
    }

    @Override
    public ShortPointer position(int position) {
        return super.position(position);
    }

    /** Copies length values of the array into memory, from the position on. */
    public ShortPointer put(short[] array, int offset, int length) {
        ShortBuffer b = (ShortBuffer) memory;
        for (int i = 0; i < length; i++) {
            b.put(position + i, array[offset + i]);
        }
        return this;
    }
}
