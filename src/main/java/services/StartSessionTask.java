/*
 * Runnable that starts an analytics session on the stored agent when run.
 */
package services;

final class StartSessionTask implements Runnable {
	private AnalyticsAgent analytics;

	StartSessionTask(AnalyticsAgent analytics) {
		this.analytics = analytics;
	}

	@Override
	public final void run() {
		analytics.startSession();
	}
}
