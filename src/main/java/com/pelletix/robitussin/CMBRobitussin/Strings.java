/*
 * Declares seven private static int constants named by ordinal. Their values are not in ordinal
 * order.
 */
package com.pelletix.robitussin.CMBRobitussin;

public final class Strings {
	
	private static int stringFirst=0x7f060003;
	private static int stringSecond=0x7f060002;
	private static int stringThird=0x7f060000;
	private static int stringFourth=0x7f060006;
	private static int stringFifth=0x7f060005;
	private static int stringSixth=0x7f060004;
	private static int stringSeventh=0x7f060001;
}
