/*
 * Builds a grid of buttons for a submenu from a config object, which holds row, column and blank
 * counts for portrait and landscape, padding values and a list of entries under "sm". createView
 * reads the config and picks the portrait or landscape dimensions. It then lays the entries into a
 * two-dimensional array in row-major order after a count of leading blank cells, and setupLayout
 * turns that array into a RelativeLayout holding rows of weighted LinearLayouts. setupLayout also
 * composes a shared LayerDrawable from an optional tile image, a gradient and an optional gloss
 * layer. updateButtons later waits for the buttons to be measured, insets the gloss layer by their
 * height and gives every button a pressed state and a normal state.
 */
package com.pribevel.buildit.plugins;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.admin.AUL_AdminTouchListener;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.utils.AUL_BitmapTools;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.widgets.AUL_Background;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BI_ButtonGridSubMenu extends AUL_Plugin {

	private static final String STARTING_ID = "bgsm-startingId";
	private static final String ICON_EDGE_PADDING_LEFT = "icoEdgPadL";
	private static final String ICON_EDGE_PADDING_RIGHT = "icoEdgPadR";
	private static final String ICON_EDGE_PADDING_TOP = "icoEdgPadT";
	private static final String ICON_EDGE_PADDING_BOTTOM = "icoEdgPadB"; 
	private static final String ICON_MAX_HEIGHT = "icoMaxH"; 
	private static final String KEY_ICON_GRADIENT_TYPE = "icoGradTyp";
	private static final String KEY_ICON_STROKE_TYPE = "icoStrokTyp";
	private static final String KEY_ICON_SHADING_TYPE = "icoShadTyp";
	/**
	 * Codes compared with the integers stored under icoShadTyp, icoStrokTyp and icoGradTyp;
	 * setupLayout handles only some of them and shows a Toast naming any other value.
	 */
	private static final int SHADING_ANGLE_LEFT	= 2;
	private static final int SHADING_GLOSSY_CURVED_LARGE_ARC = 4;
	private static final int SHADING_NONE = 0;
	private static final int SHADING_ROUNDED = 1;
	private static final int SHADING_ANGLE_RIGHT = 3;
	private static final int STROKE_BEVEL_UP = 4;
	private static final int GRADIENT_LINEAR_SMOOTH_STANDARD = 0;
	private static final int STROKE_INNER_BEVEL_DOWN = 2;
	private static final int STROKE_GRADIENT_FRAME = 3;
	private static final int GRADIENT_LINEAR_SMOOTH_EXTREME = 1;
	private static final int STROKE_SOLID = 1;
	private static final int GRADIENT_LINEAR_SMOOTH_BRIGHT_TO_NORMAL = 2;
	private static final int GRADIENT_SOLID = 4;
	private static final int GRADIENT_LINEAR_GLOSSY_STANDARD = 3;
	private static final int STROKE_NONE = 0;
	private static final String KEY_ICO_ROUNDED_CORNER = "icoCnrRad";
	private static final String GRID_VIEW_NUM_ROWS = "gvNR";
	private static final String GRID_VIEW_NUM_COLS = "gvNC";
	private static final String GRID_VIEW_NUM_LANDSCAPE_ROWS = "gvNLR";
	private static final String GRID_VIEW_NUM_LANDSCAPE_COLS = "gvNLC";
	private static final String GRID_VIEW_LANDSCAPE_BLANKS = "gvLBlnkIcos";
	private static final String GRID_VIEW_PORTRAIT_BLANKS = "gvPBlnkIcos";
    private static final String SCREEN_TYPE = "bgsm";
    
    
    /**
     * -2 marks that no layout id has been taken yet, so createView then asks AUL_PluginMgr for
     * one. After setupLayout it holds one more than the root view's id.
     */
    private int startingId = -2;
    
    private float iconEdgePaddingLeft;
	private float iconEdgePaddingRight;
	private float iconEdgePaddingTop;
	private FragmentActivity currentActivity;
	private int iconMaxHeight;
	private String iconSize;
	/**
	 * Tallest button height seen by updateButtons; it is never reset, so it only grows across
	 * calls and views.
	 */
	private int maxHeight = 0;
	
	private int numberOfPortraitRows = 0;
	private int numberOfPortraitColumns = 0;
	private int numberOfLandscapeColumns = 0;
	private int numberOfLandscapeRows = 0;
	/**
	 * Number of leading grid cells left empty before entries start, copied from the blank count of
	 * the chosen orientation.
	 */
	private int numberOfBlankPadCells = 0;
	/**
	 * Row and column counts of the orientation chosen by configureOrientationReliantVariables;
	 * they size gridData and drive every layout loop.
	 */
	private int numberOfRowsOriented;
	private int numberOfColumnsOriented;
	private int arrayIndex;
	/**
	 * Indexed [row][column]; a null cell becomes invisible filler in setupLayout.
	 */
	private AUL_Config[][] gridData;
	private RelativeLayout fragmentLayout;
	private View view;
	/**
	 * Buttons of the current view; read on the retry timer's thread and on the UI thread, and
	 * replaced with an empty list when the view is destroyed.
	 */
	private volatile ArrayList<Button> buttons;
	private int numberOfPortraitBlanks;
	private int numberOfLandscapeBlanks;
	private AUL_Config onion;
	/**
	 * Shared background layers for all buttons, built in setupLayout; updateButtons insets its
	 * gloss layer and reuses it as the normal state.
	 */
	private LayerDrawable buttonBackground;
	/**
	 * Index of the gloss layer within buttonBackground, or -1 when no gloss layer has been added.
	 */
	private int shadingDrawablePosition = -1;
	private float iconEdgePaddingBottom;
	private Bitmap backgroundImage;
	private ImageView backButton;
	/**
	 * Eight radii, an x and y pair per corner in GradientDrawable order, shared by the gradient
	 * layer and the pressed-state mask.
	 */
	private float[] roundedCorner;

	public BI_ButtonGridSubMenu() {
		super();
	}
	
	public static String getScreenType(){
		return SCREEN_TYPE;
	}
	
	@Override
	public View createView(FragmentActivity activity) {
		
		// onCreateView sets startingId before calling here, so a new id is requested only when
		// createView runs before any id was assigned.
		if (startingId == -2){
			AUL_PluginMgr pluginMgr = AUL_PluginMgr.getInstance();
			startingId = pluginMgr.getLayoutId();					
		}
		
		onion = super.getConfig();
		numberOfPortraitRows = onion.intForKey(GRID_VIEW_NUM_ROWS);
		numberOfPortraitColumns = onion.intForKey(GRID_VIEW_NUM_COLS);
		numberOfLandscapeRows = onion.intForKey(GRID_VIEW_NUM_LANDSCAPE_ROWS);
		numberOfLandscapeColumns = onion.intForKey(GRID_VIEW_NUM_LANDSCAPE_COLS);
		// Padding values are read as ints, kept as floats and cast back to int when applied.
		iconEdgePaddingLeft = onion.intForKey(ICON_EDGE_PADDING_LEFT);
		iconEdgePaddingRight = onion.intForKey(ICON_EDGE_PADDING_RIGHT);
		iconEdgePaddingTop = onion.intForKey(ICON_EDGE_PADDING_TOP);
		iconEdgePaddingBottom = onion.intForKey(ICON_EDGE_PADDING_BOTTOM);
		iconMaxHeight = onion.intForKey(ICON_MAX_HEIGHT);
		iconSize = onion.stringForKey("icoSz");
		numberOfLandscapeBlanks = onion.intForKey(GRID_VIEW_LANDSCAPE_BLANKS);
		numberOfPortraitBlanks = onion.intForKey(GRID_VIEW_PORTRAIT_BLANKS);
		// Reset before the orientation choice, so if neither orientation is valid the grid has no
		// leading blanks.
		numberOfBlankPadCells = 0;
		
		// Must run before the allocation below, which is sized by the oriented row and column
		// counts.
		configureOrientationReliantVariables(activity.getResources().getConfiguration().orientation);

		int[] gridDimensions = new int[]{numberOfRowsOriented,numberOfColumnsOriented};
		// Array.newInstance with a dimension array creates a [rows][columns] array with every cell
		// null; a zero count yields an empty grid and no rows.
		gridData = (AUL_Config[][]) Array.newInstance(AUL_Config.class, gridDimensions);
		
		fillGridDataArray();

		return setupLayout(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		AUL_PluginMgr pluginMgr = AUL_PluginMgr.getInstance();	
		
		currentActivity = getActivity();
		
		// A fresh fragment takes a new layout id; a recreated one reuses the saved root id so its
		// ids and reselection tag match the earlier view.
		if (savedInstanceState == null) {
			startingId = pluginMgr.getLayoutId();	
		}else{
			startingId = savedInstanceState.getInt(STARTING_ID);
		}
	
		view = createView(currentActivity);
		
		super.setupFrameUi();
		
		return view;
	}

	public void updateButtons(final FragmentActivity activity) {
		try{
			if (buttons == null || buttons.isEmpty()){
				return;
			}
				
			// Buttons not yet laid out report 0, so the maximum stays 0 until at least one has
			// been measured.
			for (Button button : buttons){
				int height = button.getHeight();
	
				if (height > maxHeight){
					maxHeight = height;
				}
			}
	
			// Buttons report a height of 0 until they have been laid out, so this retries every
			// 100 ms on a timer thread until some button has a real height, or until the view is
			// destroyed and onDestroyView empties the list.
			if (maxHeight == 0){
				final Timer timer = new Timer();
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run(){
						// Each retry has its own timer, whose thread ends with this run.
						timer.cancel();
						updateButtons(activity);
					}
				};
				timer.schedule(timerTask, 100l);
			}else{

				// Example with maxHeight 200: a phone gets sides 20 and top 8, a tablet 10 for
				// both. With maxHeight 15 a phone gets sides 1 and top 0, which the check below
				// raises to 1.
				int paddingSides;
				int paddingTop;
				
				//Device Type specific padding
				if (BI_LoadContentServerFile.isTablet(activity)){
					paddingSides = (int)(maxHeight * .05);
					paddingTop = (int)(maxHeight * .05);				
				}else{
					paddingSides = (int)(maxHeight * .1);	
					paddingTop = (int)(maxHeight * .04);
									
				}
				
				if (paddingSides == 0){
					paddingSides = 1;
				}
				if (paddingTop == 0){
					paddingTop = 1;
				}
						
				// Insets the gloss layer on the left, top and right, and by half the tallest
				// button height at the bottom, so it covers at most the upper half of such a
				// button.
				if (shadingDrawablePosition >= 0){
					buttonBackground.setLayerInset(shadingDrawablePosition, paddingSides, paddingTop, paddingSides, maxHeight/2);
				}
				
				// Translucent dark overlay with the same corners, layered over the normal
				// background to show the pressed state.
				GradientDrawable darkMask = new GradientDrawable();
				darkMask.setShape(GradientDrawable.RECTANGLE);
				darkMask.setCornerRadii(roundedCorner);
				darkMask.setColor(Color.argb(150,30,30,30));
				
				final LayerDrawable pressedDrawable = new LayerDrawable(new Drawable[]{buttonBackground,darkMask});
				
				// Backgrounds are set on the UI thread because this method also runs from the
				// timer thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					@SuppressLint("NewApi")
					public void run() {
						for (Button button: buttons){ 
							// Each button gets its own StateListDrawable, but all of them share
							// the same pressed and normal drawables. The empty state set matches
							// any state, so it is added after the pressed state, which is matched
							// first.
							StateListDrawable states = new StateListDrawable();
							states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
							states.addState(new int[]{}, buttonBackground);
							
							// setBackground exists from API 16; older versions use
							// setBackgroundDrawable.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
								button.setBackground(states);
							}else{
								button.setBackgroundDrawable(states);
							}
						}
					}
				});
			}
		}catch(Exception e){
			// Any exception is logged and not rethrown, so a failed update leaves the view in
			// place.
			AUL_Log.e(getClass().getName(), "Error updating buttons", e);
		}
	}

	
	/**
	 * Chooses which row, column and blank counts to use, where a set is valid only when both its
	 * rows and columns are non-zero. When only one set is valid it is used whatever the device
	 * orientation; when both are valid the current orientation decides, and the choice is passed
	 * to AUL_ConfigMgr. If neither set is valid, or both are and the orientation is neither
	 * portrait nor landscape, the oriented counts keep their previous values.
	 */
	private void configureOrientationReliantVariables(int orientation){
		boolean portraitConfigurationValid = true;
		boolean landscapeConfigurationValid = true;
		
		if (numberOfPortraitColumns == 0 || numberOfPortraitRows == 0){
			portraitConfigurationValid = false;
		}
		
		if (numberOfLandscapeColumns == 0 || numberOfLandscapeRows == 0){
			landscapeConfigurationValid = false;
		}

		if (portraitConfigurationValid || landscapeConfigurationValid){
			if (portraitConfigurationValid && !landscapeConfigurationValid){
				
				numberOfRowsOriented = numberOfPortraitRows;
				numberOfColumnsOriented = numberOfPortraitColumns;
				numberOfBlankPadCells = numberOfPortraitBlanks;
				AUL_ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_PORTRAIT);
				
			}else if (landscapeConfigurationValid && !portraitConfigurationValid){

				numberOfRowsOriented = numberOfLandscapeRows;
				numberOfColumnsOriented = numberOfLandscapeColumns;
				numberOfBlankPadCells = numberOfLandscapeBlanks;
				AUL_ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_LANDSCAPE);
			}else if (orientation == Configuration.ORIENTATION_PORTRAIT){
				
				numberOfRowsOriented = numberOfPortraitRows;
				numberOfColumnsOriented = numberOfPortraitColumns;
				numberOfBlankPadCells = numberOfPortraitBlanks;
				AUL_ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_PORTRAIT);
								
			}else if (orientation == Configuration.ORIENTATION_LANDSCAPE){
				numberOfRowsOriented = numberOfLandscapeRows;
				numberOfColumnsOriented = numberOfLandscapeColumns;
				numberOfBlankPadCells = numberOfLandscapeBlanks;		
				AUL_ConfigMgr.getInstance().setOrientation(Configuration.ORIENTATION_LANDSCAPE);
			}
		}
	}
	
	/**
	 * Fills gridData row by row from the "sm" entries. Example with 2 rows, 3 columns and 1 blank:
	 * [0][0] stays null, and [0][1], [0][2], [1][0], [1][1] and [1][2] get entries 0 to 4. With no
	 * "sm" array the grid keeps its all-null cells.
	 */
	private void fillGridDataArray(){
		AUL_ConfigArray dataArray = onion.arrayForKey("sm");
	
		if (dataArray != null){
			arrayIndex = 0;
			int padding = numberOfBlankPadCells;
			
			arrayIndex = 0;
			// Clears any earlier contents before the fill.
			for (int x = 0; x<numberOfRowsOriented; x++){
				for (int y = 0; y<numberOfColumnsOriented; y++){
					gridData[x][y] = null;
				}
			}
			
			for (int x = 0; x<numberOfRowsOriented; x++){
				for (int y = 0; y<numberOfColumnsOriented; y++){
					if (padding > 0){
						padding--;
						gridData[x][y] = null;
					}else{
						gridData[x][y] = dataArray.getConfigAtIndex(arrayIndex++);
					}
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	private RelativeLayout setupLayout(final FragmentActivity currentActivity){
		buttons = new ArrayList<Button>();

		int gradientType = this.getConfig().intForKey((KEY_ICON_GRADIENT_TYPE));
		int strokeType = this.getConfig().intForKey(KEY_ICON_STROKE_TYPE);
		int shadingType = this.getConfig().intForKey(KEY_ICON_SHADING_TYPE);
		roundedCorner = null;
		float radius = this.getConfig().intForKey(KEY_ICO_ROUNDED_CORNER);
                                
        // A corner setting of 0 falls back to 10.
        if (radius == 0){
        	radius = 10;
        }
        
        float[] largeArcCorner;
        // Example with radius 10: a tablet gets corners of 10, a gloss arc of 10 on top and 5 at
        // the bottom, and tile corners of 5. A phone gets corners of 20, an arc of 20 on top and
        // 10 at the bottom, and tile corners of 10. The first four values are the top corners and
        // the last four the bottom ones.
        if (BI_LoadContentServerFile.isTablet(currentActivity)){
        	roundedCorner = new float[]{radius,radius,radius,radius,radius,radius,radius,radius};
        	largeArcCorner = new float[]{radius,radius,radius,radius,radius/2,radius/2,radius/2,radius/2};
        	radius = radius/2;
		}else{
			roundedCorner = new float[]{radius*2,radius*2,radius*2,radius*2,radius*2,radius*2,radius*2,radius*2};
			largeArcCorner = new float[]{radius*2,radius*2,radius*2,radius*2,radius,radius,radius,radius};
		}
	
        
        GradientDrawable gd = null;
       
        ArrayList<Drawable> drawables = new ArrayList<Drawable>();
   
        Drawable tileFinalDrawable = null;
		try{
			
			// The tile image name comes only from the first submenu entry; a null array or null
			// first entry raises the NullPointerException caught below.
			AUL_ConfigArray subMenuArray = this.getConfig().arrayForKey("sm");
			AUL_Config firstEntry = subMenuArray.getConfigAtIndex(0);
			String tileBG = firstEntry.stringForKey("icoCusBGTileImg");
			
			if (!"".equals(tileBG)){
				// BitmapFactory returns null when the file is missing or cannot be decoded, and
				// then no tile layer is added.
				Bitmap tileBitmap = BitmapFactory.decodeFile(currentActivity.getFilesDir() + "/" + tileBG);
			
				if (tileBitmap != null){
					AUL_BitmapTools bitmapTools = new AUL_BitmapTools(tileBitmap);
					bitmapTools.addCorners(radius);
					tileFinalDrawable = AUL_BitmapTools.bitmapToDrawable(bitmapTools.getCurrentBitmap());
				
					if (tileFinalDrawable != null){
						drawables.add(tileFinalDrawable);
					}
					
				}
				
			}
		}catch(NullPointerException e){
			AUL_Log.e("BGSM", "No sub menu",e);
		}

        // Layers are added in drawing order: the tile first, the gradient over it, and the gloss
        // on top.
        switch (gradientType){
        	case GRADIENT_LINEAR_SMOOTH_EXTREME:
        		// Over a tile, the gradient shades from transparent to dark so the image shows
        		// through; without one it uses the table row colour fading to dark grey at the
        		// bottom.
        		if (drawables.contains(tileFinalDrawable)){
        			gd = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] {0,0,Color.argb(10, 0, 0, 0),Color.argb(130,0,0,0)});
        		}else{
        			gd = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] {AUL_ConfigMgr.getInstance().getColourTableRow(),AUL_ConfigMgr.getInstance().getColourTableRow(),AUL_ConfigMgr.getInstance().getColourTableRow(),Color.argb(255,30, 30, 30)});
        		}
            	gd.setShape(GradientDrawable.RECTANGLE);
            	gd.setCornerRadii(roundedCorner);

            	drawables.add(gd);
            	break;
            case GRADIENT_LINEAR_SMOOTH_BRIGHT_TO_NORMAL:
            	// With glossy shading the gradient is a plain table row colour, and the gloss
            	// layer adds the highlight; otherwise it starts from white.
            	if (shadingType == SHADING_GLOSSY_CURVED_LARGE_ARC){
            		gd = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] {AUL_ConfigMgr.getInstance().getColourTableRow(),AUL_ConfigMgr.getInstance().getColourTableRow()});
            	}else{
            		gd = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] {Color.WHITE,AUL_ConfigMgr.getInstance().getColourTableRow(),AUL_ConfigMgr.getInstance().getColourTableRow()});
            	}
            		
            	gd.setShape(GradientDrawable.RECTANGLE);
            	gd.setCornerRadii(roundedCorner);

            	drawables.add(gd);
                break;
            case GRADIENT_LINEAR_GLOSSY_STANDARD:
        		gd = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] {AUL_ConfigMgr.getInstance().getColourTableRow(),AUL_ConfigMgr.getInstance().getColourTableRow()});
        	
        		gd.setShape(GradientDrawable.RECTANGLE);
        		gd.setCornerRadii(roundedCorner);
        	
      
        		drawables.add(gd);
        		break;
            default:
            	// For any other gradient code gd stays null, no gradient layer is added and
            	// buttons get a null initial background.
            	Toast.makeText(currentActivity, "GRADIENT TYPE NOT IMPLEMENTED: " + gradientType , Toast.LENGTH_LONG).show();
            	break;
        }

        switch (strokeType){
        	case STROKE_NONE:
        		//Do Nothing
        		break;
        	default:
        		Toast.makeText(currentActivity, "STROKE TYPE NOT IMPLEMENTED: " + strokeType , Toast.LENGTH_LONG).show();
        		break;
        }
        
        switch (shadingType){
        	// The gloss case falls through to the SHADING_NONE break, which keeps it out of the
        	// default Toast.
        	case SHADING_GLOSSY_CURVED_LARGE_ARC:
        		GradientDrawable glossDrawable = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] {Color.argb(130,255,255,255), Color.argb(10,255,255,255)});
        		glossDrawable.setCornerRadii(largeArcCorner);
        		glossDrawable.setShape(GradientDrawable.RECTANGLE);
        		// Records the index this layer will have, which updateButtons uses to inset it.
        		shadingDrawablePosition = drawables.size();
        		drawables.add(glossDrawable);
        	case SHADING_NONE:
        		break;
        	default:
        		Toast.makeText(currentActivity, "SHADING TYPE NOT IMPLEMENTED: " + shadingType , Toast.LENGTH_LONG).show();
        		break;
        }
            
		Drawable[] drawablesArray = new Drawable[drawables.size()];
		drawables.toArray(drawablesArray);
            

        buttonBackground = new LayerDrawable(drawablesArray);
	
        fragmentLayout = new RelativeLayout(currentActivity);
        // Consumes clicks on empty areas so they do not reach views beneath this fragment.
        fragmentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// stop click 'through'
			}
        });
        fragmentLayout.setOnTouchListener(new AUL_AdminTouchListener(currentActivity));
	
        int bgColor = AUL_ConfigMgr.getInstance().getColourBackground();
        // A colour of 0 from the config falls back to black, and the colour is applied only when
        // there is no container.
        if (bgColor == 0){
        	bgColor = Color.BLACK;
        }

        
        if (getContainer() == null){
        	fragmentLayout.setBackgroundColor(bgColor);
        }
        
        // A background image is added only when there is no parent plugin or this screen's bgFile
        // differs from the parent's, so a screen sharing its parent's bgFile adds none of its own.
        if (parentPlugin == null || !this.getConfig().stringForKey("bgFile").equals(parentPlugin.getConfig().stringForKey("bgFile"))){
        	AUL_Background background = new AUL_Background(currentActivity, this.getConfig().intForKey("bgFileScaleProportional"));

        	backgroundImage = background.setImageBitmap(currentActivity.getFilesDir() + "/" + this.getConfig().stringForKey("bgFile"), currentActivity);
        	fragmentLayout.addView(background);
        }
        
        // Ids are consecutive: with startingId 100 the root gets 100, startingId becomes 101, rows
        // get 101, 102 and so on, and the click listeners below receive 101.
        fragmentLayout.setId(startingId);
        startingId++;
        clickLimiter = false;

        LinearLayout mainLayout = new LinearLayout(currentActivity);
        
        int actionBarHeight = 0;
        
       	TypedValue tv = new TypedValue();
       	// Top padding reserves the action bar's height only when the theme defines one and there
       	// is no container.
       	if (currentActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true) && getContainer() == null) {
       		actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,currentActivity.getResources().getDisplayMetrics());
       	}
       	
       
    
		mainLayout.setPadding((int) iconEdgePaddingLeft, (int) iconEdgePaddingTop + actionBarHeight, (int) iconEdgePaddingRight, (int) iconEdgePaddingBottom);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		mainLayout.setLayoutParams(layoutLayoutParams);

        for (int x = 0; x< numberOfRowsOriented; x++){
                LinearLayout gridRow = new LinearLayout(currentActivity);
                
                
                gridRow.setId(startingId + x);
                
                LayoutParams gridRowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
    
                gridRow.setLayoutParams(gridRowLayoutParams);
                
                mainLayout.addView(gridRow);
        }

        AUL_Config cellData;
        // Rows are looked up again by id and given full-height weighted params, so the rows share
        // the height equally.
        for (int x = 0; x < numberOfRowsOriented; x++) {
                LinearLayout gridRow = (LinearLayout)mainLayout.findViewById(startingId + x);

                LayoutParams gridRowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
                gridRow.setLayoutParams(gridRowLayoutParams);

                gridRow.setPadding((int) iconEdgePaddingLeft, (int) iconEdgePaddingTop, (int) iconEdgePaddingRight, (int) iconEdgePaddingBottom);
                
                for (int y = 0; y< numberOfColumnsOriented; y++){
        		
                        cellData = gridData[x][y];
                        // Null cells and entries of type "blnk" get an invisible TextView;
                        // INVISIBLE keeps its weighted space, so the other cells do not stretch
                        // into it.
                        if (cellData == null || cellData.getPluginType().equals("blnk")){
                        	TextView emptySpaceTextView = new TextView(currentActivity);
                        	LayoutParams fillerTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
                        	emptySpaceTextView.setGravity(Gravity.CENTER);
                        	emptySpaceTextView.setLayoutParams(fillerTextViewLayoutParams);
                        	emptySpaceTextView.setText("Empty Space");
                           	
                        	emptySpaceTextView.setVisibility(View.INVISIBLE);
                        	gridRow.addView(emptySpaceTextView);
                        }else{
                        	//Linear layout to hold the button in, so extra padding doesn't increase the buttons relative size
                        	LinearLayout buttonLayout = new LinearLayout(currentActivity);
                        	// Scaling changes only how views are drawn, not their measured size,
                        	// so these scales leave gaps between buttons without changing the
                        	// grid's layout.
                        	buttonLayout.setScaleX(0.98f);
                        	
                        	buttonLayout.setOrientation(LinearLayout.VERTICAL);
                        	LayoutParams imageButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
                        	imageButtonLayoutParams.gravity = Gravity.CENTER;
                        	buttonLayout.setLayoutParams(imageButtonLayoutParams);
                        	
                        	Button button = new Button(currentActivity);
                        	button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        	button.setScaleX(0.9f);
                        	button.setScaleY(0.9f);

                        	button.setMaxHeight(iconMaxHeight);
                        	buttonLayout.addView(button);
                        	
                        	String text = cellData.stringForKey("t");
                        	if ("".equals(text)){
                        		text = " ";
                        	}
                        	
                        	button.setText(text);
                        	
                        	int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
                        	if (textColor == 0){
                        		textColor = Color.BLACK;
                        	}
                        
                        	button.setTextColor(textColor);
     
                        	// The button starts with the plain gradient; updateButtons replaces it
                        	// with the state list once heights are known.
                        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                        		button.setBackground(gd);

                        	}else{
                        		button.setBackgroundDrawable(gd);
                        	}
                        	
                        	buttons.add(button);
                        	
                        	View container;
                        	if (getContainer() != null){
            					container = getContainer();
            				}else{
            					container = fragmentLayout;
            				}
                        	
                        	// The wrapper and the button get the same handler, each given the
                        	// container the screen is shown in and the current startingId.
                        	setMenuButtonsOnClickListener(cellData, currentActivity, buttonLayout, container, startingId, SCREEN_TYPE);
                        	setMenuButtonsOnClickListener(cellData, currentActivity, button, container, startingId, SCREEN_TYPE);
  
                        	gridRow.addView(buttonLayout);
                        } arrayIndex++;
                }    
        }
    	
        // Called before the view is attached, so heights are still 0 here and the first pass
        // schedules the timed retry.
        updateButtons(currentActivity);
        
        fragmentLayout.addView(mainLayout);
        
        return fragmentLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}	

	/**
	 * The buttons go with the view, so a layout retry still waiting for them ends; a new view
	 * starts its own.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		buttons = new ArrayList<Button>();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		// The root's own id: setupLayout has already moved startingId one past it.
		outState.putInt(STARTING_ID, fragmentLayout != null ? fragmentLayout.getId() : startingId);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onReselected() {
		// The tag combines the screen type with startingId, which stays the same after recreation
		// because onSaveInstanceState saves the root's id.
		AUL_PluginMgr.getInstance().startStandardIconTransaction(currentActivity, this.getConfig(), fragmentLayout.getId(), true,BI_ButtonGridSubMenu.getScreenType() + startingId, true);
	}

	public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr aulConfigMgr) {
	}
	
	@Override
	public boolean canHostBrandingBanner(){
		return true;
	}

}
