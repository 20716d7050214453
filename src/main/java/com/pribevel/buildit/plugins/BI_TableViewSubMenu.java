package com.pribevel.buildit.plugins;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.admin.AUL_AdminTouchListener;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.utils.AUL_Metrics;
import com.pribevel.buildit.widgets.AUL_Background;

import java.util.ArrayList;

public class BI_TableViewSubMenu extends AUL_Plugin implements
		AdapterView.OnItemClickListener {
	private static String SCREEN_TYPE = "sm";

	private ListView table;
	private ArrayList<String> listItems;
	private RelativeLayout layout;
	private int id;
	private FragmentActivity currentActivity;
	private ArrayList<AUL_Config> subMenuData;
	
	/** init as 0 and then add 1 to it each time an item is clicked*/
	private int curTag = 0;
	
	public static String getScreenType() {
		return SCREEN_TYPE;
	}
	
	@Override
	public View createView(FragmentActivity activity) {
		listItems = new ArrayList<String>();
		subMenuData = new ArrayList<AUL_Config>();
		currentActivity = activity;

		layout = new RelativeLayout(activity);

		// The empty click listener makes the layout consume clicks, so they do not reach whatever
		// sits beneath this screen.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		layout.setOnTouchListener(new AUL_AdminTouchListener(currentActivity));

		int bgColor = AUL_ConfigMgr.getInstance().getColourBackground();
		// A configured colour of 0 (fully transparent) counts as unset and falls back to black.
		if (bgColor == 0) {
			bgColor = Color.BLACK;
		}
		layout.setBackgroundColor(bgColor);

		AUL_Background background = new AUL_Background(currentActivity,
				getConfig().intForKey("bgFileScaleProportional"));

		String bgFile = getConfig().stringForKey("bgFile");
		// An empty "bgFile" falls back to "SCbgImg"; if both are empty, no background image is
		// added.
		if ("".equals(bgFile)) {
			bgFile = getConfig().stringForKey("SCbgImg");
		}

		if (!"".equals(bgFile)) {
			Bitmap backgroundImage = background.setImageBitmap(
					currentActivity.getFilesDir() + "/" + bgFile,
					currentActivity);
			// The background view is added only when the image decoded, so a missing file leaves
			// just the solid colour.
			if (backgroundImage != null) {
				layout.addView(background);
			}
		}

		id = AUL_PluginMgr.getInstance().getLayoutId();
		layout.setId(id);
		layout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

		// add footer
		int footerId = addFooter(activity, layout);

		// add header/title bar to the view. it is always put at the top, always
		// visible
		int headerId = addHeader(activity, layout);

		// set up table
		table = new ListView(activity);
		RelativeLayout.LayoutParams tableLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (footerId != -1) {
			tableLayoutParams.addRule(RelativeLayout.ABOVE, footerId);
		}
		if (headerId != -1) {
			tableLayoutParams.addRule(RelativeLayout.BELOW, headerId);
		}
		table.setLayoutParams(tableLayoutParams);
		layout.addView(table);

		// set list view data
		setListData();

		// set up the table
		setupTable();
		return layout;
	}

	/**
	 * Captures the activity early because onCreateView passes this field into createView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = createView(currentActivity);
		super.setupFrameUi();
		return view;
	}

	/**
	 * retreive the data from the onion and put it into the array lists
	 */
	private void setListData() {
		// get onion ready
		AUL_ConfigArray onions = getConfig().arrayForKey(SCREEN_TYPE);
		
		// parse the data
		for (int i = 0; i < onions.length(); i++) {
			AUL_Config entry = onions.getConfigAtIndex(i);
			subMenuData.add(new AUL_Config(entry));
		}

		// get the titles from the sub menu data
		for (int i = 0; i < subMenuData.size(); i++) {
			String itemText = subMenuData.get(i).stringForKey("t");
			listItems.add(itemText);
		}
	}

	/**
	 * setup the table, giving it an adapter, data sources and setting listeners
	 * 
	 */
	private void setupTable() {
		table.setAdapter(new TableViewAdapter());
		table.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// get the data for the item clicked
		AUL_Config itemOnion = subMenuData.get(position);
		// if plugin type is blank then don't do anything, otherwise, do normal menu item stuff
		if (!itemOnion.getPluginType().trim().equals("blnk")) {
			// now run the intent that does the thing the button was supposed to do
			if (itemOnion.getPluginType().equals(
					BI_ShareMenuButton.getScreenType())) {
				BI_ShareMenuButton.onShareButtonClick(getResources(),
						getString(R.string.app_name), currentActivity);
			} else if (itemOnion.getPluginType().equals(
					BI_DialPhoneNumberButton.getScreenType())) {
				BI_DialPhoneNumberButton.onCallButtonClick(itemOnion,
						currentActivity,false);
			} else if (itemOnion.getPluginType().equals(
					BI_CallOnSkypeButton.getScreenType())) {
				BI_CallOnSkypeButton.onSkypeButtonClick(itemOnion,
                        currentActivity);
			} else if (itemOnion.getPluginType().equals(
					BI_SendEmailButton.getScreenType())) {
				BI_SendEmailButton.onEmailButtonClick(itemOnion,
                        currentActivity);
			} else if (itemOnion.getPluginType().equals(
					BI_OpenURLInExtAppButton.getScreenType())) {
				BI_OpenURLInExtAppButton.onURLClick(itemOnion.stringForKey(BI_OpenURLInExtAppButton.getScreenType()),currentActivity);
			} else if (itemOnion.getPluginType().equals(BI_OpenAddressInMapsAction.getScreenType())) {
				BI_OpenAddressInMapsAction.launchMapIntent(currentActivity,itemOnion.stringForKey("mapDestStreetAddress"));
			} else if (itemOnion.getPluginType().equals(
					BI_PopUpMessage.getScreenType())) {
				BI_PopUpMessage.generatePopUp(currentActivity, itemOnion);
			}else if (itemOnion.getPluginType().equals(
					BI_TabBarMenu.getScreenType())) {
				// Tab bar items take the next tag like the fallback branch below, so no two
				// launches share a tag.
				launchIntent(currentActivity, itemOnion, layout.getId(), true, screenType+ ""+(curTag++), true);
			} else if ((itemOnion.getPluginType().equals(BI_WebPage
					.getScreenType()))
					&& (itemOnion.stringForKey("w").startsWith(
							"http://www.youtube.com/embed/") || itemOnion
							.stringForKey("w").startsWith(
									"https://www.youtube.com/embed/"))) {
				String embeddedVideoID = "vnd.youtube:"
						+ itemOnion.stringForKey("w").substring(
								itemOnion.stringForKey("w").lastIndexOf("/") + 1);
				Toast.makeText(currentActivity, "Opening video...",
						Toast.LENGTH_SHORT).show();
				BI_WebPage.throwURLToExternalApp(embeddedVideoID,currentActivity);
			} else {
				// Post-increment: the tag passed is the value before this click, then curTag moves
				// on by one.
				launchIntent(currentActivity, itemOnion, layout.getId(), false, screenType+""+(curTag++), true);
			}
		}
	}

	/**
	 * does this view have a section on the left or right to place a branding
	 * banner?
	 */
	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}

	/**
	 * the adapter for the table view, allows for custom looking list items.
	 * 
	 */
	class TableViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Both the item and its id are just the position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cachedView, ViewGroup parent) {
			// get a view
			TextView tv = new TextView(currentActivity);

			int bgColor = AUL_ConfigMgr.getInstance().getColourTableRow();
			if (bgColor == 0) {
				bgColor = Color.BLACK;
			}
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(Color.argb(200, 255, 255, 255)));
			// The empty state set matches every state, so it must be added after the pressed state
			// or it would hide it.
			states.addState(new int[] {}, new ColorDrawable(bgColor));

			// setBackground exists only from API 16; older devices need the deprecated
			// setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				tv.setBackground(states);
			} else {
				tv.setBackgroundDrawable(states);
			}
			
			int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
			// With no text or row colour set, rows are black (default) so text turns white; with
			// only the text colour unset, it turns black.
			if (textColor == 0
					&& AUL_ConfigMgr.getInstance().getColourTableRow() == 0) {
				textColor = Color.WHITE;
			} else if (textColor == 0) {
				textColor = Color.BLACK;
			}
			tv.setTextColor(textColor);

			// assign text
			tv.setText(listItems.get(position));
			// pad by 10 dp
			int margin = AUL_Metrics.dpiToPixels(10, currentActivity);
			tv.setPadding(margin, margin, 0, margin);
			return tv;
		}
	}

}
