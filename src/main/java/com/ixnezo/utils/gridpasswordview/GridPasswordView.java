/*
 * Wraps one EditText in a LinearLayout that accepts digits only, masks them as a password, caps
 * them at PASSWORD_LENGTH and centres them with wide letter spacing; getPassWord reads back
 * whatever has been typed so far.
 */
package com.ixnezo.utils.gridpasswordview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A field for a short numeric password (six digits), shown masked and spaced out.
 */
public class GridPasswordView extends LinearLayout
{
	public static final int PASSWORD_LENGTH = 6;
	private final EditText input;

	public GridPasswordView(Context context)
	{
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The length filter drops input beyond six characters, so getPassWord returns at most six
		// digits, and fewer while typing is unfinished.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		input.setGravity(Gravity.CENTER);
		input.setLetterSpacing(1f);
		addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public String getPassWord()
	{
		return input.getText().toString();
	}
}
