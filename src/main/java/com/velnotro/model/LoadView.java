/*
 * TextView subclass with only the XML-inflation constructor, so layouts can use it by class name.
 */
package com.velnotro.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The loading notice of the login screen; shown while a login runs.
 */
public class LoadView extends TextView {

	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
