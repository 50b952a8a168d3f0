/*
 * Deletes cached files on its own thread: every file the cache lists, or only the files for the
 * URLs in a tab-separated list. A delete that fails is ignored.
 */
package app.webview;

import java.io.File;

final class CacheCleaner extends Thread {
	private WebResourceCache cache;
	private String paths;
	
	CacheCleaner(WebResourceCache cache, String paths) {
		this.cache = cache;
		this.paths = paths;
	}

	public final void run() {
		File[] cacheFiles;
		// A null or empty list means clearing the whole cache.
		if (null == paths || 0 == paths.length()) {
			cacheFiles = cache.listCachedFiles();
		} else {
			String[] list = paths.split("\t");
			cacheFiles = new File[list.length];
			for (int i = 0; i < list.length; ++i) {
				File cacheFile = cache.cacheFileFor(list[i]);
				// A URL with no cached file leaves a null slot, which the delete loop skips.
				if (cacheFile.exists()) {
					cacheFiles[i] = cacheFile;
				}
			}
		}
		for (File file : cacheFiles) {
			if (null == file){
				continue;
			}
			try {
				file.delete();
			} catch (Exception e) {
				// file delete didn't work. can't help it. it's ok
			}
		}
	}
}
