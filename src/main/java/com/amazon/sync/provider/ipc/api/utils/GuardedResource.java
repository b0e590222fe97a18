package com.amazon.sync.provider.ipc.api.utils;

import com.amazon.sync.provider.ipc.api.logger.Logger;

/**
 * Class manages access to a resource thread safe get() and set() methods.
 */

public final class GuardedResource<T> {
    /**
     * This object allows a way to perform updates and synchronizes them automatically and it
     * allows a thread safe way to get the resources.
     *
     * @param <U>
     */
    public static interface UpdateOperation<U> {
        /**
         * Thread safe method to perfom the updates. It would have both read/write operations in
         * Atomic way and would return the latest value atomically
         *
         * @return Updated value
         */
        public U update();
    }


    @GuardedBy("m_lock") private volatile T m_value;

    private final Object m_lock = new Object();

    // Counts completed set() calls, so get() can tell a set from a spurious wakeup.
    @GuardedBy("m_lock") private long m_setCount;

    /**
     * This method allws to get the latest value of the object, if not already loaded
     * it waits for another thread to fill it in.
     *
     * @return Updated value object.
     */
    public T get() {
        if (m_value == null) {
            synchronized (m_lock) {
                // Checked again under m_lock because a set() may finish between the unlocked check
                // and taking the lock.
                final long setCount = m_setCount;
                while (m_value == null && setCount == m_setCount) {
                    // Waits until a set() completes: after an interrupt, or a set() that left
                    // m_value null, get() returns null.
                    try {
                        //currently waiting for another thread to fill it.
                            m_lock.wait();
                    } catch (InterruptedException e) {
                        Logger.w("Interrupted while waiting to be set", e);
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        return m_value;
    }

    /**
     * Thread safe setter method for the object update Operation.
     *
     * @param updater UpdateOperation object for updating the resource.
     * @param fallbackValue fall back value.
     */
    public void set(UpdateOperation<T> updater, T fallbackValue){
        synchronized (m_lock) {
            try {
                // Reset to null so that readers block until the update completes.
                m_value = null;
                // Runs while holding m_lock, so concurrent set() calls run one at a time; a get()
                // made from inside update() waits until another set() finishes.
                T value = updater.update();
                if (value != null) {
                m_value = value;
                } else {
                 // If fallbackValue is also null, waiting readers wake and still get null.
                 m_value = fallbackValue;
                 }
            } finally {
                // Note: we don't handle the case where update value was never set due
                // to some runtime exception. Doing this hides the exception thrown
                // from the caller.
                m_setCount++;
                m_lock.notifyAll();
            }
        }
    }
}
