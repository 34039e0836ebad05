/*
 * A RelativeLayout composite that inflates an EditText, a clear icon, a length counter and an
 * underline, and registers itself as the EditText's TextWatcher. beforeTextChanged saves the old
 * text. onTextChanged updates the icon and counter and notifies the listener. afterTextChanged
 * rolls the text back to the saved copy when its byte length exceeds the maximum. setText and
 * onTextChanged share the isFromInput flag, so the listener can tell set text from typing. The
 * counter counts bytes, or three-byte units when the app language is Chinese.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.R;

import java.util.Locale;

/**
 * 简介: 带清除按钮，下划线以及输入文字计数功能的输入框.
 * <p>
 * 内部实现见 {@link R.layout#layout_clearable_edit_text}
 * <ul>
 * <li>可获取按钮，输入计数，下划线控件以修改其样式</li>
 * <li>设置输入回调接口 {@link ClearableLinedEditText.OnTextChangeListener}</li>
 * <li>设置默认提示文字，设置显示的文字，设置文字大小</li>
 * <li>设置输入最大长度，显示计数信息，是否显示下划线</li>
 * </ul>
 *
 */
public class ClearableLinedEditText extends RelativeLayout implements View.OnFocusChangeListener , TextWatcher
{
    public interface OnTextChangeListener
    {
        /**
         * 输入值改变会回调本函数
         *
         * @param text      改变的值，已经去掉前后空白字符
         * @param fromInput 是否由用户输入引起(通过 {@link #setText(String)} 设置时为 false)
         */
        void onTextChange(String text, boolean fromInput);
    }

    /**
     * Bytes counted as one character in the Chinese counter; setTextLenVisible divides both the
     * used byte count and the maximum by it.
     */
    private static final int ZH_CHAR_LEN = 3 ;
    private static final int DEF_MAX_LEN = 24 ;
    private EditText mEtInput ;
    private ImageView mIvClear ;
    private TextView mTvTextLen ;
    private View mLine ;

    private OnTextChangeListener mListener ;

    // 输入最大长度
    private int mMaxLen = DEF_MAX_LEN ;
    /**
     * Text before the current edit, captured in beforeTextChanged and restored by afterTextChanged
     * when an edit goes over the byte limit.
     */
    private String lastInput = "" ;

    private boolean mShowTextLen ;

    /**
     * setText clears this just before it changes the EditText, so the resulting onTextChanged
     * reports fromInput false; it is set back to true after the listener is called.
     */
    private boolean isFromInput = true ;
    private boolean hasLenthLimit = true ;

    //当前控件是否总是显示已输入长度和删除按钮
    private boolean alwaysShowLenAndClear = true ;

    public ClearableLinedEditText(Context context)
    {
        this(context , null);
    }

