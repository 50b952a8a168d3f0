package app.webview;

/**
 * Loads a string containing javascript into the web view. When at least five names are parsed from the script,
 * those variables are reset before the script body runs.
 * 
 */
final class JavascriptLoaderThread extends Thread {

	private ApplicationBridge owner;

	/** The script to load. */
	private String script;

	/**
	 * Creates a new JavascriptLoaderThread.
	 * 
	 * @param owner the parent ApplicationBridge
	 * @param script the script to load
	 */
	JavascriptLoaderThread(ApplicationBridge owner, String script) {
		super();
		this.owner = owner;
		this.script = script;
	}

	@Override
	public final void run() {
		String[] names = WebViewController.parseArgs(this.script);
		// With names a,b,c,d,e the prefix is {a=null;b=0;c=""; d=""; e=""; }. Names past the fifth
		// are ignored. With fewer than five, only the body runs.
		String scriptToLoad = "javascript: "
				+ ((names.length >= 5) ? "{" + names[0] + "=null;" + names[1] + "=0;" + names[2] + "=\"\"; "
						+ names[3] + "=\"\"; " + names[4] + "=\"\"; }" : "") + WebViewController.extractJsBody(this.script);
		ApplicationBridge.host.menuBridge.loadWebView(scriptToLoad, true);
	}

}
