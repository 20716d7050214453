package com.pribevel.buildit.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ScrollView;

/**
 * ScrollView that does not scroll by itself to the focused child or to the field being typed
 * into; it only moves when the user scrolls it.
 */
public class AUL_NonFocusingScrollView extends ScrollView {

	public AUL_NonFocusingScrollView(Context context) {
		super(context);
	}

	/**
	 * Focus changes, typing and size changes all scroll through this delta, so a zero delta keeps
	 * the view where the user left it.
	 */
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}
}
