package com.lanrato.riversdk.core.eventbus.model;

/**
 * The thread an event listener runs on: the poster's, the main thread, or a worker.
 */
public enum ThreadMode {
    POSTING,
    MAIN,
    BACKGROUND
}
