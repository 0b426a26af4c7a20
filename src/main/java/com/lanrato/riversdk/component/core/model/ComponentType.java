package com.lanrato.riversdk.component.core.model;

/**
 * The kinds of component handlers.
 */
public enum ComponentType {
    PURCHASE,
    AUTH,
    SOCIAL
}
