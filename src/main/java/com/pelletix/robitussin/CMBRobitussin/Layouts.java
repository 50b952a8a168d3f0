package com.pelletix.robitussin.CMBRobitussin;

/**
 * Holds only private static ints, which nothing outside this class can read.
 */
public final class Layouts {
	private static int layout_main=0x7f030000;
	private static int layout_second=0x7f030001;
}
