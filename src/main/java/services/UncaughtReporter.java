/*
 * Uncaught-exception handler that reports the throwable to the shared analytics agent and logs any
 * failure in doing so. It then passes the exception to the previous default handler.
 */
package services;

final class UncaughtReporter implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;

	UncaughtReporter() {
		// Captures the default handler at construction, so a handler installed later is not
		// chained.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable exception) {
		try {
			AnalyticsAgent.instance.reportException(exception);
		} catch (Throwable e) {
			AgentLog.error("FlurryAgent", "", e);
		}

		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, exception);
		}
	}
}
