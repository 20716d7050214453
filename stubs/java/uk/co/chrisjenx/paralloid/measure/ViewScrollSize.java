// Stand-in for ViewScrollSize of Chris Jenkins' Paralloid library: the scroll size of a view,
// with the members AbsListScrollSize uses.
package uk.co.chrisjenx.paralloid.measure;

import android.view.View;

public abstract class ViewScrollSize<T extends View> {

	protected final T viewToSize;

	public ViewScrollSize(T viewToSize) {
		this.viewToSize = viewToSize;
	}

	/** How far the measured view can scroll vertically, in pixels. */
	public abstract int getMaxScrollY();
}
