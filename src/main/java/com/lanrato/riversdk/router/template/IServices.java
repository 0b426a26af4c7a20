package com.lanrato.riversdk.router.template;

import android.content.Context;

/**
 * A service that the router makes and starts once.
 */
public interface IServices {
    void init(Context context);
}
