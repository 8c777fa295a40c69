/*
 * Stand-in for the android-spinnerwheel library, which no registry serves: a small wheel with the
 * members the app calls. A tap above the middle turns it back one item, below the middle forward.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

public abstract class AbstractWheel extends View {

    protected NumericWheelAdapter mAdapter;
    protected boolean mCyclic;
    protected int mCurrentItem;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
        setCurrentItem(mCurrentItem);
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Out of range, a cyclic wheel wraps round and any other wheel stops at its ends.
     */
    public void setCurrentItem(int index) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count > 0) {
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else {
                // The library's wheel ignores such an index and keeps its current item, rather
                // than clamping it.
                index = Math.max(0, Math.min(index, count - 1));
            }
        }
        mCurrentItem = index;
        invalidate();
    }
}
