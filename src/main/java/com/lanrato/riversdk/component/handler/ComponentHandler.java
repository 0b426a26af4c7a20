package com.lanrato.riversdk.component.handler;

import com.lanrato.riversdk.router.template.IServices;

/**
 * A platform handler of the component layer, started by the router.
 */
public interface ComponentHandler extends IServices {
    String getName();
}
