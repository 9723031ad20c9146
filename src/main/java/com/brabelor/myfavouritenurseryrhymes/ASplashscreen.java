/*
 * Launcher activity that at once starts the home activity and finishes itself.
 */
package com.brabelor.myfavouritenurseryrhymes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher activity: opens the home screen and closes itself.
 */
public class ASplashscreen extends Activity {
	public static final String PACKAGE_NAME = "com.brabelor.myfavouritenurseryrhymes";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MyFavouriteNurseryRhymesActivity.class));
		// Finishing removes this screen from the back stack, so Back from home does not return
		// here.
		finish();
	}
}
