/*
 * Listener for the time dialog that runs the stored time callback as JavaScript in the web view,
 * with the chosen time assigned to its first argument as a quoted string.
 */
package app.webview;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class TimeSetHandler implements TimePickerDialog.OnTimeSetListener
{
	private ApplicationBridge app;

	TimeSetHandler(ApplicationBridge app)
	{
		this.app = app;
	}

	@Override
	public final void onTimeSet(TimePicker tp, int hour, int minute)
	{
		// Hours and minutes are not zero-padded, so 9 and 5 give 9:5.
		String time = hour + ":" + minute;
		
		String args[] = WebViewController.parseArgs(app.timeCallback);

		StringBuffer js = new StringBuffer();
		
		// assign the picked time as a string to the callback's first argument
		if(args != null && args.length > 0)
		{
			js.append(args[0]).append("=").append("\"").append(time).append("\"; ");
		}
		
		js.append(WebViewController.extractJsBody(app.timeCallback));

		js.insert(0, "{").append("}");

		js.insert(0, "javascript: ");

		ApplicationBridge.host.menuBridge.loadWebView(js.toString(), true);
	}
}
