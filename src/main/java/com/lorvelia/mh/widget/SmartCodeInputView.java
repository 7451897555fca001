/*
 * Builds a code entry row from codeLength display cells plus one EditText that is transparent and
 * has no cursor. Each character typed into the EditText is moved into the first empty cell, and
 * the EditText is emptied again. The delete key clears the last filled cell. Filling the last cell
 * clears focus and hands the joined code to the listener. onMeasure and onLayout both treat the
 * EditText as the last child, laid over the whole row, and the cells as the children before it.
 */
package com.lorvelia.mh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：智能输入验证码 n个视图、可以输入+编辑
 */

public class SmartCodeInputView extends ViewGroup implements View.OnKeyListener {

    private int codeLength;
    // 选中的输入框的Drawable
    private Drawable selectedDrawable;
    // 未选中输入框的Drawable
    private Drawable normalDrawable;
    private EditText inputField;
    private List<TextView> digitViews;
    private int textColor;
    private int textSize;
    private OnTextChangeListener listener;
    private int cellSpacing = 0;
    private int inputMode;
    private int defaultWidth;

    public SmartCodeInputView(Context context) {
        this(context, null);
    }

    public SmartCodeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartCodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position in the SmartCodeInputView styleable array: 0 selected
        // drawable, 1 normal drawable, 2 length (default 4), 3 input mode (default 0), 4 text
        // colour (default white), 5 text size in px (default 36).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SmartCodeInputView, defStyleAttr, 0);
        codeLength = typedArray.getInt(2, 4);
        selectedDrawable = typedArray.getDrawable(0);
        normalDrawable = typedArray.getDrawable(1);
        textColor = typedArray.getColor(4, Color.WHITE);
        textSize = typedArray.getDimensionPixelSize(5, 36);
        inputMode = typedArray.getInt(3, 0);
        typedArray.recycle();


