/*
 * Toast that shows an image with text, built from the image_toast layout. The constructor calls
 * init, which inflates the layout, keeps its content, image and text views, installs the layout as
 * the toast view, sets a short duration and centres the toast. The setters then change those
 * views, so they depend on init having run first.
 */
package cn.pelrino.sme.base.baseviews;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrino.sme.R;

public class ImageToast extends Toast{
    protected Context mContext;
    protected LinearLayout ll_content;
    protected ImageView img;
    protected TextView tv_toast;


    public ImageToast(Context context) {
        super(context);
        init(context);
        // mContext is assigned after init, so init uses its parameter rather than this field.
        mContext=context;
    }

    public void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_toast, null);
        ll_content=(LinearLayout)view.findViewById(R.id.ll_content);
        img=(ImageView) view.findViewById(R.id.img);
        tv_toast=(TextView)view.findViewById(R.id.tv_toast);
        setView(view);
        setDuration(Toast.LENGTH_SHORT);
        setGravity(Gravity.CENTER,0,0);
    }
    public void setImaRes(int resId){
        img.setImageResource(resId);
    }
    /**
     * A String argument selects this overload instead of Toast's CharSequence version, so the text
     * goes into the custom TextView.
     */
    public void setText(String string){
        tv_toast.setText(string);
    }

    @Override
    public void setText(int resId){
        tv_toast.setText(resId);
    }
    public void setTextGravity(int gravity){
        tv_toast.setGravity(gravity);
    }
    public void setImaResVisibility(int visibility){
        img.setVisibility(visibility);
    }
}
