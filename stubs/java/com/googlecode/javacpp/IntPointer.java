package com.googlecode.javacpp;

import java.nio.IntBuffer;

/**
 * Stand-in for JavaCPP 0.x's IntPointer (see {@link Pointer}): a pointer to ints.
 */
public class IntPointer extends Pointer {

    public IntPointer(IntBuffer buffer) {
        super(buffer);
    }

    @Override
    public IntPointer position(int position) {
        return super.position(position);
    }

    /** Copies length values of the array into memory, from the position on. */
    public IntPointer put(int[] array, int offset, int length) {
        IntBuffer b = (IntBuffer) memory;
        for (int i = 0; i < length; i++) {
            b.put(position + i, array[offset + i]);
        }
        return this;
    }
}
