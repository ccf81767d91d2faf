package com.talnodex.ttec.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Sliding menu panel. Its last child is the menu: it is hidden at first and slides in from the
 * right edge over the other children on openMenu, and out again on closeMenu. The linked menu
 * button is shown selected while the menu is open.
 */
public class SlideMenu extends FrameLayout {

	private static final int DURATION = 250;

	private boolean open;
	private TextView tvBtn;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View menu = getMenu();
		if (menu != null) {
			menu.setVisibility(View.INVISIBLE);
		}
	}

	private View getMenu() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	/** Links the button that toggles the menu. */
	public void setTvBtn(TextView tvBtn) {
		this.tvBtn = tvBtn;
		tvBtn.setSelected(open);
	}

	public boolean isOpen() {
		return open;
	}

	public void openMenu() {
		View menu = getMenu();
		if (open || menu == null) {
			return;
		}
		open = true;
		if (tvBtn != null) {
			tvBtn.setSelected(true);
		}
		menu.animate().cancel();
		menu.setTranslationX(getWidth() - menu.getLeft());
		menu.setVisibility(View.VISIBLE);
		menu.animate().translationX(0).setDuration(DURATION).setListener(null).start();
	}

	public void closeMenu() {
		final View menu = getMenu();
		if (!open || menu == null) {
			return;
		}
		open = false;
		if (tvBtn != null) {
			tvBtn.setSelected(false);
		}
		menu.animate().cancel();
		menu.animate().translationX(getWidth() - menu.getLeft()).setDuration(DURATION)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						if (!open) {
							menu.setVisibility(View.INVISIBLE);
						}
					}
				}).start();
	}
}
