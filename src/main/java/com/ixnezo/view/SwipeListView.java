/*
 * Adds swipe-to-reveal rows to an ExpandableListView, sliding a row's content left to expose a
 * strip whose width is stored per flat position. A down event picks the row and its strip width,
 * and the first clear move fixes the gesture as sideways or vertical. Sideways moves track the
 * finger, and lifting the finger settles the row open or closed. The public show, hide and cancel
 * calls and the touch path share the open state. Widths are kept in a list that pads unset
 * positions with zeros, and each open or close runs its own stepping MoveHandler.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class SwipeListView extends ExpandableListView {
	/**
	 * Down-event coordinates; each move and the release threshold are measured against them.
	 */
	private float mFirstX;
	private float mFirstY;
	
	private View mCurrentItemView;
	private View mPreItemView;
	
	/**
	 * Strip width of the touched row; the drag range and the open target both use it.
	 */
	private int mRightViewWidth = 200;
	private Boolean mIsHorizontal;
	private boolean mIsShown;
	
	private final int mDuration = 50;
	private final int mDurationStep = 10;
	
	private boolean mScrollEnable = true;
	
	/**
	 * The default is 0, and every valid position is 0 or more, so no row slides until
	 * setUnScrollPos raises this bound.
	 */
	private int mScrollDisablePos;
	
	/**
	 * 100 is only the starting capacity; the list stays empty until setSlideWidth fills it.
	 */
	private List<Integer> mSlideWidth = new ArrayList<Integer>(100);
	
	/**
	 * Read by MoveHandler when an animation starts; set true after a programmatic showRight and
	 * cleared by the internal show and hide helpers.
	 */
	private boolean autoScrollEnable;
	private int autoScrollSteps = 1;
	private int autoScrollDuration;
	
	private SwipeListner swipeListner;
	
	public interface SwipeListner{
		void onSwipeListner(View view , int x , int y);
	}
	
	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SwipeListView(Context context) {
		this(context,null);
	}

	
	public void setUnScrollPos(int pos) {
		mScrollDisablePos = pos;
	}
	
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mIsHorizontal = null;
				mFirstX = x;
				mFirstY = y;
				
				// pointToPosition gives the row's position in the flat list of visible group and
				// child rows.
				int motionPosition = pointToPosition((int) mFirstX, (int) mFirstY);
				if (motionPosition != AdapterView.INVALID_POSITION) {
					// A position never given a width reads 0, and then the drag range check in
					// onTouchEvent can never pass, so the row cannot be dragged open.
					mRightViewWidth = getSlideWidth(motionPosition);
					if(motionPosition >=mScrollDisablePos) {
						mScrollEnable = false;
					}
					else {
						mScrollEnable = true;
					}
					// Converts the flat position to an index among the views now on screen.
					View currentItemView = getChildAt(motionPosition - getFirstVisiblePosition());
					mPreItemView = mCurrentItemView;
					mCurrentItemView = currentItemView;
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				float dx = x - mFirstX;
				float dy = y - mFirstY;
				// Only a diagonal move of 5 px or more on both axes is taken over here.
				if(Math.abs(dx) >= 5f && Math.abs(dy) >= 5f){
					return true;
				}
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(mIsShown){
					// Closes the open row when the release falls on a different row or left of the
					// revealed strip, and swallows the event.
					if(mPreItemView != mCurrentItemView || isHitCurItemLeft(x)){
						hiddenRight(mPreItemView);
						return true;
					}
				}				
				break;
			}
			return super.onInterceptTouchEvent(event);
	}
	
	/**是否点击了滚动出来的ITEM左边
	 */
	private boolean isHitCurItemLeft(float x){
		return x<getWidth() - mRightViewWidth;
	}
	
	/**
	 * 1.dx>30 & dx>2dy, scroll sideway;
	 * 2.dy>30 & dy>2dx,  scroll vertically;
	 * 3.other, cancel scroll judgement;
	 */
	private boolean judgeScrollDirection(float dx,float dy){
		// Example: dx -50 and dy 20 is horizontal, since 50 > 30 and 50 > 40; the sign does not
		// matter.
		if (Math.abs(dx) > 30 && Math.abs(dx) > 2 * Math.abs(dy)) {
			mIsHorizontal = true;
			return true;
		} else if (Math.abs(dy) > 30 && Math.abs(dy) > 2 * Math.abs(dx)) {
			mIsHorizontal = false;
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			//手指抬起时，清除被按下的状态
			clearPressedState();
			// The row being dragged sideways is spared here; its fate is decided by the threshold
			// below.
			if(mIsShown){
				if(mPreItemView != null && !(mPreItemView == mCurrentItemView
						&& null != mIsHorizontal && mIsHorizontal)){
					hiddenRight(mPreItemView);
				}
			}
			if (null != mIsHorizontal && mIsHorizontal) {
				// The half-width uses integer division, so a 151 px strip opens once the finger
				// ends more than 75 px left of the start.
				if (mFirstX - x > mRightViewWidth / 2) {
					showRight(mCurrentItemView);
				} else {
					if(mCurrentItemView != null){
						hiddenRight(mCurrentItemView);
					}
				}
				return true;
			}						
			break;
			
		case MotionEvent.ACTION_MOVE:
			float dx = x - mFirstX;
			float dy = y - mFirstY;
			if(mScrollEnable == false){
				break;
			}
			if (null != mIsHorizontal
					|| judgeScrollDirection(dx, dy)) {
				// Safe to unbox: the outer test only passes once a direction has been stored.
				if (mIsHorizontal) {
					if (mIsShown) {
						if(mPreItemView != mCurrentItemView && mPreItemView != null ){
							hiddenRight(mPreItemView);
						}						
					}
					// Continues from the open offset: with a 180 px strip, dragging 30 px right
					// gives dx -150 and scrollTo(150).
					if(mIsShown && mPreItemView ==  mCurrentItemView){
						dx -= mRightViewWidth; 
					}
					if (dx < 0 && dx > -mRightViewWidth && mCurrentItemView != null) {
						mCurrentItemView.scrollTo((int)(-dx), 0);
						// The listener receives the offset just applied, each move.
						if(swipeListner != null){
							swipeListner.onSwipeListner(mCurrentItemView, (int)(-dx) ,0 );
						}
						
					}
					return true;
				} else {
					// Vertical motion closes whichever row was left open.
					if(mIsShown && mPreItemView != null){
						hiddenRight(mPreItemView);
					}
				}
			}
			break;		
		}
		return super.onTouchEvent(ev);
	}
	
	private void clearPressedState() {
		if (mCurrentItemView != null) {
			mCurrentItemView.setPressed(false);
		}
		setPressed(false);
		refreshDrawableState();
	}
	
	public void showRight(){
		if(mCurrentItemView != null){
			showRight(mCurrentItemView);
		}
	}
	
	public void showRight(int groupPosition ,int child,int itemPos){
		if(mIsShown){
			hiddenRightImm(mCurrentItemView);
		}
		// Example: group 1, child 3 gives id 103; the row must carry that id for findViewById to
		// find it.
		mCurrentItemView = findViewById(getChildViewId( groupPosition ,child));
		if(mCurrentItemView != null){
			if(getSlideWidth(itemPos) != 0){
				mRightViewWidth =  getSlideWidth(itemPos);	
			}
			showRight(mCurrentItemView);
			// The queued open message is handled after this line, so the animation uses the
			// auto-scroll settings.
			autoScrollEnable = true;
		}
	}
	
	public void hideRight(){
		if(mIsShown && mCurrentItemView != null){
			MoveHandler move = new MoveHandler();
			Message msg = move.obtainMessage();
			msg.obj = mCurrentItemView;
			msg.arg1 = mCurrentItemView.getScrollX();
			msg.arg2 = 0;
			msg.sendToTarget();
			mIsShown = false;
		}
	}
	
	public void setAutoScrollEnable(boolean enable ,int duration , int steps){
		autoScrollEnable = enable;
		autoScrollSteps = steps;
		autoScrollDuration = duration;
	}
	
	public int getChildViewId(int g, int item) {
		return 100 * g + item;
	}
	
	private void showRight(View view){
		autoScrollEnable = false;
		// Does nothing when the touched row has sliding disabled.
		if(view != null && mScrollEnable){
			MoveHandler move = new MoveHandler();
			Message msg = move.obtainMessage();
			msg.obj = view;
			msg.arg1 = view.getScrollX();
			msg.arg2 = mRightViewWidth;
			msg.sendToTarget();
			mIsShown = true;
		}
	}
	
	private void hiddenRightImm(View view){
		if(view != null){
			view.scrollTo(0, 0);
			mIsShown = false;
		}
	}
	
	private void hiddenRight(View view){
		autoScrollEnable = false;
		if(view != null){
			MoveHandler move = new MoveHandler();
			Message msg = move.obtainMessage();
			msg.obj = view;
			msg.arg1 = view.getScrollX();
			msg.arg2 = 0;
			msg.sendToTarget();
			mIsShown = false;
		}
	}
	
	/**
	 * Pads with zeros up to pos: with one entry stored, pos 3 adds 0 at 1 and 2, then the width at
	 * 3.
	 */
	public void setSlideWidth(int pos ,int width){
		if(pos>=mSlideWidth.size())
		{
			for(int i=mSlideWidth.size();i<pos;i++)
				mSlideWidth.add(0);
			mSlideWidth.add(width);
		}
		else
			mSlideWidth.set(pos, width);
	}
	
	/**
	 * Returns 0 for positions never set.
	 */
	public int getSlideWidth(int pos )
	{
		if(pos<mSlideWidth.size())
			return mSlideWidth.get(pos);
		return 0;
	}
	
	public int getRightViewWidth(){
		return mRightViewWidth;
	}
	
	public boolean isSwiped(){
		return mIsShown;
	}
	
	public void cancelSwipe(){
		// Closes the row touched before the latest down event.
		mIsShown = false;
		hiddenRight(mPreItemView);
	}
	
	public void setOnSwipeListner(SwipeListner listner){
		swipeListner = listner;
	}
	
	@SuppressLint("HandlerLeak")
	class MoveHandler extends Handler{
		View view;
		int fromX;
		int toX;
		int stepX = 0;
		int duration;
		private boolean mIsInAnimation = false;
		
		private void animatioOver(){
			mIsInAnimation = false;
			stepX = 0;
		}
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(stepX == 0){ 
				duration = mDurationStep;
				if(mIsInAnimation){
					return;
				}	
				mIsInAnimation = true;
				 view = (View) msg.obj;
				 fromX = msg.arg1;
				 toX = msg.arg2;
				if(autoScrollEnable && autoScrollSteps>0){
					duration = autoScrollDuration/autoScrollSteps;
					stepX = (toX-fromX)/autoScrollSteps;
				}else {
					// Example: closing from 200 to 0 gives stepX -40, five ticks of 10 ms plus one
					// clamping tick.
					stepX = (int) ((toX-fromX) * mDurationStep *1.0/mDuration);
				}
				if(stepX < 0 && stepX > -1){
					stepX = -1;
				}else if(stepX > 0 && stepX <1){
					stepX = 1;
				}
				// Moves shorter than 10 px skip the stepping.
				if(Math.abs(toX - fromX) < mDurationStep){
					view.scrollTo(toX, 0);
					animatioOver();
					return ;
				}
			}
			fromX += stepX ;
			// Overshooting the target ends the run, and fromX is clamped back to toX.
			boolean last = ((stepX > 0 && fromX > toX) ||
					(stepX < 0 && fromX < toX));
			if(last){
				fromX = toX;
			}
			view.scrollTo(fromX, 0);
			invalidate();
			if(!last){
				sendEmptyMessageDelayed(0, duration);
			}
			else{
				animatioOver();
			}
		}		
	}
	
	

	
}
