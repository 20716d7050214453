/*
 * Builds a sub-menu screen that places the entries of the "sm" config array in a grid of rows and
 * columns. createView reads the row, column, blank and padding settings from the plugin config and
 * picks the portrait or landscape set through configureOrientationReliantVariables. It then fills
 * gridData with fillGridDataArray, and setupLayout turns each cell into either an invisible spacer
 * or a clickable icon frame, wrapped in a RelativeLayout between any footer and header. startingId
 * is shared state: the outer layout takes it as its id, setupLayout moves it on by one and gives
 * the row layouts the ids after it, and onSaveInstanceState stores the outer id so recreation
 * reuses it.
 */
package com.pribevel.buildit.plugins;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.admin.AUL_AdminTouchListener;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.utils.AUL_BitmapTools;
import com.pribevel.buildit.widgets.AUL_Background;
import com.pribevel.buildit.widgets.icoSz.AUL_IcoButtonSzNL;
import com.pribevel.buildit.widgets.icoSz.AUL_IcoSzFrame;
import com.pribevel.buildit.widgets.icoSz.AUL_IcoSzM;

import java.lang.reflect.Array;

/*
 * Sub-menu plugin that lays out its entries as a grid of icons.
 */
public class BI_IconGridSubMenu extends AUL_Plugin {

	/**
	 * Screen type code returned by getScreenType and passed, together with startingId, to each
	 * menu button's click listener.
	 */
	private static final String SCREEN_TYPE = "igsm";
	/**
	 * Config keys for the portrait grid size, with the landscape pair after them. A zero in either
	 * count of a pair marks that orientation as unconfigured.
	 */
	private static final String GRID_VIEW_NUM_ROWS = "gvNR";
	private static final String GRID_VIEW_NUM_COLS = "gvNC";
	private static final String GRID_VIEW_NUM_LANDSCAPE_ROWS = "gvNLR";
	private static final String GRID_VIEW_NUM_LANDSCAPE_COLS = "gvNLC";
	/**
	 * Edge padding keys. The values are read as ints and applied to every row, each one reduced by
	 * the shadow margin computed in setupLayout.
	 */
	private static final String ICON_EDGE_PADDING_LEFT = "icoEdgPadL";
	private static final String ICON_EDGE_PADDING_RIGHT = "icoEdgPadR";
	private static final String ICON_EDGE_PADDING_TOP = "icoEdgPadT";
	private static final String ICON_EDGE_PADDING_BOTTOM = "icoEdgPadB";
	private static final String ICON_MAX_HEIGHT = "icoMaxH";
	/**
	 * Bundle key under which onSaveInstanceState keeps the outer layout id.
	 */
	private static final String STARTING_ID = "igsm-startingId";
	/**
	 * Number of leading grid cells left empty before the first entry, one value per orientation.
	 */
	private static final String GRID_VIEW_LANDSCAPE_BLANKS = "gvLBlnkIcos";
	private static final String GRID_VIEW_PORTRAIT_BLANKS = "gvPBlnkIcos";
	/** 0 shows the icon titles, any other value hides them */
	private static final String KEY_HIDE_TITLE = "gvHIT";

	private RelativeLayout fragmentLayout;
	/**
	 * Row and column counts for the orientation chosen in configureOrientationReliantVariables.
	 * Every grid loop and cell size calculation uses these instead of the per-orientation fields.
	 */
	private int numberOfRowsOriented;
	private int numberOfColumnsOriented;
	private int numberOfPortraitRows;
	private int numberOfPortraitColumns;
	private int numberOfLandscapeRows;
	private int numberOfLandscapeColumns;
	private int numberOfLandscapeBlanks;
	private int numberOfPortraitBlanks;
	/**
	 * Blank pad cells for the chosen orientation. createView resets it to 0 on each call before
	 * the orientation is chosen.
	 */
	private int numberOfBlankPadCells;
	private float iconEdgePaddingLeft;
	private float iconEdgePaddingRight;
	private float iconEdgePaddingTop;
	private float iconEdgePaddingBottom;
	private int iconMaxHeight;
	/**
	 * -2 means no id range has been taken yet, and createView then asks the plugin manager for
	 * one.
	 */
	private int startingId = -2;
	private FragmentActivity currentActivity;
	/**
	 * Sub-menu entries indexed [row][column]; null cells become invisible spacers.
	 */
	private AUL_Config[][] gridData;
	private int arrayIndex;
	private AUL_Config onion;
	private String iconSize;
	private Bitmap backgroundImage;
	private boolean showTitle = false;

