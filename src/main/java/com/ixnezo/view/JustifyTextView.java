/*
 * Sets inter-word justification at construction, so wrapped lines stretch to both edges. The
 * one-argument constructor reaches it by delegating to the two-argument one.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose lines are stretched to both edges.
 */
public class JustifyTextView extends TextView
{
	public JustifyTextView(Context context)
	{
		this(context, null);
	}

	public JustifyTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
	}
}
