/*
 * Runs submitted tasks asynchronously on one shared fixed pool of fifteen threads, created when
 * the class loads.
 */
package com.velnevik.icolleague2.cmp.message.view.zoom;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {
	private static final int THREAD_NUMBER = 3*5;

	private static ExecutorService threadPool = Executors
			.newFixedThreadPool(THREAD_NUMBER);

	public static void doAsync(Runnable command) {
		threadPool.execute(command);
	}

}
