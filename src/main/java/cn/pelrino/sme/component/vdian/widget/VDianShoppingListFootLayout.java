/*
 * Builds a footer row with one centered text, full width and 49dp tall. The one-argument
 * constructor supplies the default title "新增", and the other shows any given title in the _4788ff
 * color at size 16, which setTextSize without a unit reads as scaled pixels.
 */
package cn.pelrino.sme.component.vdian.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;

import com.eltetor.common.DensityUtil;

public class VDianShoppingListFootLayout extends LinearLayout {

    public VDianShoppingListFootLayout(Context context) {
        this(context,"新增");
    }

    public VDianShoppingListFootLayout(Context context,String title) {
        super(context);

        setOrientation(LinearLayout.HORIZONTAL);
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setTextColor(getResources().getColor(R.color._4788ff));
        textView.setTextSize(16);

        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity= Gravity.CENTER;
        addView(textView, layoutParams1);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.dip2px(getContext(),49f)));
        setGravity(Gravity.CENTER);
    }
}
