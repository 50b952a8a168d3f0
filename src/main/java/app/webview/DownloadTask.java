/*
 * Runs cache downloads on a shared pool of three threads. setCache must be called first, because
 * it creates the pool and attaches the cache. After that, enqueue submits one task per URL. Each
 * task opens the URL and hands the response stream and its expiry to the cache for storing. A
 * failure is retried after a one-second pause, up to the static attempt count. Pool and cache are
 * static, so every task writes into the same cache.
 */
package app.webview;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public final class DownloadTask implements Runnable {
	private static final int MAX_THREADS = 3;
	private static final int DEFAULT_ATTEMPTS = 4;
	private static final int RETRY_DELAY_MS = 1000;
	private static int attempts = DEFAULT_ATTEMPTS;
	private static ThreadPoolExecutor threadPool;
	private static WebResourceCache cache;
	private String url;
	private String id;
	private String callback;

	private DownloadTask(String url, String id, String callback) {
		this.url = url;
		this.id = id;
		this.callback = callback;
	}

	private static void setPoolSize(int size) {
		threadPool.setMaximumPoolSize(size);
	}

	public static void setCache(WebResourceCache resourceCache) {
		// The pool is created only once; later calls only replace the cache that tasks write into.
		if (threadPool == null) {
			threadPool = (ThreadPoolExecutor) Executors
					.newFixedThreadPool(MAX_THREADS);
		}
		cache = resourceCache;
	}

	public static void enqueue(String url, String id, String callback) {
		// Before setCache has run there is no pool, and the request is silently dropped.
		if (null != threadPool) {
			DownloadTask task = new DownloadTask(url, id, callback);
			threadPool.execute(task);
		}
	}

	public static boolean isReady() {
		return null != threadPool && null != cache;
	}

	private static void reset() {
		threadPool = null;
		cache = null;
	}

	private static void setRetryCount(int count) {
		attempts = count;
	}

	private void download() {
		int tries = 0;
		boolean done = false;
		HttpURLConnection conn = null;
		InputStream stream = null;
		while (tries < attempts) {
			try {
				conn = (HttpURLConnection) (new URL(url)).openConnection();
				stream = conn.getInputStream();
				long expires = conn.getExpiration();
				cache.storeStream(url, id, callback, stream, expires);
				done = true;
			} catch (Throwable t) {
				SystemClock.sleep(RETRY_DELAY_MS);
			}
			if (null != stream) {
				try{stream.close();}catch(IOException ex){}
				stream = null;
			}
			if (null != conn) {
				conn.disconnect();
				conn = null;
			}
			if (done) {
				break;
			}
			++tries;
		}
	}

	public final void run() {
		int tries = 0;
		boolean done = false;
		HttpURLConnection conn = null;
		InputStream stream = null;
		// With the default of 4 attempts, a URL that always fails is tried 4 times with a
		// one-second sleep after each try, so it holds a pool thread for at least 4 seconds.
		while (tries < attempts) {
			try {
				conn = (HttpURLConnection) (new URL(url)).openConnection();
				stream = conn.getInputStream();
				// getExpiration gives 0 when the response carries no expiry, and storeStream then
				// uses the local max age instead.
				long expires = conn.getExpiration();
				cache.storeStream(url, id, callback, stream, expires);
				done = true;
			} catch (Throwable t) {
				SystemClock.sleep(RETRY_DELAY_MS);
			}
			// The stream and connection are released after every attempt, whether it succeeded or
			// not, before deciding on a retry.
			if (null != stream) {
				try{stream.close();}catch(IOException ex){}
				stream = null;
			}
			if (null != conn) {
				conn.disconnect();
				conn = null;
			}
			if (done) {
				break;
			}
			++tries;
		}
	}
};
