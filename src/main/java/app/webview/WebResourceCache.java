/*
 * Keeps a file cache of web resources for the page, keyed by the MD5 hash of each URL and spread
 * over sixteen subfolders named by the hash's last hex digit. A file's last-modified time holds
 * its expiry instant, not its write time, so a file counts as fresh while lastModified is not
 * earlier than now. loadResource fetches through DownloadTask, which calls back into storeStream;
 * resolveUri fetches inline through downloadResource. Results reach the page as a JavaScript
 * callback run in the web view. Caching is off while the max age is zero.
 */
package app.webview;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

public final class WebResourceCache {
	private static final String cacheDirName = "fc";
	private static final long UNKNOWN_SIZE = -2;
	private static final long UNSET_LENGTH = -1;
	private static final long NO_EXPIRY = 0;
	private static final String HEX_DIGITS = "0123456789abcdef";
	private static final int MAX_ATTEMPTS = 4;
	private Context context;
	private MenuManager webHost;
	private File cacheDir;
	/**
	 * Zero disables caching: loadResource then passes the URL straight back, and resolveUri
	 * returns null.
	 */
	private long maxAgeMillis;
	/**
	 * Checked by storeStream before writing and again before the callback; suspend sets it, and
	 * each new load or download clears it.
	 */
	private volatile boolean suspended;
	private static final String appPackage = "com.example.mobileapp.MainApp";
	private static final String CACHE_ROOT_PATH = File.separator + "Android"
			+ File.separator + "data" + File.separator + appPackage;
	
