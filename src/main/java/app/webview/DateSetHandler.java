/*
 * Listener for the date dialog that turns the chosen day into epoch milliseconds at local
 * midnight. It then runs the stored date callback's body as JavaScript in the web view, with that
 * number assigned to the callback's first argument.
 */
package app.webview;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.GregorianCalendar;

final class DateSetHandler implements DatePickerDialog.OnDateSetListener
{
	private ApplicationBridge app;

	DateSetHandler(ApplicationBridge app)
	{
		this.app = app;
	}

	@Override
	public final void onDateSet(DatePicker dp, int year, int month, int day)
	{
		GregorianCalendar cal = new GregorianCalendar(year, month, day);
		
		String date = String.valueOf(cal.getTimeInMillis());
		
		String args[] = WebViewController.parseArgs(app.dateCallback);

		StringBuffer js = new StringBuffer();

		// assign the picked date to the callback's first argument
		if(args != null && args.length > 0)
		{
			js.append(args[0]).append("=").append(date).append(";");
		}

		js.append(WebViewController.extractJsBody(app.dateCallback));

		// For a first argument d the script reads javascript: {d=<millis>;<body>}, and with no
		// arguments only the body is wrapped in braces.
		js.insert(0, "{").append("}");

		js.insert(0, "javascript: ");

		ApplicationBridge.host.menuBridge.loadWebView(js.toString(), true);
	}
}