	public static String getScreenType() {
		return SCREEN_TYPE;
	}
	
	public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr configMgr) {
		// We do not need anything outside the AUL_App data 
	}

	@Override
	public View createView(FragmentActivity currentActivity) {
		this.currentActivity = currentActivity;// Needed for createIcoSzNL(...)

		// Runs only while no id has been assigned. onCreateView always assigns one before calling
		// here, so this branch serves other callers of createView.
		if (startingId == -2) {
			AUL_PluginMgr pluginMgr= AUL_PluginMgr.getInstance();
			startingId= pluginMgr.getLayoutId();
		}
		
		onion = super.getConfig();

		numberOfPortraitRows = onion.intForKey(GRID_VIEW_NUM_ROWS);
		numberOfPortraitColumns = onion.intForKey(GRID_VIEW_NUM_COLS);
		numberOfLandscapeRows = onion.intForKey(GRID_VIEW_NUM_LANDSCAPE_ROWS);
		numberOfLandscapeColumns = onion.intForKey(GRID_VIEW_NUM_LANDSCAPE_COLS);
		iconEdgePaddingLeft = onion.intForKey(ICON_EDGE_PADDING_LEFT);
		iconEdgePaddingRight = onion.intForKey(ICON_EDGE_PADDING_RIGHT);
		iconEdgePaddingTop = onion.intForKey(ICON_EDGE_PADDING_TOP);
		iconEdgePaddingBottom = onion.intForKey(ICON_EDGE_PADDING_BOTTOM);
		iconMaxHeight = onion.intForKey(ICON_MAX_HEIGHT);
		iconSize = onion.stringForKey("icoSz");
		numberOfLandscapeBlanks = onion.intForKey(GRID_VIEW_LANDSCAPE_BLANKS);
		numberOfPortraitBlanks = onion.intForKey(GRID_VIEW_PORTRAIT_BLANKS);
		int titleHide=onion.intForKey(KEY_HIDE_TITLE);
		if(titleHide==0){
			showTitle=true;
		}
		else{
			showTitle=false;
		};
		

		// Cleared first because configureOrientationReliantVariables leaves it unchanged when
		// neither orientation has both counts set.
		numberOfBlankPadCells = 0;

		// The device orientation only matters when both portrait and landscape sizes are
		// configured.
		configureOrientationReliantVariables(currentActivity.getResources().getConfiguration().orientation);

		// Example: if a portrait 4x3 grid is chosen, gridData gets 4 rows by 3 columns, and every
		// cell starts as null. If neither orientation is configured on the first call, the array
		// is 0x0 and no rows are built.
		int[] gridDimensions = new int[2];
		gridDimensions[0] = numberOfRowsOriented;
		gridDimensions[1] = numberOfColumnsOriented;
		// The matrix will iterate Row 1 all columns then Row 2 all columns
		gridData = (AUL_Config[][]) Array.newInstance(AUL_Config.class, gridDimensions);

		// Fill the grid's data array and add blank icons where needed
		fillGridDataArray();
		
		// Set up the fragment's main layout
		fragmentLayout = new RelativeLayout(currentActivity);
		// The outer layout takes startingId as it is. setupLayout increments it afterwards, so the
		// row ids start one above this id.
		fragmentLayout.setId(startingId);
		fragmentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// Footer and header are added before the menu so their ids exist for its rules. The code
		// treats -1 as "none", and the menu then reaches that edge of the parent.
		int footerId = addFooter(currentActivity, fragmentLayout);
		int headerId = addHeader(currentActivity, fragmentLayout);

		// Must follow fillGridDataArray, because setupLayout builds its cells from gridData.
		View menu = setupLayout(currentActivity);
		RelativeLayout.LayoutParams menuLayoutParams;
		menuLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (footerId != -1)
			menuLayoutParams.addRule(RelativeLayout.ABOVE, footerId);
		if (headerId != -1)
			menuLayoutParams.addRule(RelativeLayout.BELOW, headerId);
		menu.setLayoutParams(menuLayoutParams);
		fragmentLayout.addView(menu);

		return fragmentLayout;
	}

	/**
	 * Entry point when shown as a fragment. startingId is always set here, so createView never
	 * takes its -2 branch on this path.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AUL_PluginMgr pluginMgr=AUL_PluginMgr.getInstance();
		currentActivity = getActivity();
		// A fresh id range on first creation. After recreation, the saved outer layout id is
		// reused so the views get the same ids as before.
		if (savedInstanceState == null) {
			startingId= pluginMgr.getLayoutId();
		} else {
			startingId= savedInstanceState.getInt(STARTING_ID);
		}
		
		View inflatedView = createView(currentActivity);
		super.setupFrameUi();
		return inflatedView;
	}

	/**
	 * Sets the correct variables based on the current orientation configuration. The user can specify a
	 * number of rows and columns for each orientation. If only one orientation is configured, its values
	 * are used and the screen orientation is locked to it. If both are configured, the values for the
	 * current orientation are used.
	 */
	private void configureOrientationReliantVariables(int currentOrientation) {
		boolean portraitConfigurationValid = true;
		boolean landscapeConfigurationValid = true;

		// An orientation counts as configured only when both its row and column counts are
		// non-zero. Example: portrait 3x2 with 0 landscape rows uses 3 rows, 2 columns and the
		// portrait blanks, and passes portrait to the config manager whatever the device
		// orientation.
		if (numberOfPortraitColumns == 0 || numberOfPortraitRows == 0) {
			portraitConfigurationValid = false;
		}

		if (numberOfLandscapeColumns == 0 || numberOfLandscapeRows == 0) {
			landscapeConfigurationValid = false;
		}

		if (!portraitConfigurationValid && !landscapeConfigurationValid) {
			// This plugin is misconfigured; the oriented values are left unchanged
		} else if (portraitConfigurationValid && !landscapeConfigurationValid) {
			numberOfRowsOriented = numberOfPortraitRows;
			numberOfColumnsOriented = numberOfPortraitColumns;
			numberOfBlankPadCells = numberOfPortraitBlanks;
			AUL_ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_PORTRAIT);
		} else if (landscapeConfigurationValid && !portraitConfigurationValid) {
			numberOfRowsOriented = numberOfLandscapeRows;
			numberOfColumnsOriented = numberOfLandscapeColumns;
			numberOfBlankPadCells = numberOfLandscapeBlanks;
			AUL_ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_LANDSCAPE);
		} else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			numberOfRowsOriented = numberOfPortraitRows;
			numberOfColumnsOriented = numberOfPortraitColumns;
			numberOfBlankPadCells = numberOfPortraitBlanks;
			AUL_ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_PORTRAIT);
		} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			numberOfRowsOriented = numberOfLandscapeRows;
			numberOfColumnsOriented = numberOfLandscapeColumns;
			numberOfBlankPadCells = numberOfLandscapeBlanks;
			AUL_ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Copies the sub-menu entries into the grid row by row, leaving the leading blank pad cells
	 * null.
	 */
	private void fillGridDataArray() {

		// With no "sm" array the method returns early and every cell stays null, so the whole grid
		// renders as spacers.
		AUL_ConfigArray gridConfigArray = onion.arrayForKey("sm");

		if (gridConfigArray == null) {
			return;
		}

		int numOfBlankPadCellsLeft = numberOfBlankPadCells;
		arrayIndex = 0;

		for (int r = 0; r < numberOfRowsOriented; r++) {
			for (int c = 0; c < numberOfColumnsOriented; c++) {
				gridData[r][c] = null;
			}
		}

		// Row-major fill, pad cells first and then entries in order. Example: a 3x3 grid with 2
		// blanks leaves [0][0] and [0][1] null, puts entry 0 at [0][2] and entry 1 at [1][0], and
		// requests entries 0 through 6.
		for (int r = 0; r < numberOfRowsOriented; r++) {
			for (int c = 0; c < numberOfColumnsOriented; c++) {
				if (numOfBlankPadCellsLeft > 0) {
					numOfBlankPadCellsLeft--;
					gridData[r][c] = null;
				} else {
					gridData[r][c] = gridConfigArray.getConfigAtIndex(arrayIndex++);
				}
			}
		}
	}

	/*
	 *  Set up the fragment's layout
	 */
	private RelativeLayout setupLayout(final FragmentActivity currentActivity) {
		RelativeLayout menuLayout= new RelativeLayout(currentActivity);
		// Skipped only when the parent plugin's type matches the BI_BlankCanvas screen type.
		// Otherwise the background swallows clicks and hands its touches to the admin touch
		// listener.
		if (getParentPlugin()==null || !getParentPlugin().getConfig().getPluginType().equals(BI_BlankCanvas.getScreenType())) {
			// Creates a "sink" for accidental touches on the background.
			menuLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Do Nothing
				}
			});
			menuLayout.setOnTouchListener(new AUL_AdminTouchListener(currentActivity));
		}
		
		// Add a background unless the parent plugin already uses the same background file
		
		if(parentPlugin==null || !getConfig().stringForKey("bgFile").equals(parentPlugin.getConfig().stringForKey("bgFile"))){
			// Set background image
			AUL_Background bg = new AUL_Background(currentActivity, getConfig().intForKey("bgFileScaleProportional"));
			// An empty bgFile falls back to the SCbgImg key. The name is resolved against the
			// app's files directory.
			String bgFileName=getConfig().stringForKey("bgFile");
			if ("".equals(bgFileName)) {
				bgFileName=getConfig().stringForKey("SCbgImg");
			}
			backgroundImage=bg.setImageBitmap(currentActivity.getFilesDir() + "/" +bgFileName, currentActivity);
			// No bitmap loaded: only without a container does the layout get a solid colour, which
			// is the config manager's background colour, or black when that is 0.
			if(backgroundImage==null){
				if(getContainer()==null){
					// No Container
					int colourBackground=AUL_ConfigMgr.getInstance().getColourBackground();
					if(colourBackground==0){
						colourBackground=Color.BLACK;
					}
					menuLayout.setBackgroundColor(colourBackground);
				}
			}
			else{
				menuLayout.addView(bg);
			}
		}
		// Moves past the outer layout's id so the row ids, startingId + r, do not collide with it.
		startingId++;
		clickLimiter = false;
		
		LinearLayout layout = new LinearLayout(currentActivity);
		// With a footer config, top and bottom padding each gain half of 10% of the screen height.
		// Example: a height of 1000 gives 100 / 2 = 50 extra on each side.
		if(getConfig().configForKey("scFtr")!=null){
			layout.setPadding(0, (int)iconEdgePaddingTop+(((int)(AUL_ConfigMgr.getInstance().getHeight(currentActivity)*0.1))/2),
				0,  (int)iconEdgePaddingBottom+(((int)(AUL_ConfigMgr.getInstance().getHeight(currentActivity)*0.1))/2));
		}
		

		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		layout.setLayoutParams(layoutLayoutParams);
		LinearLayout gridRow;

		/*
		 * Set up a LinearLayout for each row. The idea is each of this rows will vertically take an
		 * equal share of screen real estate and within each row will evenly spread out the columns
		 * sharing screen real estate.
		 */
		for (int r = 0; r < numberOfRowsOriented; r++) {
			gridRow = new LinearLayout(currentActivity);
			// The ids let the second loop find each row again with findViewById.
			gridRow.setId(startingId + r);

			LinearLayout.LayoutParams gridRowLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			gridRow.setLayoutParams(gridRowLayoutParams);

			layout.addView(gridRow);
		}

		/*
		 * Set up each Cell
		 */
		for (int r = 0; r < numberOfRowsOriented; r++) {
			// Row params are replaced with a MATCH_PARENT height and weight 1, so the rows share
			// the height equally.
			gridRow = (LinearLayout) layout.findViewById(startingId + r);

			LinearLayout.LayoutParams gridRowLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

			gridRow.setLayoutParams(gridRowLayoutParams);
			
			// Example: height 1200 over 4 rows gives rowH 300 and marginShaddow (300 * 0.01) / 2 =
			// 1.5, truncated to 1. Each edge padding of at least 1 is then reduced by 1, and
			// smaller paddings are kept as they are.
			int rowH = AUL_ConfigMgr.getInstance().getHeight(currentActivity)/numberOfRowsOriented;

			int marginShaddow = (int)((rowH*0.01)/2);

			int iconEdgePaddingTopi = (int) iconEdgePaddingTop >= marginShaddow ? (int) iconEdgePaddingTop - marginShaddow : (int) iconEdgePaddingTop;
			int iconEdgePaddingBottomi = (int) iconEdgePaddingBottom >= marginShaddow ? (int) iconEdgePaddingBottom - marginShaddow : (int) iconEdgePaddingBottom;
			int iconEdgePaddingLefti = (int) iconEdgePaddingLeft >= marginShaddow ? (int) iconEdgePaddingLeft - marginShaddow : (int) iconEdgePaddingLeft;
			int iconEdgePaddingRighti = (int) iconEdgePaddingRight >= marginShaddow ? (int) iconEdgePaddingRight - marginShaddow : (int) iconEdgePaddingRight;
			
			gridRow.setPadding(iconEdgePaddingLefti, iconEdgePaddingTopi, iconEdgePaddingRighti, iconEdgePaddingBottomi);
			
			for (int c = 0; c < numberOfColumnsOriented; c++) {

				AUL_Config config = gridData[r][c];		
				
				// Inject empty space if needed
				if (config == null || (config.getPluginType().equals("blnk") && "".equals(config.stringForKey("cusico")))) {
					/** Empty Space */
					TextView emptySpaceTextView = new TextView(currentActivity);
					
					// Weight 1 makes the invisible spacer take one column's share. INVISIBLE,
					// unlike GONE, keeps that space, so the icons stay in their columns.
					LinearLayout.LayoutParams fillerTextViewLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
					emptySpaceTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					emptySpaceTextView.setLayoutParams(fillerTextViewLayoutParams);
					emptySpaceTextView.setText("Empty Space");
					emptySpaceTextView.setVisibility(View.INVISIBLE);
					gridRow.addView(emptySpaceTextView);
				} else {
					
					LinearLayout buttonFrame = new LinearLayout(currentActivity);
					
					buttonFrame.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams imageButtonLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
					imageButtonLayoutParams.gravity=Gravity.CENTER;
					buttonFrame.setLayoutParams(imageButtonLayoutParams);
					
					// A custom icon (cusico) wins over the SBImg image. A blank entry with a
					// custom icon also reaches this branch and shows that icon.
					String iconPath=config.stringForKey("cusico");
					if("".equals(iconPath)){
						iconPath=config.stringForKey("SBImg");
					}
					
					iconPath=currentActivity.getFilesDir() + "/" + iconPath;
					View container;
					// Click listeners get the plugin's container when it has one, otherwise this
					// screen's outer layout.
					if(getContainer()!=null){
						container= getContainer();
					}
					else{
						container=fragmentLayout;
					}
					
					
					// iconSize must name an IcoSzGroup constant. Enum.valueOf throws for any other
					// string and for null, so default only handles constants other than the three
					// named cases.
					switch (AUL_IcoSzFrame.IcoSzGroup.valueOf(iconSize)) {
						case icoSzM:
							
							AUL_IcoSzM ibtn=new AUL_IcoSzM(currentActivity);
							ibtn.loadIconBitmap(iconPath);
							
							buttonFrame.addView(ibtn);
							
							// Medium icons shrink to 85% height when there is more than one row,
							// and to 90% width when there is more than one column.
							if(numberOfRowsOriented>1){
								ibtn.setScaleY(0.85f);
							}
							if(numberOfColumnsOriented>1){
								ibtn.setScaleX(0.9f);
							}
							
							setMenuButtonsOnClickListener(config,currentActivity,ibtn,container,startingId, SCREEN_TYPE);
							break;
						case icoSzN:
							// Normal and large icons are sized from 30% and 50% of a cell by
							// createIcoSzNL, which also attaches their click listener.
							buttonFrame.addView(createIcoSzNL(0.3,iconPath,config));
							break;
						case icoSzL:
							buttonFrame.addView(createIcoSzNL(0.5,iconPath,config));
							break;
						default:
							// Any other size uses a plain ImageButton showing the bitmap scaled as
							// an icon by AUL_BitmapTools.
							Bitmap icon= AUL_BitmapTools.getScaledBitmap(iconPath, AUL_BitmapTools.BITMAP_ICON, false);
							ImageButton imageButton = new ImageButton(currentActivity);
							imageButton.setImageBitmap(icon);
							buttonFrame.addView(imageButton);
							setMenuButtonsOnClickListener(config,currentActivity,imageButton,container,startingId, SCREEN_TYPE);
							break;	
					}
					
					
					// Titles are shown when gvHIT is 0. Each is one line, ellipsized at the end,
					// with a black shadow.
					if(showTitle){
						TextView t= new TextView(currentActivity);
						t.setText(config.stringForKey("t")+"");
						t.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
						t.setPadding(0, 0,0,10);
						t.setShadowLayer(8, -3, 3, Color.BLACK);
						t.setLines(1);
						t.setEllipsize(TextUtils.TruncateAt.END);
						buttonFrame.addView(t);
					}

					// The whole frame, title included, is made clickable unless the entry is of
					// type blnk. A blank entry with a custom icon still gets a listener on the
					// icon itself for the medium, normal, large and default sizes.
					if(!config.getPluginType().equals("blnk")){
						setMenuButtonsOnClickListener(config,currentActivity,buttonFrame,container,startingId, SCREEN_TYPE);
					}

					gridRow.addView(buttonFrame);
					
				}
				arrayIndex++;
			}
			
		}
		
		menuLayout.addView(layout);
		
		return menuLayout;
	}
	
	/**
	 * Gives the icon a side of coeff times the larger of a cell's height and width, with the
	 * integer division done before scaling. Example: height 1600 over 4 rows and width 900 over 3
	 * columns with coeff 0.3 give rh 120 and rw 90, so maxSize is 120.
	 */
	private RelativeLayout createIcoSzNL(double coeff, String iconPath, AUL_Config config){
		int rh= (int) ((AUL_ConfigMgr.getInstance().getHeight(currentActivity)/numberOfRowsOriented)*coeff);
		int rw= (int) ((AUL_ConfigMgr.getInstance().getWidth(currentActivity)/numberOfColumnsOriented)*coeff);
		int maxSize=rh;
		if(rw>rh){
			maxSize=rw;
		}
		AUL_IcoButtonSzNL ibtn=new AUL_IcoButtonSzNL(currentActivity,maxSize);
		ibtn.loadIconBitmap(iconPath);
		// The icon sits in a RelativeLayout with weight 1, so it takes the frame's share of the
		// column.
		RelativeLayout icoContainer= new RelativeLayout(currentActivity);
		LinearLayout.LayoutParams containerLLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		containerLLayoutParams.gravity=Gravity.CENTER;
		
		icoContainer.setLayoutParams(containerLLayoutParams);
		icoContainer.addView(ibtn);
		View container;
		if(getContainer()!=null){
			container= getContainer();
		}
		else{
			container=fragmentLayout;
		}
		setMenuButtonsOnClickListener(config,currentActivity,ibtn,container,startingId, SCREEN_TYPE);
		return icoContainer;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle instanceState) {
		// Saved so that recreation reuses the same id range instead of taking a new one: the
		// layout's own id, as setupLayout has already moved startingId one past it.
		instanceState.putInt(STARTING_ID, fragmentLayout != null ? fragmentLayout.getId() : startingId);
		super.onSaveInstanceState(instanceState);
	}
	
	/**
	 * Repeats the standard icon transaction with the outer layout's id. It only runs once the
	 * layout has been built.
	 */
	@Override
	public void onReselected() {
		if(fragmentLayout!=null){
			AUL_PluginMgr controller=AUL_PluginMgr.getInstance();
			controller.startStandardIconTransaction(currentActivity, getConfig(), fragmentLayout.getId(), true, getScreenType()+startingId, true);
		}
		
	}
	
	/**
	 * Determine if we can host a banner
	 * 
	 * @return true
	 */
	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}
}
