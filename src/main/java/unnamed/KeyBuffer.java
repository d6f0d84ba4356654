package unnamed;

/**
 * Ring buffer of key codes: the event thread adds, the paint thread polls. A full buffer drops
 * the new key; poll gives -9999 when empty.
 */
public final class KeyBuffer {
    private final int[] keys;
    private int head, count;

    public KeyBuffer(int capacity) {
        keys = new int[capacity];
    }

    public synchronized void add(int key) {
        if (count < keys.length) {
            keys[(head + count++) % keys.length] = key;
        }
    }

    public synchronized int poll() {
        if (count == 0) {
            return -9999;
        }
        int key = keys[head];
        head = (head + 1) % keys.length;
        count--;
        return key;
    }

    public synchronized void clear() {
        head = count = 0;
    }
}
