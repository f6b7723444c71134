package com.googlecode.javacpp;

import java.nio.Buffer;

/**
 * Stand-in for JavaCPP 0.x's Pointer (com.googlecode.javacpp, no longer served): it points into a Java buffer
 * instead of native memory. As in JavaCPP, position, limit and capacity are plain numbers that the caller
 * keeps; a function that takes a plain Pointer (a void*) reads its position as a byte offset into the buffer.
 */
public class Pointer {

    /** The memory pointed into, indexed from its start. */
    protected Buffer memory;

    protected int position;

    protected int limit;

    protected int capacity;

    public Pointer() {
    }

    /** Points where p points. */
    public Pointer(Pointer p) {
        if (p != null) {
            memory = p.memory;
            position = p.position;
            limit = p.limit;
            capacity = p.capacity;
        }
    }

    /** Points at the buffer, from its position up to its limit. */
    protected Pointer(Buffer buffer) {
        memory = buffer;
        position = buffer.position();
        limit = buffer.limit();
        capacity = buffer.capacity();
    }

    public int position() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <P extends Pointer> P position(int position) {
        this.position = position;
        return (P) this;
    }

    public int limit() {
        return limit;
    }

    @SuppressWarnings("unchecked")
    public <P extends Pointer> P limit(int limit) {
        this.limit = limit;
        return (P) this;
    }

    public int capacity() {
        return capacity;
    }

    /** The Java buffer behind this pointer (what native code would address). */
    public Buffer memory() {
        return memory;
    }
}
