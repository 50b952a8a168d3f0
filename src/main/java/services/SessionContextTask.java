/*
 * Runnable that calls updateSession on the analytics agent with the stored context when run.
 */
package services;

import android.content.Context;

final class SessionContextTask implements Runnable {
	private Context context;
	private AnalyticsAgent analytics;

	SessionContextTask(AnalyticsAgent analytics, Context context) {
		this.analytics = analytics;
		this.context = context;
	}

	@Override
	public final void run() {
		analytics.updateSession(this.context);
	}
}
