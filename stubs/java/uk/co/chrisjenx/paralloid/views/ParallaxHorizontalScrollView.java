// Stand-in for ParallaxHorizontalScrollView of Chris Jenkins' Paralloid library: a
// HorizontalScrollView that scrolls registered views by a factor of its own scroll.
package uk.co.chrisjenx.paralloid.views;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParallaxHorizontalScrollView extends HorizontalScrollView {

	private final Map<View, Float> parallaxViews = new LinkedHashMap<View, Float>();

	public ParallaxHorizontalScrollView(Context context) {
		super(context);
	}

	/** Scrolls view by factor times this view's scroll from now on, e.g. 0.5 for half the rate. */
	public void parallaxViewBy(View view, float factor) {
		parallaxViews.put(view, factor);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (Map.Entry<View, Float> entry : parallaxViews.entrySet()) {
			entry.getKey().scrollTo((int) (l * entry.getValue()), (int) (t * entry.getValue()));
		}
	}
}
