/*
 * An EditText with only the constructor that layout inflation calls; it adds no behaviour of its
 * own.
 */
package com.m37.dtszj.a37;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text editor's input field.
 */
public class ClearEditText extends EditText {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
