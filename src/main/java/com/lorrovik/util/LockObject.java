package com.lorrovik.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/** 
 * 文件名称：LockObject.java 
 * 描述: 锁对象
 */
public class LockObject {
	
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition condition = lock.newCondition();
	private long timeOut =30L;
	
	public LockObject() {}
	public LockObject(Long timeOut) {
		this.timeOut = timeOut;
	}
	

	
	/**
	 * Lock and condition are made with the object, so all threads share them. A positive timeOut
	 * waits at most that many seconds, zero or less waits until signalled.
	 */
	public void waitResult() {
		try {
			this.lock.lock();
			
			if(timeOut>0L) {
				condition.await(timeOut, TimeUnit.SECONDS);
			}
			else {
				condition.await();
			}
		}
		catch (Exception e) {
			// 保留中断标志,调用者可区分中断与唤醒
			if(e instanceof InterruptedException) {Thread.currentThread().interrupt();}
			e.printStackTrace();
		}finally {
			this.lock.unlock();
		}
	}
	
	public void stopWait() {
		try {
			this.lock.lock();
			// Wakes only one waiter; a signal sent while nobody waits is lost.
			condition.signal();
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally {
			this.lock.unlock();
		}
	}
	
}
