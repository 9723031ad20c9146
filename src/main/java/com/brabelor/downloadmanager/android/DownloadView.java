/*
 * Popup that shows a view supplied by the caller; both constructors hand it to DropDownWindow,
 * whose constructor calls onCreate back.
 */
package com.brabelor.downloadmanager.android;

import android.content.Context;
import android.view.View;

public class DownloadView extends DropDownWindow {
	public DownloadView(View anchor, View popupContent, int viewInt) {
		super(anchor, viewInt, popupContent);
	}
	
	public DownloadView(View anchor, View popupContent, int viewInt, Context cntxt) {
		super(anchor, viewInt, popupContent, cntxt);
	}
	
	@Override
	protected void onCreate(int viewInt, View popupContent) {
		super.onCreate(viewInt, popupContent);
		// Setting the root here lets preShow pass its null check when shown.
		setContentView(popupContent);
	}
	
	@Override
	public boolean isShowing() {
		return super.isShowing();
	}
}
