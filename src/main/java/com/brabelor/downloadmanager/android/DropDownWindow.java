package com.brabelor.downloadmanager.android;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a PopupWindow anchored to a view. Content must be set through setContentView before any
 * show method, otherwise preShow throws.
 */
public class DropDownWindow {

	// PopupWindow
	final PopupWindow window;

	// Window manager
	private final WindowManager windowManager;

	// View which is anchored on DropDownWindow
	protected final View anchor;

	// Root View for the popup (everything inside this)
	private View root;

	Context context;
	public int iHeight;
	ArrayList<List<String>> SearchList;
	List<String> listData;
	String[] strHints;
	int iSearchListNumber;
	String strTitle;

	/**
	 * Constructor used to contrust a new QuickAction window which can be added
	 * to any View.
	 * 
	 * @param anchor
	 *            anchor is a view where the popup should be displayed
	 * @param viewInt
	 *            viewInt is layout which is used to inflater
	 */
	public DropDownWindow(View anchor, int viewInt, View popupContent) {
		this.anchor = anchor;
		this.context = anchor.getContext();

		this.window = new PopupWindow(anchor.getContext());
		iHeight = 200;
		// on touch listener which to avoid popup from going outisde the
		// boundary and prevent it from closing
		window.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// preShow enables outside touches, which is what delivers ACTION_OUTSIDE. Such a
				// touch dismisses the popup and is consumed.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					DropDownWindow.this.window.dismiss();
					return true;
				}
				return false;
			}
		});

		// Setting a dismiss listener for popup to notify when popup is closed
		this.window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// This constructor leaves the dismiss action empty, while the Context constructor
			// restores the main view. setOnDismissListener replaces either one.
			@Override
			public void onDismiss() {
			}
		});

		// get the windowmanager
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// populate data
		onCreate(viewInt, popupContent);

	}

	/**
	 * Constructor used to contrust a new QuickAction window which can be added
	 * to any View.
	 * 
	 * @param anchor
	 *            anchor is a view where the popup should be displayed
	 * @param viewInt
	 *            viewInt is layout which is used to inflater , cntxt is Context
	 */
	public DropDownWindow(View anchor, int viewInt, View popupContent,
			Context cntxt) {
		this.anchor = anchor;
		this.context = cntxt;

		this.window = new PopupWindow(cntxt);
		iHeight = 200;

		// on touch listener which to avoid popup from going outisde the
		// boundary and prevent it from closing
		window.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					DropDownWindow.this.window.dismiss();
					return true;
				}
				return false;
			}
		});

		// Setting a dismiss listener for popup to notify when popup is closed
		this.window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal, including the outside-touch path in the interceptor.
				DownloadManager.showMainView();
			}
		});

		// get the windowmanager
		windowManager = (WindowManager) cntxt
				.getSystemService(Context.WINDOW_SERVICE);
		// populate data
		onCreate(viewInt, popupContent);
	}

	/**
	 * Configures the window only when it is hidden. The size always comes from the modified
	 * DMConstants dimensions, not from the content.
	 */
	private void preShow() {

		if (!this.window.isShowing()) {
			if (root == null) {
				throw new IllegalStateException(
						"setContentView was not called with a view to display.");
			}

			this.window.setWidth(DMConstants.iModifiedDeviceWidth);
			this.window.setHeight(DMConstants.iModifiedDeviceHeight);
			this.window.setTouchable(true);
			this.window.setFocusable(true);
			this.window.setOutsideTouchable(true);
			this.window.setContentView(root);
		}
	}

	/**
	 * Will close the DropDownWindow
	 */
	public void dismiss() {
		// isDialogVisible is cleared only here, not by the interceptor's direct window.dismiss().
		window.dismiss();
		DownloadManager.isDialogVisible = false;
	}

	public boolean isShowing() {
		return window.isShowing();
	}

	protected void onCreate(int viewInt, View popupContent) {

	}

	protected void onShow() {
	}

	/**
	 * Chooses a side by checking whether a popup of the modified size, placed at the anchor's
	 * top-left corner, stays inside the device size. For example, with the anchor at x=100, a
	 * width of 400 and a device width of 720, 500 < 720, so it opens to the right. At x=400 the
	 * sum is 800, so it opens at x=0 instead.
	 */
	void setAnimationToWindow() {
		int windowPos[] = new int[2];
		anchor.getLocationOnScreen(windowPos);
		// Right and bottom edges of the popup if it were drawn at the anchor's position.
		int popupEdges[] = new int[] { windowPos[0] + DMConstants.iModifiedDeviceWidth, windowPos[1] + DMConstants.iModifiedDeviceHeight };
		// if the popup fits to the right of the anchor then set animation
		// Style to Left to Right, otherwise Right to Left
		if (popupEdges[0] < DMConstants.iDeviceWidth) {
			// if the popup fits below the anchor then set animation Style
			// Top to Down, otherwise Down to Top
			if (popupEdges[1] < DMConstants.iDeviceHeight) {
				this.window.setAnimationStyle(R.style.Animations_TDLR);
				this.window.showAtLocation(this.anchor, Gravity.NO_GRAVITY,
						windowPos[0], windowPos[1] + anchor.getHeight());
			} else {
				this.window.setAnimationStyle(R.style.Animations_DTLR);
				this.window.showAtLocation(this.anchor, Gravity.NO_GRAVITY,
						windowPos[0], windowPos[1]
								- DMConstants.iModifiedDeviceHeight);
			}
		} else {
			// if the popup fits below the anchor then set animation Style
			// Top to Down, otherwise Down to Top
			if (popupEdges[1] < DMConstants.iDeviceHeight) {
				this.window.setAnimationStyle(R.style.Animations_TDRL);
				this.window.showAtLocation(this.anchor, Gravity.NO_GRAVITY,
						windowPos[0] - DMConstants.iModifiedDeviceWidth,
						windowPos[1] + anchor.getHeight());
			} else {
				this.window.setAnimationStyle(R.style.Animations_DTRL);
				this.window.showAtLocation(this.anchor, Gravity.NO_GRAVITY,
						windowPos[0] - DMConstants.iModifiedDeviceWidth,
						windowPos[1] - DMConstants.iModifiedDeviceHeight);
			}
		}
	}

	/**
	 * Set content view to popup. This will be called when inflating the layout
	 * by the user
	 * 
	 * @param layoutResID
	 *            Layout id
	 */
	public void setContentView(int layoutResID) {
		LayoutInflater layoutInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root's layout_ attributes are not applied.
		setContentView(layoutInflator.inflate(layoutResID, null));
	}

	/**
	 * Set content view to QuickAction
	 * 
	 * @param root
	 *            the layout manager
	 */
	public void setContentView(View root) {
		// Stored so preShow can check for it and apply it again.
		this.root = root;
		this.window.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	/**
	 * show the pop down menu at a specified location which will avoid out of
	 * bound rendering of popup
	 */
	public void showLikePopDownMenu() {
		this.preShow();
		setAnimationToWindow();
		// Only this show variant sets the flag that onSaveInstanceState persists.
		DownloadManager.isDialogVisible = true;
	}

	/**
	 * show the pop up menu at a specified location
	 * 
	 * @param xOffset
	 *            x offset position of popup
	 * @param yOffset
	 *            y offset position of popup
	 */
	public void showLikePopDownMenu(int xOffset, int yOffset) {
		// Unlike the no-argument variant, this does not set isDialogVisible.
		this.preShow();
		this.window.showAsDropDown(this.anchor, xOffset, yOffset);
	}

	/**
	 * Show quickaction popup. Popup is automatically positioned, on top or
	 * bottom of anchor view.
	 */
	public void showLikeQuickAction() {
		this.showLikeQuickAction(0, 0);
	}

	/**
	 * Show quickaction popup. Popup is automatically positioned, on top or
	 * bottom of anchor view.
	 * 
	 * @param xOffsetRelative
	 *            x offset position of popup
	 * @param yOffsetRelative
	 *            y offset position of popup
	 */
	public void showLikeQuickAction(int xOffsetRelative, int yOffsetRelative) {
		this.preShow();

		int xPos, yPos;

		// returns the anchor location on screen in pixels([x,y])
		int[] location = new int[2];
		this.anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ this.anchor.getWidth(), location[1] + this.anchor.getHeight());

		this.root.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int rootWidth = this.root.getMeasuredWidth();
		int rootHeight = this.root.getMeasuredHeight();

		int screenWidth = this.windowManager.getDefaultDisplay().getWidth();
		int screenHeight = this.windowManager.getDefaultDisplay().getHeight();

		int xOffSet = (screenWidth - rootWidth) / 2;

		xPos = xOffSet + xOffsetRelative;

		yPos = anchorRect.top - rootHeight + yOffsetRelative;

		// display on bottom
		if (rootHeight > anchorRect.top) {
			yPos = anchorRect.bottom + yOffsetRelative;
		}

		// Acts as a toggle: calling while the popup is showing dismisses it.
		synchronized (this) {
			if (!this.window.isShowing()) {
				this.window.showAtLocation(this.anchor, Gravity.NO_GRAVITY,
						xPos, yPos);

			} else {
				this.window.dismiss();
			}

		}
	}
}
