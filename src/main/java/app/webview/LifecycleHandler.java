/*
 * Calls that WebViewController forwards to each registered bridge on pause, resume, configuration
 * change and teardown.
 */
package app.webview;

/**
 * Optional interface for JsInterface objects that requires the ability to
 * provide notification to pause, resume, or clean up.
 */
public interface LifecycleHandler {

	void close();

	void configChange();

	void pause();

	void resume();

}
