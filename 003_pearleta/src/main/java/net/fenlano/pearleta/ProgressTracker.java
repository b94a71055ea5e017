/*
 * Keeps a progress count for one owner object. tick adds whole ticks, progressOf adds the elapsed
 * fraction of the current tick, and accumulated keeps returned values from going backwards. A
 * different owner, compared by reference, resets everything.
 */
package net.fenlano.pearleta;

final class ProgressTracker {
    private Object owner;
    private long count;
    private long lastTime;
    private double accumulated;

    void reset() {
        owner = null;
        count = 0L;
        lastTime = 0L;
        accumulated = 0.0D;
    }

    private void resetIfOwnerChanged(Object newOwner, long time) {
        if (owner == newOwner) {
            return;
        }

        reset();
        owner = newOwner;
        lastTime = time;
    }

    void tick(Object newOwner, long time) {
        resetIfOwnerChanged(newOwner, time);
        count++;
        lastTime = time;
    }

    double progressOf(Object newOwner, long time, boolean consumedForNextTick, long tickLength) {
        resetIfOwnerChanged(newOwner, time);

        // When consumed, the plain tick count is used with no fraction added, but it still never
        // drops below a value already returned.
        if (consumedForNextTick) {
            accumulated = Math.max(accumulated, count);
            return accumulated;
        }

        // Fraction of tickLength since the last tick, kept within 0..1; tickLength is at least 1 so
        // zero cannot divide.
        double phase = Math.max(0.0D, Math.min(
            1.0D,
            (double) (time - lastTime) / Math.max(1L, tickLength)
        ));

        accumulated = Math.max(accumulated, count + phase);

        return accumulated;
    }
}
