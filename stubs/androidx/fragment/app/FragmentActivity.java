/*
 * Stand-in for androidx's FragmentActivity (an AAR): the project uses it as a plain activity base.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
