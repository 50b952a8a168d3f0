/*
 * Holds one location fix and writes it as a JavaScript object literal whose coords and timestamp
 * fields page script can read.
 */
package app.webview;

public final class GeoPosition {
	
	private BridgeHost	owner;
	public double		latitude;
	public double		longitude;
	public double		altitude;
	public float	    accuracy;
	public float		speed;
	
	public long			timestamp;

	
	public GeoPosition(BridgeHost owner) {
		this.owner = owner;
	}
	
	@Override
	public final String toString() {
		// Fields are written with Java's default number formatting. altitudeAccuracy is always 0
		// and heading always Number.NaN, because this class stores neither.
		StringBuilder builder = new StringBuilder();
		builder.append("{coords: {")
		       .append("latitude:").append(latitude)
		       .append(", longitude:").append(longitude)
		       .append(", altitude:").append(altitude)
		       .append(", accuracy:").append(accuracy)
		       .append(", speed:").append(speed)
		       .append(", altitudeAccuracy: 0, heading: Number.NaN")
		       .append(" }, timestamp:").append(this.timestamp)
		       .append("}");

		return builder.toString();
	}
}
