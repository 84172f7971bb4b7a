// Stand-in for androidx.appcompat's SearchView (appcompat is not served here): a LinearLayout with
// the one field that the app's code reads.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    public View.OnFocusChangeListener mOnQueryTextFocusChangeListener;

    public SearchView(Context context) {
        super(context);
    }
}
