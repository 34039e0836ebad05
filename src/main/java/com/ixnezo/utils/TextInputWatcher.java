/*
 * Attached to one EditText as its TextWatcher; after each change it reports emptiness to an
 * optional listener, and reports nothing while none is set.
 */
package com.ixnezo.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Tells its listener, after each edit of the field, whether the field is now empty.
 */
public class TextInputWatcher implements TextWatcher
{
	public interface TextListener
	{
		void txtChangeListener(boolean isEmpty);
	}

	private final EditText editText;
	private TextListener listener;

	public TextInputWatcher(EditText editText)
	{
		this.editText = editText;
	}

	/**
	 * Returns this so the call can be passed straight to addTextChangedListener.
	 */
	public TextInputWatcher setTextInputListener(TextListener listener)
	{
		this.listener = listener;
		return this;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Reads the bound field rather than s; the two hold the same text when the watcher sits on
		// that field.
		if (listener != null)
			listener.txtChangeListener(editText.getText().length() == 0);
	}
}
