package com.googlecode.javacpp;

import java.nio.DoubleBuffer;

/**
 * Stand-in for JavaCPP 0.x's DoublePointer (see {@link Pointer}): a pointer to doubles.
 */
public class DoublePointer extends Pointer {

    public DoublePointer(DoubleBuffer buffer) {
        super(buffer);
    }

    @Override
    public DoublePointer position(int position) {
        return super.position(position);
    }

    /** Copies length values of the array into memory, from the position on. */
    public DoublePointer put(double[] array, int offset, int length) {
        DoubleBuffer b = (DoubleBuffer) memory;
        for (int i = 0; i < length; i++) {
            b.put(position + i, array[offset + i]);
        }
        return this;
    }
}
