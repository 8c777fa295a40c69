/*
 * Stand-in for the FancyCoverFlow library, which no registry serves: a plain Gallery with the
 * members the app calls.
 */
package at.technikum.mti.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    /**
     * The recycled view is handed on as it is: it is always one that getCoverFlowItem made.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The library wraps each item in a wrapper view; here items go back bare.
        return getCoverFlowItem(position, convertView, parent);
    }

    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
