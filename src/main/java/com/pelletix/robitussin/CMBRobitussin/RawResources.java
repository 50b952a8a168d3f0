/*
 * Declares one private static int constant named for a raw sound.
 */
package com.pelletix.robitussin.CMBRobitussin;

public final class RawResources {
	private static int sound_first=0x7f040000;
}
