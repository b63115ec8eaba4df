// Small stand-in for the AlertView library's com.bigkoo.alertview.OnDismissListener (that library
// is not served by any registry here); written from this app's callers.
package com.bigkoo.alertview;

public interface OnDismissListener {
    void onDismiss(Object o);
}
