/*
 * Closes the soft keyboard for the activity's current window.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public static void hideKeyboard(Activity mActivity) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = mActivity.getCurrentFocus();
        // Falls back to a new View when nothing has focus, so the window token lookup never runs
        // on null.
        if (view == null) view = new View(mActivity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
