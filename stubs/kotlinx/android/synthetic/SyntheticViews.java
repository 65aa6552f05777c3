// Stand-in support for the view accessors that the Kotlin Android Extensions plugin generated (the plugin does not
// run under Maven): finds a view by id, or null when there is none. Being Java, its result keeps Kotlin's platform
// type, so the accessors built on it take `.` and `?.` as the plugin's did.
package kotlinx.android.synthetic;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

public final class SyntheticViews {
    private SyntheticViews() {
    }

    public static <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : view.<T>findViewById(id);
    }
}
