/*
 * Declares four private static int constants named after drawable images.
 */
package com.pelletix.robitussin.CMBRobitussin;

public final class Drawables {
	private static int icon=0x7f020000;
	private static int icon_service=0x7f020001;
	private static int facebook_icon=0x7f020002;
	private static int edit_text=0x7f020003;
}
