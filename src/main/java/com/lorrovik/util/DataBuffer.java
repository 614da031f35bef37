/*
 * A time-expiring key/value cache. Values sit in 128 synchronized hash maps, picked by key hash,
 * and each entry is a Block holding its key, an absolute expiry time and the value. A second
 * sorted map from expiry time to key sets lets expired keys be found by time range. Reads compare
 * the expiry with the clock and fall back to a default. Writes first call release(), which splits
 * the sorted map at the current time and deletes the older keys from their buckets, signalling
 * waiting writers through a lock condition. One shared instance, DefBuffer, is built through the
 * private constructor.
 */
package com.lorrovik.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 高速常用数据中心
 * 
 * [使用建议]
 * a.只调用DefBuffer默认实例
 * b.库内有大量的同步方法,每次的同步时间都很短,但在高并发情况下仍然要小心使用:阻塞是必须的
 * 
 *
 */
public class DataBuffer {
		
	/**
	 * 4*3600*1000 = 14,400,000 ms, four hours; the product fits in int before it is widened to
	 * long.
	 */
	private static final long DEFAULT_ALIVE_TIME 	= 4*3600*1000;	// 默认缓存值存活时间
	
	/**
	 * Each bucket is its own synchronized map, so a write locks only the bucket its key falls in.
	 */
	private static final int  SPLIT_COUNT 			= 128;			// 散列桶个数
	
	
	//###############################################//
	//### 数据结构定义			    						   ###//
	//###############################################//
	private class Block {
		
		/**
		 * The key is kept in the block so that a Block alone lets _remove_block find both its
		 * bucket and its entry in rel.
		 */
		public String key 			= null ;					// KEY		
		/**
		 * Absolute time in milliseconds; the block is valid only while this is strictly greater
		 * than the current time.
		 */
		public long   timeEnd 		= 0L ;						// 到期时间
		public Object value 		= null ;					// 数据值
	}
	

	//###############################################//
	//### 公共成员变量			    						   ###//
	//###############################################//
	
	/**
	 * 默认实例 (常用此实例就够了)
	 */
	public static final DataBuffer 		DefBuffer	= new DataBuffer();				

	
	
	
	//###############################################//
	//### 私有成员变量			    						   ###//
	//###############################################//			
	/**
	 * 缓存散列桶(128个桶)
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Block> buff[] ;													
		
	
	/**
	 * (默认时长)4小时
	 */			
	private long             defaultAliveTime = DEFAULT_ALIVE_TIME ;
	
	
	/**
	 * 到期时间排序存放
	 */
	private SortedMap<Long, Set<String>> rel	;										
	
	
	/**
	 * 释放扫描锁
	 */
	private ReentrantLock lock		= new ReentrantLock() ;
	/**
	 * Signalled by _lock_unlock and awaited by _lock_wait, always with lock held.
	 */
	private Condition cond			= lock.newCondition();
	
	
	/**
	 * Takes the lock, wakes at most one thread parked in _lock_wait, then releases the lock.
	 */
	private void _lock_unlock()
	{
		lock.lock();
		{
			cond.signal();
		}
		lock.unlock();
	}
	
	/**
	 * Blocks the caller until a running release gives up lock; cond is awaited only while the flag
	 * is still set.
	 */
	private void _lock_wait()
	{
		lock.lock();
		{
			try {
				// The flag is read under lock, so a signal sent before this point is not waited for.
				// await gives up lock while waiting and takes it back before returning.
				while(_is_releaseing)
					cond.await();
			} catch (InterruptedException e) {
				// An interrupt only prints a trace; the method still unlocks and returns, so the
				// caller carries on as if signalled.
				e.printStackTrace();
			}
		}
		lock.unlock();
	}
	
	
	//###############################################//
	//### 私有方法			    						   	   ###//
	//###############################################//		
	
	/**
	 * 若同时有大量并发，则只允许第一个释放
	 */
	private volatile boolean	 _is_releaseing = false	;
	/**
	 * 上次释放时间
	 */
	private long				 lastReleaseTime = 0 ;
	
	/**
	 * 私有构造方法
	 */
	private DataBuffer(){
		
		lastReleaseTime = System.currentTimeMillis() ;
		
		// Java cannot create generic arrays, so a raw Map array is used and filled with typed maps
		// below.
		buff = new Map[SPLIT_COUNT];
		
		for(int i=0;i<SPLIT_COUNT;i++)
			buff[i] = Collections.<String, Block>synchronizedMap(new HashMap<String,Block>());
		
		// TreeMap ordering is what lets release() split rel by time with headMap and tailMap.
		rel = Collections.<Long,Set<String>>synchronizedSortedMap(new TreeMap<Long,Set<String>>());
		
		// No thread can be waiting on cond while the constructor runs, so this signal wakes
		// nobody.
		_lock_unlock();
	}
	
