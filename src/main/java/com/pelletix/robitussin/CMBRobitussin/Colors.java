/*
 * Declares two private static int constants named for map foreground and background colours.
 */
package com.pelletix.robitussin.CMBRobitussin;

public final class Colors {
	private static int google_maps_fg_color=0x7f050000;
	private static int google_maps_bg_color=0x7f050001;
}
