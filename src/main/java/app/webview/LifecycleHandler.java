package app.webview;

/**
 * Optional interface for JsInterface objects that requires the ability to
 * provide notification to pause, resume, or clean up.
 */
public interface LifecycleHandler {

	public abstract void close();

	public abstract void configChange();

	public abstract void pause();

	public abstract void resume();

}
