/*
 * Image view that has Glide load the raw loading resource into itself as soon as it is
 * constructed, so it needs no further setup.
 */
package cn.pelrino.sme.base.baseviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.pelrino.sme.R;

import com.bumptech.glide.Glide;

public class UniversalLoadingImageView extends AppCompatImageView
{
    public UniversalLoadingImageView(Context context)
    {
        this(context, null);
    }

    public UniversalLoadingImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public UniversalLoadingImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init()
    {
        Glide.with(getContext()).load(R.raw.loading).into(this);
    }
}
