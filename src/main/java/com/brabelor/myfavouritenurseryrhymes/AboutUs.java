/*
 * Shows the about text from Constant.About_us and sends the contact e-mail through
 * SocialNetworking when the contact button is tapped.
 */
package com.brabelor.myfavouritenurseryrhymes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brabelor.data.Constant;
import com.brabelor.data.SocialNetworking;

/**
 * About screen: the app name, Constant.About_us and a contact button that sends the e-mail.
 */
public class AboutUs extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		((TextView) findViewById(R.id.txtAboutUs)).setText(Constant.About_us);
		// The activity itself is the listener; onClick does not check the view because this is the
		// only view it is set on.
		findViewById(R.id.btnContact).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		new SocialNetworking(this).sendEmail();
	}
}
