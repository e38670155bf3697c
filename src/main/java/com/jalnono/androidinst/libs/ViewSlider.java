/*
 * Frame layout that shows one of viewCnt views at a time and lets the user drag or fling
 * horizontally to the neighbouring index. Besides currentView it keeps only nextView, which is
 * built on demand through onViewSliderEvent and placed one width to the left or right. Touches go
 * to a GestureDetector for flings; a drag moves both views together, and on release swipeView
 * animates them onward or back. initialize must run before any touch arrives, since it creates the
 * detector and the first view.
 */
package com.jalnono.androidinst.libs;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ViewSlider extends FrameLayout{
	View currentView;
	View nextView;
	/**
	 * Number of slidable views; indexes run from 0 to viewCnt - 1.
	 */
	int viewCnt = 1;
	int curViewNumber = 0;
	/**
	 * Index of the view held in nextView, or -1 when none is prepared.
	 */
	int nextViewNumber = -1;
	/**
	 * X of the last ACTION_DOWN; drag offsets are measured from it.
	 */
	float downX;
	boolean isSlideEnabled = true;
	boolean touchIntercepted = false;
	onViewSliderEvent eventListener;
	private GestureDetector flingDetector;
	
	public ViewSlider(Context context) {
		super(context);
	}
	public ViewSlider(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	public ViewSlider(Context context,AttributeSet attrs,int defStyle){
		this(context,attrs);
	}
	public void setSlideEnabled(boolean enabled){
		isSlideEnabled = enabled;
	}
	/**
	 * Replaces all children with the view for curViewNumber and reports both a change and a
	 * completed change, since no animation runs. The new view is sized to this layout's current
	 * width.
	 */
	public void initialize(onViewSliderEvent listener,int viewCnt,int curViewNumber){
		
		this.eventListener = listener;
		this.viewCnt = viewCnt;
		this.curViewNumber = curViewNumber;
		flingDetector = new GestureDetector(getContext(), this.onSimpleGestureListener);
		/* 현재뷰를 생성한다 */
		currentView = eventListener.getView(this.curViewNumber);
		S3Util.setViewWidth(currentView, this.getWidth());
		this.removeAllViews();
		this.addView(currentView);
		
		eventListener.onViewChange(this.curViewNumber, currentView);
		eventListener.onViewChangeComplete(this.curViewNumber, currentView);
	}
	public interface onViewSliderEvent{
		public View getView(int viewIndex);
		public void onViewChange(int viewNumber,View currentView);
		public void onViewChangeComplete(int viewNumber,View currentView);
	}
	
	/**
	 * Fires onViewChangeComplete only after a swipe that actually changed the current view;
	 * snap-back animations pass no listener.
	 */
	Animator.AnimatorListener swipeAnimatorListener = new Animator.AnimatorListener(){
		@Override
		public void onAnimationCancel(Animator arg0) {
			
		}
		@Override
		public void onAnimationEnd(Animator arg0) {
			eventListener.onViewChangeComplete(curViewNumber, currentView);
		}
		@Override
		public void onAnimationRepeat(Animator arg0) {
			
		}
		@Override
		public void onAnimationStart(Animator arg0) {
		
		}
	};
	
	/**
	 * Positive velocityX moves toward the previous index, negative toward the next. Speeds under
	 * 2000 are raised to 2000, so a release after a slow drag, which passes 1 or -1, still
	 * animates in a bounded time.
	 */
	public void swipeView(int velocityX,boolean curImageDeleted){
		/* 최소 속도 보장 */
		if (Math.abs(velocityX) < 2000) {
			if (velocityX > 0) {
				velocityX = 2000;
			} else {
				velocityX = -2000;
			}
		}
		/* 현재 뷰가 삭제되었으면 그다음뷰 대신 이전 뷰가 미리 생성됨 */
		if(curImageDeleted){
			// The deleted view no longer counts, so no slide can reach past the new end.
			viewCnt -= 1;
			// After a deletion, the following view now sits at the deleted index, so stepping
			// curViewNumber back makes nv land on it.
			if(velocityX < 0)
				curViewNumber -= 1;
		}
		/* nextView가 셋팅되지 않았으면 지금 세팅한다 */
		if (nextView == null) {
			int nv;
			if (velocityX > 0) { 
				nv = curViewNumber - 1;
			} else {
				nv = curViewNumber + 1;
			}

			// At either end there is no neighbour, so nothing animates and the method returns.
			if (nv < 0 || nv >= this.viewCnt)
				return;

			this.makeSureNextViewExist(nv);
			if (velocityX > 0) {// 이미지가 오른쪽으로 이동
				S3Util.setViewMarginLeft(nextView, -this.getWidth(), false);
			} else {
				S3Util.setViewMarginLeft(nextView, this.getWidth(), false);
			}
		}

		
		
		if (velocityX > 0) {
			// The slide completes only when the prepared view lies in the direction of motion;
			// otherwise both views slide back.
			if (nextViewNumber < curViewNumber) {// 이전이미지가 다음이미지에
													// 할당되었을 가능성이 있음
				// 현재 이미지의 이동시간 설정
				int dist = S3Util.getViewMarginLeft(currentView);
				// Duration is the distance left to travel times 1000 over the speed: with width
				// 1080, margin 300 and velocity 2000, (1080 - 300) * 1000 / 2000 = 390 ms.
				int dur = Math.abs(dist - this.getWidth()) * 1000 / velocityX;
				S3Util.swipeView(currentView, this.getWidth(), swipeAnimatorListener,dur);
				S3Util.swipeView(nextView, 0, null,dur);
				// 관리클래스 설정값 변경
				curViewNumber = nextViewNumber;
				currentView = nextView;
				// onViewChange fires as the animation starts; onViewChangeComplete follows from
				// swipeAnimatorListener when the outgoing view finishes moving.
				eventListener.onViewChange(curViewNumber, currentView);
			} else {
				int dist = S3Util.getViewMarginLeft(currentView);
				int dur  = Math.abs(dist + 0) * 1000 / velocityX;

				S3Util.swipeView(currentView, 0, null,dur);
				S3Util.swipeView(nextView, this.getWidth(), null,dur);
			}

		} else if (velocityX < 0) {

			if (nextViewNumber > curViewNumber) {// 이전이미지가 다음이미지에
													// 할당되었을 가능성이 있음
				int dist = S3Util.getViewMarginLeft(currentView);
				int dur = Math.abs(dist - -this.getWidth()) * 1000 / velocityX;// 현재
																// 이미지의 이동시간
																// 설정
				dur = Math.abs(dur);
				S3Util.swipeView(currentView, -this.getWidth(), swipeAnimatorListener,dur);
				S3Util.swipeView(nextView, 0, null,dur);
				curViewNumber = nextViewNumber;
				currentView = nextView;
				eventListener.onViewChange(curViewNumber, currentView);
			} else {
				int dist = S3Util.getViewMarginLeft(currentView);
				int dur = Math.abs(dist + 0) * 1000 / velocityX;
				dur = Math.abs(dur);
				S3Util.swipeView(currentView, 0, null,dur);
				S3Util.swipeView(nextView, -this.getWidth(), null,dur);
			}
		}

		// Clearing these lets the next drag or fling prepare a fresh neighbour.
		nextView = null;
		nextViewNumber = -1;

	}
	
	/**
	 * Builds the view for viewNumber only when no neighbour, or a different one, is held. It then
	 * detaches every child other than currentView and nextView, so a change of direction does not
	 * pile up views.
	 */
	private void makeSureNextViewExist(int viewNumber){
		if (nextView == null || nextViewNumber != viewNumber) { 
			nextView = eventListener.getView(viewNumber);
			nextViewNumber = viewNumber;
			S3Util.setViewWidth(nextView, this.getWidth());
			addView(nextView);
		}
		
		int vc = this.getChildCount();
		for (int i = 0; i < vc; i++) {
			View cv = this.getChildAt(i);
			if(cv != nextView && cv != currentView){
				// Stepping i and vc back after a removal keeps the loop from skipping the child
				// that shifted into slot i.
				this.removeViewAt(i);
				vc-=1;
				i-=1;
			}
		}
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isSlideEnabled) {
			return super.onInterceptTouchEvent(ev);
		} else {
			// Flings are consumed here, so children never see the gesture that triggers a swipe.
			if (flingDetector.onTouchEvent(ev)) {
				return true;
			}
			// An ACTION_DOWN always sets touchIntercepted, so while sliding is enabled this layout
			// takes the gesture from its first event.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
				touchIntercepted = true;
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getX() != downX) {
				touchIntercepted = true;
			}
			return touchIntercepted;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(!isSlideEnabled){
			return super.onTouchEvent(ev);
		}
		else if(!touchIntercepted){
			return super.onTouchEvent(ev);
		}
		
		if (flingDetector.onTouchEvent(ev)) {
			return true;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging right reveals the previous view one width to the left; dragging left
			// reveals the next one width to the right. Both views move by the same offset, so a
			// 200 px drag on a 1080 px layout puts the previous view at -880.
			if (ev.getX() > downX) {
				
				if(curViewNumber > 0){
					// 다음 이미지 생성
					this.makeSureNextViewExist(curViewNumber - 1);
					S3Util.setViewMarginLeft(currentView,(int)(ev.getX() - downX),true);

					S3Util.setViewMarginLeft(nextView,(int)(-getWidth() + (ev.getX() - downX)),true);
		

				}
			} else {
				
				if (curViewNumber < viewCnt - 1) {
					this.makeSureNextViewExist(curViewNumber + 1);
					
					S3Util.setViewMarginLeft(currentView,(int)(ev.getX() - downX),true);
					S3Util.setViewMarginLeft(nextView,(int)(getWidth() + ev.getX() - downX),true);

				}
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			
			// A release past half the width completes the slide; on a 1080 px layout, a drag of
			// more than 540 px counts.
			if (ev.getX() - downX > getWidth() / 2) {
				// 이전 뷰로 이동
		
				swipeView(1,false);

			} else if (downX - ev.getX() > getWidth() / 2) {
				// 다음 뷰로 이동
				swipeView(-1,false);
		
			} else {// 이동 거리가 부족하면 원위치로 되돌린다
				// A drag that is too short snaps the current view back to 0 and pushes any
				// prepared neighbour back off-screen on its own side.
				S3Util.swipeView(currentView, 0,null);
				if(nextView != null){
					if (nextViewNumber > curViewNumber) {
						S3Util.swipeView(nextView,getWidth(), null);
					} else {
						S3Util.swipeView(nextView,-getWidth(), null);
					}
		
					nextView = null;
				}
				
			}
		}
		
		return true;
	}
	
	
	
	GestureDetector.SimpleOnGestureListener onSimpleGestureListener = new GestureDetector.SimpleOnGestureListener()
	{

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// The fling's own horizontal speed decides both the direction and the duration.
			swipeView((int)velocityX,false);
			return true;
		}
		
		// A single tap is reported as a click on this layout.
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			
			return performClick();
		}
		
	};
	
}
