/*
 * Keeps a success and an error callback name and tracks a timeout measured from the latest reset.
 * A positive timeout also schedules a one-shot CheckTimeoutTask on a new Timer after that delay.
 */
package app.webview;

import java.util.Timer;

public final class TimedCallback {

	private static final int KIND_PRIMARY = 1;
	private static final int KIND_SECONDARY = 2;
	
	private long		timeoutMillis;
	private long		startTime;
	private String		successCallback;
	private String		errorCallback;
	
	final BridgeHost	host;

	
	public TimedCallback(BridgeHost host, String successCallback, String errorCallback, long timeoutMillis) {
		this.host = host;
		this.timeoutMillis = -1;
		this.startTime = -1;
		this.successCallback = successCallback;
		this.errorCallback = errorCallback;
		// The earlier -1 is overwritten here, before resetTimeout reads the field, so the start
		// time depends on the caller's value.
		this.timeoutMillis = timeoutMillis;
		this.resetTimeout();
		
		// A timeout of zero or less schedules no task. Zero still sets startTime, so isPastTimeout
		// is true at once.
		if (timeoutMillis > 0) {
			Timer timer = new Timer();
			timer.schedule(new CheckTimeoutTask(this, host), timeoutMillis);
		}
	}
	
	/**
	 * Channel 1 returns the success callback and 2 the error callback. Any other value returns
	 * null.
	 */
	public final String getCallback(int channel) {
		switch (channel) {
			case KIND_PRIMARY:
				return this.successCallback;
			case KIND_SECONDARY:
				return this.errorCallback;
		}
		return null;
	}
	
	/**
	 * A negative timeout never expires. With 5000 ms and a start at t, the result is false at
	 * t+4999 and true at t+5000.
	 */
	public final boolean isPastTimeout() {
		if (timeoutMillis < 0)
			return false;
		
		long currTime = System.currentTimeMillis();
		return (currTime - startTime) >= timeoutMillis;
	}
	
	/**
	 * This restarts the window checked by isPastTimeout. The task scheduled in the constructor is
	 * not rescheduled.
	 */
	public final void resetTimeout() {
		if (this.timeoutMillis > -1)
			this.startTime = System.currentTimeMillis();
	}
}
