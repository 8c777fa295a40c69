/*
 * Stand-in for the android-spinnerwheel library, which no registry serves: a small wheel with the
 * members the app calls. A tap above the middle turns it back one item, below the middle forward.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public class NumericWheelAdapter {

    private final int mMinValue;
    private final int mMaxValue;
    private final String mFormat;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    public int getItemsCount() {
        return mMaxValue - mMinValue + 1;
    }

    public CharSequence getItemText(int index) {
        // There is no bounds check: any index gives a number, where the library's adapter returns
        // null outside its range.
        int value = mMinValue + index;
        return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
    }
}
