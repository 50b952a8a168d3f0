/*
 * Application subclass with an empty onCreate, so startup adds no work.
 */
package com.pelletix.robitussin.CMBRobitussin;

import android.app.Application;

public class GrAppl extends Application {
	@Override
	public void onCreate() {
	}
}
