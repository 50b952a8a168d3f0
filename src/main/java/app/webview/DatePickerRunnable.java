/*
 * Opens a date picker dialog preset to a given date or to today. It records the caller's callback
 * on the ApplicationBridge before showing the dialog, so the dialog's listener can find and run
 * that callback once a date is chosen.
 */
package app.webview;

import android.app.DatePickerDialog;

import java.util.Calendar;

final class DatePickerRunnable implements Runnable
{
	private String initialDate;
	private String callback;
	private ApplicationBridge host;

	public DatePickerRunnable(ApplicationBridge app,
			String callback, String date)
	{
		host = app;
		this.callback = callback;
		initialDate = date;
	}

	@Override
	public final void run()
	{
		Calendar c = Calendar.getInstance();

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);

		// initial date is given as "yyyy-mm-dd"
		if(!initialDate.equals(""))
		{
			String[] values = initialDate.split("-");

			year = Integer.parseInt(values[0]);
			// The month in the string counts from 1 while Calendar months count from 0, so an mm
			// of 03 becomes index 2.
			month = Integer.parseInt(values[1]) - 1;
			day = Integer.parseInt(values[2]);
		}
		
		host.dateCallback = this.callback;

		DatePickerDialog datePickerDialog = new DatePickerDialog(host.context,
				host.dateListener, year, month, day);

		datePickerDialog.show();
	}
}
