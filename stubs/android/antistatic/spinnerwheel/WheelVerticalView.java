/*
 * Stand-in for the android-spinnerwheel library, which no registry serves: a small wheel with the
 * members the app calls. A tap above the middle turns it back one item, below the middle forward.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WheelVerticalView extends AbstractWheel {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift counts, so a drag or fling moves it at most one item, whereas the
        // library's wheel scrolls with the finger.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setCurrentItem(mCurrentItem + (event.getY() < getHeight() / 2f ? -1 : 1));
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        float row = getHeight() / 3f;
        float x = getWidth() / 2f;
        for (int i = -1; i <= 1; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                int count = mAdapter.getItemsCount();
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= mAdapter.getItemsCount()) {
                continue;
            }
            mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(mAdapter.getItemText(index).toString(), x, row * (i + 1.5f) + mPaint.getTextSize() / 3, mPaint);
        }
    }
}
