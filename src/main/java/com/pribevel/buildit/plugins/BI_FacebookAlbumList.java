/*
 * Fetches the album list of a configured Facebook page from the Graph API and shows it as a screen
 * plugin, either as a paged grid or as a scrolling list; isListDisplayMode currently returns
 * false, so the grid path is the one taken. createView builds a root layout with a centred spinner
 * and then calls getFbData, which resets the shared albums list and starts an async request.
 * JSONHttpResponseHandler fills that list and calls setupUI, which swaps the spinner for the grid
 * or list view. Cover images are loaded by FbFileHttpResponseHandler into a shared bitmap cache
 * keyed by "CoverPicture" plus the cover photo id. Tapping an album launches a BI_FacebookGallery
 * screen for it, and failed requests are retried once.
 */
package com.pribevel.buildit.plugins;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.utils.AUL_AlertDialogBuilder;
import com.pribevel.buildit.utils.AUL_BitmapTools;
import com.pribevel.buildit.utils.AUL_Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BI_FacebookAlbumList extends AUL_Plugin {

  /**
   * Two albums per grid row; with six albums per page this gives the three rows that the page
   * layout's weight sum of 3 expects.
   */
  private static final int NUMBER_OF_COLUMNS_PER_GRID_PAGE = 2;
	private static final String SCREEN_TYPE = "fbGal";
	private static final String KEY_FB_PAGE_ID = "fbPgID";
	private static final String KEY_LIST_DISPLAY = "facebookphotoalbumslistdisplaymode";
	/**
	 * Kept as a double so that getCount's division is not integer division and Math.ceil can round
	 * a partial page up.
	 */
	private static final double NUMBER_OF_ALBUMS_PER_GRID_PAGE = 6.0;
	private ViewPager viewPager;
	
	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	/**
	 * One album entry parsed from the Graph response; any field whose JSON key is missing keeps
	 * its default (null or 0).
	 */
	class Album {
		int count;
		String name;
		String updatedTime;
		String coverPhoto;
		String id;

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return the count
		 */
		public int getCount() {
			return count;
		}

		/**
		 * @param count the count to set
		 */
		public void setCount(int count) {
			this.count = count;
		}

		/**
		 * @return the updatedTime
		 */
		public String getUpdatedTime() {
			return updatedTime;
		}

		/**
		 * @param updatedTime the updatedTime to set
		 */
		public void setUpdatedTime(String updatedTime) {
			this.updatedTime = updatedTime;
		}

		/**
		 * @return the coverPhoto
		 */
		public String getCoverPhoto() {
			return coverPhoto;
		}

		/**
		 * @param coverPhoto the coverPhoto to set
		 */
		public void setCoverPhoto(String coverPhoto) {
			this.coverPhoto = coverPhoto;
		}

		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}

		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}
	}

	/**
	 * Handles the album-list JSON for both the first request and later paging requests; emptyList
	 * tells the handler whether this is the first load, and secondAttempt whether this is the
	 * single retry.
	 */
	class JSONHttpResponseHandler extends JsonHttpResponseHandler {

		BI_FacebookAlbumList plugin;
		boolean secondAttempt;
		String url;
		boolean emptyList;

		public JSONHttpResponseHandler( BI_FacebookAlbumList fbGal, boolean secondAttempt, String url, boolean emptyList ) {
			this.plugin = fbGal;
			this.secondAttempt = secondAttempt;
			this.url = url;
			this.emptyList = emptyList;
		}

		/**
		 * Parses each entry of "data" into an Album, keeps only those with an id and a count above
		 * zero, and then rebuilds or refreshes the UI through setupUI. In list mode it also stores
		 * the "paging.next" URL for the next page.
		 */
		@Override
		public void onSuccess( int statusCode, Header[] headers, JSONObject response ) {

			JSONArray jArray = null;

			// If "data" is absent, jArray stays null, no albums are added and setupUI is not
			// called, so the spinner stays on screen.
			try {
				jArray = response.getJSONArray( "data" );
			} catch(JSONException e) {
				AUL_Log.e( this.getClass().getName(), "Could not parse facebook JSON data", e );
			}

			if( jArray != null ) {

				for( int i = 0; i < jArray.length(); i++ ) {

					// Each field is read in its own try block, so one missing key only leaves that
					// field at its default instead of discarding the whole album.
					try {

						Album album = new Album();

						JSONObject albumJSON = jArray.getJSONObject( i );

						try {
							album.setName( albumJSON.getString( "name" ) );
						} catch( JSONException e ) {
							AUL_Log.e( this.getClass().getName(), "Could not get facebook JSON content", e );
						}

						try {
							album.setCount( albumJSON.getInt( "count" ) );
						} catch( JSONException e ) {
							AUL_Log.e( this.getClass().getName(), "Could not get facebook JSON content", e );
						}

						try {
							album.setCoverPhoto( albumJSON.getString("cover_photo") );
						} catch( JSONException e ) {
							AUL_Log.e( this.getClass().getName(), "Could not get facebook JSON content", e );							
						}

						try {
							album.setId( albumJSON.getString("id") );
						} catch( JSONException e ) {
							AUL_Log.e( this.getClass().getName(), "Could not get facebook JSON content", e );							
						}

						try {
							// Keeps only the first ten characters of the "updated_time" string,
							// which is what the list row later shows as its date line.
							album.setUpdatedTime(albumJSON.getString("updated_time").substring(0, 10));
						} catch( JSONException e ) {
							AUL_Log.e( this.getClass().getName(), "Could not get facebook JSON content", e );							
						}

						if(plugin.getAlbums().contains(album)) {
							return;
						} else {

							// Albums without an id could not be opened in a gallery, and empty
							// albums are left out, so both are dropped here.
							if (album.getId() != null && album.getCount() > 0) {

								plugin.addAlbum( album );

							}
						}

					} catch( JSONException e ) {
						AUL_Log.e( this.getClass().getName(), "Could not get facebook JSON array", e );
					}
				}

				plugin.setupUI( plugin.getCurrentActivity(), emptyList );
			}

			// Paging is only followed in list mode; grid mode asks for up to 1000 albums in one
			// request (see getFacebookUrl) and ignores "next".
			if(isListDisplayMode()) {				
				
				JSONObject paging = null;
				try {
					paging = response.getJSONObject("paging");
				} catch( JSONException e ) {
					AUL_Log.e( this.getClass().getName(), "Could not parse facebook JSON data", e );
				}
				
				if( paging != null ) {
					
					String next = null;
					
					// A missing "next" key leaves next as null, and setNextAlbums(null) makes
					// later getNextFbData calls do nothing, ending the paging.
					try {
						next = paging.getString( "next" );
					} catch( JSONException e ) {
						AUL_Log.e( this.getClass().getName(), "Could not get facebook JSON content", e );							
					}

					plugin.setNextAlbums( next );
					
				}

			}
		}

		/**
		 * Failure handling has three outcomes: a first failure retries the same URL once; a failed
		 * retry of the initial load shows the no-data dialog; a failed retry of a later page only
		 * removes the spinner.
		 */
		@Override
		public void onFailure( int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse ) {

			if( secondAttempt && emptyList ) {
				
				// getFragmentManager and currentActivity here belong to the enclosing plugin
				// fragment, not to this handler.
				FragmentManager fm = getFragmentManager();
				AUL_AlertDialogBuilder.createNoFacebookDataAlertDialog( currentActivity, fm );
				
			} else {

				if(!secondAttempt) {

					// The retry carries the same emptyList flag, so its own success or failure is
					// handled the same way as the first load or a page load would be.
					AsyncHttpClient client = new AsyncHttpClient();
					client.get(url, new JSONHttpResponseHandler( plugin, true, url, emptyList ) );

				} else {
					layout.removeView( spinner );
				}
			}
		}
	}

	/**
	 * Downloads one cover image, stores it in the shared cache under bitmapId and shows it in the
	 * given ImageView; a failed download is retried once and then abandoned, leaving the
	 * placeholder image.
	 */
	class FbFileHttpResponseHandler extends BinaryHttpResponseHandler {

		String bitmapId;
		String url;
		boolean secondAttempt;
		private ImageView imageView;

		public FbFileHttpResponseHandler(ImageView imageView, boolean secondAttempt, String url, String id) {
			this.imageView = imageView;
			this.secondAttempt = secondAttempt;
			this.url = url;
			this.bitmapId = id;
		}

		@Override
		public void onSuccess( int statusCode, Header[] headers, byte[] binaryData ) {
			// Decode as RGB_565 and shrink wide images before caching
			BitmapFactory.Options optionsEnd = new BitmapFactory.Options();
			optionsEnd.inPreferredConfig = Bitmap.Config.RGB_565;  
			Bitmap bitmap = BitmapFactory.decodeByteArray( binaryData, 0, binaryData.length, optionsEnd );       

			// Only bitmaps wider than 200 pixels are passed to the resize helper; narrower ones
			// are cached as decoded.
			if( bitmap.getWidth() > 200 ) {
				bitmap = AUL_BitmapTools.getResizedBitmap( bitmap, 200 );
			}

			// The cache is filled before the image is shown, so later getView or instantiateItem
			// calls for the same cover photo id skip the download.
			AUL_ConfigMgr.getInstance().addBitmapToCache( bitmapId, bitmap );	        
			imageView.setImageBitmap( bitmap );
		}

		@Override
		public void onFailure( int statusCode, Header[] headers, byte[] binaryData, java.lang.Throwable error ) {
			// The retry is created with secondAttempt set to true, so there is at most one retry
			// per image.
			if(!secondAttempt) {
				AsyncHttpClient client = new AsyncHttpClient();
				client.get( url, new FbFileHttpResponseHandler( imageView, true, url, bitmapId ) );
			}
		}
	}

	/**
	 * Caches a list row's child views in the row's tag, so that recycled rows only need new text,
	 * image and click handler.
	 */
	static class RowHolder {
		ImageView coverPhotoView;
		String coverPhotoId;
		TextView name;
		TextView count;
		TextView date;
	}

	/**
	 * List-mode adapter that builds each row in code: a cover image taking 0.2 of the width and a
	 * text column taking 0.8 with name, photo count and date.
	 */
	class FbListViewAdapter extends BaseAdapter {

		ArrayList<Album> albums;
		FragmentActivity currentActivity;
		int bgColor;
		int textColor;

		public FbListViewAdapter( ArrayList<Album> albums, FragmentActivity activity ) {
			this.albums = albums;
			this.currentActivity = activity;

			// The config colours use 0 to mean unset, so black is used for rows and light grey for
			// text in that case.
			this.bgColor = AUL_ConfigMgr.getInstance().getColourTableRow();
			if( this.bgColor == 0 ) this.bgColor = Color.BLACK;
			this.textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
			if( this.textColor == 0 ) this.textColor = Color.LTGRAY;
		}

		/**
		 * Only swaps the backing list; the caller must call notifyDataSetChanged afterwards, as
		 * setupUIList does.
		 */
		public void updateData( ArrayList<Album> albums ) {
			this.albums = albums;
		}

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int i) {
			return albums.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			RowHolder holder;

			// A new row is built only when no recycled view is passed in; otherwise the existing
			// RowHolder is reused.
			if(view ==null) {

				holder = new RowHolder();

				view = new LinearLayout(currentActivity);
				((LinearLayout)view).setOrientation( LinearLayout.HORIZONTAL );
				((LinearLayout)view).setWeightSum( 1f );

				// create a StateListDrawable
				StateListDrawable states = new StateListDrawable();

				// add states
				states.addState( new int[] { android.R.attr.state_pressed }, new ColorDrawable( Color.argb(200, 255, 255, 255)) );
				// The empty state set matches every state not matched earlier, so it must be added
				// after the pressed state for the pressed colour to show.
				states.addState( new int[] { }, new ColorDrawable(bgColor) );

				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
					((LinearLayout)view).setBackground(states);
				} else {
					((LinearLayout)view).setBackgroundDrawable(states);
				}

				((LinearLayout)view).setPadding( 20, 0, 0, 0 );
				((LinearLayout)view).setPadding( 20, 0, 0, 0 );

				holder.coverPhotoView = new ImageView(currentActivity);
				holder.coverPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams coverPhotoLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				coverPhotoLayoutParams.weight=0.2f;
				((LinearLayout)view).addView(holder.coverPhotoView, coverPhotoLayoutParams );

				LinearLayout textLayout = new LinearLayout(currentActivity);
				LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				textLayoutParams.weight=0.8f;
				textLayout.setOrientation(LinearLayout.VERTICAL);
				textLayout.setPadding( 20, 0, 0, 0 );

				holder.name = new TextView( currentActivity );
				holder.name.setTypeface(Typeface.DEFAULT_BOLD);
				holder.name.setLines(1);
				holder.name.setEllipsize(TextUtils.TruncateAt.END);
				holder.name.setTextColor( textColor );

				holder.count = new TextView( currentActivity );
				holder.count.setTextColor( textColor );

				holder.date = new TextView( currentActivity );
				holder.date.setTextColor( textColor );

				textLayout.addView( holder.name );
				textLayout.addView(holder.count );
				textLayout.addView(holder.date);

				((LinearLayout)view).addView(textLayout, textLayoutParams);

				view.setTag( holder );

			} else {
				holder=(RowHolder)view.getTag();
			}

			// The cover photo id is set on every call, because a recycled row may previously have
			// shown another album.
			holder.coverPhotoId = ((Album)getItem(i)).getCoverPhoto();

			String bitmapId = "CoverPicture"+holder.coverPhotoId;
			Bitmap bitmap = AUL_ConfigMgr.getInstance().getBitmapFromMemCache( bitmapId );
			
			// On a cache miss the placeholder is shown first and replaced when the download
			// finishes; an album without a cover photo id keeps the placeholder.
			if(bitmap == null) {
				holder.coverPhotoView.setImageResource(R.drawable.ic_launcher);
				
				if (holder.coverPhotoId != null) {
					String coverPhotoURL = "https://graph.facebook.com/"+holder.coverPhotoId+"/picture";
					AsyncHttpClient client = new AsyncHttpClient();
					client.get( coverPhotoURL, new FbFileHttpResponseHandler(holder.coverPhotoView, false, coverPhotoURL, bitmapId ) );
				}
			} else {
				holder.coverPhotoView.setImageBitmap( bitmap );
			}

			holder.name.setText(((Album)getItem(i)).getName());

			int count = ((Album)getItem(i)).getCount();
			String photos = "";
			// Only counts above one get the plural, so 1 gives "1 Photo" and 3 gives "3 Photos".
			if (((Album)getItem(i)).getCount() > 1)
				photos = " Photos";
			else
				photos = " Photo";
			holder.count.setText(count + photos);

			holder.date.setText(((Album)getItem(i)).getUpdatedTime());

			final String albumId = ((Album)getItem(i)).getId();
			// The gallery fragment is created when the row is bound, not when it is tapped, and
			// the listener is replaced on every bind so a recycled row opens the album it now
			// shows.
			final BI_FacebookGallery fbGal = new BI_FacebookGallery(albumId, count);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The last argument combines the screen type with the album id into a
					// per-album key, e.g. "fbGal" plus the album id.
					launchIntent( currentActivity, fbGal, layout.getId(), false, ( getScreenType() + albumId ) );
				}
			});

			return view;
		}
	}
	
	/**
	 * Grid-mode pager where each page shows up to six albums in three rows of two, read from the
	 * outer albums list.
	 */
	class FbGridAdapter extends PagerAdapter {

		private FragmentActivity activity;

		public FbGridAdapter( FragmentActivity activity ) {
			this.activity = activity;
		}
		
		@Override
		public int getCount() {
			// For example, 13 albums give 13 / 6.0 = 2.17, rounded up to 3 pages, the last holding
			// one album.
			return (int) Math.ceil(albums.size()/NUMBER_OF_ALBUMS_PER_GRID_PAGE);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	  
		@Override
		public Object instantiateItem( ViewGroup container, int position ) { 

	    	int bgColor = AUL_ConfigMgr.getInstance().getColourBackground();
	    	int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
			if( textColor == 0 ) textColor = Color.LTGRAY;

	    	LinearLayout tableLayout = new LinearLayout(activity);
			tableLayout.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams tableLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			tableLayout.setLayoutParams( tableLayoutParams );
			// Each row has weight 1 against this sum of 3, so a page's rows always take a third of
			// the height each, even when fewer than three rows are filled.
			tableLayout.setWeightSum( 3f );

			// k is the album index within this page; each row holds NUMBER_OF_COLUMNS_PER_GRID_PAGE albums
			int k = 0;
			// Album index is position * 6 + k; the loop stops after six albums or at the end of
			// the list, whichever comes first. For page 2 of 13 albums only index 12 exists,
			// giving one row with one cell.
			while (k < NUMBER_OF_ALBUMS_PER_GRID_PAGE && ( position*NUMBER_OF_ALBUMS_PER_GRID_PAGE + k < albums.size() )) {

				LinearLayout tableRow = new LinearLayout(activity);
				tableRow.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams tableRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
				tableRow.setLayoutParams(tableRowParams);
				tableRow.setWeightSum( 1f );

				// k is advanced only inside this inner loop, so the outer loop moves on to the
				// next album after each row of two.
				for( int j = 0; j < NUMBER_OF_COLUMNS_PER_GRID_PAGE && ( position*NUMBER_OF_ALBUMS_PER_GRID_PAGE + k < albums.size() ); j++ ) {
					
					LinearLayout albumLayout = new LinearLayout( activity );
					// Each cell takes weight 0.5 of the row's sum of 1, so a lone last cell still
					// takes only half the width.
					LinearLayout.LayoutParams albumLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
					albumLayout.setLayoutParams(albumLayoutParams);
					albumLayout.setPadding(1, 1, 1, 1);
					albumLayout.setBackgroundColor(Color.TRANSPARENT);

					LinearLayout albumSubLayout = new LinearLayout( activity );
					albumSubLayout.setOrientation(LinearLayout.VERTICAL);
					albumSubLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));
					LinearLayout.LayoutParams albumSubLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					albumSubLayout.setLayoutParams(albumSubLayoutParams);

					ImageView coverPicture = new ImageView( activity );
					coverPicture.setScaleType( ImageView.ScaleType.FIT_CENTER );
					coverPicture.setPadding( 10, 10, 10, 0 );
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
					layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					coverPicture.setLayoutParams(layoutParams);

					String coverPhotoId = albums.get((int)(position*NUMBER_OF_ALBUMS_PER_GRID_PAGE + k)).getCoverPhoto();

					String bitmapId = "CoverPicture"+coverPhotoId;
					Bitmap bitmap = AUL_ConfigMgr.getInstance().getBitmapFromMemCache( bitmapId );

					// Same cache-then-download pattern as the list rows, with the same
					// "CoverPicture" key, so both modes share cached covers.
					if(bitmap == null) {
						coverPicture.setImageResource(R.drawable.ic_launcher);

						if( coverPhotoId != null ) {
							String coverPhotoURL = "https://graph.facebook.com/"+coverPhotoId+"/picture";
							AsyncHttpClient client = new AsyncHttpClient();
							client.get( coverPhotoURL, new FbFileHttpResponseHandler(coverPicture, false, coverPhotoURL, bitmapId ) );
						}

					} else {
						coverPicture.setImageBitmap( bitmap );
					}

					albumSubLayout.addView(coverPicture);

					TextView title = new TextView( activity );
					title.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f) );
					title.setMaxLines(3);
					title.setEllipsize(TextUtils.TruncateAt.END);
					title.setText(albums.get((int) (position*NUMBER_OF_ALBUMS_PER_GRID_PAGE + k)).getName());
					title.setTextColor( textColor );
					title.setGravity( Gravity.CENTER_HORIZONTAL );
					title.setPadding( 10, 0, 10, 10 );

					albumSubLayout.addView(title);

					final String albumId = albums.get((int)(position*NUMBER_OF_ALBUMS_PER_GRID_PAGE + k)).getId();
					final BI_FacebookGallery fbGal = new BI_FacebookGallery(albumId, albums.get((int)(position*NUMBER_OF_ALBUMS_PER_GRID_PAGE + k)).getCount() );

					// The same launch action is attached to the cell, the image and the title, so
					// a tap on any of them opens the gallery.
					albumSubLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							launchIntent( currentActivity, fbGal, layout.getId(), false, ( getScreenType() + albumId ) );
						}
					});

					coverPicture.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							launchIntent( currentActivity, fbGal, layout.getId(), false, ( getScreenType() + albumId ) );
						}
					});

					title.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							launchIntent( currentActivity, fbGal, layout.getId(), false, ( getScreenType() + albumId ) );
						}
					});

					albumLayout.addView(albumSubLayout);

					tableRow.addView(albumLayout);
					
					k++;
				}
				tableLayout.addView(tableRow);
			}

			((ViewPager) container).addView(tableLayout, 0);
			
			// The page layout itself is the key object returned to the pager, which is why
			// isViewFromObject compares by identity and destroyItem removes it directly.
			return tableLayout;
			
		}
	  
		@Override
		public void destroyItem( ViewGroup container, int position, Object object ) {
			((ViewPager) container).removeView((LinearLayout) object);
		}
	}

	@Override
	public boolean canHostBrandingBanner() {
		return true;
	} 

	/**
	 * Shared state read and changed by the inner handlers and adapters: the host activity, the
	 * root layout, the album list and the next page URL.
	 */
	private FragmentActivity currentActivity;
	RelativeLayout layout;
	private ArrayList<Album> albums;
	private int preLast;
	ProgressBar spinner;
	FbListViewAdapter listAdapter;
	ListView listView;
	String nextAlbums;

	@Override  
	public void onCreate( Bundle savedInstanceState ) {  
		super.onCreate( savedInstanceState ); 
		this.currentActivity = getActivity();

	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

		View v = createView( this.getActivity() );
		super.setupFrameUi();
		return v;
	}

	/**
	 * Grid mode appends "?limit=1000" so all albums arrive in one response; list mode uses the
	 * default page size and follows the paging links instead.
	 */
	private String getFacebookUrl() {

		String fbPgId = getConfig().stringForKey( KEY_FB_PAGE_ID );

		String url = "https://graph.facebook.com/"+fbPgId+"/albums";

		if( !isListDisplayMode() ) {
			url += "?limit=1000";
		}

		return url;
	}

	private boolean isListDisplayMode() {
		boolean displayAsList = false;
		return displayAsList;
	}

	@Override
	public View createView( FragmentActivity activity ) {

		// The layout and spinner must exist before getFbData runs, because the response handlers
		// add views to layout and remove the spinner from it.
		currentActivity = activity;

		layout = new RelativeLayout( activity );
		// Both the root layout and the page indicator get ids from AUL_PluginMgr; the root id is
		// also passed to launchIntent when an album is opened.
		layout.setId( AUL_PluginMgr.getInstance().getLayoutId() );
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams( layoutParams1 );
		layout.setBackgroundColor( AUL_ConfigMgr.getInstance().getColourBackground() );

		spinner = new ProgressBar( activity, null, android.R.attr.progressBarStyle );
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule( RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE );		
		layout.addView( spinner, layoutParams );

		getFbData();

		return layout;
	}

	/**
	 * Does nothing while the album list is empty, which leaves the spinner showing when no album
	 * passed the filter.
	 */
	public void setupUI( FragmentActivity activity, boolean emptyList ) {

		if( albums == null || albums.isEmpty() ) return;

		if( isListDisplayMode() ) {
			setupUIList( activity, emptyList );
		} else {
			setupUIGrid( activity );
		}
	}

	/**
	 * Replaces the spinner with a ViewPager and a CirclePageIndicator aligned to the bottom of the
	 * layout.
	 */
	private void setupUIGrid( FragmentActivity activity ) {
		layout.removeView(spinner);

		viewPager = new ViewPager( activity );
		RelativeLayout.LayoutParams viewPagerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT); 
		viewPager.setLayoutParams( viewPagerLayoutParams );
		
		FbGridAdapter adapter = new FbGridAdapter( activity );
  		viewPager.setAdapter( adapter );
  		viewPager.setPadding( 40, 50, 40, 50 );
  		layout.addView( viewPager );

		CirclePageIndicator cpi = new CirclePageIndicator(activity);
		cpi.setId(AUL_PluginMgr.getInstance().getLayoutId());
		RelativeLayout.LayoutParams layoutParamsCPI = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsCPI.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE );
		cpi.setPadding( 0, 0, 0, 10 );
		cpi.setLayoutParams( layoutParamsCPI );
		cpi.setViewPager( viewPager );
	
	    layout.addView(cpi);
		
	}

	int previousPosition;
	/**
	 * The first load (emptyList true) creates the ListView, the scroll listener and the adapter;
	 * later pages only refresh the existing adapter with the grown list.
	 */
	private void setupUIList( FragmentActivity activity, boolean emptyList ) {

		if( emptyList ) {

			listView = new ListView( activity );
			layout.addView( listView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT) );

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {

					// lastItem equals totalItemCount once the last row is visible, so reaching the
					// bottom asks for the next page.
					final int lastItem = firstVisibleItem + visibleItemCount;
					if(lastItem == totalItemCount) {

						previousPosition = firstVisibleItem;

						// This can fire on many scroll callbacks; getNextFbData clears nextAlbums
						// before each request, so the same page is not requested again until a
						// response stores a new link.
						getNextFbData();

						if(preLast!=lastItem){
							preLast = lastItem;
						}
					}

				}
			});

			layout.removeView(spinner);

			listAdapter = new FbListViewAdapter( albums, activity );
			listView.setAdapter( listAdapter );
		} else {

			listAdapter.updateData( albums );
			listAdapter.notifyDataSetChanged();
		}
	}

	public void addAlbum( Album album ) {
		albums.add( album );
	}

	/**
	 * Starts a fresh load: replaces the album list with a new empty one and requests the first
	 * page with emptyList set, so the response builds the UI from scratch.
	 */
	public void getFbData() {

		albums = new ArrayList<Album>();

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(getFacebookUrl(), new JSONHttpResponseHandler( this, false, getFacebookUrl(), true ) );

	}

	/**
	 * Does nothing when there is no next page URL, e.g. in grid mode or after the last page.
	 */
	public void getNextFbData() {

		if(nextAlbums != null && !nextAlbums.equals("")) {

			String url = nextAlbums;

			nextAlbums = null;

			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new JSONHttpResponseHandler( this, false, url, false ) );
		}

	}

	public FragmentActivity getCurrentActivity()
	{
		return currentActivity;
	}

	public String getNextAlbums() {
		return nextAlbums;
	}

	public void setNextAlbums( String nextAlbums ) {
		this.nextAlbums = nextAlbums;
	}

	public ArrayList<Album> getAlbums() {
		return albums;
	}
}
