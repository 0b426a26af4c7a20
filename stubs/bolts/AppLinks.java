/*
 * Stand-in for Bolts' AppLinks (not on Maven Central as a plain jar): the target URL of an App
 * Link intent, read from its "al_applink_data" bundle.
 */
package bolts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AppLinks {

    public static Uri getTargetUrlFromInboundIntent(Context context, Intent intent) {
        Bundle appLinkData = intent == null ? null : intent.getBundleExtra("al_applink_data");
        String target = appLinkData == null ? null : appLinkData.getString("target_url");
        return target == null ? null : Uri.parse(target);
    }
}
