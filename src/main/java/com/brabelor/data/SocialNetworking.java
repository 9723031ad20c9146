/*
 * Starts an email intent to a fixed address, with the application name as subject, when a network
 * connection is present; otherwise shows the network error toast.
 */
package com.brabelor.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

public class SocialNetworking extends Activity {
	static Context static_mcontext;
	Context mcontext;
	Utility utility;
	public static byte MessageType;

	Activity mActivity;
	ImageView btn_twitter, btn_facebbok;

	public SocialNetworking(Activity activity) {
		try {
			this.mcontext = activity;
			mActivity = activity;
			// sendEmail starts the intent through this static copy, so the activity given to the
			// most recently constructed instance is the one used.
			static_mcontext = mcontext;
			utility = new Utility(activity);
			MessageType = 0;

		} catch (Exception ex) {
		}

	}

	public void sendEmail() {

		if (utility.isInternetConnected()) {

			if (MessageType == 0) {

			}

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			String aEmailList[] = { "apps@company.example" };
			emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, Utility.ApplicationName );
			emailIntent.setType("message/rfc822");
			static_mcontext.startActivity(emailIntent);
		} else
			utility.showToast(Constant.NetworkErrorMessage);
	}

}
