package com.lorrovik.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class LockObjectTest {

	@Test
	public void stopWaitWakesWaiter() throws Exception {
		final LockObject lock = new LockObject(30L);
		Thread waiter = new Thread(new Runnable() {
			public void run() {lock.waitResult();}
		});
		long start = System.currentTimeMillis();
		waiter.start();
		Thread.sleep(300);
		lock.stopWait();
		waiter.join(5000);
		assertFalse(waiter.isAlive());
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	public void waitEndsAfterTimeout() {
		long start = System.currentTimeMillis();
		new LockObject(1L).waitResult();
		long took = System.currentTimeMillis() - start;
		assertTrue("took " + took, took >= 900 && took < 5000);
	}
}
