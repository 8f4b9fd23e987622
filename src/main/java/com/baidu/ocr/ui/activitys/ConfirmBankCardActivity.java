/*
 * Shows the recognized card number as editable numeric fields next to the captured image, and
 * returns the edited number. onCreate reads the SN and IMG_PATH extras before binding views, then
 * wires the buttons and builds the fields. Next joins the trimmed, non-empty field texts and
 * returns them under SN with RESULT_OK. Back only finishes, so the caller sees the default
 * RESULT_CANCELED.
 */
package com.baidu.ocr.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.baidu.R;
import com.baidu.ocr.ui.widgets.NavigationBar;

import java.io.File;

/*
* 确认银行卡 页面
* */
public class ConfirmBankCardActivity extends Activity {

    /**
     * Extra keys shared with DetectedActivity, which sends both, and DispatchManager, which reads
     * SN from the result.
     */
    public static final String SN = "SN";
    public static final String IMG_PATH = "IMG_PATH";
    /**
     * Request code DetectedActivity uses to open this screen and then checks in its
     * onActivityResult.
     */
    public static final int CONFIRM = 0x22;

    private NavigationBar navigationBar;
    private ImageView img;
    private Button next;
    private LinearLayout ll_numbers;

    private String sn;
    private String img_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_bank_card);
        // Must run before setDatas, which reads the sn and img_path that this call fills in.
        getIntentdatas();
        navigationBar = findViewById(R.id.nav_confirmcard);
        img = findViewById(R.id.img_view);
        next = findViewById(R.id.bt_next);
        ll_numbers = findViewById(R.id.ll_numbers);
        setListener();
        setDatas();
    }

    /*
    * 设置数据
    * */
    private void setDatas() {
        navigationBar.setTitle("确认卡号");
        // A null or empty sn adds no fields, so Next then returns an empty string.
        if (!TextUtils.isEmpty(sn)) {
            // Spaces decide the branch. Runs of spaces yield empty segments and so empty fields:
            // "6222  0201" gives three parts, the middle one empty.
            String[] split = sn.split(" ");
            if (split.length == 1) {//未分割，就按照4位一个子段输出来
                String tm = new String(sn).replaceAll(" ", "").toString();
                // Field count is the length divided by 4, rounded up, with a minimum of one. For
                // 16 digits that is 4 fields, for 19 digits 19/4 = 4 plus 1 = 5, and for 3 digits
                // 1.
                int size = tm.length() <= 4 ? 1 : tm.length() % 4 == 0 ? tm.length() / 4 : tm.length() / 4 + 1;
                for (int i = 0; i < size; i++) {
                    EditText editText = new EditText(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1;
                    // Zero width with weight 1 makes every field take an equal share of the row.
                    layoutParams.width = 0;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    editText.setTextColor(getResources().getColor(R.color._333333));
                    editText.setTextSize(16);
                    editText.setGravity(Gravity.CENTER);
                    editText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText.setMaxLines(1);
                    // The end index is clamped to the length, so with 19 digits the fifth field
                    // (i=4) gets substring(16,19), three digits.
                    String substring = tm.substring(4 * i, (4 * (i + 1)) >= tm.length() ? tm.length() : 4 * (i + 1));
                    editText.setText(substring);
                    // Puts the cursor after the text so editing appends rather than inserts at the
                    // start.
                    editText.setSelection(substring.length());
                    ll_numbers.addView(editText, layoutParams);
                }

            } else {
                for (int i = 0; i < split.length; i++) {
                    EditText editText = new EditText(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Weight equals the segment length, so widths follow digit counts: groups of 4
                    // and 3 share the row 4:3, and an empty segment gets weight 0.
                    layoutParams.weight = split[i].length();
                    layoutParams.width = 0;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    editText.setTextColor(getResources().getColor(R.color._333333));
                    editText.setTextSize(16);
                    editText.setGravity(Gravity.CENTER);
                    editText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText.setMaxLines(1);
                    editText.setText(split[i]);
                    editText.setSelection(split[i].length());
                    ll_numbers.addView(editText, layoutParams);
                }

            }
        }

        if (!TextUtils.isEmpty(img_path)) {
            File file = new File(img_path);
            // The image is shown only when the file exists. It is drawn with rounded corners of
            // radius 10.
            if (file.exists()) {
                Bitmap bitmap=BitmapFactory.decodeFile(file.getAbsolutePath());
                BitmapDrawable bt = new BitmapDrawable(getResources(), bitmap);
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                circularBitmapDrawable.setCornerRadius(10);
                circularBitmapDrawable.setAntiAlias(true);
                img.setImageDrawable(circularBitmapDrawable);
            }
        }
    }

    private void setListener() {
        navigationBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult here, so DetectedActivity gets RESULT_CANCELED and stays on its
                // camera screen.
                finish();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder stringBuilder=new StringBuilder();
                if (ll_numbers == null || ll_numbers.getChildCount() == 0) {
                    stringBuilder.append("");
                }
                for (int i = 0; i < ll_numbers.getChildCount(); i++) {
                    // The cast assumes each child is an EditText, as setDatas adds.
                    String text = ((EditText) ll_numbers.getChildAt(i)).getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        // Groups are joined with no separator and empty fields are skipped, e.g.
                        // "6222","","0201" gives "62220201".
                        stringBuilder.append(text.trim());
                    }
                }
                Intent intent=new Intent();
                intent.putExtra(SN,stringBuilder.toString());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    /**
     * A missing intent or extras leaves sn and img_path null, so setDatas only sets the title.
     */
    private void getIntentdatas() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        sn = extras.getString(SN);
        img_path = extras.getString(IMG_PATH);
    }

}