	/**
	 * 取码表位置(即属于哪个桶中)
	 * 
	 * @param key
	 * @return
	 */
	private static final int _buff_arr_pos(String key)
	{
		// The remainder keeps the sign of hashCode: -300 % 128 = -44, flipped to 44, so the result
		// is always in 0..127. A null key throws NullPointerException here.
		int hash = key.hashCode() % SPLIT_COUNT ;
		if(hash<0)
			hash = 0 - hash ;
		
		return hash ;
	}
	
	
	/**
	 * 取当前到期是时间
	 * 
	 * @param aliveTime 存活是重计时长
	 * @return
	 */
	private long  _get_end_time(Integer aliveTime)
	{
		// A null aliveTime falls back to defaultAliveTime; otherwise it is added in milliseconds,
		// so 10 gives now + 10 ms.
		return System.currentTimeMillis()+(aliveTime==null?defaultAliveTime:aliveTime.intValue()) ;
	}
	
	
	/**
	 * 取缓存块
	 * @param key
	 * @return
	 */
	private Block _get_block(String key)
	{
		int arr_pos = _buff_arr_pos(key);
		return buff[arr_pos].get(key);
	}
	
	/**
	 * 删除缓存块
	 * @param block
	 */
	private void _remove_block(Block block)
	{
		try{
			if(null==block)
				return ;
			
			// The block's timeEnd finds its key set in rel; when the set becomes empty the time
			// entry is dropped, so rel keeps no empty sets. A time no longer in rel still lets the
			// bucket entry go below.
			Set<String> ks = rel.get(block.timeEnd) ;
			if(null!=ks)
			{
				ks.remove(block.key);
				if(ks.size()==0)
					rel.remove(block.timeEnd);
			}
			
			int arr_pos = _buff_arr_pos(block.key);
			// The bucket entry is removed only after the rel bookkeeping.
			buff[arr_pos].remove(block.key);
		}catch(Exception e){
		}
	}
	
	
	/**
	 * 取缓存值
	 * @param key 键
	 * @return 数据值 （不存在或过期返回null）
	 */
	public <T> T getValue(String key)
	{
		// Null is the default, so a missing or expired key gives null.
		return getValue(key,null);
	}
	
	
	/**
	 * 取缓存值
	 * @param key 	 键
	 * @param default_val 	若不存在或过期则返回此值
	 * @return 数据值
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(String key,T default_val)
	{	
		long currentTime = System.currentTimeMillis();
		Object ret = default_val ;
		
		Block b = _get_block(key) ;
		
		if(null!=b)
		{
			// The test is strict, so a block whose timeEnd equals now is already expired. Expired
			// blocks are not removed on read; the default is returned.
			if(b.timeEnd>currentTime)		// 数据有效
			{
				ret = b.value ;
			}
		}
			
		return (T)ret ;
	}

	
	/**
	 * 设置缓存值
	 * 
	 * @param key 	 键
	 * @param value  值
	 * @return true：成功
	 */
	public <T> boolean setValue(String key,T value)
	{
		// The cast selects the Integer overload; null means the default alive time.
		return setValue(key, value,(Integer)null);
	}
	
	/**
	 * 判断是否存在
	 * 
	 * @param key
	 * @return
	 */
	public boolean exist(String key)
	{
		// Same validity test as getValue. A key stored with a null value still counts as present
		// until it expires.
		long    currentTime = System.currentTimeMillis();
		
		int arr_pos = _buff_arr_pos(key);
		
		Block b = buff[arr_pos].get(key);
		
		if(null!=b)
		{
			if(b.timeEnd>currentTime)		// 数据有效
			{
				return true ;
			}				
		}
		
		return false;
	}
	

	/**
	 * 设置缓存值
	 * 
	 * @param key 	 		键
	 * @param value  		值
	 * @param d_life_time 	存活重新计时时长 （Long型整形，若为空则由默认时长代替）
	 */
	public <T> void setValue(String key,T value,Long d_life_time)
	{
		// Null stays null so the default time applies; otherwise the long is narrowed with an
		// (int) cast before delegating.
		Integer time = d_life_time==null?null:(int)d_life_time.longValue() ;
		
		setValue(key, value,time) ;
	}
	
