package com.googlecode.javacpp;

/**
 * Stand-in for JavaCPP 0.x's PointerPointer (see {@link Pointer}): an array of pointers.
 */
public class PointerPointer extends Pointer {

    private final Pointer[] pointers;

    public PointerPointer(int size) {
        pointers = new Pointer[size];
        limit = size;
        capacity = size;
    }

    /** Stores where p points now: its memory and position, as JavaCPP stores its address plus position. */
    public PointerPointer put(int i, Pointer p) {
        pointers[i] = p == null ? null : new Pointer(p);
        return this;
    }

    public Pointer get(int i) {
        return pointers[i];
    }
}
