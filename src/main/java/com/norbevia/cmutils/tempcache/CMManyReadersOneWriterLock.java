/*
 * A reentrant read/write lock built on this object's monitor. Any number of threads may hold read
 * locks, one thread may hold the write lock, and a waiting writer stops new readers from entering.
 * Per-thread read counts live in currentReaders_ and the writer's depth lives in writerLocks_.
 * Every acquire must be matched by one release, or one relinquish of the shared Handle, from the
 * same thread.
 */
package com.norbevia.cmutils.tempcache;

import java.util.HashMap;

public class CMManyReadersOneWriterLock {

	/**
	 * Releases through the handle and swallows any failure, so it can be called in finally blocks
	 * even when the caller holds no lock.
	 */
	public static final void safeRelease (Handle h) {
		try {
			if (h != null) {
				h.relinquish();
			}
		} catch (Throwable t) {
		}
	}
	
	public final class Handle {
		public void relinquish () {
			release();
		}
	}

	
	
	/**
	 * A thread already reading only bumps its count. The write owner may also take reads, and
	 * these add to writerLocks_, which release later decrements. A new reader waits while a writer
	 * owns the lock or waits for it, which gives writers priority.
	 */
	public synchronized Handle acquireRead () throws InterruptedException {
		waitingReaders_++;
		Thread callingThread = Thread.currentThread();
		try {
			Integer readerCountInt = currentReaders_.get(callingThread);
			if (readerCountInt != null) {
				currentReaders_.put(callingThread, new Integer(readerCountInt.intValue()+1));
				return handle_;
			}
			if (writeOwner_ == callingThread) {
				writerLocks_++;
				return handle_;
			}
			while (writeOwner_ != null || waitingWriters_ > 0) {
				wait();
			}
			currentReaders_.put(callingThread, new Integer(1));
		} finally {
			waitingReaders_--;
		}
		return handle_;
	}
	
	public synchronized Handle acquireWrite () throws InterruptedException {
		waitingWriters_++;
		try {
			Thread callingThread = Thread.currentThread();
			if (writeOwner_ == callingThread) {
				writerLocks_++;
				return handle_;
			}
			Integer readerCountInt = currentReaders_.get(callingThread);
			// A read lock cannot be upgraded to a write lock, because the writer would wait for
			// its own read to drain and never wake.
			if (readerCountInt != null) {
				throw new IllegalStateException("Cannot acquire a Write lock because the current thread already has a read lock.");
			}
			// Waits until no thread holds a read and no other thread writes. Meanwhile
			// waitingWriters_ keeps new readers out.
			while (currentReaders_.size() > 0 || writeOwner_ != null) {
				wait();
			}
			writeOwner_ = callingThread;
			writerLocks_ = 1;
		} finally {
			waitingWriters_--;
		}
		return handle_;
	}
	
	/**
	 * While a writer exists, only that thread may release, and each release lowers its depth.
	 * Otherwise the caller's read count drops. Waiters are woken only when the depth or the count
	 * reaches zero.
	 */
	public synchronized void release () {
		Thread callingThread = Thread.currentThread();
		if (writeOwner_ != null) {
			if (writeOwner_ != callingThread) {
				throw new IllegalStateException("An attempt to release the lock was attempted by a thread other than an owning thread.");
			}
			writerLocks_--;
			if (writerLocks_ == 0) {
				writeOwner_ = null;
				notifyAll();
			}
		} else {
			Integer threadLocalLockCountObj = currentReaders_.get(callingThread);
			if (threadLocalLockCountObj == null) {
				throw new IllegalStateException("An attempt to release the lock was attempted by a thread other than an owning thread.");
			}
			int threadLocalLockCount = threadLocalLockCountObj.intValue() - 1;
			if (threadLocalLockCount == 0) {
				currentReaders_.remove(callingThread);
				notifyAll();
			} else {
				currentReaders_.put(callingThread, new Integer(threadLocalLockCount));
			}
		}
	}
	
	public synchronized boolean hasWrite () {
		return writeOwner_ != null;
	}
	
	public synchronized boolean hasRead () {
		return currentReaders_.size() > 0;
	}
	
	Handle handle_ = new Handle();
	int waitingReaders_;
	HashMap<Thread, Integer> currentReaders_ = new HashMap<Thread, Integer>();
	int writerLocks_;
	int waitingWriters_;
	Thread writeOwner_;
}
