package com.googlecode.javacpp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for JavaCPP 0.x's BytePointer (see {@link Pointer}): a pointer to bytes.
 */
public class BytePointer extends Pointer {

    public BytePointer(Pointer p) {
        super(p);
    }

    public BytePointer(ByteBuffer buffer) {
        super(buffer);
    }

    @Override
    public BytePointer position(int position) {
        return super.position(position);
    }

    /** Sets the capacity and the limit to n bytes. */
    public BytePointer capacity(int n) {
        capacity = n;
        limit = n;
        return this;
    }

    /** Copies length bytes of the array into memory, from the position on. */
    public BytePointer put(byte[] array, int offset, int length) {
        ByteBuffer b = (ByteBuffer) memory;
        for (int i = 0; i < length; i++) {
            b.put(position + i, array[offset + i]);
        }
        return this;
    }

    /** The bytes from the position to the limit, sharing this pointer's memory, in native order. */
    public ByteBuffer asByteBuffer() {
        ByteBuffer b = ((ByteBuffer) memory).duplicate();
        b.limit(limit);
        b.position(position);
        return b.slice().order(ByteOrder.nativeOrder());
    }
}
