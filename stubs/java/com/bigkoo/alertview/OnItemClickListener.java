// Small stand-in for the AlertView library's com.bigkoo.alertview.OnItemClickListener (that library
// is not served by any registry here); written from this app's callers.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    /** o is the AlertView; position is AlertView.CANCELPOSITION for cancel, else the button index. */
    void onItemClick(Object o, int position);
}
