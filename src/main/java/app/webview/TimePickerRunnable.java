/*
 * Shows a 24-hour time picker on host's context, starting at a stored time or the current time.
 */
package app.webview;

import android.app.TimePickerDialog;

import java.util.Calendar;

final class TimePickerRunnable implements Runnable {
	
	private ApplicationBridge	host;
	private String				callback;
	private String				time;
	
	
	public TimePickerRunnable(ApplicationBridge host, String callback, String time) {
		this.host = host;
		this.callback = callback;
		this.time=time;
	}
	
	@Override
	public final void run() {
		// The current hour and minute are used only when time is empty.
		Calendar	cal = Calendar.getInstance();
		
		//set default values for time
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		
		//assign values if element has time stored
		if(!this.time.equals(""))
		{
			// Expects "H:M" form. "14:30" gives hour 14 and minute 30. A value without a colon or
			// with non-digits throws.
			String[] time = this.time.split(":");
			hour = Integer.parseInt(time[0]);
			minute = Integer.parseInt(time[1]);
		}
		// The callback name is stored on host before the dialog appears.
		this.host.timeCallback = callback;
		
		//show the dialog
		new TimePickerDialog(this.host.context, this.host.timeListener, hour, minute, true).show();
	}
}
