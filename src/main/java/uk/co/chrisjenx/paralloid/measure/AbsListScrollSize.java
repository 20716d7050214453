package uk.co.chrisjenx.paralloid.measure;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Defines scroll size for AbsListView (GridView/ListView etc)
 *
 */
public class AbsListScrollSize extends ViewScrollSize<AbsListView> {

    public AbsListScrollSize(AbsListView viewToSize) {
        super(viewToSize);
    }

    /**
     * Attempts to calculate the approximate height of the entire list.
     *
     * @return approx height of the list.
     */
    @Override
    public int getMaxScrollY() {
        return calculateApproximateHeight(viewToSize);
    }

    /**
     * Attempts to calculate the approximate height of the entire list.
     *
     * @param listView listview to calculate height of.
     * @return approx height of the list.
     */
    public static int calculateApproximateHeight(AbsListView listView) {
        // Throws if the list has no adapter set.
        ListAdapter listAdapter = listView.getAdapter();
        int listViewHeight = 0;
        int listItemCount = listAdapter.getCount();
        //for performance, measure only the visible children and assume
        // each child has the same height
        int mListChildCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;

        if (listItemCount > 0) {
            for (int i = 0; i < mListChildCount; i++) {
                View listItem = listView.getChildAt(i);
                listViewHeight += listItem.getMeasuredHeight();
            }
            if (mListChildCount != 0) {
                // Integer division averages the heights; for 3 children of 100, 100, 101 and 50
                // items the estimate is 100 * 50 = 5000.
                listViewHeight /= mListChildCount;
                listViewHeight *= listItemCount;
            }
            if (listView instanceof ListView) {
                // One divider between each pair of items: 50 items add 49 dividers.
                listViewHeight += ((ListView) listView).getDividerHeight() * (listItemCount - 1);
            }
        }
        return listViewHeight;
    }

    /**
     * Attempts to calculate the offset of the list
     *
     * @param listView listview to calculate offset of.
     * @return relative offset.
     */
    public static int calculateOffset(AbsListView listView) {
        View child = listView.getChildAt(0);
        if (child != null) {
            // Scroll offset = rows above the first visible one times this child's height, plus how
            // far it is scrolled off the top.
            return (-child.getTop() + listView.getFirstVisiblePosition() * child.getHeight());
        }
        return 0;
    }
}
