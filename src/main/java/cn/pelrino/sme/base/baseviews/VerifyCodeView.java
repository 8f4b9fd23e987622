/*
 * Numeric verification-code field drawn as a row of mCodeCount rounded boxes with one character
 * per box, instead of ordinary EditText text. VInputConnection rejects non-digit commits and most
 * key events from the keyboard. An internal TextWatcher truncates the text to mCodeCount
 * characters and, once the code is full, posts the finish callback. setSelection and
 * addTextChangedListener are overridden to do nothing, so the class calls the real versions
 * through super to keep the caret at the end.
 */
package cn.pelrino.sme.base.baseviews;

import android.annotation.SuppressLint;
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

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Arrays;

public class VerifyCodeView extends AppCompatEditText {

    /**
     * Both arrays must stay sorted ascending because they are searched with Arrays.binarySearch;
     * KEYCODE_DEL is larger than the digit key codes, so it sits last.
     */
    private static final char[] SUPPORT_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    private static final int[] SUPPORT_KEY_CODES = {KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                                                    KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
                                                    KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_DEL};

    /**
     * 输入完成回调
     */
    public interface OnVerifyCodeInputFinishListener{
        public void onVerifyCodeInputted(String codes);
    }

    private OnVerifyCodeInputFinishListener _inputFinishListener;

    Paint mPaint ;

    private int mBoundColor = 0xFFF5F5F5;
    private int mCodeCount = 6;
    /**
     * Space between boxes. 0 means it is derived on the first draw from the view size, and the
     * derived value is kept for every later draw.
     */
    private float mGap = 0;

    public VerifyCodeView(Context context) {
        super(context);
        init();
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    VInputConnection vInputConnection;

    private void init(){
        // Created with a null target; onCreateInputConnection supplies the real connection each
        // time the keyboard connects.
        vInputConnection = new VInputConnection(null, true);


        super.setInputType(InputType.TYPE_CLASS_NUMBER);
        super.setSingleLine();
        super.setBackgroundColor(Color.TRANSPARENT);
        super.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPaint = new Paint();
        super.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
                Log.d("league", String.format("before changed -> start=%d, count=%d, after=%d", start, count, after));
            }

            @Override
            public void onTextChanged (CharSequence s, int start,int before, int count){
                Log.d("league", String.format("onChanged -> start=%d, count=%d, before=%d", start, count, before));
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Text longer than mCodeCount, for example 8 pasted digits with 6 boxes, is cut to
                // the first 6. setText re-enters this watcher with exactly 6 characters, which
                // takes the posting branch.
                if(s.length() >= mCodeCount){
                    if(s.length() > mCodeCount) {
                        VerifyCodeView.this.setText(s.toString().substring(0, mCodeCount));
                        VerifyCodeView.super.setSelection(mCodeCount);
                    }else
                        VerifyCodeView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                if(_inputFinishListener != null)
                                    _inputFinishListener.onVerifyCodeInputted(VerifyCodeView.this.getText().toString());
                            }
                        });
                }else{
                    // The caret is kept at the end, and long-click is allowed only while the field
                    // is empty.
                    VerifyCodeView.super.setSelection(s.length());
                    VerifyCodeView.this.setLongClickable(s.length() == 0);
                }
            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev){
        boolean consumed = super.onTouchEvent(ev);
        if(getText() == null)
            return consumed;
        // Wherever the touch put the caret, it is moved back to the end, so digits are only ever
        // appended or deleted at the end.
        if(getSelectionStart() != getText().length())
            super.setSelection(getText().length());
        return consumed;
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        CharSequence text = getText();

        float textSize = getTextSize();
        mPaint.setTextSize(textSize);

        // The first draw makes each box as wide as the view is tall and derives the gap from that:
        // width 600, height 80 and 6 boxes give (600 - 480) / 5 = 24. Later draws, or a gap set by
        // setGap, size the boxes from the gap instead: (600 - 24 * 5) / 6 = 80.
        if(mGap == 0){
            mGap = (width - height * mCodeCount) / (mCodeCount - 1.0f);
        }else{
            height = (int)((width - mGap * (mCodeCount-1)) / mCodeCount);
        }
        for (int i = 0; i < mCodeCount; i++) {
            float left = i * mGap + i * height;
            float top = 0;
            float right = left + height;
            float bottom = height;
            drawRoundRectBackground(canvas, left, top, right, bottom);

            if(text != null && text.length() >= i+1)
                drawTextInBounds(canvas, left, top, right, bottom, textSize, String.valueOf(text.charAt(i)));
        }
    }

    private void drawRoundRectBackground(Canvas canvas, float l,float t,float r,float b){
        // 灰色背景
        mPaint.setColor(mBoundColor);

        Path path = new Path();
        RectF rectF = new RectF(l, t, r, b);
        float rx = 10F;
        float ry = 10F;
        Path.Direction dir = Path.Direction.CCW; //枚举值, 可以顺时针画也可以逆时针画
        path.addRoundRect(rectF, rx, ry, dir);
        canvas.drawPath(path, mPaint);
    }

    private void drawTextInBounds(Canvas canvas, float l, float t, float r, float b, float textSize, String character){
        mPaint.setColor(getCurrentTextColor());

        // The text is placed by a fixed formula from the box and text size: a box from 0 to 80
        // with text size 40 starts the text at x = 25 on baseline y = 40.
        final float x = l + ((r - l - textSize) / 1.6F);
        final float y = b - t - textSize;
        canvas.drawText(character, x, y, mPaint);
    }

    public void setNumberCount(int count){
        // Negative counts are ignored; a new count applies at the next draw and the next text
        // change.
        if(count < 0)
            return;
        mCodeCount = count;
    }

    public String getVerifyCode(){
        return getText() != null ? getText().toString() : "";
    }

    public void setOnVerifyCodeInputFinishListener(OnVerifyCodeInputFinishListener listener){
        _inputFinishListener = listener;
    }

    public void setBoundColor(int _boundColor){
        this.mBoundColor = _boundColor;
    }

    public void setGap(float gap){
        this.mGap = gap;
    }



    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;

        // The same wrapper instance is reused, with its target swapped to the framework's new
        // connection each time.
        vInputConnection.setTarget(super.onCreateInputConnection(outAttrs));
        return vInputConnection;
    }

    /**
     * Left empty so outside callers cannot move the caret; this class calls super.setSelection
     * itself.
     */
    @Override
    public void setSelection(int index) {

    }

    @Override
    public void setSelection(int start, int stop) {

    }

    /**
     * Watchers added from outside are discarded; init registers its own watcher through super.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {

    }

    class VInputConnection extends InputConnectionWrapper{

        public VInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Rejects the whole commit if any character is not a digit: "12a" commits nothing and
            // returns false, while empty text passes through.
            int len = text.length();
            for(int i = 0; i < len;i++){
                char c = text.charAt(i);
                int idx = Arrays.binarySearch(SUPPORT_CHARS, c);
                if(idx < 0)
                    return false;
            }

            return super.commitText(text, newCursorPosition);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            // 只转发数字键和删除键的按下事件
            if(event.getAction() == KeyEvent.ACTION_DOWN && Arrays.binarySearch(SUPPORT_KEY_CODES, keyCode) >= 0) {
                return super.sendKeyEvent(event);
            }
            return false;
        }
    }
}
