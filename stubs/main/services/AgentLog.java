/*
 * Stand-in for the analytics agent's log, part of the AnalyticsAgent stand-in: it writes to the
 * Android log.
 */
package services;

import android.util.Log;

final class AgentLog {
	static void error(String tag, String message, Throwable error) {
		Log.e(tag, message, error);
	}
}
