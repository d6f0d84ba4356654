/*
 * Growable list of Object references backed by an array. add, set and remove keep the used part in
 * slots 0 to size-1, and ensureCapacity grows the array by about half whenever add needs one more
 * slot.
 */
package com.ixletor.j2me.toolkit.util;

public final class ArrayList {
    /**
     * Slots at or beyond size are kept null, so the array holds no references to removed elements.
     */
    private transient Object[] elements;
    public int size;

    public ArrayList(final int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " + capacity);
        }

        this.elements = new Object[capacity];
    }

    public ArrayList() {
        this(10);
    }

    private void ensureCapacity(final int minCapacity) {
        final int oldCapacity = elements.length;

        if (minCapacity > oldCapacity) {
            final Object oldData[] = elements;
            // Grows by half plus one: capacity 10 becomes 16, and capacity 0 becomes 1, so growth
            // never stalls at zero.
            int newCapacity = (oldCapacity * 3) / 2 + 1;

            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }

            elements = new Object[newCapacity];
            System.arraycopy(oldData, 0, elements, 0, size);

            for (int j = 0; j < size; j++) {
                // release the references held by the old storage
                oldData[j] = null;
            }
        }
    }

    /**
     * The argument's equals decides a match; a null argument finds the first null slot, and -1
     * means no match.
     */
    public final int indexOf(final Object elem) {
        if (elem == null) {
            for (int i = 0; i < size; i++) {
                if (elements[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                if (elem.equals(elements[i])) {
                    return i;
                }
            }
        }

        return -1;
    }

    public final Object get(final int index) {
        checkIndex(index);

        return elements[index];
    }

    public final Object set(final int index, final Object element) {
        checkIndex(index);

        Object oldValue = elements[index];
        elements[index] = element;

        return oldValue;
    }

    public final boolean add(final Object obj) {
        ensureCapacity(size + 1);
        elements[size++] = obj;

        return true;
    }

    public final Object remove(final int index) {
        checkIndex(index);

        Object oldValue = elements[index];
        // Elements after index shift left by one; removing index 2 from a list of size 5 moves 2
        // elements.
        int numMoved = size - index - 1;

        if (numMoved > 0) {
            System.arraycopy(elements, index + 1, elements, index, numMoved);
        }

        // Shrinks size, then nulls the last slot, which the shift left duplicated.
        elements[--size] = null;

        return oldValue;
    }

    /**
     * The array keeps its current capacity; only the references and the count are reset.
     */
    public final void clear() {
        for (int i = 0; i < size; i++) {
            elements[i] = null;
        }

        size = 0;
    }

    private void checkIndex(final int index) {
        // Bounds come from size, not array length, so spare capacity is never reachable through
        // get, set or remove.
        if (index >= size || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
                    + size);
        }
    }
}
