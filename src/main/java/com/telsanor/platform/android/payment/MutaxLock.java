/*
 * A single-permit semaphore used as a blocking gate. The constructor takes the permit at once, so
 * the next lock() blocks until another thread calls unlock(). unlock() releases only while a
 * lock() call is waiting, since mIsLock is true only between entering lock() and acquire()
 * returning. An unlock() with no waiter is dropped. lock() and unlock() must not run after
 * destroy(), which clears the semaphore.
 */
package com.telsanor.platform.android.payment;

import com.telsanor.platform.android.util.Log;

import java.util.concurrent.Semaphore;

public class MutaxLock {

    private static final String TAG = MutaxLock.class.getName();

    private Semaphore mMutax = null;
    private boolean mIsLock = false;

    public MutaxLock() {
        mMutax = new Semaphore(1);
        this.lock();
    }

    public void lock() {

        Log.v(TAG, "lock() start");

        try {
            mIsLock = true;
            mMutax.acquire();

        } catch (InterruptedException e) {
            Log.v(TAG, "lock() exception");

            mIsLock = false;
            e.printStackTrace();
            return;
        }

        mIsLock = false;

        Log.v(TAG, "lock() end");
    }

    public void unlock() {
        if (mIsLock) {
            mMutax.release();
        }
    }

    public void destroy() {
        mMutax = null;
    }
}
