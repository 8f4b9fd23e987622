/*
 * A digits-only EditText that paints its own row of rounded boxes, one per code character, instead
 * of the normal text field. Input reaches it through VInputConnection, which rejects any commit
 * that holds a non-digit and passes only key-down events for digits and delete. A TextWatcher
 * added in init trims text longer than mCodeCount, keeps the cursor at the end, and posts the
 * finish callback when the length equals mCodeCount. The public setSelection, setPadding and
 * addTextChangedListener overrides ignore their calls, so internal code calls the super versions.
 */
package com.eltetor.baseview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.Arrays;

public class VerifyCodeView extends EditText {

    /**
     * An ARGB value used to fill each box.
     */
    private int mBoundColor = 0xFFECECEC;
    Paint mPaint;
    // default verify code number is 6.
    private int mCodeCount = 6;

    public VerifyCodeView(Context context) {
        super(context);
        init();
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Starts with no target; onCreateInputConnection gives it the real connection each time an
        // input method connects.
        vInputConnection = new VInputConnection(null, true);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setSingleLine();
        setBackgroundColor(Color.TRANSPARENT);
        super.setPadding(0, 0, 0, 0);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPaint = new Paint();
        // Goes through super because this class's own override discards watchers.
        super.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.d("league", String.format(
                        "before changed -> length=%d, start=%d, count=%d, after=%d",
                        s.length(), start, count, after));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.d("league", String.format(
                        "onChanged -> length=%d, start=%d, count=%d, before=%d",
                        s.length(), start, count, before));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting 8 digits with a count of 6 takes the trim path. setText then fires this
                // watcher again with length 6, and that pass posts the callback. Posting delivers
                // the code after the current edit has finished.
                if (s.length() >= mCodeCount) {
                    if (s.length() > mCodeCount) {
                        VerifyCodeView.this.setText(s.toString().substring(0,
                                mCodeCount));
                        // super is used because the public setSelection override does nothing.
                        VerifyCodeView.super.setSelection(mCodeCount);
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (_inputFinishListener != null) {
                                    _inputFinishListener
                                            .onVerifyCodeInputted(getText()
                                                    .toString());
                                }
                            }
                        });
                    }
                } else {
                    VerifyCodeView.super.setSelection(s.length());
                    // Long-press, and with it the paste menu, is allowed only while the field is
                    // empty.
                    setLongClickable(s.length() == 0);
                }
            }

        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        // Whatever position the touch chose, the cursor is moved back to the end, so no code can
        // be edited in the middle.
        if (getText() != null && getSelectionStart() != getText().length()) {
            super.setSelection(getText().length());
        }
        return ret;
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // eat the TextWatcher since we don't want expose this to users.
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // eat the padding set since we don't want user to modify this.
    }

    /**
     * we do not allow to change the selection in this custom class.
     */
    @Override
    public void setSelection(int start, int stop) {

    }

    @Override
    public void setSelection(int index) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        CharSequence c = getText();
        float textSize = getTextSize();
        mPaint.setTextSize(textSize);

        // Each box is a square with side equal to the view height, and the leftover width is split
        // into mCodeCount-1 gaps. For width 660, height 100 and 6 boxes, w is 60 and the gap is
        // 12, so box i starts at i*112. super.onDraw is not called, so only the boxes and
        // characters are painted.
        float w = (float) width - (float) height * this.mCodeCount;
        float horizontalGap = w / ((float) (this.mCodeCount - 1));
        for (int i = 0; i < this.mCodeCount; i++) {
            float rectLeft = i * height + i * horizontalGap;
            float rectRight = rectLeft + height;
            // draw round rect
            drawRoundRectBackground(canvas, rectLeft, 0, rectRight, height);
            // Characters are drawn only in boxes at or before the current text length.
            if (c != null && c.length() >= i + 1) {
                float textLeft = rectLeft;
                float textRight = rectRight;
                drawTextInBounds(canvas, textLeft, 0, textRight, height,
                        textSize, String.valueOf(c.charAt(i)));
            }
        }
    }

    private void drawRoundRectBackground(Canvas canvas, float left, float top,
                                         float right, float bottom) {
        mPaint.setColor(mBoundColor);
        RectF rectF = new RectF(left, top, right, bottom);
        // Corner radius in pixels; a new RectF and Path are made on each draw.
        float r = 10;
        Path path = new Path();
        path.addRoundRect(rectF, r, r, Path.Direction.CCW);
        canvas.drawPath(path, mPaint);
    }

    /**
     * center text in the rect.
     *
     * @param canvas
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param textSize
     * @param text
     */
    private void drawTextInBounds(Canvas canvas, float left, float top,
                                  float right, float bottom, float textSize, String text) {
        mPaint.setColor(getCurrentTextColor());
        // Fixed fractions of textSize place the glyph. For a 100px box with textSize 40, x = left
        // + 30 + 8 and the baseline y = 40 + 30 - 4 = 66.
        float len = right - left - textSize;
        float v = bottom - top - textSize;
        float x = left + len / 2 + textSize / 5;
        float y = textSize + v / 2 - textSize / 10;
        canvas.drawText(text, x, y, mPaint);
    }

    public void setNumberCount(int number) {
        // Negative counts are ignored and 0 is accepted. Existing text is not trimmed and no
        // redraw is requested.
        if (number < 0) return;
        this.mCodeCount = number;
    }

    public String getVerifyCode() {
        return getText() != null ? getText().toString() : "";
    }

    public void setOnVerifyCodeInputFinishListener(
            OnVerifyCodeInputFinishListener l) {
        this._inputFinishListener = l;
    }

    public void setBoundColor(int color) {
        this.mBoundColor = color;
    }

    VInputConnection vInputConnection;

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Forces the Done action and points the one reused wrapper at the connection that EditText
        // creates.
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        vInputConnection.setTarget(super.onCreateInputConnection(outAttrs));
        return vInputConnection;
    }

    class VInputConnection extends InputConnectionWrapper {

        public VInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            int len = text.length();
            for (int i = 0; i < len; i++) {
                char ch = text.charAt(i);
                // binarySearch needs SUPPORT_CHARS sorted in ascending order. One non-digit
                // rejects the whole commit, while empty text passes through.
                if (Arrays.binarySearch(SUPPORT_CHARS, ch) < 0) {
                    return false;
                }
            }
            return super.commitText(text, newCursorPosition);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            int action = event.getAction();

            // Only key-down events for listed codes pass; all key-up events are dropped.
            // SUPPORT_KEY_CODES must stay sorted for binarySearch.
            if (action == KeyEvent.ACTION_DOWN
                    && Arrays.binarySearch(SUPPORT_KEY_CODES, keyCode) >= 0) {
                return super.sendKeyEvent(event);
            }
            return false;
        }
    }

    private static final char[] SUPPORT_CHARS = new char[]{'0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9'};

    // keycode for key 0-9 is 7-16, delete is 67.
    private static final int[] SUPPORT_KEY_CODES = {//
            7, // 0
            8, // 1
            9, // 2
            10, // 3
            11, // 4
            12, // 5
            13, // 6
            14, // 7
            15, // 8
            16, // 9
            67 // del
    };

    /**
     * Null means no callback; the posted runnable checks for that.
     */
    private OnVerifyCodeInputFinishListener _inputFinishListener;

    /**
     * a listener to listen if user finish the input.
     */
    public interface OnVerifyCodeInputFinishListener {
        void onVerifyCodeInputted(String verifyCode);
    }
}
