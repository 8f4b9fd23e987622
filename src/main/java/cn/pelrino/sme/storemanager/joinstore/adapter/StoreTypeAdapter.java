/*
 * Adapts a list of store types to single-line, centred text cells built in code, with the
 * selection kept in each item's isSelected flag. setSelected marks the entries whose type equals
 * the given item's and unmarks the rest, clearSelected unmarks all, and getCurrentSelected returns
 * the first marked entry. getView paints selected cells with white text on the _1ea9d1 corner
 * background and others with _333333 text on the normal background.
 */
package cn.pelrino.sme.storemanager.joinstore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.storemanager.joinstore.model.StoreTypeDTO;

import com.eltetor.common.ViewBackgroundCreator;

import java.util.List;

/***
 * 门店(连锁)
 *
 */
public class StoreTypeAdapter extends BaseAdapter {

    private Context context;
    private List<StoreTypeDTO.StoreType> list;

    public StoreTypeAdapter(Context context){
        this.context = context;
    }

    /**
     * Does not notify observers; the new list appears only on a later refresh, such as the notify
     * inside setSelected.
     */
    public void setData(List<StoreTypeDTO.StoreType> list){
        this.list = list;
    }

    @Override
    public int getCount() {
        return (list == null || list.size() == 0) ? 0 : list.size();
    }

    @Override
    public StoreTypeDTO.StoreType getItem(int position) {
        return (list == null || list.size() == 0) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // The holder's TextView is itself the cell view, so the tag is set on that TextView.
            ViewHolder viewHolder = new ViewHolder(context);
            convertView = viewHolder.textView;
            convertView.setTag(viewHolder);
        }
        TextView textView = ((ViewHolder)convertView.getTag()).textView;
        StoreTypeDTO.StoreType item = getItem(position);
        textView.setText(item.typeMsg);

        // Both colour and background are set on every bind, so recycled cells never keep a stale
        // selected look.
        textView.setTextColor(item.isSelected?Color.WHITE:context.getResources().getColor(R.color._333333));
        textView.setBackground(item.isSelected?((ViewHolder)convertView.getTag()).selectedBg:((ViewHolder)convertView.getTag()).normalBg);
        return convertView;
    }

    public void setSelected(StoreTypeDTO.StoreType item){
        for (StoreTypeDTO.StoreType t:list) {
            // Each entry is assigned true or false, so any earlier selection is cleared in the
            // same pass.
            t.isSelected = (item.type==t.type);
        }
        notifyDataSetChanged();
    }

    public StoreTypeDTO.StoreType getCurrentSelected(){
        for (StoreTypeDTO.StoreType t:list) {
            if (t.isSelected){
                return t;
            }
        }

        // Null when no entry is marked, for example after clearSelected.
        return null;
    }

    public void clearSelected(){
        for (StoreTypeDTO.StoreType t:list) {
            // No notify here either; cells keep their current look until the adapter is next
            // refreshed.
            t.isSelected = false;
        }
    }

    class ViewHolder {
        TextView textView;
        Drawable selectedBg;
        Drawable normalBg;
        public ViewHolder(Context context){
            textView = new TextView(context);
            // setPadding takes pixels: 12 on the top and bottom, none at the sides.
            textView.setPadding(0,12,0,12);
            textView.setGravity(Gravity.CENTER);
            textView.setLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            // Both backgrounds are built once per holder and swapped per item in getView instead
            // of being recreated on each bind.
            selectedBg = ViewBackgroundCreator.getCornerBackground(context.getResources().getColor(R.color._1ea9d1),50);
            normalBg = ViewBackgroundCreator.getBackground(Color.WHITE,context.getResources().getColor(R.color._333333),50);
        }
    }
}
