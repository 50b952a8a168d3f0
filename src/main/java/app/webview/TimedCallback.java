package app.webview;

import java.util.Timer;

public final class TimedCallback {

	private static int KIND_PRIMARY = 1;
	private static int KIND_SECONDARY = 2;
	
	private long		timeoutMillis;
	private long		startTime;
	private String		successCallback;
	private String		errorCallback;
	
	final BridgeHost	app;

	
	public TimedCallback(BridgeHost app, String primary, String secondary, long timeoutMillis) {
		this.app = app;
		this.timeoutMillis = -1;
		this.startTime = -1;
		this.successCallback = primary;
		this.errorCallback = secondary;
		this.timeoutMillis = timeoutMillis;
		this.resetTimeout();
		
		if (timeoutMillis > 0) {
			Timer timer = new Timer();
			timer.schedule(new CheckTimeoutTask(this, app), timeoutMillis);
		}
	}
	
	public final String getCallback(int channel) {
		switch (channel) {
			case 1:
				return this.successCallback;
			case 2:
				return this.errorCallback;
		}
		return null;
	}
	
	public final boolean isPastTimeout() {
		if (timeoutMillis < 0)
			return false;
		
		long currTime = System.currentTimeMillis();
		return (currTime - startTime) >= timeoutMillis;
	}
	
	public final void resetTimeout() {
		if (this.timeoutMillis > -1)
			this.startTime = System.currentTimeMillis();
	}
}
