package com.googlecode.javacpp;

import java.nio.FloatBuffer;

/**
 * Stand-in for JavaCPP 0.x's FloatPointer (see {@link Pointer}): a pointer to floats.
 */
public class FloatPointer extends Pointer {

    public FloatPointer(FloatBuffer buffer) {
        super(buffer);
    }

    @Override
    public FloatPointer position(int position) {
        return super.position(position);
    }

    /** Copies length values of the array into memory, from the position on. */
    public FloatPointer put(float[] array, int offset, int length) {
        FloatBuffer b = (FloatBuffer) memory;
        for (int i = 0; i < length; i++) {
            b.put(position + i, array[offset + i]);
        }
        return this;
    }
}
