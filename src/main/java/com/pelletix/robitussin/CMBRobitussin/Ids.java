package com.pelletix.robitussin.CMBRobitussin;

/**
 * Final class with no members.
 */
public final class Ids {
}