        if (selectedDrawable == null) {
            selectedDrawable = getResources().getDrawable(R.drawable.shape_verification_select);
        }
        if (normalDrawable == null) {
            normalDrawable = getResources().getDrawable(R.drawable.shape_verification_normal);
        }
        defaultWidth = CommonUtils.dpToPx(context, 65f);
        initViews(context);
    }

    private void initViews(Context context) {
        if (digitViews == null) {
            digitViews = new ArrayList<>();
        }
        for (int i = 0; i < codeLength; i++) {
            TextView textView = new TextView(context);
            textView.setIncludeFontPadding(false);
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setBackgroundDrawable(normalDrawable);
            textView.setGravity(Gravity.CENTER);
            // Cells take no focus, so focus stays with the EditText.
            textView.setFocusable(false);
            digitViews.add(textView);
            addView(textView);
        }
        if (null == inputField) {
            inputField = new EditText(context);
            inputField.setCursorVisible(false);
            inputField.setBackgroundColor(Color.TRANSPARENT);
            int inputType;
            // Mode 0 gives an email-style text keyboard, 1 a phone keypad, and any other value
            // TYPE_NULL.
            if (inputMode == 0) {
                inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            } else if (inputMode == 1) {
                inputType = EditorInfo.TYPE_CLASS_PHONE;
            } else {
                inputType = EditorInfo.TYPE_NULL;
            }
            inputField.setInputType(inputType);
            inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputField.addTextChangedListener(new InputTextWatcher());
            inputField.setOnKeyListener(this);
            inputField.setFocusable(true);
            inputField.setFocusableInTouchMode(true);
            inputField.requestFocus();
            // The length filter caps a paste at codeLength characters, yet afterTextChanged keeps
            // only the first, so pasting "1234" fills one cell with "1".
            InputFilter[] filters = {new InputFilter.LengthFilter(codeLength)};
            inputField.setFilters(filters);
        }
        // Added after the cells so it is the last child, which the measure and layout code rely
        // on.
        addView(inputField);
    }

    private void deleteLast() {
        // Scans from the end and clears only the last non-empty cell per call; if every cell is
        // empty nothing changes. Because of trim, a cell holding only whitespace counts as empty.
        for (int i = digitViews.size() - 1; i >= 0; i--) {
            TextView view = digitViews.get(i);
            if (view.getText().toString().trim().equals("")) {
                continue;
            }
            view.setText("");
            view.setBackgroundDrawable(normalDrawable);
            break;
        }
    }

    /**
     * Fills the first empty cell, upper-cased, and marks it selected. Completion fires when the
     * filled index is codeLength - 1, e.g. the fourth character with codeLength 4. position stays
     * 0 when no cell was empty, so with all cells full a further character changes nothing, except
     * that with codeLength 1 the listener fires again.
     */
    private void setAfterText(String content) {
        int position = 0;
        for (int i = 0; i < digitViews.size(); i++) {
            TextView view = digitViews.get(i);
            if (view.getText().toString().trim().equals("")) {
                view.setText(content.toUpperCase());
                view.setBackgroundDrawable(selectedDrawable);
                position = i;
                break;
            }
        }
        if (position == codeLength - 1) {
            // Clearing focus ends input at completion; clearInput requests focus back.
            if (inputField.hasFocus()) {
                inputField.clearFocus();
            }
            if (listener != null) {
                listener.onInputComplete(getInputContent());
            }
        }
    }

    public void clearInput() {
        for (TextView view : digitViews) {
            view.setBackgroundDrawable(normalDrawable);
            view.setText("");
        }
        if (inputField != null) {
            inputField.requestFocus();
        }
    }

    /**
     * Cells are joined in order after trimming, so partial input yields a shorter string and empty
     * cells add nothing.
     */
    public String getInputContent() {
        StringBuilder content = new StringBuilder();
        for (TextView view : digitViews) {
            content.append(view.getText().toString().trim());
        }
        return content.toString();
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            deleteLast();
            // Returning true consumes the key, so the EditText does not act on it. Only
            // ACTION_DOWN deletes, so one press clears one cell.
            return true;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int x = 0;
            View view = getChildAt(i);
            int viewWidth = view.getMeasuredWidth();
            int viewHeight = view.getMeasuredHeight();
            if (i < count - 1) {
                // Cell i starts after i + 1 gaps, e.g. a cell width of 62 and spacing of 18 put
                // cells at x = 18, 98, 178 and 258.
                x = viewWidth * i + cellSpacing * (i + 1);
                view.layout(x, 0, x + viewWidth, viewHeight);
            } else {
                // The EditText spans from 0 to its measured width, which onMeasure sets to the
                // full row width.
                view.layout(x, 0, viewWidth, viewHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY and AT_MOST both use the spec size as is; UNSPECIFIED falls back to 65 dp per
        // cell.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = codeLength * defaultWidth;
        }
        // Width is split 9/34 to gaps and 25/34 to cells, with codeLength + 1 gaps. For example,
        // width 340 and length 4 give 90 / 5 = 18 px spacing, 250 / 4 = 62 px cells, and height 62
        // * 15 / 13 = 71.
        int childWidthSpace = width * 9 / 34;
        cellSpacing = childWidthSpace / (codeLength + 1);
        int childWidth = width * 25 / 34;
        int childViewItemWidth = childWidth / codeLength;
        int childViewItemHeight = childViewItemWidth * 15 / 13;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            int childWidthSpec = i < count - 1 ?
                    MeasureSpec.makeMeasureSpec(childViewItemWidth, MeasureSpec.EXACTLY) :
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(childViewItemHeight, MeasureSpec.EXACTLY);
            childView.measure(childWidthSpec, childHeightSpec);
        }
        // Height comes only from the cell size; the height spec is ignored.
        setMeasuredDimension(width, childViewItemHeight);
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.listener = listener;
    }

    public interface OnTextChangeListener {
        void onInputComplete(String content);
    }

    private class InputTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            // setText("") below re-enters this watcher with empty text, and this return ends that
            // pass.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            if (content.length() > 1) {
                content = content.substring(0, 1);
            }
            setAfterText(content);
            inputField.setText("");
        }
    }

}
