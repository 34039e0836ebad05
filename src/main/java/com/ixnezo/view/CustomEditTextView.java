/*
 * A single-line text input with a live character counter pinned to its right edge, both built in
 * code inside a RelativeLayout. init creates the EditText and TextView, installs a length filter,
 * then calls commitConfig, which re-adds both children with their layout rules and re-sets the
 * trimmed text. The widget listens to its own EditText, so each edit recomputes the trimmed length
 * and rewrites the counter as "current/max". Margin changes take effect only on the next
 * commitConfig call.
 */
package com.ixnezo.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomEditTextView extends RelativeLayout implements TextWatcher
{


	private float mTextSize;
	private float mEditSize;
	private int mEditColor;
	private int mTextColor;
	private short mTextMaxLength;
	/**
	 * Counts trimmed characters, so leading and trailing spaces are not included.
	 */
	private short mTextCurLength;
	private int mTextRMargin;
	private TextView mTextView;
	private EditText mEditText;

	public CustomEditTextView(Context context)
	{
		super(context);
		mTextSize = 15F;
		mEditSize = 20F;
		mEditColor = 0xff444444;
		mTextColor = 0xff444444;
		mTextRMargin = 15;
		mTextView = null;
		mEditText = null;
		mTextMaxLength = 6;
		mTextCurLength = 0;
		init();
	}

	public CustomEditTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTextSize = 15F;
		mEditSize = 20F;
		mEditColor = 0xff444444;
		mTextColor = 0xff444444;
		mTextRMargin = 15;
		mTextView = null;
		mEditText = null;
		mTextMaxLength = 6;
		mTextCurLength = 0;
		init();
	}

	private void init()
	{
		mTextView = new TextView(getContext());
		mTextView.setTextColor(mTextColor);
		mTextView.setTextSize(mTextSize);
		mEditText = new EditText(getContext());
		mEditText.setMaxLines(1);
		mEditText.setTextColor(mEditColor);
		mEditText.setTextSize(mEditSize);
		// Registering this view as watcher makes every later setText, including the one in
		// commitConfig, refresh the counter.
		mEditText.addTextChangedListener(this);
		setMaxLenth(mTextMaxLength);
		// commitConfig's setText fires afterTextChanged, so the counter reads "0/6" at once
		// instead of staying blank.
		commitConfig();
	}

	private void addEditTextView()
	{
		// Removing first lets commitConfig run repeatedly; adding a child that already has a
		// parent would throw.
		removeView(mEditText);
		android.widget.RelativeLayout.LayoutParams editLayoutParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		editLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mEditText, editLayoutParams);
	}

	private void addTextView()
	{
		removeView(mTextView);
		android.widget.RelativeLayout.LayoutParams textLayoutParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textLayoutParams.setMargins(0, 0, mTextRMargin, 0);
		addView(mTextView, textLayoutParams);
	}

	/**
	 * Only stores the value; call commitConfig afterwards to apply it.
	 */
	public void setTextMarginRight(int marginRightPx)
	{
		mTextRMargin = marginRightPx;
	}

	public String getEditTextContent()
	{
		return mEditText.getText().toString().trim();
	}

	public int getEditLength()
	{
		return mTextCurLength;
	}

	public void setEditHint(String hint)
	{
		mEditText.setHint(hint);
	}

	public void setEditText(String text)
	{
		mEditText.setText(text);
	}

	public void setEditColor(int editColor)
	{
		mEditColor = editColor;
		mEditText.setTextColor(mEditColor);
	}

	public void setTextColor(int textColor)
	{
		mTextColor = textColor;
		mTextView.setTextColor(mTextColor);
	}

	/**
	 * TextView.setTextSize(float) reads this value as scaled pixels.
	 */
	public void setTextSize(float pxValue)
	{
		mTextSize = pxValue;
		mTextView.setTextSize(mTextSize);
	}

	public void setMaxLenth(int maxLength)
	{
		// The counter is not refreshed here, so it shows the new maximum only after the next text
		// change.
		mTextMaxLength = (short)maxLength;
		InputFilter filters[] = {
			new InputFilter.LengthFilter(mTextMaxLength)
		};
		mEditText.setFilters(filters);
	}

	// Shows the counter as "current/max"
	private void changeText()
	{
		StringBuilder builder = new StringBuilder(String.valueOf(mTextCurLength));
		// With 3 characters and a maximum of 6 this yields "3/6".
		String msg = (new StringBuilder(String.valueOf(builder.append("/").toString()))).append(mTextMaxLength).toString();
		mTextView.setText(msg);
	}

	public void commitConfig()
	{
		addEditTextView();
		addTextView();
		mEditText.setText(mEditText.getText().toString().trim());
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	public void afterTextChanged(Editable s)
	{
		// Counting after trim means "ab " shows 2, although the filter counts the space toward the
		// maximum.
		mTextCurLength = (short)s.toString().trim().length();
		changeText();
	}
}
