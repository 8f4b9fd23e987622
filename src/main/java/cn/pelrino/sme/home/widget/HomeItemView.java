/*
 * Home tile with an icon, an operation label and an optional description. It can be set up from
 * XML attributes, which are read once in the constructors that take attributes. It can also be set
 * up through the setters, as HomeItemOptionsAdapter does for each row, and setDescriptionText also
 * decides whether the description is visible.
 */
package cn.pelrino.sme.home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.powerfullayout.ratio.RatioFrameLayout;

public class HomeItemView extends RatioFrameLayout {

    private String _operation;
    private String _description;

    private int _operationResId;
    private int _imageResId;
    private int _desResId;

    private Context mContext;
    private ImageView iv_icon;
    private TextView tv_op;
    private TextView tv_des;

    /**
     * Without attributes, no XML setup is applied and the description stays visible until
     * setDescriptionText is called.
     */
    public HomeItemView(Context context) {
        super(context);
        init();
    }

    public HomeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setCustomAttributes(attrs);
    }

    public HomeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setCustomAttributes(attrs);
    }


    private void setCustomAttributes(AttributeSet attrs) {
        // By how the reads below use them, index 0 holds the description, index 1 the icon and
        // index 2 the operation label.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.HomeItemView);
        _imageResId = a.getResourceId(1, 0);
        _operationResId = a.getResourceId(2, 0);
        _desResId = a.getResourceId(0, 0);
        if (_imageResId != 0) {
            iv_icon.setImageResource(_imageResId);
        }
        // A label given as a resource id is loaded from resources. Otherwise the raw value is read
        // with getString, falling back to getNonResourceString when that returns null.
        if (_operationResId != 0) {
            _operation = getResources().getString(_operationResId);
        } else {
            _operation = a.getString(2);
            if (_operation == null) {
                _operation = a.getNonResourceString(2);
            }
        }
        if (_operation != null) {
            tv_op.setText(_operation);
        }
        if (_desResId != 0) {
            _description = getResources().getString(_desResId);
        } else {
            _description = a.getString(0);
            if (_description == null) {
                _description = a.getNonResourceString(0);
            }
        }
        // With no description in XML, the description view is hidden, so the tile shows only the
        // icon and the label.
        if (_description != null) {
            tv_des.setText(_description);
        } else {
            tv_des.setVisibility(View.GONE);
        }

        // The TypedArray must be recycled after its last read.
        a.recycle();
    }

    private void init() {
        mContext = getContext();
        LayoutInflater.from(mContext).inflate(R.layout.home_item_view_layout, this);
        iv_icon = findViewById(R.id.home_item_view_iv);
        tv_op = findViewById(R.id.home_item_view_tv_op);
        tv_des = findViewById(R.id.home_item_view_tv_description);
    }

    public void setIcon(int resId) {
        iv_icon.setImageResource(resId);
    }

    public void setOpText(CharSequence text) {
        tv_op.setText(text);
    }

    public void setDescriptionText(CharSequence text) {
        tv_des.setText(text);
        // Hides the description for null or "" and shows it for any other text.
        if (text != null && !text.equals("")) {
            tv_des.setVisibility(View.VISIBLE);
        } else {
            tv_des.setVisibility(View.GONE);
        }
    }
}