	/**
	 * 设置缓存值
	 * 
	 * @param key 	 		键
	 * @param value  		值
	 * @param d_life_time 	存活重新计时时长 （Integer型整形，若为空则由默认时长代替）
	 * @return true：成功
	 */
	public <T> boolean setValue(String key,T value,Integer d_life_time)
	{
		// 键空时无效
		if(null==key)
			return false ;		
		
		// Every write runs release() first, so expired entries are purged on the write path and
		// never on reads.
		release();
		
		// While another thread is releasing, this writer waits in _lock_wait until release() is done.
		if(_is_releaseing)
			_lock_wait();
		
		// 当前时间
		long    currentTime = System.currentTimeMillis();
		
		int arr_pos = _buff_arr_pos(key);
		
		Block nb = buff[arr_pos].get(key);
		
		if(null!=nb)
		{
			if(nb.timeEnd<currentTime)		// 数据无效
			{
				_remove_block(nb);
			}
			else
			{
				// 旧到期时间移出索引,以免释放时删掉刷新后的值
				Set<String> oldSet = rel.get(nb.timeEnd);
				if(null!=oldSet && oldSet.remove(key) && oldSet.isEmpty())
					rel.remove(nb.timeEnd);
				nb = new Block();
			}
		}
		else
		{
			nb = new Block();
		}
		
		{
			// Expiry is recomputed on every write, so setting an existing key restarts its life.
			nb.timeEnd 			= _get_end_time(d_life_time) ;
			nb.value   			= value ;
			nb.key     			= key ;
			// Key sets are made lazily per exact expiry millisecond and are synchronized, since
			// writers for different buckets share rel; putIfAbsent keeps the set another writer
			// made for the same millisecond.
			Set<String> relSet	= rel.get(nb.timeEnd);
			if(null==relSet)
			{
				relSet = Collections.<String>synchronizedSet(new HashSet<String>());
				Set<String> made = rel.putIfAbsent(nb.timeEnd, relSet);
				relSet = null==made ? relSet : made;
			}
			relSet.add(key);
			
			// The bucket put comes last, after rel already records the key under its expiry.
			buff[arr_pos].put(key, nb);
		}		
		
		return true ;
	}
	
	/**
	 * 删除指定KEY缓存
	 * @param key
	 */
	public void delete(String key)
	{
		// 取当前桶块		
		Block block = _get_block(key);
		
		// An unknown or null-block key does nothing.
		if(null!=block)
			_remove_block(block);			
	}
	
		
	/**
	 * 释放已到期的索引
	 */
	private void release()
	{
		Long current = System.currentTimeMillis() ;
		if((current-lastReleaseTime)<RELEASE_TIME)
			return ;
		// Only the thread that takes the lock splits; the flag, set while it holds the lock,
		// makes other callers return at once.
		if(_is_releaseing || !lock.tryLock())
			return ;
		_is_releaseing 		= true ;
		lastReleaseTime 	= current ;
		
		SortedMap<Long,Set<String>> currents = null;
		synchronized(rel)
		{
			// headMap takes entries with expiry strictly before current and is copied out, then
			// cleared from rel, so a key expiring exactly now survives this pass.
			currents 				= new TreeMap<Long,Set<String>>(rel.headMap(current)) ;
			rel.headMap(current).clear();
		}
		_is_releaseing 		= false ;
		// 立即放行
		_lock_unlock();
		lock.unlock();
		if(currents!=null&&currents.size()>0)
		{
			for(Map.Entry<Long,Set<String>> ent : currents.entrySet())
			{
				String key = null ;
				Set<String> keySet = ent.getValue() ;
				// Each key is removed from its bucket on its own; a failing key prints a trace and
				// the loop moves on.
				for(Iterator<String> it = keySet.iterator();it.hasNext();)
				{
					try{
						key = it.next();
						int arr_pos = _buff_arr_pos(key);
						buff[arr_pos].remove(key);
					}catch(Exception e){
						e.printStackTrace();
					}					
				}
			}		
		}	
	}

