/*
 * Keeps one shared thread pool for short background tasks. Its executor is built only when the
 * first task arrives, and built again if it has been shut down.
 */
package com.pririto.custom.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutors {
	
	// 简单的无限制的线程池，自动回收，来处理小的短时间任务
	public static class ThreadPoolWrapper{
		private ThreadPoolExecutor executor;
		
		private int corePoolSize;
		private int maxPoolSize;
		private long keepAliveMillis;
		
		public ThreadPoolWrapper(int corePoolSize,int maxPoolSize,long keepAliveMillis){
			this.corePoolSize = corePoolSize;
			this.maxPoolSize = maxPoolSize;
			this.keepAliveMillis = keepAliveMillis;
		}
		
		// 启动，并加入任务，会使用线程池处理
		public void execute(Runnable task){
			// Recreating after shutdown lets callers keep submitting once the pool has been shut
			// down.
			if (executor == null || executor.isShutdown()) {
				// The queue is unbounded, so tasks beyond the core threads wait in it and no
				// threads beyond corePoolSize are started.
				executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMillis, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
			}
			executor.execute(task);
		}

	}
	
	private static ThreadPoolWrapper sharedPool; 
	
	public static ThreadPoolWrapper getSharedPool(){
		synchronized(ThreadPoolWrapper.class) {
			if (sharedPool == null) {
				// Two core threads, four maximum, and idle threads above the core kept for 3000
				// ms.
				sharedPool = new ThreadPoolWrapper(2,4,3*1000L);
			}
			return sharedPool;
		}
	}
	
	
	
}