	public WebResourceCache(Context context, MenuManager webHost) {
		this.context = context;
		this.webHost = webHost;
		File root;
		// External storage is used when it is mounted; otherwise the app's private cache directory
		// is used.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			File sdCard = Environment.getExternalStorageDirectory();
			root = new File(sdCard + CACHE_ROOT_PATH, "files");
		} else {
			root = this.context.getCacheDir();
		}
		cacheDir = new File(root, cacheDirName);
		cacheDir.mkdirs();
		maxAgeMillis = NO_EXPIRY;
	}
	
	/**
	 * Builds an assignment to the first argument name parsed from the callback. For example, the
	 * callback function(r){...} gives r={id:"…", url:"…"};. Size is added only when it is above
	 * UNKNOWN_SIZE, so UNSET_LENGTH (-1) still appears as size:-1. With no parsable argument the
	 * script is just {}.
	 */
	private static String buildCallScript(String callback, String uri,
			String id, long size) {
		String[] parts = WebViewController.parseArgs(callback);
		String script = "{}";
		if (null != parts && 0 < parts.length) {
			String cleanUrl = escapeJsString(uri);
			String cleanId = escapeJsString(id);
			script = parts[0] + "={id:\"" + cleanId + "\", url:\"" + cleanUrl
					+ "\"";
			if (UNKNOWN_SIZE < size) {
				script += ", size:" + size;
			}
			script += "};";
		}
		return script;
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '"' || c == '\'') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '%' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Runs the script, followed by the callback's body from its first brace, inside a javascript:
	 * URL. With an empty callback nothing runs and the script is dropped.
	 */
	private void runScript(String callback, String script) {
		if (null != callback && 0 < callback.length()) {
			webHost.menuBridge.loadWebView("javascript:{" + script
					+ WebViewController.extractJsBody(callback) + ";}", true);
		}
	}

	private void setSuspended(boolean suspend) {
		suspended = true;
	}

	private static String md5Hex(String url) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		digest.update(url.getBytes());
		byte[] hash = digest.digest();
		StringBuffer hexified = new StringBuffer( hash.length * 2 );
		for (int i = 0; i < hash.length; ++i) {
			String byteString = Integer.toHexString(0xFF & hash[i]);
			hexified.append(byteString);
		}
		return hexified.toString();
	}

	private void refreshCacheDir() {
		File root;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
		File sdCard = Environment.getExternalStorageDirectory();
		root = new File(sdCard + CACHE_ROOT_PATH, "files");
		} else {
		root = this.context.getCacheDir();
		}
		cacheDir = new File(root, cacheDirName);
		cacheDir.mkdirs();
	}

	/**
	 * Maps a URL to cacheDir/<last hex digit>/<32-digit MD5 hex>. Each byte is zero-padded, so
	 * byte 0x0a gives 0a and names keep a fixed length. The subfolder is created if needed, but
	 * the file itself is not. Returns null if hashing fails.
	 */
	final File cacheFileFor(String url) {
		File cacheFile = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(url.getBytes());
			byte[] hash = digest.digest();
			StringBuffer hexified = new StringBuffer(hash.length * 2);
			for (int i = 0; i < hash.length; ++i) {
				String byteString = Integer.toHexString(0xFF & hash[i]);
				if (byteString.length() < 2) {
					hexified.append('0');
				}
				hexified.append(byteString);
			}
			String filename = hexified.toString();
			String folder = filename.substring(filename.length() - 1);
			if (-1 == HEX_DIGITS.indexOf(folder)) {
				folder = HEX_DIGITS.substring(0, 1);
			}
			File dir = new File(cacheDir, folder);
			if (!dir.exists()) {
				dir.mkdir();
			}
			cacheFile = new File(dir, filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cacheFile;
	}

	/**
	 * Collects every entry from the sixteen hash subfolders in HEX_DIGITS order, skipping folders
	 * that do not exist.
	 */
	final File[] listCachedFiles() {
		ArrayList<File> list = new ArrayList<File>();
		for (int i = 0; i < HEX_DIGITS.length(); i++) {
			String folder = HEX_DIGITS.substring(i, i + 1);
			File dir = new File(cacheDir, folder);
			if (dir.exists()) {
				for (File item : dir.listFiles()) {
					list.add(item);
				}
			}
		}
		return list.toArray(new File[list.size()]);
	}

	/**
	 * Fetches a URL synchronously into its cache file for resolveUri. Paths starting with res/ are
	 * read from the app assets and carry no source expiry; any other URL goes over HTTP and uses
	 * the response's expiry. Returns the file Uri only when the copy finished, otherwise null.
	 */
	private Uri downloadResource(String url) {
		String assetPath = "res" + File.separator;
		int tries = 0;
		boolean saved = false;
		boolean done = false;
		Uri result = null;
		HttpURLConnection conn = null;
		InputStream stream = null;
		long srcExpires,expires=0L;
		// Exceptions thrown before the copy, such as a failed connection, lead to a one-second
		// pause and another try, up to 4 tries in all.
		while (tries < MAX_ATTEMPTS) {
			try {
				if (url.startsWith(assetPath)) {
					AssetManager assets = context.getAssets();
					stream = assets.open(url.substring(url.indexOf(assetPath)));
				} else {
					conn = (HttpURLConnection) (new URL(url)).openConnection();
					stream = conn.getInputStream();
					expires = conn.getExpiration();
				}
				srcExpires = expires;
				// The stored expiry is the earlier of the source expiry and now plus max age, and
				// a missing source expiry (0) takes the local value. For example, a 60 s max age
				// with a source expiring in 10 minutes gives now + 60 s.
				long localExpires = new Date().getTime() + maxAgeMillis;
				if (localExpires < srcExpires || NO_EXPIRY == srcExpires) {
					srcExpires = localExpires;
				}
				expires = srcExpires;
				File cacheFile = cacheFileFor(url);

				BufferedOutputStream out = null;InputStream in =null;
				try {
					// An existing file is overwritten; createNewFile returns true only when the
					// file was absent.
					if (cacheFile.createNewFile() || cacheFile.isFile()) {
						out = new BufferedOutputStream(new FileOutputStream(
								cacheFile), 4096);
						in = new BufferedInputStream(stream, 4096);
						byte[] buffer = new byte[4096];
						int len;
						while (-1 != (len = in.read(buffer))) {
							out.write(buffer, 0, len);
						}
						out.flush();
						result = Uri.fromFile(cacheFile);
						saved = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (null != in) {
						 try{in.close();}catch(IOException ex){}
					}
					if (null != out) {
						 try{out.close();}catch(IOException ex){}
					}
					// A finished copy gets its expiry as the modified time; a failed copy has its
					// partial file deleted.
					if (saved) {
						cacheFile.setLastModified(srcExpires);
					} else {
						cacheFile.delete();
					}
				}
				// an attempt that got as far as the copy is not retried
				done = true;
			} catch (Throwable t) {
				SystemClock.sleep(1000);
			}
			if (null != stream) {
				 try{stream.close();}catch(IOException ex){}
				stream = null;
			}
			if (null != conn) {
				conn.disconnect();
				conn = null;
			}
			if(saved || done){
				break;
			}
			tries++;
		}
		return saved ? result : null;
	}

	private boolean isSuspended() {
		return suspended;
	}

	/**
	 * With caching off, the page gets the original URL back at once. Otherwise a fresh cached file
	 * is reported by its file Uri, and anything else is queued on DownloadTask, which answers
	 * later through storeStream. Always returns 0.
	 */
	public final int loadResource(String url, String id, String callback) {
		boolean load = true;
		if (NO_EXPIRY == maxAgeMillis) {
			String script = buildCallScript(callback, url, id, UNKNOWN_SIZE);
			runScript(callback, script);
		} else {
			File cacheFile = cacheFileFor(url);
			if (null != cacheFile && cacheFile.exists()
					&& cacheFile.lastModified() >= new Date().getTime()) {
				String script = buildCallScript(callback, Uri.fromFile(
						cacheFile).toString(), id, UNKNOWN_SIZE);
				runScript(callback, script);
				load = false;
			}
			if (load) {
				suspended = false;
				DownloadTask.setCache(this);
				DownloadTask.enqueue(url, id, callback);
			}
		}
		return 0;
	}

	public final void suspend() {
		suspended = true;
	}

	/**
	 * Takes seconds, so 3600 becomes 3600000 ms; zero turns caching off.
	 */
	public final void setMaxAge(long maxAge) {
		maxAgeMillis = maxAge * 1000;
	}

	/**
	 * Works off the calling thread. An empty list clears the whole cache; otherwise the entries
	 * are tab-separated URLs.
	 */
	public final void deleteCacheFiles(String fileList) {
		new CacheCleaner(this, fileList).start();
	}

	/**
	 * Called from DownloadTask on a pool thread. Clamps the expiry the same way downloadResource
	 * does and copies the stream into the URL's cache file. Unless suspended, it then reports the
	 * file Uri to the page, or the original URL if the copy failed.
	 */
	public final void storeStream(String url, String id, String callback,
			InputStream stream, long srcExpires) {
	
		if (!suspended) {
			long localExpires = new Date().getTime() + maxAgeMillis;
			if (localExpires < srcExpires || NO_EXPIRY == srcExpires) {
				srcExpires = localExpires;
			}
			File cacheFile = null;
			boolean saved = false;
			cacheFile = cacheFileFor(url);
			InputStream in = null;
			BufferedOutputStream out = null;
			try {
				if (cacheFile.createNewFile() || cacheFile.isFile()) {
					out = new BufferedOutputStream(new FileOutputStream(
							cacheFile), 4096);
					in = new BufferedInputStream(stream, 4096);
					byte[] buffer = new byte[4096];
					int len;
					while (-1 != (len = in.read(buffer))) {
						out.write(buffer, 0, len);
					}
					out.flush();
					url = Uri.fromFile(cacheFile).toString();
					saved = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				saved = false;
			} finally {
				if (null != in) {
					try{in.close();}catch(IOException ex){}
				}
				if (null != out) {
					 try{out.close();}catch(IOException ex){}
				}
				if (saved) {
					cacheFile.setLastModified(srcExpires);
				} else {
					cacheFile.delete();
				}
			}

			// Checked again because suspend can be called from another thread while the copy runs.
			if (!suspended) {
				String script = buildCallScript(callback, url, id, UNKNOWN_SIZE);
				runScript(callback, script);
			}
		}
	}

	/**
	 * Reports a size to the page. An empty url sums all fresh cached files; otherwise it reports
	 * the size and file Uri of that URL's fresh file. Size stays -1 when nothing qualifies or
	 * caching is off. For example, fresh files of 100 and 250 bytes report 350.
	 */
	public final int reportCacheInfo(String url, String id, String callback) {
		String uri = url;
		long size = UNSET_LENGTH;
		if (NO_EXPIRY != maxAgeMillis) {
			boolean reportOnCache = 0 == url.length();
			File[] fileList;
			if (reportOnCache) {
				fileList = listCachedFiles();
			} else {
				File file = cacheFileFor(url);
				fileList = new File[1];
				fileList[0] = file;
			}
			for (File file : fileList) {
				if (null == file || !file.exists()
						|| file.lastModified() < new Date().getTime()) {
					continue;
				}
				if (UNSET_LENGTH == size) {
					size = file.length();
				} else {
					size += file.length();
				}
				if (!reportOnCache) {
					uri = Uri.fromFile(file).toString();
				}
			}
		}
		runScript(callback, buildCallScript(callback, uri, id, size));
		return 0;
	}

	/**
	 * Blocking lookup that returns a Uri directly. A file: URL whose file is still fresh is
	 * returned as it is; anything else goes to downloadResource. Returns null when caching is off
	 * or nothing was saved.
	 */
	public final Uri resolveUri(String url, String id, String callback) {
		Uri result = null;
		if (NO_EXPIRY != maxAgeMillis) {
			boolean download = false;
			result = Uri.parse(url);
			boolean isLocalScheme =false;
			if(result.getScheme()!=null ){
				 isLocalScheme = result.getScheme().equals("file");
			}
			if (isLocalScheme) {
				File cacheFile = new File(result.getPath());
				if (cacheFile.exists()
						&& cacheFile.lastModified() >= new Date().getTime()) {
					result = Uri.fromFile(cacheFile);
				} else {
					download = true;
				}
			} else {
				download = true;
			}
			if (download) {
				suspended = false;
				result = downloadResource(url);
			}
		}
		return result;
	}
}
