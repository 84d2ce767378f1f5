/*
 * Paints a fixed highlight band in the middle of the view and draws the adapter's item views above
 * and below it, all from one reused view. Touch handling maps the finger's vertical travel since
 * touch-down to a new current item and a pixel offset, and tells scroll listeners when a drag
 * starts and ends. currentItem, scrollingOffset and the drag state are shared by onTouchEvent,
 * drag and onDraw.
 */
package com.sylazo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sylazo.android.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel view: shows the adapter's items around the current one, which sits highlighted in
 * the middle. Dragging vertically moves the current item by whole item heights; dragging up moves
 * to later items. Every item is ITEM_HEIGHT_DIP density-independent pixels high.
 */
public class WheelView extends View {

	private static final int ITEM_HEIGHT_DIP = 40;
	/**
	 * Rows the default height asks for: the centre row with two above and two below.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int HIGHLIGHT_COLOR = 0x3000A0E8;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int itemHeight;
	/**
	 * One view reused for every row: onDraw hands it back to the adapter to convert, then
	 * measures, lays out and draws it at each row's place in turn; setViewAdapter drops it so the
	 * new adapter builds a fresh one.
	 */
	private View itemView;
	private Paint highlightPaint = new Paint();

	// Drag state: the touch-down position and item, and the part of an item dragged so far
	private boolean isScrollingPerformed;
	private float downY;
	private int startItem;
	/**
	 * Pixels the rows sit shifted beyond whole items during a drag; 0 at rest and at the list
	 * ends.
	 */
	private int scrollingOffset;

	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Rounded to the nearest pixel: a row is 60 px at density 1.5 and 80 px at 2.0.
		itemHeight = (int) (ITEM_HEIGHT_DIP
				* context.getResources().getDisplayMetrics().density + 0.5f);
		highlightPaint.setColor(HIGHLIGHT_COLOR);
	}

	/**
	 * Sets the adapter. The current item is kept as it is, even past the new adapter's end.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemView = null;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item; an index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		currentItem = index;
		// Drops any partial drag shift so the new item sits exactly in the band.
		scrollingOffset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent's spec; height asks for five rows, which resolveSize caps at an
		// AT_MOST limit and replaces with an EXACTLY size.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Top of the centre band: in a 200 px view with 40 px rows it is 80, so the band covers 80
		// to 120.
		int centerTop = (getHeight() - itemHeight) / 2;
		canvas.drawRect(0, centerTop, width, centerTop + itemHeight, highlightPaint);
		if (viewAdapter == null) {
			return;
		}

		int count = viewAdapter.getItemsCount();
		// Draws one row more than half on each side, 3 for 5 visible rows, so a row sliding in
		// during a drag is already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			itemView = viewAdapter.getItem(i, itemView, null);
			if (itemView == null) {
				continue;
			}
			itemView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			itemView.layout(0, 0, width, itemHeight);
			canvas.save();
			// Row i sits (i - currentItem) rows from the band plus the drag shift: with
			// currentItem 4, row 2 is drawn two rows above the band.
			canvas.translate(0, centerTop + (i - currentItem) * itemHeight + scrollingOffset);
			itemView.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * The drag is handled synchronously: the current item follows the finger by whole item
	 * heights, and on release it is rounded to the nearest item before the listeners hear that
	 * scrolling finished.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true even here consumes the touch instead of passing it on.
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			downY = event.getY();
			// Later moves are measured against this point and this item, not added up event by
			// event.
			startItem = currentItem;
			break;

		case MotionEvent.ACTION_MOVE:
			drag(event.getY() - downY, false);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			drag(event.getY() - downY, true);
			// Finished is reported only after a start was; a tap without movement reports neither.
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}

	private void drag(float distance, boolean finish) {
		if (!isScrollingPerformed) {
			// Travel under one pixel does not start a scroll; once started, every later move is
			// handled, even one back to 0.
			if ((int) distance == 0) {
				return;
			}
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}

		// While moving, whole rows are counted by truncation; on release the travel is rounded.
		// With 80 px rows, -100 px gives shift -1 either way, while -130 px gives -1 while moving
		// and -2 on release.
		int shift = finish ? Math.round(distance / itemHeight) : (int) distance / itemHeight;
		// Dragging up gives negative travel and so a later item: startItem 2 with shift -1 makes
		// item 3.
		int item = startItem - shift;
		// With an empty adapter last is -1, and the clamp below gives item 0.
		int last = viewAdapter.getItemsCount() - 1;
		// Past either end the item is clamped and the shift dropped, so the wheel stops at the
		// first or last row; a release always snaps to a whole row.
		if (item < 0 || item > last || finish) {
			item = Math.max(0, Math.min(item, last));
			scrollingOffset = 0;
		} else {
			// The leftover pixels within one row: -100 px with 80 px rows leaves -20, drawing the
			// rows 20 px higher.
			scrollingOffset = (int) distance - shift * itemHeight;
		}
		currentItem = item;
		invalidate();
	}
}
