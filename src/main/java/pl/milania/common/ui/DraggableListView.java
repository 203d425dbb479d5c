package pl.milania.common.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import pl.milania.R;

/**
 * ListView whose rows can be dragged to another place. A drag starts on a row's drag handle
 * (R.id.ivDragHandler, or anywhere on a row that has none) once the finger moves further than the
 * touch slop; the row follows the finger, and lifting it over another row calls
 * {@link DropListener#drop(int, int)}. A touch that does not move is left to the ListView, so a
 * tap still reaches the item click listener.
 */
public class DraggableListView extends ListView {

	/**
	 * Told where a dragged row was dropped.
	 */
	public interface DropListener {
		/**
		 * @param from position of the dragged row
		 * @param to position of the row it was dropped on
		 */
		void drop(int from, int to);
	}

	private DropListener mDropListener;

	private int mTouchSlop;

	/**
	 * Position of the row under the finger that may be dragged, or INVALID_POSITION.
	 */
	private int mFrom = INVALID_POSITION;

	private float mDownY;

	private View mDragView;

	private boolean mDragging;

	public DraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startDrag(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isDragging(ev)) {
			// Takes the gesture from the row's own views; the next events come to onTouchEvent.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (isDragging(ev)) {
				mDragView.setTranslationY(ev.getY() - mDownY);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				int from = mFrom;
				int to = positionAt(ev.getY());
				endDrag();
				// The ListView saw the touch go down; cancelling it there keeps a drag from
				// counting as a click.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				mDropListener.drop(from, to);
				return true;
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startDrag(MotionEvent ev) {
		endDrag();
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(R.id.ivDragHandler);
		if (handle != null) {
			Rect rect = new Rect();
			handle.getDrawingRect(rect);
			offsetDescendantRectToMyCoords(handle, rect);
			if (!rect.contains(x, y)) {
				return;
			}
		}
		mFrom = position;
		mDownY = ev.getY();
		mDragView = row;
	}

	private boolean isDragging(MotionEvent ev) {
		if (!mDragging && mFrom != INVALID_POSITION && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
			mDragging = true;
		}
		return mDragging;
	}

	private void endDrag() {
		if (mDragView != null) {
			mDragView.setTranslationY(0);
		}
		mDragView = null;
		mFrom = INVALID_POSITION;
		mDragging = false;
	}

	/**
	 * The row under y; above the first row gives the first, below the last gives the last.
	 */
	private int positionAt(float y) {
		int first = getFirstVisiblePosition();
		int position = first;
		for (int i = 1; i < getChildCount(); i++) {
			if (y >= getChildAt(i).getTop()) {
				position = first + i;
			}
		}
		return Math.min(position, getCount() - 1);
	}
}
