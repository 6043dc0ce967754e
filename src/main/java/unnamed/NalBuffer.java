/*
 * Collects the bytes of one unit of a chosen type. setTarget starts collection only when the type
 * matches, append copies incoming ranges while active, and discard ends the unit by dropping
 * trailing bytes and marking it completed. The buffer always begins with the bytes 0, 0, 1, so
 * length starts at 3 and appended data follows that prefix.
 */
package unnamed;

import java.util.Arrays;

public final class NalBuffer {

    public final int expectedType;

    public boolean active;
    public boolean completed;

    public byte[] buffer;
    public int length;

    public NalBuffer(int expectedType) {
        this.expectedType = expectedType;
        // 131 bytes is only the starting capacity; append grows the array as needed, and bytes 0
        // and 1 stay zero by default.
        this.buffer = new byte[131];
        this.buffer[2] = 1;
    }

    public final void append(byte[] data, int start, int end) {
        if (!this.active)
            return;
        int count = end - start;
        byte[] target = this.buffer;
        int capacity = target.length;
        int required = this.length + count;
        if (capacity < required) {
            // Growing to twice the required size means repeated appends rarely copy. For example,
            // length 100 plus 50 bytes in a 131-byte array gives a new 300-byte array.
            target = Arrays.copyOf(target, required * 2);
            this.buffer = target;
        }
        System.arraycopy(data, start, target, this.length, count);
        this.length += count;
    }

    public final boolean discard(int trailing) {
        if (!this.active)
            return false;
        // The given number of trailing bytes is cut from length without touching the array; a call
        // while inactive changes nothing and returns false.
        this.length -= trailing;
        this.active = false;
        this.completed = true;
        return true;
    }

    /**
     * Only the flags are cleared; buffer and length stay until a matching setTarget sets length
     * back to 3.
     */
    public final void reset() {
        this.active = false;
        this.completed = false;
    }

    public final void setTarget(int type) {
        // setTarget must not be called while a unit is active; discard or reset must come first.
        StateChecks.checkState(!this.active);
        boolean matches = type == this.expectedType;
        this.active = matches;
        if (matches) {
            this.length = 3;
            this.completed = false;
        }
    }
}
