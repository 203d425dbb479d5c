package pl.milania.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import pl.milania.R;

/**
 * Listview do informacji o pojedynczej stacji rozszerzony o funkcjonalności obsługi
 * @see SwipeViewFlipper
 */
public class CustomListView extends ListView{
	/**
	 * Minimalna uznana droga rozpoczęcia przewijania (px)
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	/**
	 * Minimalna prędkość przewijania, po przekroczeniu której uznane jest za przesunięcie (px/s)  
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Animacja przejścia do kolumny z opcjamie
	 */
	private Animation slideLeftIn;
	/**
	 * Animacja wyjścia z kolumny z opcjami 
	 */
	private Animation slideLeftOut;
	/**
	 * Animacja wejścia do kolumny list pozycji 
	 */
	private Animation slideRightIn;
	/**
	 * Animacja wyjścia z kolumny list pozycji 
	 */
	private Animation slideRightOut;
	/**
	 * Obiekt klasy GestureDetector odpowiedzialny za wykrywanie gestów
	 */
	private GestureDetector gestureDetector = null;
	/**
	 * Ostatnia pozycja przesunięta 
	 */
	private int mLastFlingPosition = -1;

	/** (non-Javadoc)
	 * @see android.widget.ListView#ListView(Context)
	 */
	public CustomListView(Context context) {
		// createGestDetect runs after super so getContext() is available for loading the
		// animations.
		super(context);
		createGestDetect();
	}

	/** (non-Javadoc)
	 * @see android.widget.ListView#ListView(Context, AttributeSet)
	 */
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createGestDetect();
	}

	/** (non-Javadoc)
	 * @see android.widget.ListView#ListView(Context, AttributeSet, int)
	 */
	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createGestDetect();
	}

	/** 
	 * Tworzy animacje poruszania się po kolumnach oraz klasę Gestedetector 
	 */
	private void createGestDetect(){

		slideLeftIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_out);

		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			
			/**
			 * Zwraca obiekt klasy SwipeViewFlipper, pobrany z CustomListView
			 * @param position Pozycja dziecka 
			 * @return Obiekt klasy SwipeViewFlipper
			 */
			private SwipeViewFlipper getChild(int position) {
				SwipeViewFlipper flipper = null;
				try {
					// Children other than SwipeViewFlipper rows throw ClassCastException here and
					// come back as null. An index outside the visible range also gives null.
					flipper = (SwipeViewFlipper) getChildAt(position);
				} catch (ClassCastException e) {
					flipper = null;
				}

				return flipper;
			}

			/** (non-Javadoc)
			 * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(MotionEvent, MotionEvent, float, float)
			 */
			@Override 
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				// Converts an adapter index to a visible-child index, because getChildAt counts
				// only rows on screen. Example: adapterIndex 12, first visible 10 → child 2.
				int adapterIndex = pointToPosition((int) e1.getX(), (int) e1.getY());
				int firstViewItemIndex = getFirstVisiblePosition();
				int position = adapterIndex - firstViewItemIndex;
				// Negative when no row is flung (-1) or the flung row has scrolled above the
				// screen, so the close step below is skipped.
				int last = mLastFlingPosition - firstViewItemIndex;
				
				// A leftward fling needs more than 120 px of travel and more than 200 px/s
				// horizontal speed.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Closes the previously flung row first, so that at most one row shows its
					// options.
					if (last >= 0 && last != position) {
						SwipeViewFlipper flipper = getChild(last);
						if (flipper != null) {
							flipper.setInAnimation(slideRightIn);
							flipper.setOutAnimation(slideRightOut);
							flipper.showPrevious();
						}
					}
					// Flinging the same row again clears the record, which toggles that row back.
					if(mLastFlingPosition == adapterIndex){
						mLastFlingPosition = -1;
					}
					else{
						mLastFlingPosition = adapterIndex;
					}
					SwipeViewFlipper flipper = getChild(position);
					if (flipper != null) {
						flipper.setInAnimation(slideLeftIn);
						flipper.setOutAnimation(slideLeftOut);
						flipper.showPrevious();
					}
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (last >= 0 && last != position) {
						SwipeViewFlipper flipper = getChild(last);
						if (flipper != null) {
							flipper.setInAnimation(slideLeftIn);
							flipper.setOutAnimation(slideLeftOut);
							flipper.showPrevious();
						}
					}
					if(mLastFlingPosition == adapterIndex){
						mLastFlingPosition = -1;
					}
					else{
						mLastFlingPosition = adapterIndex;
					}
					SwipeViewFlipper flipper = getChild(position);
					if (flipper != null) {
						flipper.setInAnimation(slideRightIn);
						flipper.setOutAnimation(slideRightOut);
						flipper.showPrevious();
					}
				}
				((BaseStationListAdapter)CustomListView.this.getAdapter()).setFlinged(mLastFlingPosition);
					return super.onFling(e1, e2, velocityX, velocityY);
				}

				/** (non-Javadoc)
				 * @see android.view.GestureDetector.SimpleOnGestureListener#onDown(MotionEvent)
				 */
				@Override
				public boolean onDown(MotionEvent e) {
				// Returning true makes onTouchEvent consume ACTION_DOWN so the gesture is tracked.
				// The ListView's own handler then never sees that down event.
				return true;
			}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
					return super.onScroll(e1, e2, distanceX, distanceY);
				}
				
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
			
		}

	});

}
	/** (non-Javadoc)
	 * @see android.widget.ListView#onTouchEvent(MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events the detector consumes are not passed on to the ListView's scrolling and click
		// handling.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}
}
