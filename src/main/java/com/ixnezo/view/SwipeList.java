/*
 * Makes a ListView whose rows slide left to reveal a strip on their right, with the strip's width
 * set per adapter position. A press records its start point and the row under it. Later moves are
 * classed as horizontal or vertical. A horizontal drag scrolls that row's content, and on release
 * the row either finishes opening or closes. Each open or close is animated by a new MoveHandler
 * that scrolls the row in steps through delayed messages. mIsShown, mCurrentItemView and
 * mPreItemView are shared by the touch path and the public show and hide calls.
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
import android.widget.ListView;

import java.util.Arrays;

public class SwipeList extends ListView {
	/**
	 * Start of the current gesture, set on the down event; every later dx and dy is measured from
	 * here.
	 */
	private float mFirstX;
	private float mFirstY;
	
	/**
	 * Row under the latest down event; the one before moves to mPreItemView so an open row can be
	 * closed when another row is touched.
	 */
	private View mCurrentItemView;
	private View mPreItemView;
	
	/**
	 * Strip width for the touched row, reloaded from mSlideWidth on each down; it caps the drag
	 * and is the target offset when opening.
	 */
	private int mRightViewWidth = 200;
	/**
	 * Null until the gesture's direction is decided, then true for horizontal and false for
	 * vertical; reset on every down.
	 */
	private Boolean mIsHorizontal;
	/**
	 * Becomes true when an open animation is queued and false when a close is queued or done at
	 * once.
	 */
	private boolean mIsShown;
	
	/**
	 * With mDurationStep, the default animation moves a fifth of the distance on each 10 ms tick
	 * (10/50).
	 */
	private final int mDuration = 50;
	private final int mDurationStep = 10;
	
	private boolean mScrollEnable = true;
	
	/**
	 * Rows at or past this position cannot slide; with the default of 65535, every lower position
	 * can.
	 */
	private int mScrollDisablePos =65535;
	
	/**
	 * Strip width per adapter position; positions never set read as 0, and setSlideWidth grows the
	 * array when needed.
	 */
	private int[] mSlideWidth = new int[200];
	
	/**
	 * When set, the next animation splits autoScrollDuration over autoScrollSteps instead of using
	 * the fifth-per-tick default; showRight(View) and hiddenRight clear it.
	 */
	private boolean autoScrollEnable;
	private int autoScrollSteps = 1;
	private int autoScrollDuration;
	
	private SwipeListner swipeListner;
	
	public interface SwipeListner{
		void onSwipeListner(View view , int x , int y);
	}
	
	public SwipeList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwipeList(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SwipeList(Context context) {
		this(context,null);
	}

	
	/**
	 * Takes effect from the next down event, which compares the touched position against pos.
	 */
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
				int motionPosition = pointToPosition((int) mFirstX, (int) mFirstY);
				if (motionPosition != AdapterView.INVALID_POSITION) {
					// A position never passed to setSlideWidth reads as 0.
					mRightViewWidth = motionPosition < mSlideWidth.length ? mSlideWidth[motionPosition] : 0;
					if(motionPosition >=mScrollDisablePos) {
						mScrollEnable = false;
					}
					else {
						mScrollEnable = true;
					}
					// getChildAt counts only visible children, so the adapter position is offset
					// by the first visible one: position 12 with 10 first visible gives child 2.
					View currentItemView = getChildAt(motionPosition -
							getFirstVisiblePosition());
					// Keeps the earlier row so later up and move events can close it if it is
					// still open.
					mPreItemView = mCurrentItemView;
					mCurrentItemView = currentItemView;
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				float dx = x - mFirstX;
				float dy = y - mFirstY;
				// The stream is claimed here only when the finger has moved at least 5 px on both
				// axes; other moves are left to ListView's own interception.
				if(Math.abs(dx) >= 5f && Math.abs(dy) >= 5f){
					return true;
				}
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(mIsShown){
					// With a 1080 px wide list and a 200 px strip, a tap on another row or
					// anywhere left of x 880 closes the open row and consumes the event, so the
					// row gets no click.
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
		// Example: dx 40 and dy 10 is horizontal, since 40 > 30 and 40 > 20; dx 20 stays
		// undecided, so mIsHorizontal stays null and the next move tries again.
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
			// An open row is closed unless it is the same row being dragged sideways, whose
			// outcome is decided just below.
			if(mIsShown){
				if(mPreItemView != null && !(mPreItemView == mCurrentItemView
						&& null != mIsHorizontal && mIsHorizontal)){
					hiddenRight(mPreItemView);
				}
			}
			if (null != mIsHorizontal && mIsHorizontal) {
				// The row opens when the leftward drag passes half the strip: with a 200 px strip,
				// ending 120 px left of the start opens it and 80 px closes it.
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
			// Rows at or past mScrollDisablePos fall through to normal list scrolling.
			if(mScrollEnable == false){
				break;
			}
			if (null != mIsHorizontal
					|| judgeScrollDirection(dx, dy)) {
				// Reached only once mIsHorizontal is set, either earlier or by
				// judgeScrollDirection, so the unboxing has a value.
				if (mIsHorizontal) {
					if (mIsShown) {
						if(mPreItemView != mCurrentItemView && mPreItemView != null ){
							hiddenRight(mPreItemView);
						}						
					}
					// An already open row is dragged from its open offset: with a 200 px strip,
					// moving 50 px right gives dx -150 and scrollTo(150).
					if(mIsShown && mPreItemView ==  mCurrentItemView){
						dx -= mRightViewWidth; 
					}
					// The offset stays strictly between 0 and the strip width; moves outside that
					// range leave the row at its last offset.
					if (dx < 0 && dx > -mRightViewWidth && mCurrentItemView != null) {
						mCurrentItemView.scrollTo((int)(-dx), 0);
						if(swipeListner != null){
							swipeListner.onSwipeListner(mCurrentItemView, (int)(-dx) ,0 );
						}
						
					}
					return true;
				} else {
					// A vertical drag closes any open row before the list scrolls.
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
	
	/**
	 * Finds the row by the id from getChildViewId and opens it, first snapping shut any open row
	 * without animation; the width at itemPos replaces the current one only when it is non-zero.
	 */
	public void showRight(int groupPosition ,int child,int itemPos){
		if(mIsShown){
			hiddenRightImm(mCurrentItemView);
		}
		mCurrentItemView = findViewById(getChildViewId( groupPosition ,child));
		if(mCurrentItemView != null){
			if(mSlideWidth[itemPos] != 0){
				mRightViewWidth =  mSlideWidth[itemPos];	
			}
			showRight(mCurrentItemView);
			// showRight(View) cleared this flag, but its message is handled later from the queue,
			// so this makes that animation use the auto-scroll duration and steps.
			autoScrollEnable = true;
		}
	}
	
	/**
	 * Animates the current row back to offset 0; does nothing when no row is open.
	 */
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
	
	/**
	 * Example: group 2, item 5 gives id 205.
	 */
	public int getChildViewId(int g, int item) {
		return 100 * g + item;
	}
	
	private void showRight(View view){
		autoScrollEnable = false;
		// Rows with sliding disabled are skipped, and mIsShown is left as it was.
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
	
	/**
	 * Snaps back at once; used before another row is opened by code.
	 */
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
	
	public void setSlideWidth(int pos ,int width){
		if (pos >= mSlideWidth.length) {
			// Grows to exactly pos + 1 slots, with new slots at 0: pos 250 gives length 251.
			mSlideWidth = Arrays.copyOf(mSlideWidth, pos + 1);
		}
		mSlideWidth[pos] = width;
	}
	
	public int getRightViewWidth(){
		return mRightViewWidth;
	}
	
	public boolean isSwiped(){
		return mIsShown;
	}
	
	public void cancelSwipe(){
		// Closes the row touched before the latest down event, not the current one.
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
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// stepX is 0 only before the first step or after animatioOver, so the message is read
			// once per animation.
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
					// Example: 0 to 200 gives stepX 40 at 10 ms ticks.
					stepX = (int) ((toX-fromX) * mDurationStep *1.0/mDuration);
				}
				if(stepX < 0 && stepX > -1){
					stepX = -1;
				}else if(stepX > 0 && stepX <1){
					stepX = 1;
				}
				// Distances under 10 px jump straight to the target.
				if(Math.abs(toX - fromX) < mDurationStep){
					view.scrollTo(toX, 0);
					animatioOver();
					return ;
				}
			}
			fromX += stepX ;
			// Landing exactly on toX does not count as last, so 0 to 200 in steps of 40 takes one
			// more tick, overshoots to 240 and is clamped to 200.
			boolean last = ((stepX > 0 && fromX > toX) ||
					(stepX < 0 && fromX < toX));
			if(last){
				fromX = toX;
			}
			view.scrollTo(fromX, 0);
			// Handler has no invalidate, so this redraws the list after each step.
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
