/*
 * Shows the entries of the config's "sm" array as a scrolling list of events, each row with an
 * optional cover image beside its title, date and details. createView builds a RelativeLayout
 * holding a ListView whose EventListViewAdapter reads every entry once, when it is constructed.
 * The adapter keeps the raw config entries and the Event objects in two lists with matching
 * indices. getView recycles rows through RowHolder, takes cover bitmaps from the config manager's
 * memory cache or loads and caches them, and makes each row pass its own config entry to
 * launchIntent when tapped.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.admin.AUL_AdminTouchListener;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.utils.AUL_BitmapTools;

import java.util.ArrayList;
import java.util.List;

public class BI_EventList extends AUL_Plugin{
	private static final String SCREEN_TYPE = "evntLst";

    private FragmentActivity currentActivity;
    RelativeLayout layout;
    ListView listView;

    public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr configMgr) {
        // No content files to queue for this screen.
    }

	static public  String getScreenType(){
		return SCREEN_TYPE;
	}

	public FragmentActivity getCurrentActivity(){
		return currentActivity;
	}

	@Override
	public View createView(FragmentActivity activity) {

		currentActivity = activity;

		layout = new RelativeLayout(activity);
		// This id is also passed to launchIntent when a row is tapped.
		layout.setId(AUL_PluginMgr.getInstance().getLayoutId());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.setOnTouchListener(new AUL_AdminTouchListener(currentActivity));
		layout.setBackgroundColor(AUL_ConfigMgr.getInstance().getColourBackground());

		listView = new ListView(activity);
		// The ListView is inserted at index 0 with the same match-parent params as the layout.
		layout.addView(listView, 0, layoutParams);

		EventListViewAdapter adapter = new EventListViewAdapter(getConfig());
		listView.setAdapter(adapter);

		return layout;

	}

	/**
	 * Display fields for one row, copied from the entry's "t", "evntDets", "evntDte" and "evntImg"
	 * strings; coverPhoto is a file name relative to the app's files directory.
	 */
	class Event {
		String title;
		String details;
		String date;
		String coverPhoto;

		public Event(String title, String details, String date, String img){
			this.coverPhoto = img;
			this.title = title;
			this.details = details;
			this.date = date;
		}
		public String getCoverPhoto() {
			return coverPhoto;
		}

		public void setCoverPhoto(String coverPhoto) {
			this.coverPhoto = coverPhoto;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDetails() {
			return details;
		}
		public void setDetails(String details) {
			this.details = details;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows are refilled without being
	 * rebuilt.
	 */
	static class RowHolder {
		ImageView coverPhotoView;
		TextView title;
		TextView details;
		TextView date;
	}

	class EventListViewAdapter extends BaseAdapter {
		List<AUL_Config> eventList;
		List<Event> events;

		/**
		 * A table row colour or text colour of 0 falls back to black.
		 */
		int bgColor = AUL_ConfigMgr.getInstance().getColourTableRow();
		int textColor;

		public EventListViewAdapter(AUL_Config onion) {
	        if (bgColor == 0)
	            bgColor = Color.BLACK;
			textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
			if(textColor == 0){
				textColor = Color.BLACK;
			}

			eventList = new ArrayList<AUL_Config>();
			events = new ArrayList<Event>();
			// Both lists are filled in the same loop, so index i in events and in eventList refers
			// to the same entry; getView displays from one list and launches from the other.
			AUL_ConfigArray jsonArray = onion.arrayForKey("sm");
			for (int i = 0; i<jsonArray.length(); i++) {
				AUL_Config econ = jsonArray.getConfigAtIndex(i);
				eventList.add(econ);
				events.add(new Event(econ.stringForKey("t"), econ.stringForKey("evntDets"), econ.stringForKey("evntDte"), econ.stringForKey("evntImg")));
			}
		}

		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public Object getItem(int position) {
			return events.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowHolder rowHolder;

			// A new row is built only when the ListView has none to recycle.
			if (convertView == null) {
				rowHolder = new RowHolder();
				convertView = new LinearLayout(currentActivity);
				((LinearLayout)convertView).setOrientation(LinearLayout.HORIZONTAL);
				((LinearLayout)convertView).setWeightSum((float)1.0);

				StateListDrawable bgLlDrawable = new StateListDrawable();
		    	// Pressed rows show translucent white; the empty state set matches every state, so
		    	// it has to be added after the pressed one.
		    	bgLlDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.argb(200, 255,255,255)));
		    	bgLlDrawable.addState(new int[] { }, new ColorDrawable(bgColor));

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					((LinearLayout)convertView).setBackground(bgLlDrawable);
				}
				else{
					((LinearLayout)convertView).setBackgroundDrawable(bgLlDrawable);
				}
				((LinearLayout)convertView).setPadding(20, 0, 0, 0);

				rowHolder.coverPhotoView = new ImageView(currentActivity);
				rowHolder.coverPhotoView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Width 0 with weights 0.3 and 0.7 against a weight sum of 1 splits the space left
				// after the 20 px left padding, e.g. 1000 px gives 294 for the cover and 686 for
				// the text.
				LinearLayout.LayoutParams coverPhotoParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				coverPhotoParams.weight = (float) 0.3;
				((LinearLayout)convertView).addView(rowHolder.coverPhotoView, coverPhotoParams);


				LinearLayout eventDetails = new LinearLayout(currentActivity);
				LinearLayout.LayoutParams eventDetailsParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				eventDetailsParams.weight = (float) 0.7;
				eventDetails.setOrientation(LinearLayout.VERTICAL);
				eventDetails.setPadding(20, 20, 0, 20);

				rowHolder.title = new TextView(currentActivity);
				rowHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
				rowHolder.title.setLines(1);
				rowHolder.title.setEllipsize(TextUtils.TruncateAt.END);
				rowHolder.title.setTextColor(textColor);
				rowHolder.details = new TextView(currentActivity);
				rowHolder.details.setTextColor(textColor);
				rowHolder.date = new TextView(currentActivity);
				rowHolder.date.setTextColor(textColor);

				// The lines stack as title, date, details, not in the order the views were
				// created.
				eventDetails.addView(rowHolder.title);
				eventDetails.addView(rowHolder.date);

				eventDetails.addView(rowHolder.details);
				((LinearLayout)convertView).addView(eventDetails, eventDetailsParams);

				convertView.setTag(rowHolder);
			} else {
				rowHolder = (RowHolder) convertView.getTag();
			}

			Event event = events.get(position);

			// The cache key is the cover file name prefixed with "EventCover", so events with the
			// same file share one bitmap.
			String id =  "EventCover" + event.getCoverPhoto();
			Bitmap coverPhotoBitmap = AUL_ConfigMgr.getInstance().getBitmapFromMemCache(id);
			if(coverPhotoBitmap == null){
				// Loads the file from the files directory scaled to BITMAP_ICON size; a successful
				// load is cached so later binds skip the disk.
				coverPhotoBitmap = AUL_BitmapTools.getScaledBitmap(currentActivity.getFilesDir() + "/" + event.getCoverPhoto(), AUL_BitmapTools.BITMAP_ICON, true);
				if(coverPhotoBitmap == null){
					// Hidden, not removed: the row is reused for events that have a cover.
					rowHolder.coverPhotoView.setVisibility(View.GONE);
				} else{
					AUL_ConfigMgr.getInstance().addBitmapToCache(id, coverPhotoBitmap);
					rowHolder.coverPhotoView.setImageBitmap(coverPhotoBitmap);
					rowHolder.coverPhotoView.setVisibility(View.VISIBLE);
				}
			} else{
				// Visibility is reset on every bind because a recycled row may have been hidden
				// for an event without a cover.
				rowHolder.coverPhotoView.setImageBitmap(coverPhotoBitmap);
				rowHolder.coverPhotoView.setVisibility(View.VISIBLE);
			}
			rowHolder.title.setText(event.getTitle());
			rowHolder.details.setText(event.getDetails());
			rowHolder.date.setText(event.getDate());

			// A new listener is attached on every bind with the current position, so a recycled
			// row launches the event it now shows; the last launchIntent argument shown is the
			// screen type plus the index, e.g. "evntLst3".
			final int pos = position;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					launchIntent(currentActivity, eventList.get(pos), layout.getId(), false, getScreenType() + pos, true);
				}
			});
			return convertView;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	@Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

		// Create the view
		View view = createView(getActivity());
		super.setupFrameUi();

		return view;
    }

	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}

}
