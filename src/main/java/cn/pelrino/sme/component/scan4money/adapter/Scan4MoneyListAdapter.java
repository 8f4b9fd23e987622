/*
 * Binds each ScanActivityModel.ActivityData to one scan4money_item_scan_activity row. The logo,
 * event name, bonus and unit are set as given. The store count and the already-scanned count are
 * formatted into string resources, and the number inside each resulting text is recoloured by
 * getSpannableStringBuilder.
 */
package cn.pelrino.sme.component.scan4money.adapter;

import android.graphics.Color;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.pageload.BaseListAdapter;
import cn.pelrino.sme.base.utils.imageloader.YsbImageLoader;
import cn.pelrino.sme.component.scan4money.model.ScanActivityModel;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class Scan4MoneyListAdapter extends BaseListAdapter<ScanActivityModel.ActivityData, BaseViewHolder> {


    public Scan4MoneyListAdapter(@Nullable List<ScanActivityModel.ActivityData> data) {
        super(R.layout.scan4money_item_scan_activity, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScanActivityModel.ActivityData item) {
        // The color resource is the default image for the row while item.drugLogo loads.
        YsbImageLoader.begin().setImageOnDefault(R.color._f0f0f0).displayImage(item.drugLogo, (ImageView) helper.getView(R.id.scan4money_home_item_iv_drug_image));
        helper.setText(R.id.scan4money_home_item_tv_drug_name, item.eventName);
        // The count is used twice: as the format argument, and as a string key for the colouring,
        // so the span lands on that number inside the formatted text.
        helper.setText(R.id.scan4money_home_item_tv_drug_tore_number, getSpannableStringBuilder(mContext.getString(R.string.scan4money_activity_store_number, item.drustoreCount), item.drustoreCount + "", Color.parseColor("#ff6022")));
        helper.setText(R.id.scan4money_home_item_tv_has_scan_number, getSpannableStringBuilder(mContext.getString(R.string.scan4money_has_scan_number, item.alreadyScanCount), item.alreadyScanCount + "", Color.parseColor("#ff6022")));
        helper.setText(R.id.scan4money_home_item_tv_bonus, item.subsidized1);
        helper.setText(R.id.scan4money_home_item_tv_bonus_unit, item.unit);
    }

    /**
     * Colours the first occurrence of key. For count 12, indexOf finds where "12" starts and the
     * span ends two characters later. The span is exclusive at both ends, so text inserted at its
     * edges would not take the colour.
     */
    private SpannableStringBuilder getSpannableStringBuilder(String text, String key, @ColorInt int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        int start = text.indexOf(key);
        builder.setSpan(span, start , start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