	/**
	 * Starts ten TestThreads one millisecond apart, all writing to DefBuffer.
	 */
	public static void main(String[] args)
	{		
		for(int i=0;i<10;i++)
		{			
			new TestThread(i).start();
			
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * 1000*60*2 = 120,000 ms, two minutes.
	 */
	private static final long RELEASE_TIME 		= 1000*60*2 ; 					// 释放扫描间隔
	
	/**
	 * Each thread writes only its own keys A<num>, B<num> and C<num>, so threads contend on shared
	 * buckets and rel but not on keys.
	 */
	private static class TestThread extends Thread
	{
		private int num = 0;
		
		public TestThread(int _num){
			num = _num;
		}
		
		@Override
		public void run(){
		
			Long startTime = System.currentTimeMillis();
			
			for(int i=0;i<50000;i++)
			{
				DefBuffer.setValue("A"+num, "GOOD");
				DefBuffer.setValue("B"+num, "BOY");
				// C keys live only 10 ms (5 ms in the last call of each pass), so the final read
				// of C gives null once that much time has passed since the last write.
				DefBuffer.setValue("C"+num, "CORE", 10);		
				DefBuffer.setValue("A"+num, "BAD");
				DefBuffer.setValue("A"+num, "CCC");
				DefBuffer.setValue("A"+num, "GOOD");
				DefBuffer.setValue("B"+num, "BOY");
				DefBuffer.setValue("C"+num, "CORE", 10);
				DefBuffer.setValue("A"+num, "BAD");
				DefBuffer.setValue("A"+num, "CCC");
				DefBuffer.setValue("A"+num, "GOOD");
				DefBuffer.setValue("B"+num, "BOY");
				DefBuffer.setValue("C"+num, "CORE", 10);
				DefBuffer.setValue("A"+num, "BAD");
				DefBuffer.setValue("A"+num, "CCC");
				DefBuffer.setValue("A"+num, "GOOD");
				DefBuffer.setValue("B"+num, "BOY");
				DefBuffer.setValue("C"+num, "CORE", 10);
				DefBuffer.setValue("A"+num, "BAD");
				DefBuffer.setValue("A"+num, "CCC");
				DefBuffer.setValue("A"+num, "GOOD");
				DefBuffer.setValue("B"+num, "BOY");
				DefBuffer.setValue("C"+num, "CORE", 10);
				DefBuffer.setValue("A"+num, "BAD");
				DefBuffer.setValue("A"+num, "CCC");
				DefBuffer.setValue("A"+num, "GOOD");
				DefBuffer.setValue("B"+num, "BOY");
				DefBuffer.setValue("C"+num, "CORE", 10);
				DefBuffer.setValue("A"+num, "BAD");
				DefBuffer.setValue("A"+num, "CCC");
				DefBuffer.setValue("A"+num, "GOOD");
				DefBuffer.setValue("B"+num, "BOY");
				DefBuffer.setValue("C"+num, "CORE", 10);
				DefBuffer.setValue("A"+num, "BAD");
				DefBuffer.setValue("A"+num, "CCC");
				DefBuffer.setValue("A"+num, "GOOD");
				DefBuffer.setValue("B"+num, "BOY");
				DefBuffer.setValue("C"+num, "CORE", 10);
				DefBuffer.setValue("A"+num, "BAD");
				DefBuffer.setValue("A"+num, "CCC");
				DefBuffer.setValue("A"+num, "GOOD");
				DefBuffer.setValue("B"+num, "BOY");
				DefBuffer.setValue("C"+num, "CORE", 10);
				DefBuffer.setValue("A"+num, "BAD");
				DefBuffer.setValue("A"+num, "CCC");
				DefBuffer.setValue("A"+num, "GOOD");
				DefBuffer.setValue("B"+num, "BOY");
				DefBuffer.setValue("C"+num, "CORE", 10);
				DefBuffer.setValue("A"+num, "BAD");
				DefBuffer.setValue("A"+num, "CCC");
				DefBuffer.setValue("A"+num, "GOOD");
				DefBuffer.setValue("B"+num, "BOY");
				DefBuffer.setValue("C"+num, "CORE", 5);		
				DefBuffer.setValue("A"+num, "BAD");
				DefBuffer.setValue("A"+num, "CCC");
			}
			
			System.out.println(String.format("Thread[%d]", num));
			// The last writes in each pass leave A as "CCC" and B as "BOY", both with the
			// four-hour default life.
			System.out.println("  [A"+num+"] "+DefBuffer.getValue("A"+num));
			System.out.println("  [B"+num+"] "+DefBuffer.getValue("B"+num));
			System.out.println("  [C"+num+"] "+DefBuffer.getValue("C"+num));	
			
			// Elapsed milliseconds for the 50,000 passes plus the final reads.
			System.out.println("  [time] "+(System.currentTimeMillis()-startTime));
		}
	}	
}