    public ClearableLinedEditText(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * All constructors funnel here, so the two-argument form makes editTextStyle the default style
     * attribute of this layout. init inflates the children only after super has built the view.
     */
    public ClearableLinedEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context)
    {
        LayoutInflater infaction = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children to this view, so the
        // findViewById calls below search its contents.
        View view = infaction.inflate(R.layout.layout_clearable_edit_text, this);
        mEtInput = (EditText) view.findViewById(R.id.et_clearable_edit_text_input);
        mIvClear = (ImageView) view.findViewById(R.id.iv_clearable_edit_text_clear);
        mTvTextLen = (TextView) view.findViewById(R.id.tv_clearable_edit_text_len);
        mLine = view.findViewById(R.id.view_clearable_edit_text_under_line);

        mEtInput.addTextChangedListener(this);
        mEtInput.setMaxEms(mMaxLen);
        // The LengthFilter caps the character count at mMaxLen; afterTextChanged enforces the byte
        // count separately.
        mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)});
        mIvClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the TextWatcher, so the listener receives an empty string
                // with fromInput true.
                mEtInput.setText("");
                if(!alwaysShowLenAndClear) {
                    mIvClear.setVisibility(GONE);
                }
            }
        });

        // 初始化各个的值
        setTextLenVisible(mShowTextLen);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String input = s.toString() ;
        // Runs only when the character count is within mMaxLen; with the LengthFilter in place
        // that is the normal case.
        if(input.length() <= mMaxLen || !hasLenthLimit) {
            // When the icon and counter are not always shown, they appear once there is any text
            // and hide when it is empty.
            if(!alwaysShowLenAndClear){
                if (0 < s.length()) {
                    mIvClear.setVisibility(View.VISIBLE);
                    setTextLenVisible(true);
                } else {
                    mIvClear.setVisibility(View.GONE);
                    setTextLenVisible(false);
                }
            }

            if (null != mListener) {
                // The listener gets trimmed text, so a value of spaces only arrives as an empty
                // string.
                mListener.onTextChange(s.toString().trim() , isFromInput);
                isFromInput = true;
            }
            // Refreshes the counter text for the new content and keeps whichever visibility the
            // steps above chose.
            setTextLenVisible(mShowTextLen);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
    }

    /**
     * 设置文字变化的时候执行的额外操作
     *
     * @param onTextChangeListener 回调接口实现
     */
    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener)
    {
        mListener = onTextChangeListener ;
    }

    /**
     * 设置默认提示文字
     *
     * @param hint 提示文字
     */
    public void setHint(String hint)
    {
        if (null != hint && null != mEtInput) {
            mEtInput.setHint(hint);
        }
    }

    /**
     * 设置显示的字符串
     *
     * @param text 输入的字符串
     */
    public void setText(String text)
    {
        isFromInput = false ;
        if (null != text && null != mEtInput) {
            mEtInput.setText(text);
            mEtInput.setSelection(mEtInput.getText().length());
            // 初始化文字长度
            setTextLenVisible(mShowTextLen);
        }
    }

    /**
     * 设置字体大小
     *
     * @param spSize 字体大小(sp)
     */
    public void setTextSize(int spSize)
    {
        mEtInput.setTextSize(spSize);
    }

    /**
     * 最大输入长度
     *
     * @param length 最大长度
     */
    public void setMaxLength(int length)
    {
        // Zero or negative lengths fall back to 24. The new filter array replaces every filter on
        // the EditText.
        mMaxLen = (length <= 0 ) ? DEF_MAX_LEN : length;
        mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)}) ;
    }

    /**
     * 是否显示字符总数计数
     *
     * @param visible 是否可见
     */
    public void setTextLenVisible(boolean visible) {
        mShowTextLen = visible ;
        if (mShowTextLen) {
            mTvTextLen.setVisibility(View.VISIBLE);
            String countStr;
            // Example with a maximum of 24: in Chinese mode, two characters of three bytes each
            // give (6 + 2) / 3 = 2 and the counter reads 2/8, while one ASCII letter gives (1 + 2)
            // / 3 = 1 because adding ZH_CHAR_LEN - 1 rounds up. Otherwise five ASCII letters read
            // 5/24.
            if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH))
                countStr = String.format(Locale.US , "%d/%d" ,
                        (mEtInput.getText().toString().getBytes().length+ ZH_CHAR_LEN - 1) / ZH_CHAR_LEN ,
                        mMaxLen/ZH_CHAR_LEN ) ;
            else
                countStr = String.format(Locale.US , "%d/%d" ,
                        (mEtInput.getText().toString().getBytes().length),
                        mMaxLen ) ;
            mTvTextLen.setText(countStr);
        } else {
            mTvTextLen.setVisibility(View.GONE);
        }
    }

    /**
     * 设置下划线是否可见
     *
     * @param visible 是否可见
     */
    public void setUnderLineVisible(boolean visible) {
        if (visible) {
            mLine.setVisibility(View.VISIBLE);
        } else {
            mLine.setVisibility(View.GONE);
        }
    }

    /** @return 返回EditText */
    public EditText getEditText() {
        return mEtInput;
    }

    /** @return 返回文字长度的TextView */
    public TextView getLenTextView() {
        return mTvTextLen;
    }

    /** @return 返回清除按钮 */
    public ImageView getClearImageView() {
        return mIvClear;
    }

    /** @return 返回下划线 */
    public View getUnderLineView() {
        return mLine;
    }

    /** @param isShow 是否总是在控件显示的时候就显示计数和删除按钮 */
    public void setAlwaysShowLenAndClear(boolean isShow){
        alwaysShowLenAndClear = isShow ;
        // Also sets mShowTextLen so later refreshes keep the counter. Passing false changes only
        // the flags, and the views stay as they are until the next text change shows or hides
        // them.
        mShowTextLen = isShow ;
        if(alwaysShowLenAndClear) {
            mTvTextLen.setVisibility(VISIBLE);
            mIvClear.setVisibility(VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastInput = s.toString() ;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // getBytes uses the platform default charset. Example with a maximum of 24 under UTF-8:
        // eight three-byte characters make 24 bytes and are kept, but a ninth makes 27, so the
        // text reverts to lastInput with the cursor at the end. This setText fires the watcher
        // again with the restored text.
        if(s.toString().getBytes().length>mMaxLen && hasLenthLimit){
            mEtInput.setText(lastInput);
            mEtInput.setSelection(mEtInput.getText().length());
        }
    }
}
