/*
 * Stand-in for androidx's FileProvider (an AAR): the content Uri under which the app shares a
 * file, its absolute path under the provider's authority.
 */
package androidx.core.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath("root").appendEncodedPath(file.getAbsolutePath().substring(1)).build();
    }
}
