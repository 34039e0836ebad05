/*
 * Builds a dialog whose window is anchored by gravity (bottom by default) and whose content comes
 * from one inflated layout: a fixed frame (llStatGroup) holding the title, buttons and divider
 * lines, and a variable container (llVariableGroup) that receives strip rows, an icon grid, a
 * message, an edit field, wheels or any custom view. Setters mostly store colours, items and
 * listeners in fields; show() empties the container in strip or grid mode, prepareShowRes builds
 * rows from those fields, and initWindowView installs the root view with the computed width and
 * height. Static factories instead fill the container at creation and set realHeight directly, so
 * their content is kept across show(). Nested helpers inflate a grid password view or three
 * wheels, and DatePickerDialog wires those wheels as year, month and day.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.gridpasswordview.GridPasswordView;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.WheelView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.Calendar;

// dialog sliding in from the bottom; strip items or a grid of 4 icons per row
@SuppressLint("NewApi")
public class CustomSlidDialog extends Dialog{
	/**
	 * Sentinel for "not configured": the colour, selector and size fields start at -2, and each
	 * use site applies its value only when it differs from -2, so a colour whose int value is
	 * exactly -2 is treated as unset.
	 */
	private static final int DEF_NOT_SET = -2;
	/**
	 * Icons per grid row; initIconView divides both the usable width and the icon count by this
	 * value.
	 */
	private final int HORIZONTAL_ICON_NUM = 4;
	private final int MAX_SCALE_OF_HEIGHT = 2;
	/**
	 * A grid with more rows than this gets the capped maxHeight instead of a height computed from
	 * its rows.
	 */
	private final int FIT_GRIP_ROW = 2;
	/**
	 * Upper bounds passed to confirmParm: at most 12 icons in grid mode and 36 in strip mode.
	 */
	private final int MAX_GRID_ITEM = 12;
	private final int MAX_STRIP_ITEM = 36; 
	/**
	 * Values stored in isStripItem; prepareShowRes builds strip rows for 1, a grid for 2, and
	 * neither for any other value (0 by default).
	 */
	public final static int STRIP_DIALOG = 1;
	public final static int GRID_DIALOG = 2;
	
    /**
     * Set once in initDialog: maxHeight is half the display height (the cap for strip and grid
     * heights) and maxWidth the full width (the base for grid cell width).
     */
    private int maxHeight;
    private int maxWidth;
    /**
     * Written to the window attributes by initWindowView; strip and grid modes recompute them on
     * each show, while factories and setDialogRealHeight set them directly.
     */
    private int realHeight;
    private int realWidth;
    private LayoutInflater inflater;
    /**
     * llVariableGroup holds the mode-specific content and is cleared on show in strip or grid
     * mode; llStatGroup is the outer frame holding title, buttons and lines, looked up by id in
     * the setters.
     */
    private LinearLayout llVariableGroup;
    private LinearLayout llStatGroup;
    private Activity context;
    private View viewParent;
    private String[] items;
    private int[] icons;
    /**
     * Two click listener kinds; setItemButtomOnclick consults the text listener first and falls
     * back to the order listener only when the text one is null.
     */
    private CustomSlidDialogItemOnClickListener listener;
    private CustomSlidDialogOrderItemOnClickListener orderItemOnClickListener;
    private TextView tvMsg;
    private Window window;
    
    private int titleLineColor = DEF_NOT_SET;
    private int lineColor = DEF_NOT_SET;
    private int textColor = DEF_NOT_SET;
    private int imgFilterColor = DEF_NOT_SET;
    /**
     * Index of the strip row drawn in selected state; any value outside 0..icons.length-1, such as
     * the -1 used by setStripItems, selects no row.
     */
    private int selectIcon;
    private int itemSelector = DEF_NOT_SET;
    public static final int STRIP_STYLE_DEFAULT = -1;
    public static final int STRIP_STYLE_CENTER_ALIGN = 0;
    public static final int STRIP_STYLE_JUSTIFY_ALIGN = 1;
    public static final int STRIP_STYLE_TEXT_VERTICAL_CENTER_ALIGN = 2;
    /**
     * One of the STRIP_STYLE_ constants, read by setStripItemStyle each time strip rows are built.
     */
    private int stripItemStyle = STRIP_STYLE_DEFAULT;
    /**
     * Current build mode, STRIP_DIALOG or GRID_DIALOG once items are set, otherwise 0.
     */
    private int isStripItem = 0;
    private float stripTextSize = DEF_NOT_SET ;
    /**
     * Created only by editDialog; every edit-related setter is a no-op and getTypeString returns
     * null when this is null.
     */
    private EditText etSingle;
    
    /**
     * Character limit enforced by the watcher from initEditInputType; a value of 0 or less
     * disables truncation.
     */
    private int maxLength = 32; 
    /**
     * Set by setDialogGravity; when true initWindowView uses MATCH_PARENT width and ignores
     * realWidth.
     */
    private boolean isFullWhith = false;
    
    
    /**
     * Inflates the grid password layout and exposes its GridPasswordView. With a non-null parent
     * LayoutInflater attaches the layout and rootView is the parent itself; with null it is the
     * layout's own root, which GridPwdViewDialog adds to the dialog container.
     */
    public static class GridPwdViewDialogUtil{
    	private View rootView;
    	public GridPasswordView pwdView;
    	public GridPwdViewDialogUtil(Context context,ViewGroup parent){
    		
    		LayoutInflater inflater =LayoutInflater.from(context);
    		rootView = inflater.inflate(R.layout.dialog_gridpwd_style,parent);
    		pwdView = (GridPasswordView) rootView.findViewById(R.id.gpv_pwd);
    		
    	}
    	
    	/**
    	 * Returns null when the layout had no password view with that id.
    	 */
    	public String getPwdViewString(){
    		return pwdView != null ? pwdView.getPassWord() : null;
    	}
    	
    	
    }
    /**
     * Inflates the three-wheel layout and exposes the wheels, centre text and description;
     * wheelGroupHeight stays 0 until initWheelVisibleItems runs, and wheelDialog reads it for its
     * sizes, so that call must come first.
     */
    public static class WheelViewDialogAttach {
    	private View rootView;
    	 public LinearLayout containerView;
    	 public WheelView wheel1; 
    	 public WheelView wheel2;
    	 public WheelView wheel3;
    	 public TextView centerView;
    	 public TextView wheelDesp;
    	 public int wheelGroupHeight;
    	 public WheelViewDialogAttach(Context context,ViewGroup parent) {
    		 LayoutInflater inflater =LayoutInflater.from(context);
    		 rootView = inflater.inflate(R.layout.dialog_wheel_style, parent); 
    		 containerView = (LinearLayout) rootView.findViewById(R.id.lil_wheel_container);
    		 wheel1 = (WheelView) rootView.findViewById(R.id.dialog_wheel1);
    		 wheel2 = (WheelView) rootView.findViewById(R.id.dialog_wheel2);
    		 wheel3 = (WheelView) rootView.findViewById(R.id.dialog_wheel3);
    		 centerView = (TextView) rootView.findViewById(R.id.dialog_center_txt);
    		 wheelDesp = (TextView) rootView.findViewById(R.id.wheel_desp);
    	}
    	 
    	 public void setBackgroundColor(int color){
    		 containerView.setBackgroundColor(color);
    	 }
    	 
    	 /**
    	  * Sets the container's weight sum to 2, so children's layout weights are proportioned
    	  * against 2 instead of against their own total.
    	  */
    	 public void setFillFull(Context context){
    		 containerView.setWeightSum(2.0f);
    	 }
    	 
    	/**
    	 * Takes the container and wheel heights from dimension resources, one pair when exactly 5
    	 * items are visible and the "_thr_" pair for any other count, applies the same wheel
    	 * height to all three wheels, then configures visible count, text size and item height on
    	 * each.
    	 */
    	public void initWheelVisibleItems(int visibleItem){
    		int wheelHeight;
    		 if(visibleItem ==5){
    			  wheelGroupHeight = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_container_height);
    			  wheelHeight = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_height);	 
    		 }else{
    			 wheelGroupHeight = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_container_thr_height);
    			 wheelHeight = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_thr_height);
    		 }
    		
    		ViewGroup.LayoutParams lp = containerView.getLayoutParams();
    		lp.height = wheelGroupHeight;
    		containerView.setLayoutParams(lp);
    		lp = wheel1.getLayoutParams();
    		lp.height = wheelHeight;
    		wheel1.setLayoutParams(lp); 
    		lp = wheel2.getLayoutParams();
    		lp.height = wheelHeight;
    		wheel2.setLayoutParams(lp); 
    		lp = wheel3.getLayoutParams();
    		lp.height = wheelHeight;
    		wheel3.setLayoutParams(lp); 
    		// Text size and item height share one value, wheel height divided by twice the visible
    		// count; for example a 300 px wheel gives 30 with 5 items and 50 with 3.
    		int size = wheelHeight/(visibleItem * 2);
    		
    		 wheel1.setVisibleItems(visibleItem);
    		  wheel1.setTextSize(size);
    		  wheel1.setItemHeight(size);
   		     wheel1.SetTimerWheel(-1);
    		  wheel1.isNeedAdjust(true);
    		  
    		  wheel2.setVisibleItems(visibleItem);
    		  wheel2.setTextSize(size);
    		  wheel2.setItemHeight(size);
    		  wheel2.isNeedAdjust(true);
    		  wheel2.SetTimerWheel(-1);
    		  
    		  wheel3.setVisibleItems(visibleItem);
    		  wheel3.setTextSize(size);
    		  wheel3.setItemHeight(size);
    		  wheel3.isNeedAdjust(true);
    		  wheel3.SetTimerWheel(-1);
    		  
    		  // Posted so each offset is set after the current UI work and the new layout params;
    		  // each wheel gets a scrollY of minus one item height.
    		  wheel1.post(new Runnable() {
					
					@Override
					public void run() {
						wheel1.setScrollY(0-wheel1.getItemHeight());
					}
				});
    		  wheel2.post(new Runnable() {
  					
  					@Override
  					public void run() {
  						wheel2.setScrollY(0-wheel2.getItemHeight());
  					}
  				});
    		  wheel3.post(new Runnable() {
					
					@Override
					public void run() {
						wheel3.setScrollY(0-wheel3.getItemHeight());
					}
				});

    	}
    	 
   	 
    }
    
    /**
     * Uses a standalone WheelViewDialogAttach (inflated with no parent, as wheelDialog needs) and
     * binds its wheels as year 1901 to 2100, month 1 to 12 and a day list sized per month.
     */
    public static class DatePickerDialog{
		Context context;
		NumericWheelAdapter yearAdapter;
		NumericWheelAdapter monthAdapter;
		NumericWheelAdapter dayAdapter;
		public WheelViewDialogAttach wheelDialogAttach;
    	public DatePickerDialog(Context context,ViewGroup parent){
    		this.context = context;
    		wheelDialogAttach = new WheelViewDialogAttach(context,null);
    	}
    	
    	/**
    	 * Expects the year, month and day as calendar values, not wheel indexes; wheel index
    	 * equals year minus 1901, month minus 1 and day minus 1.
    	 */
    	public void initDatePickerDialog(int year,int month,int day){
    		yearAdapter = new NumericWheelAdapter(1901, 2100);
		        monthAdapter = new NumericWheelAdapter(1, 12);
		        // Sizes the day wheel from the wheels' current indexes before their adapters are
		        // set; the later calls recompute it once year and month are in place.
		        updateDays(wheelDialogAttach.wheel1, wheelDialogAttach.wheel2,wheelDialogAttach.wheel3);
    		// Must precede the adapters and selections because it resets wheel heights, text size
    		// and item height.
    		wheelDialogAttach.initWheelVisibleItems(5);//5代表显示数字的个数
    		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
    		wheelDialogAttach.wheel1.setCyclic(false);
    		wheelDialogAttach.wheel1.setLabel(context.getString(R.string.date_year));
    		wheelDialogAttach.wheel1.setAdapter(yearAdapter);
		        
    		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
    		wheelDialogAttach.wheel2.setCyclic(false);
    		wheelDialogAttach.wheel2.setLabel(	context.getString(R.string.date_moth));
    		wheelDialogAttach.wheel2.setAdapter(monthAdapter);
		        
    		wheelDialogAttach.wheel3.setVisibility(View.VISIBLE);
    		wheelDialogAttach.wheel3.setCyclic(false);
    		wheelDialogAttach.wheel3.setLabel(context.getString(R.string.date_day));
    		// Recomputes the day list now the year and month adapters exist.
    		updateDays(wheelDialogAttach.wheel1,wheelDialogAttach.wheel2,wheelDialogAttach.wheel3);
    		
    		// Expects year in 1901..2100, month 1..12, and day within that month. The day wheel
    		// is sized by updateDays once year and month are set.
    		wheelDialogAttach.wheel1.setCurrentItem(year - 1901);
    		wheelDialogAttach.wheel2.setCurrentItem(month - 1);
    		// The day list is rebuilt for the chosen month before the day is selected, so day
    		// minus 1 lands inside it; for 29 February 2024 the indexes are 123, 1 and 28 in a
    		// 29-day list.
    		updateDays(wheelDialogAttach.wheel1,wheelDialogAttach.wheel2,wheelDialogAttach.wheel3);
    		wheelDialogAttach.wheel3.setCurrentItem(day - 1);
	    
	        // Any wheel change, the day wheel included, rebuilds the day adapter, so moving from a
	        // 31-day month to February shrinks the list and clamps a selected 31st to the month's
	        // last day.
	        OnWheelChangedListener listener = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateDays(wheelDialogAttach.wheel1,wheelDialogAttach.wheel2, wheelDialogAttach.wheel3);
				}
			};
		
			wheelDialogAttach.wheel1.addChangingListener(listener);
			wheelDialogAttach.wheel2.addChangingListener(listener);
			wheelDialogAttach.wheel3.addChangingListener(listener);
    		
    	}
    	
        /**
         * Puts a Calendar on the first of the selected year and month, reads that month's actual
         * number of days, installs a fresh 1..max adapter and reselects the previous day clamped
         * to the new maximum.
         */
        final void updateDays(WheelView year, WheelView month, WheelView day) {
			Calendar calendar = Calendar.getInstance();
			// Day is set to 1 first so a current date of the 31st cannot roll a shorter month over
			// into the next one.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.YEAR, year.getCurrentItems() + 1901);
			calendar.set(Calendar.MONTH, month.getCurrentItems());
			int maxdays = calendar.getActualMaximum(Calendar.DATE);		
			dayAdapter = new NumericWheelAdapter(1, maxdays);
			day.setAdapter(dayAdapter);
			// Clamps the previous selection: an index of 30 (the 31st) in February 2023 becomes
			// min(28, 31) - 1 = 27, the 28th.
			int curDay = Math.min(maxdays, day.getCurrentItems() + 1);
			day.setCurrentItem(curDay - 1, true);
		}
    }
    
    
	/**
	 * Every constructor ends in initDialog, so the window, inflater and both containers exist
	 * before any setter or factory touches them.
	 */
	public CustomSlidDialog(Activity context, int theme) {
		super(context, theme);
		initDialog(context);
	}
	
    /* set EditText bg */
    public EditText getEditView(){
    	return etSingle;
    }
    public void setEditBg(Drawable d){
    	if(etSingle != null){
        	etSingle.setBackgroundDrawable(d);
        }
    }
	
	public CustomSlidDialog(Activity context) {
		this(context, R.style.CustomDialogStyle);
	}
	
	/**
	 * Reads the activity's default display metrics: for a 1080 x 1920 px screen maxHeight is 960
	 * and maxWidth 1080. Gravity defaults to BOTTOM and the centred factories override it
	 * afterwards; the root layout is inflated without a parent and is only put on the window by
	 * initWindowView.
	 */
	private void initDialog(Activity context){
		this.context = context;
		DisplayMetrics dMetrics = new DisplayMetrics();
		@SuppressWarnings("deprecation")
		Display display = context.getWindow().getWindowManager().getDefaultDisplay();
        display.getMetrics(dMetrics);
		maxHeight = dMetrics.heightPixels / 2;
		maxWidth = dMetrics.widthPixels;
		window = getWindow(); 
		window.setGravity(Gravity.BOTTOM);
        inflater = context.getLayoutInflater();
        viewParent = inflater.inflate(R.layout.custom_slid_dialog, null);
        llStatGroup = (LinearLayout) viewParent.findViewById(R.id.ll_pop_layout);
        llVariableGroup = (LinearLayout) viewParent.findViewById(R.id.ll_pop_content_layout);
	}
	
	/**
	 * 
	 * @param items 每个下标显示的文字，可为空
	 * @param icons 显示图片 ,必填
	 */
	public void setStripItems(String[] items,int[] icons, 
			CustomSlidDialogItemOnClickListener listener){
		// Delegates with selectIcon -1, so no strip row starts selected.
		setSelectedStripItems( items, icons, -1, listener);
	}
	
	/**
	 * 
	 * @param items 每个下标显示的文字，可为空
	 * @param icons 显示图片，必填
	 * @param selectIcon　定位到某个选项，可小于0
	 */
	public void setSelectedStripItems(String[] items,int[] icons, int selectIcon,
			CustomSlidDialogItemOnClickListener listener){
		 // Only stores state; the rows themselves are built from these fields on every show(). A
		 // previously set order listener stays but is used only while this listener is null.
		 this.items = items;
	     this.icons = icons;
	     this.selectIcon = selectIcon;
	     this.listener = listener;
	     isStripItem = STRIP_DIALOG;
	}
	
	/**
	 * 
	 * @param items 每个下标显示的文字，可为空
	 * @param icons 显示图片
	 */
	public void setIconItems(String[] items,int[] icons, CustomSlidDialogItemOnClickListener listener){
		// Grid mode with the text listener; like the strip setters this only records state for the
		// next show().
		this.items = items;
	    this.icons = icons;
	    this.listener = listener;
	    isStripItem = GRID_DIALOG;
	}
	
	/**
	 * Grid mode with the order listener, whose clicks report icons[index] instead of the item
	 * text; a text listener set earlier still takes precedence.
	 */
	public void setIconItems(String[] items,int[] icons, CustomSlidDialogOrderItemOnClickListener listener){
		this.items = items;
		this.icons = icons;
		this.orderItemOnClickListener = listener;
		isStripItem = GRID_DIALOG;
	}
	
	
	/**
	 * Replaces the icon's RelativeLayout params, and for centre style also the text's, according
	 * to stripItemStyle; the default style leaves the inflated layout untouched.
	 * Text-vertical-centre, justify and any unknown value place the icon left of R.id.ll_center;
	 * centre style moves the icon right by half the screen width minus 88 dp and puts the text 4
	 * dp right of it.
	 */
	private void setStripItemStyle(ImageView iv, TextView tv){	
		int alignStyle = stripItemStyle;
		if(alignStyle != STRIP_STYLE_DEFAULT){
			RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			int gravity = Gravity.CENTER;
			switch (alignStyle) {
			case STRIP_STYLE_TEXT_VERTICAL_CENTER_ALIGN:
				temp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				gravity = Gravity.CENTER_VERTICAL;
				temp.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
				break;
			case STRIP_STYLE_JUSTIFY_ALIGN:
				temp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				gravity = Gravity.CENTER_VERTICAL;
				temp.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
				break;
			case STRIP_STYLE_CENTER_ALIGN:
				// Left margin example: a 1080 px screen at density 3 gives 540 - 264 = 276 px.
				int w = ScreenUtil.getScreenWidth();
				temp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				temp.leftMargin = w/2-ScreenUtil.dp2px(CLibApplication.getAppContext(), 88);
				RelativeLayout.LayoutParams tempText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				tempText.addRule(RelativeLayout.RIGHT_OF, R.id.iv_dialog_item_icon);
				tempText.leftMargin = ScreenUtil.dp2px(CLibApplication.getAppContext(), 4);
				gravity = Gravity.CENTER_VERTICAL;
				tv.setLayoutParams(tempText);
				break;
			default:
				temp.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
				break;
				
			}
			iv.setLayoutParams(temp);
			tv.setGravity(gravity);
		}
	}
	
	/**
	 * Applied with TextView.setTextSize(float), so the value is in sp, and only to strip rows that
	 * have text.
	 */
	public void setStripTextSize(float spSize){
		stripTextSize =spSize;
	}
	
    
	/**
	 * Builds one inflated row per icon, each 56 dp tall with 5 dp padding, and a 1 px separator
	 * after each row, then installs the window.
	 */
	private void initStripView(){
    	confirmParm(MAX_STRIP_ITEM);
    	int margin = dip2px(context, 56);//box高度
    	int marginSide = dip2px(context, 5);
    	// Estimated height is (2 x 5 dp + 56 dp) per row capped at maxHeight; at density 2 with 4
    	// rows that is (20 + 112) x 4 = 528 px, within a 960 px cap.
    	int tempH = (marginSide*2 + margin)*icons.length;
    	if(tempH >= maxHeight) {
    		tempH = maxHeight;
    	}
    	
    	realHeight = tempH;
    	
    	for(int i=0;i<icons.length;i++){
    		
			RelativeLayout viewItemGroup = (RelativeLayout) inflater.inflate(R.layout.custom_slid_dialog_item, null);
		     	LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, margin);
		     	// The selected state lets the row's background selector, if any, draw it as
		     	// chosen.
		     	if(i == selectIcon){
		     		viewItemGroup.setSelected(true);
		     	}	
		     	viewItemGroup.setPadding(marginSide, marginSide, marginSide, marginSide);
		     	ImageView ivIcon = (ImageView) viewItemGroup.findViewById(R.id.iv_dialog_item_icon);
		     	TextView tvText = (TextView) viewItemGroup.findViewById(R.id.tv_dialog_item);
		     	setStripItemStyle(ivIcon, tvText);	     	
		     	ivIcon.setImageResource(icons[i]);
		     	if(imgFilterColor != DEF_NOT_SET){
		     		ivIcon.setColorFilter(imgFilterColor);
		     	}
				// Text, text size and text colour are applied only when items exist and this entry
				// is non-null; otherwise the row shows the icon alone.
				if(items != null && items[i] != null){
					tvText.setText(items[i]);
					if(stripTextSize != DEF_NOT_SET){
						tvText.setTextSize(stripTextSize);
					}
					if(textColor != DEF_NOT_SET){
						tvText.setTextColor(textColor);
					}
					
				}
				
			viewItemGroup.setLayoutParams(lParams);
		     	
			// Each row reports its own index and text, or null text when items is null.
			setItemButtomOnclick(viewItemGroup, CustomSlidDialog.this , items != null ? items[i] : null, i);
			setItemBackground(viewItemGroup);
			setItemTextColor_(tvText);
			llVariableGroup.addView(viewItemGroup);
			
			addHorizontalLine(llVariableGroup);
		}
    	
    	initWindowView(viewParent);
    }
    
    /**
     * Throws IllegalArgumentException when icons is null, empty or longer than max, or when items
     * is given with a length different from icons; items itself may be null.
     */
    private void confirmParm(int max){
    	if(icons == null || icons.length <  1 || icons.length > max){
    		throw new IllegalArgumentException("数组参数错误");
    	}   
    	if(items != null && items.length != icons.length){
    		throw new IllegalArgumentException("icon数组长度与下标数组长度不等");
    	}
    }
    
    /**
     * Lays icons out four per row, full rows first and then one partial row for the remainder, and
     * picks a height that reserves room for the title and cancel button before installing the
     * window.
     */
    private void initIconView(){
    	confirmParm(MAX_GRID_ITEM);
    	int viewTitle = llStatGroup.findViewById(R.id.custom_dialog_btn_title).getVisibility();
    	int viewCancel = llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility();
    	int marginLine = dip2px(context, 5);
    	int marginLinCenter = dip2px(context, 10);
    	// Cells are square, (maxWidth - 20 dp) / 4 on each side; at 1080 px and density 3 that is
    	// (1080 - 60) / 4 = 255 px.
    	int itemWidth = (maxWidth - dip2px(context, 20)) / HORIZONTAL_ICON_NUM;
    	// For 10 icons row is 2 and perRow 2, so rowNum is 3 and the grid takes maxHeight.
    	int row = icons.length / HORIZONTAL_ICON_NUM;
    	int perRow = icons.length % HORIZONTAL_ICON_NUM;
    	int iconItemHeight = itemWidth;
    	int cutPx;
    	int rowNum = row + (perRow > 0 ? 1 : 0);
    	// cutPx is 120 dp when neither title nor cancel is GONE, 60 dp when one is GONE and the
    	// other VISIBLE, and 0 otherwise.
    	if(viewCancel == View.GONE || viewTitle == View.GONE){
    		if(viewCancel == View.VISIBLE || viewTitle == View.VISIBLE){
    			cutPx = dip2px(context, 60);
    		}else{
    			cutPx = 0;
    		}
    	}else{
    		cutPx = dip2px(context, 120);
    	}
    	if(rowNum > FIT_GRIP_ROW){
    		realHeight = maxHeight;
		}else{
			realHeight = dip2px(context, 120) + iconItemHeight * rowNum;
			// Example with 6 icons, density 3 and title and cancel both shown: 255 x 2 + 360 + 15
			// x 3 = 915 px.
			realHeight = iconItemHeight *rowNum + cutPx + marginLine*3;
		}

    	int i,j;
    	LinearLayout viewItemGroup;
    	for(j=0;j<row;j++){
		    viewItemGroup = new LinearLayout(context);
		    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, iconItemHeight);
		    // The last full row gets a bottom margin only when no partial row follows it.
		    if(j == row-1 && perRow == 0){
		    	lParams.setMargins(0, marginLine, 0, marginLine);
		    }else{
		    	lParams.setMargins(0, marginLine, 0, 0);
		    }
		    
		    viewItemGroup.setLayoutParams(lParams);
			for(i=0;i<HORIZONTAL_ICON_NUM;i++){
				LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);	
				View rlItem = inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
				// Only the outer cells get a 10 dp side margin, so four cells plus 20 dp fill
				// maxWidth.
				if(i == 0){
					lParams1.setMargins(marginLinCenter, 0, 0, 0);
				}else if(i == 3){
					lParams1.setMargins(0, 0, marginLinCenter, 0);
				}

				rlItem.setLayoutParams(lParams1);
				// Row-major index: row 1, column 2 gives 1 x 4 + 2 = 6.
				int currentItem = j * HORIZONTAL_ICON_NUM +i;
                TextView tv = (TextView) rlItem.findViewById(R.id.tv_dialog_item);
				if(items == null || items[currentItem] == null){
					tv.setVisibility(View.GONE);
				}else{
					tv.setText(items[currentItem]);
				}
				setItemTextColor_(tv);
				ImageView imgv = (ImageView) rlItem.findViewById(R.id.iv_dialog_item_icon);
				imgv.setImageResource(icons[currentItem]);
				if(imgFilterColor != DEF_NOT_SET){
					imgv.setColorFilter(imgFilterColor);
				}
				
				setItemButtomOnclick(rlItem, CustomSlidDialog.this , items != null ? items[currentItem] : null, currentItem);
				setItemBackground(rlItem);
				viewItemGroup.addView(rlItem);
			}
			llVariableGroup.addView(viewItemGroup);
		}
    	// After the full-row loop j equals row, so the remainder continues at row x 4; for 10
    	// icons the last row holds indexes 8 and 9.
    	if(perRow != 0){
    		viewItemGroup = new LinearLayout(context);
		    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, iconItemHeight);
		    lParams.setMargins(0, marginLine, 0,marginLine);
		    viewItemGroup.setLayoutParams(lParams);
		    for(i=0;i<perRow;i++){
    			LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
    			View rlItem = inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
				if(i == 0){
					lParams1.setMargins(marginLinCenter, 0, 0, 0);
				}else if(i == 3){
					lParams1.setMargins(0, 0, 0,marginLinCenter);
				}	
				rlItem.setLayoutParams(lParams1);
				int currentItem = j * HORIZONTAL_ICON_NUM +i;
                TextView tv = (TextView) rlItem.findViewById(R.id.tv_dialog_item);
			    if(items == null || items[currentItem] == null){
				    tv.setVisibility(View.GONE);
			    }else{
			    	tv.setText(items[currentItem]);
			    }
			    setItemTextColor_(tv);
				ImageView imgv = (ImageView) rlItem.findViewById(R.id.iv_dialog_item_icon);
				imgv.setImageResource(icons[currentItem]);
				if(imgFilterColor != DEF_NOT_SET){
					imgv.setColorFilter(imgFilterColor);
				}
				setItemButtomOnclick(rlItem, CustomSlidDialog.this , items != null ? items[currentItem] : null, currentItem);
				viewItemGroup.addView(rlItem);
				setItemBackground(rlItem);
			}
    		llVariableGroup.addView(viewItemGroup);
    	}
    	initWindowView(viewParent);
    }

    
    @Override
    public void show(){
    	// Strip and grid rows are rebuilt on every show, so the container is emptied first to
    	// avoid duplicates; other modes keep whatever factories or setContentView placed there.
    	if(isStripItem == STRIP_DIALOG || isStripItem == GRID_DIALOG){
    		llVariableGroup.removeAllViews();
    	}
    	// Must run before super.show() so the window already has its content and size when it
    	// appears.
    	prepareShowRes();
    	super.show();
    }
    
    /**
     * Null hides both the title and its line; any other string shows both.
     */
    public void setTitle(String title){
    	TextView tvTitle = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
    	View viewTitleLine = llStatGroup.findViewById(R.id.iv_line_title);
    	if(title == null){
    		tvTitle.setVisibility(View.GONE);
    		viewTitleLine.setVisibility(View.GONE);
    	}else{
    		viewTitleLine.setVisibility(View.VISIBLE);
    		tvTitle.setVisibility(View.VISIBLE);
    		tvTitle.setText(title);
    	}
    }

    /**
     * won't change the title content 
     * @param textSizeSp
     * @param lineHeightPx
     */
    public void setTitleSize(float textSizeSp,int lineHeightPx){
    	// Title size is in sp, and lineHeightPx sets the height of the line under the title in
    	// pixels.
    	TextView tvTitle = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
    	View viewTitleLine = llStatGroup.findViewById(R.id.iv_line_title);
    	tvTitle.setTextSize(textSizeSp);
    	LayoutParams param = viewTitleLine.getLayoutParams();
    	param.height = lineHeightPx;
    	viewTitleLine.setLayoutParams(param);
    }
    
    public void setTitleTextColor(int color){
    	TextView tvTitle = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
    	tvTitle.setTextColor(color);
    }
    

	@Override
    public void setTitle(int titleId){
    	TextView tvTitle = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
    	View viewTitleLine = llStatGroup.findViewById(R.id.iv_line_title);
    	CharSequence title = context.getText(titleId);
    	if(title == null){
    		tvTitle.setVisibility(View.GONE);
    		viewTitleLine.setVisibility(View.GONE);
    	}else{
    		viewTitleLine.setVisibility(View.VISIBLE);
    		tvTitle.setVisibility(View.VISIBLE);
    		tvTitle.setText(title);
    	}
    }
    
    public void setTitleBackgroundColor(int resColor){
    	 View layout = llStatGroup.findViewById(R.id.custom_dialog_btn_title);
         layout.setBackgroundColor(resColor);
    }
    
    @SuppressLint("NewApi")
	public void setTitleBackground(Drawable background){
    	// View.setBackground exists from API 16; older releases take the deprecated
    	// setBackgroundDrawable.
    	if(Build.VERSION.SDK_INT< 16){
    		llStatGroup.findViewById(R.id.custom_dialog_btn_title).setBackgroundDrawable(background);
    	}else{
    		llStatGroup.findViewById(R.id.custom_dialog_btn_title).setBackground(background);
    	}
    }
    
    /**
     * Null text hides the cancel button and the bottom line; the listener is replaced only when
     * non-null, so passing null keeps any earlier one.
     */
    public void setCancelButton(String btnStr, View.OnClickListener listener){
    	Button btnCancel = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
    	View viewBottomLine = llStatGroup.findViewById(R.id.iv_line_bottom);
    	if(btnStr == null){
    		btnCancel.setVisibility(View.GONE);
    		viewBottomLine.setVisibility(View.GONE);
    	}else{
    		btnCancel.setVisibility(View.VISIBLE);
    		viewBottomLine.setVisibility(View.VISIBLE);
        	btnCancel.setText(btnStr);
    	}
    	if(listener != null){
    		btnCancel.setOnClickListener(listener);
    	}
    	
    }
    
    public void setCancelButtonBackgroundColor(int resColor){
    	 Button btnCancel = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
         btnCancel.setBackgroundColor(resColor);
    }
    
    public void setCancelButtonBackground(int RDrawableSelector){
    	 Button btnCancel = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
         btnCancel.setBackgroundResource(RDrawableSelector);
    }
   
    
    @SuppressLint("NewApi")
	public void setCancelButtonBackground(Drawable RDrawableSelector){
   	 Button btnCancel = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
   	 if(Build.VERSION.SDK_INT<16){
   		btnCancel.setBackgroundDrawable(RDrawableSelector);
   	 }else{
   		btnCancel.setBackground(RDrawableSelector);
   	 }
        
   }
    
    /**
     * Background resource given to each strip or grid cell as it is built, so it must be set
     * before show().
     */
    public void setItemClickSeletor(int RDrawableSelector){
    	itemSelector = RDrawableSelector;
    }
    
    public void setItemTextColor(int color){
    	textColor = color;
    }

    /*title line is same with dailog line */
    public void setLineColor(int color){
    	lineColor = color;
    	titleLineColor = color;
    }

    public void setTitleLineColor(int titleLineColor) {
        this.titleLineColor = titleLineColor;
    }
    
    @SuppressLint("NewApi")
	public void setDialogBackgound(Drawable background){
       	if(Build.VERSION.SDK_INT<16){
       		llStatGroup.setBackgroundDrawable(background);
       	 }else{
       		llStatGroup.setBackground(background);
       	 }
           
    }
    
    /**
     * Takes one of the STRIP_STYLE_ constants; it is read when strip rows are built.
     */
    public void setStripItemStyle(int stripStyle){
    	stripItemStyle = stripStyle;
    }
    
    public void setPositiveButtonBg(int resid){
    	Button view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
    	view.setBackground(context.getResources().getDrawable(resid));
    }
    
    public void setButtonTopLineColor(int color){
    	View viewBottomLine = llStatGroup.findViewById(R.id.iv_line_bottom);
    	viewBottomLine.setBackgroundColor(color);
    }
    
    public void setNegativeButtonBg(int resid){
    	Button view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
    	view.setBackground(context.getResources().getDrawable(resid));
    }
    
    
    /**
     * The divider between the two buttons is shown only if the cancel button is already visible at
     * this moment; setNegativeButton makes the same check against this button, so whichever of the
     * two runs second turns the divider on.
     */
    public void setPositiveButton(CharSequence charSequence, View.OnClickListener listener){
    	if(llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility() == View.VISIBLE){
    		llStatGroup.findViewById(R.id.iv_line_bottom_center).setVisibility(View.VISIBLE);
    	}
    	Button view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
    	view.setText(charSequence);
    	view.setVisibility(View.VISIBLE);
    	view.setOnClickListener(listener);
    }
    
    public void setPositiveButton(CharSequence charSequence,int color, View.OnClickListener listener){
    	if(llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility() == View.VISIBLE){
    		llStatGroup.findViewById(R.id.iv_line_bottom_center).setVisibility(View.VISIBLE);
    	}
    	Button view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
    	view.setText(charSequence);
    	view.setTextColor(color);
    	view.setVisibility(View.VISIBLE);
    	view.setOnClickListener(listener);
    }

	
	/**
	 * Applies one colour to both the positive and the cancel button.
	 */
	public void setButtonTextColor(int color){
    	Button view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
    	view.setTextColor(color);
    	view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
    	view.setTextColor(color);
    }
	
	public void setButtonTextColor(ColorStateList color){
    	Button view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
    	view.setTextColor(color);
    	view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
    	view.setTextColor(color);
    }

    public void setPositiveButtonTextColor(int color){
        Button view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
        view.setTextColor(color);
    }

    public void setNegativeButtonTextColor(int color){
        Button view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
        view.setTextColor(color);
    }
    
    public void setNegativeButton(CharSequence charSequence, View.OnClickListener listener){
    	if(llStatGroup.findViewById(R.id.custom_dialog_btn_ok).getVisibility() == View.VISIBLE){
    		llStatGroup.findViewById(R.id.iv_line_bottom_center).setVisibility(View.VISIBLE);
    	}
    	Button view = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
    	view.setText(charSequence);
    	view.setVisibility(View.VISIBLE);
    	view.setOnClickListener(listener);
    }
    
    /**
     * Only has an effect on dialogs built by msgDialog, the only path that creates tvMsg; null
     * text leaves the current message unchanged.
     */
    public void setMsg(CharSequence charSequence){
    	if(tvMsg != null&&charSequence!=null){
    		tvMsg.setText(charSequence);
    	}
    }
    
    public void setMsgColor(int color){
    	if(tvMsg != null){
    		tvMsg.setTextColor(color);
    	}
    }
    
    public void setMsgSize(float spSize){
    	if(tvMsg != null){
    		tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, spSize);
    	}
    }
    
   /**
    * After setting the text, moves the cursor to its end when the text is Spannable.
    */
   public void setEditText(CharSequence text){
        if(etSingle != null){
        	etSingle.setText(text);
        	CharSequence sequence = etSingle.getText();
            // 设置游标
            if(sequence instanceof Spannable){  
            	Spannable spanText = (Spannable)sequence; 
                Selection.setSelection(spanText, sequence.length());   
            }

        }
    }
   
   public void setEditHintText(CharSequence text){
	   if(etSingle != null){
		   etSingle.setHint(text);
	   }
   }
   
   /**
    * Only stored; the watcher from initEditInputType reads it on each change, so it can be set
    * before or after that call.
    */
   public void setEditMaxLength(int len){
	   this.maxLength = len;
   }
   
   public void setEditTextColor(int color){
   	if(etSingle != null){
   		etSingle.setTextColor(color);
   	}
   }
   
   public void setEditInputType(int type){
	   if(etSingle != null){
		   etSingle.setInputType(type);
	   }
   }
   
   /**
    * Masks the characters through a transformation method without changing the input type.
    */
   public void setHidePassword(){
	   if(etSingle != null){
		   etSingle.setTransformationMethod(PasswordTransformationMethod.getInstance());
	   }
   }
   
   /**
    * Applied to strip and grid icons when they are built on show; iconDialogSupport does not use
    * it.
    */
   public void setImageFilterColor(int color){
	   this.imgFilterColor = color;
   }
   
   public void addEditTextWatcher(TextWatcher tWatcher){
	   if(etSingle != null){
		   etSingle.addTextChangedListener(tWatcher);
	   }
   }
   
   public void setEditTextSize(int size){
	   if(etSingle != null){
		   etSingle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	   }
   }
    
    /**
     * Returns the current edit text, or null for dialogs without an edit field.
     */
    public String getTypeString(){
    	return etSingle !=null ? etSingle.getText().toString() : null;
    }
    
    /**
     * Used on the next show only in the plain mode; strip and grid modes recompute realHeight
     * there.
     */
    public void setDialogRealHeight(int height){
    	realHeight = height;
    }
    
    /**
     * Applies the title line colour, then builds by mode: strip and grid force full width and
     * compute their height, while any other mode falls back to WRAP_CONTENT width only when
     * realWidth is still 0, keeping a width chosen by a factory, and installs the window with the
     * stored realHeight.
     */
    private void prepareShowRes(){
    	setLineColor_();
        switch(isStripItem){
        case STRIP_DIALOG:
        	realWidth = LayoutParams.MATCH_PARENT;
        	initStripView(); break;
        case GRID_DIALOG:
        	realWidth = LayoutParams.MATCH_PARENT;
        	initIconView(); break;
        default :
        	if(realWidth == 0){
		    	realWidth = LayoutParams.WRAP_CONTENT ; 
		    }
		    initWindowView(viewParent);
		    break;
       }
    }
    
    
    private void setLineColor_(){
    	if(titleLineColor != DEF_NOT_SET){
    		llStatGroup.findViewById(R.id.iv_line_title).setBackgroundColor(titleLineColor);
    	}
    	
    }
    
    private void setItemBackground(View v){
    	if(itemSelector != DEF_NOT_SET){
    		v.setBackgroundResource(itemSelector);
    	}
    }
    
    
    private void setItemTextColor_(TextView tv){
    	if(textColor != DEF_NOT_SET){
    		tv.setTextColor(textColor);
    	}
    }
    

    
    /**
     * Adds a 1 dp wide divider in lineColor, inset 12 dp at top and bottom.
     */
    private void addVerticalLine(LinearLayout ll){
    	int margin = dip2px(context, 12);
    	View view = new View(context);
    	LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(dip2px(context, 1),LayoutParams.MATCH_PARENT);
    	lParams.setMargins(0, margin, 0, margin);
    	view.setBackgroundColor(lineColor);
    	view.setLayoutParams(lParams);
    	ll.addView(view);
    }
    
    /**
     * Adds a 1 px tall full-width divider in lineColor.
     */
    private void addHorizontalLine(LinearLayout ll){
    	View view = new View(context);
    	LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
    	view.setBackgroundColor(lineColor);
    	view.setLayoutParams(lParams);
    	ll.addView(view);
    }
    
    /**
     * Calls Window.setContentView directly, so the whole root layout is installed rather than
     * going through this class's setContentView override, which only fills the container.
     */
    private void initWindowView(View v){
    	
    	window.setContentView(v);
    	WindowManager.LayoutParams lp = window.getAttributes();
    	// Full-width mode from setDialogGravity overrides realWidth.
    	if(isFullWhith){
    		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
    	}else{
    		lp.width=realWidth;
    	}
       lp.height = realHeight; // 设置高度
        window.setAttributes(lp);
    }
    
    /**
     * Both listener fields are read at click time, so setOnItemClickListener after the rows are
     * built still takes effect; the text listener wins, and only when it is null does the order
     * listener receive icons[witch]. Clicking does not dismiss the dialog.
     */
    private void setItemButtomOnclick(View v, final CustomSlidDialog dialog, final String item,final int witch){
    	v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onItemClick(dialog,item,witch);
				}else if(orderItemOnClickListener != null){
					orderItemOnClickListener.onItemClick(dialog, icons[witch], witch);
				}

			}
		});
    }
    public void setOnItemClickListener(CustomSlidDialogItemOnClickListener listener){
    	this.listener = listener;
    }
    
    public void setOnItemClickListener(CustomSlidDialogOrderItemOnClickListener listener){
    	this.orderItemOnClickListener = listener;
    }
    
    /**
     * Receives the item text, which is null when no items array was given.
     */
    public interface CustomSlidDialogItemOnClickListener{
        void onItemClick(CustomSlidDialog dialog, String text, int index);
    }
    
    
    /**
     * Receives the icon resource id of the clicked cell instead of its text.
     */
    public interface CustomSlidDialogOrderItemOnClickListener{
        void onItemClick(CustomSlidDialog dialog, int textRid, int index);
    }
    
    /**
     * Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * Centred dialog holding a caller's view; its height is two 56 dp bars plus 255 dp, for
     * example 224 + 510 = 734 px at density 2, and its width becomes WRAP_CONTENT on show.
     */
    public static CustomSlidDialog customLayoutDialog(Activity context,View customView){
    	CustomSlidDialog cDialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
    	cDialog.window.setGravity(Gravity.NO_GRAVITY);

    	LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	cDialog.llVariableGroup.addView(customView);
    	cDialog.llVariableGroup.setLayoutParams(llParams);
    	cDialog.realHeight = dip2px(context, 56) * 2 + dip2px(context, 255);
    	return cDialog;
    }
    
    /**
     * all icons in a single row, text under an icon only when given
     * @param activity
     * @param items 每个下标显示的文字，可为空
     * @param icons 显示图片
     */
    public static CustomSlidDialog iconDialogSupport(Activity activity,String[] items,int[] icons,int bgColor,int textColor){
    	CustomSlidDialog cDialog = new CustomSlidDialog(activity);
    	int dialogHeight = SystemInfo.getInstance().heightPx/4;
    	int itemHeight = dialogHeight*2/3;
    	int topMargin = dialogHeight/6;
    	cDialog.setDialogBackgound(new ColorDrawable(bgColor));
    	cDialog.setItemTextColor(textColor);
    	cDialog.realHeight = dialogHeight;
    	cDialog.realWidth = LayoutParams.MATCH_PARENT;
    	LinearLayout viewItemGroup = new LinearLayout(activity);
		LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dialogHeight);
		lParams2.gravity = Gravity.CENTER_VERTICAL;
		viewItemGroup.setLayoutParams(lParams2);
    	for(int i=0;i<icons.length;i++){
	    	LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(0, itemHeight);					
	    	lParams1.weight = 1;
	    	lParams1.topMargin = topMargin;
			View rlItem = cDialog.inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);	
			rlItem.setLayoutParams(lParams1);
			// Clears the inflated cell background so only a configured selector draws one.
			rlItem.setBackgroundDrawable(null);
			TextView tv = (TextView) rlItem.findViewById(R.id.tv_dialog_item);
			if(items == null || items[i] == null){
				tv.setVisibility(View.GONE);
			}else{
				tv.setText(items[i]);
			}
			cDialog.setItemTextColor_(tv);
			ImageView imgv = (ImageView) rlItem.findViewById(R.id.iv_dialog_item_icon);
			imgv.setImageResource(icons[i]);
			cDialog.setItemButtomOnclick(rlItem, cDialog, items != null ? items[i] : null, i);
			cDialog.setItemBackground(rlItem);
			viewItemGroup.addView(rlItem);
		}
		cDialog.llVariableGroup.addView(viewItemGroup);
    	return cDialog;
    }
    
    
    /**
     * Presets grey title, lines, icon tint and text on a white background; these are stored
     * values, so strip or grid rows set afterwards pick them up on show.
     */
    public static CustomSlidDialog itemMenuDialogDefult(Activity activity){
    	CustomSlidDialog dialog = new CustomSlidDialog(activity);
    	int dialogColor = activity.getResources().getColor(R.color.dialog_text_grayer);
		dialog.setTitleTextColor(dialogColor);
		dialog.setLineColor(dialogColor);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setImageFilterColor(dialogColor);
		dialog.setDialogBackgound(activity.getResources().getDrawable(R.color.white));
		dialog.setItemTextColor(dialogColor);
		dialog.setCancelable(true);
		return dialog;
    }
    
    /**
     * Returns null and logs when items is null or empty, so callers must check the result. Each
     * text row is 56 dp tall and the dialog height is that times the count, with separators drawn
     * only between rows; click listeners must be set afterwards.
     */
    public static CustomSlidDialog stripDialogSupport(Activity activity,String[] items,int bgColor,int textColor){
    	CustomSlidDialog cDialog = null;
    	if(items == null || items.length < 1){
    		Log.e("CustomSlidDialog", "items is empty");
    	}else{
    		 cDialog = new CustomSlidDialog(activity);
        	 int itemHeight = MyUtils.dip2px(activity, 56);
        	 int dialogHeight = itemHeight * items.length;
        	 cDialog.setDialogBackgound(new ColorDrawable(bgColor));
        	 cDialog.realHeight = dialogHeight;
        	 cDialog.realWidth = LayoutParams.MATCH_PARENT;
        	 for(int i=0;i<items.length;i++){
        		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,itemHeight);
        		lParams.gravity = Gravity.CENTER;
        		
        		TextView textView = new TextView(activity);
        		textView.setText(items[i]);
        		textView.setTextColor(textColor);
        		textView.setLayoutParams(lParams);
        		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        		textView.setGravity(Gravity.CENTER);
        		
        		cDialog.setItemButtomOnclick(textView, cDialog, items[i], i);
        		AppStyleManager.setListItemClickSelectorStyle(activity, textView);

         	    cDialog.llVariableGroup.addView(textView);
         	    if(i!=items.length-1)  cDialog.addHorizontalLine(cDialog.llVariableGroup);
    		}
    	}
    	return cDialog;
    }
    
    /**
     * Only valid for msgDialog dialogs, where tvMsg exists; returns this for chaining.
     */
    public CustomSlidDialog setMsgHeight(){
    	LayoutParams lParams = tvMsg.getLayoutParams();
    	lParams.height = LayoutParams.WRAP_CONTENT;
    	tvMsg.setLayoutParams(lParams);
    	return this;
    }
    
    /**
     * Appends to the container without clearing it, unlike setContentView.
     */
    public void setContentViewOnly(View v){
    	llVariableGroup.addView(v);
    }
    
    @Override
    public void setContentView(View v){

    	llVariableGroup.removeAllViews();
    	LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	lParams.gravity=Gravity.CENTER;
    	v.setLayoutParams(lParams);
    	llVariableGroup.addView(v);
    }
    
    /**
     * Centred message dialog: a 48 dp tall text view with 10 dp margins becomes tvMsg, and the
     * height is three 56 dp units.
     */
    public static CustomSlidDialog msgDialog(Activity context){
    	CustomSlidDialog cDialog = new CustomSlidDialog(context,R.style.CustomCenterDialogStyle);
    	cDialog.window.setGravity(Gravity.NO_GRAVITY);
		int margin = dip2px(context, 10);
		int marginEt = dip2px(context, 5);
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 48));
		lParams.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llParams.gravity = Gravity.CENTER;
		lParams.setMargins(margin, margin, margin, margin);
		tv.setLayoutParams(lParams);
		tv.setGravity(Gravity.CENTER);
		// The dimension is already in pixels, so it is set with COMPLEX_UNIT_PX to avoid scaling
		// it twice.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_defualt)); /* keep text defualt setting */
		tv.setPadding(margin, marginEt, marginEt, marginEt);
		cDialog.tvMsg = tv;
	    cDialog.llVariableGroup.addView(tv);
		cDialog.llVariableGroup.setLayoutParams(llParams);
		cDialog.realHeight = dip2px(context, 56) * 3 ;
		return cDialog;
    }
    
    /**
     * Centred dialog for a caller's view with both backgrounds and the bottom line removed; height
     * is the caller's pixel value.
     */
    public static CustomSlidDialog viewDialog(Activity activity,View parent,int height){
    	CustomSlidDialog cDialog = new CustomSlidDialog(activity,R.style.CustomCenterDialogStyle);
    	cDialog.window.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llParams.gravity = Gravity.CENTER;
		cDialog.llVariableGroup.setBackgroundDrawable(null);
		cDialog.llStatGroup.setBackgroundDrawable(null);
		cDialog.llStatGroup.findViewById(R.id.iv_line_bottom).setVisibility(View.GONE);
	    cDialog.llVariableGroup.addView(parent);
		cDialog.llVariableGroup.setLayoutParams(llParams);
		cDialog.realHeight = height;
		return cDialog;
    }

    /**
     * Full-width bottom dialog 400 dp tall with a coloured title and the title and bottom lines
     * hidden.
     */
    public static CustomSlidDialog weekSelectDialog(Activity ctx){
        CustomSlidDialog cDialog = new CustomSlidDialog(ctx,R.style.CustomCenterDialogStyle);
        cDialog.setDialogGravity(Gravity.BOTTOM, true);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        llParams.gravity = Gravity.CENTER;
        cDialog.llVariableGroup.setLayoutParams(llParams);
        cDialog.realHeight = ScreenUtil.dp2px(ctx,400);
        cDialog.setTitle(ctx.getString(R.string.timer_week_select));
        cDialog.setTitleTextColor(ctx.getResources().getColor(R.color.timer_edit_trans_white));
        cDialog.setTitleBackgroundColor(ctx.getResources().getColor(R.color.timer_week_dialog_title_bg));
        cDialog.llStatGroup.findViewById(R.id.iv_line_bottom).setVisibility(View.GONE);
        cDialog.llStatGroup.findViewById(R.id.iv_line_title).setVisibility(View.GONE);
        return cDialog;
    }
    
    /**
     * Same frame as weekSelectDialog but with the default title styling and no dismissal by back
     * press.
     */
    public static CustomSlidDialog weekDefaultSelectDialog(Activity ctx){
        CustomSlidDialog cDialog = new CustomSlidDialog(ctx,R.style.CustomCenterDialogStyle);
        cDialog.setDialogGravity(Gravity.BOTTOM, true);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        llParams.gravity = Gravity.CENTER;
        cDialog.llVariableGroup.setLayoutParams(llParams);
        cDialog.realHeight = ScreenUtil.dp2px(ctx,400);
        cDialog.setTitle(ctx.getString(R.string.timer_week_select));
        cDialog.setCancelable(false);
        return cDialog;
    }
    
   
    /**
     * Message dialog with grey text, lines and buttons on white; textColor is assigned directly
     * because setItemTextColor would only store the same value.
     */
    public static CustomSlidDialog msgDefualtDialog(Activity context){
        CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(context);	//再实例msg窗口
        Resources res = context.getResources();
        int txt_color = res.getColor(R.color.dialog_text_gray);
        float titleSize = res.getDimensionPixelSize(R.dimen.text_size_big); 
        
        /* 设置默认的风格 */
        cDialog.textColor = txt_color;
        cDialog.setButtonTextColor(txt_color);
        cDialog.setTitleTextColor(txt_color);
        cDialog.setLineColor(txt_color);
        cDialog.setCancelable(true);
        // The dimension is in pixels and setTitleSize expects sp, hence the conversion; the title
        // line becomes 2 px tall.
        cDialog.setTitleSize(ScreenUtil.px2sp(context, titleSize), 2);
        cDialog.setDialogBackgound(res.getDrawable(R.color.white));
        return cDialog;
    }
    
    /**
     * Positive button saves all user info, exits the app, then dismisses; negative only dismisses.
     */
    public static CustomSlidDialog msgQuitDialog(final Activity context){
        Resources res = context.getResources();
        final CustomSlidDialog dialog = msgDefualtDialog(context);
        dialog.setMsg(res.getString(R.string.v3_logout_remind));
        dialog.setTitle(context.getString(R.string.kind_remind));
        dialog.setPositiveButton(res.getString(R.string.sys_dev_exit_ok), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                UserManager.sharedUserManager().saveAllUserInfo(context);
                ActivityManagement.getInstance().AppExit(context, false);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(res.getString(R.string.common_cancle), new View.OnClickListener() {
        
            @Override
            public void onClick(View v) {
                dialog.dismiss();    
            }
         } );
        return dialog;
    }
    
    /**
     * Positive button asks the native library to reboot the device behind handle: 0 shows a
     * success toast, any other code is passed to CLib's error display, and the dialog closes in
     * both cases.
     */
    public static CustomSlidDialog msgDevRebootDialog(final Activity context,final int handle,String title){
        final Resources res = context.getResources();
        final CustomSlidDialog dialog = msgDefualtDialog(context);
        dialog.setMsg(res.getString(R.string.slave_reboot_sure));
        dialog.setTitle(title);
        dialog.setPositiveButton(res.getString(R.string.slave_reboot_reboot), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //去reboot设备
                int ret = CLib.ClSlaveReboot(handle);
                if(ret == 0){
                    AlertToast.showAlert(context, res.getString(R.string.sys_dev_reroot_ok));
                }else {
                    CLib.showRSErro(context, ret);
                }
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(res.getString(R.string.slave_reboot_cancel), new View.OnClickListener() {
        
            @Override
            public void onClick(View v) {
                dialog.dismiss();    
            }
         } );
        return dialog;
    }
    
    /**
     * Grey edit styling for dialogs built by editDialog; each call also installs another newline
     * and length watcher through initEditInputType.
     */
    public void setEditStyle(){
        int dialogColor = context.getResources().getColor(R.color.dialog_text_gray);
        setTitleTextColor(dialogColor);
        setButtonTextColor(dialogColor);
        setEditTextColor(dialogColor);
        setEditBg(context.getResources().getDrawable(R.drawable.edittext_bg_gray_line));
        initEditInputType();
        setCancelable(true);
        setLineColor(dialogColor);
        float titleSize = context.getResources().
                getDimensionPixelSize(R.dimen.text_size_big); 
        setTitleSize(ScreenUtil.px2sp(context, titleSize)
        		, 2);
        setDialogBackgound(context.getResources().getDrawable(R.color.white));
    }
    
    public static CustomSlidDialog editDialog(Activity context){
    	 CustomSlidDialog cDialog = new CustomSlidDialog(context,R.style.CustomCenterDialogStyle);
    	 cDialog.window.setGravity(Gravity.NO_GRAVITY);
    	 int margin = dip2px(context, 10);
		 int marginEt = dip2px(context, 5);
		 EditText et = new EditText(context);
		 AppStyleManager.setEditTextStyle(context, et);
		 LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 48));
		 LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 lParams.setMargins(margin, margin, margin, margin);
		 et.setLayoutParams(lParams);
		 et.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_defualt)); /* keep text defualt setting */
		 et.setSingleLine(true);
		 et.setPadding(margin, marginEt, marginEt, marginEt);
		 et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		 cDialog.llStatGroup.findViewById(R.id.iv_line_title).setVisibility(View.GONE);
		 cDialog.etSingle = et;
		 cDialog.llVariableGroup.addView(et);
		 cDialog.llVariableGroup.setLayoutParams(llParams);
		 cDialog.realHeight = dip2px(context, 56) * 3 ;
		 return cDialog;
    }
    
	/**
	 * Installs a watcher that, after each change, deletes the last newline found scanning from the
	 * end and hides the keyboard, then cuts the text to maxLength; with a limit of 32 a pasted
	 * 40-character string keeps its first 32 characters.
	 */
	public void initEditInputType() {
		if (etSingle != null) {
			etSingle.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				    
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if(s.length()>0){
						for(int i=s.length(); i>0; i--){
							if(s.subSequence(i-1, i).toString().equals("\n")){
								s.replace(i-1, i, "");
								hideSoftware(context);
								break;
							}
						}
					}
					if(maxLength>0 && s.length()>maxLength){
						CharSequence cs = s.subSequence(0, maxLength);
						s.clear();
						s.append(cs);
				   }
				}

			});
		}
	}


    /**
     * Requires initWheelVisibleItems to have run, since wheelGroupHeight sizes the wheel content
     * and adds to two 56 dp bars for the dialog height; the attach should be made with a null
     * parent so rootView is the wheel layout.
     */
    public static CustomSlidDialog wheelDialog(BaseActivity context,WheelViewDialogAttach wheelDialogAttach){
    	 CustomSlidDialog cDialog = new CustomSlidDialog(context,R.style.CustomCenterDialogStyle);
    	 cDialog.window.setGravity(Gravity.NO_GRAVITY);
		 LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, wheelDialogAttach.wheelGroupHeight);
		 wheelDialogAttach.rootView.setLayoutParams(lParams);
		 LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		 llParams.gravity = Gravity.CENTER;
		 cDialog.llVariableGroup.addView(wheelDialogAttach.rootView);
		 cDialog.llVariableGroup.setLayoutParams(llParams);
		 cDialog.realHeight = dip2px(context, 56) * 2 + wheelDialogAttach.wheelGroupHeight;
		 return cDialog;
    }
    
    /**
     * Hides the soft keyboard only when a focused view with a window token exists.
     */
    private void hideSoftware(Context context) {
        InputMethodManager immManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
            if(immManager != null){ 
                immManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
     }
    
    /**
     * The setLayout size is replaced by initWindowView's attributes on show; with isFullWhith true
     * the width stays MATCH_PARENT there too.
     */
    public void setDialogGravity(int gravity,Boolean isFullWhith){
    	 window.setGravity(gravity);
    	 window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	 this.isFullWhith = isFullWhith;
    }
    
    /**
     * Centred dialog with a 90 dp password row; height is two 56 dp bars plus 90 dp, for example
     * 224 + 180 = 404 px at density 2.
     */
    public static CustomSlidDialog GridPwdViewDialog(BaseActivity context,GridPwdViewDialogUtil gridPwdView){
   	 CustomSlidDialog cDialog = new CustomSlidDialog(context,R.style.CustomCenterDialogStyle);
   	 cDialog.window.setGravity(Gravity.NO_GRAVITY);
		 LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 90));
		 gridPwdView.rootView.setLayoutParams(lParams);
		 LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		 llParams.gravity = Gravity.CENTER;
		 cDialog.llVariableGroup.addView(gridPwdView.rootView);
		 cDialog.llVariableGroup.setLayoutParams(llParams);
		 cDialog.realHeight = dip2px(context, 56) * 2 + dip2px(context, 90);
		 return cDialog;
    }
}
