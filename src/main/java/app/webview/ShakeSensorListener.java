/*
 * Detects shakes from accelerometer events by tracking the change in the acceleration vector's
 * magnitude on the ApplicationBridge. When a shake is detected it updates the shake type and fires
 * the shake script.
 */
package app.webview;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class ShakeSensorListener implements SensorEventListener
{
	private ApplicationBridge app;

	ShakeSensorListener(ApplicationBridge app)
	{
		this.app = app;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public final void onSensorChanged(SensorEvent event)
	{
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			app.gravityPrev = app.gravityCur;

			app.gravityCur = (float) Math.sqrt(x * x + y * y + z * z);
			// The change feeds a decaying sum: starting from 0, a magnitude jump of 5 gives 5, and
			// unchanged readings then give 4.5, 4.05 and so on. Every event whose sum is above
			// LOW_THRESHOLD fires.
			float delta = app.gravityCur - app.gravityPrev;

			// low-pass filtered acceleration change; above the threshold counts as a shake
			app.acceleration = 0.9f * app.acceleration + delta;
			if(app.acceleration > app.LOW_THRESHOLD)
			{
				app.updateShakeType(x, y, z);
				app.fireShakeScript();
			}
		}
	}
}
