/*
 * Shows the selected privileges that have a known icon as home option tiles. setDataList filters a
 * privilege list into the adapter's data, keeping only entries whose pid is a key of ID_RES_MAP
 * and whose isSelect flag is set. convert then fills each row's HomeItemView with the mapped icon,
 * the name and the remark.
 */
package cn.pelrino.sme.home.adapter;

import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.model.Privilege;
import cn.pelrino.sme.base.pageload.BaseListAdapter;
import cn.pelrino.sme.home.widget.HomeItemView;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeItemOptionsAdapter extends BaseListAdapter<Privilege, BaseViewHolder> {

    /**
     * Maps a privilege pid to its tile icon, and its key set is also the filter that setDataList
     * applies.
     */
    private static final Map<Integer, Integer> ID_RES_MAP = new HashMap<Integer, Integer>() {
        {
            put(2, R.drawable.ic_home_item_check_repertory);
            put(3, R.drawable.ic_home_item_remote_inquiry);
            put(7, R.drawable.ic_home_item_vdian);
            put(8, R.drawable.ic_home_item_photo_manager);
            put(9, R.drawable.ic_home_item_first_manager);
        }
    };

    public HomeItemOptionsAdapter(List<Privilege> list) {
        super(R.layout.home_item_view_layout_wrap, list);
    }

    public void setDataList(List<Privilege> list) {
        if (null != list) {
            // Existing rows are dropped before the list is refilled, while a null list leaves the
            // current data untouched.
            getData().clear();
            Iterator<Privilege> iterator = list.iterator();
            while(iterator.hasNext())
            {
                Privilege privilege = iterator.next();
                if ((ID_RES_MAP.containsKey(privilege.pid)) && privilege.isSelect) {
                    getData().add(privilege);
                }
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Privilege item) {
        // The row layout's root view must be a HomeItemView for this cast to succeed.
        HomeItemView homeItemView = ((HomeItemView)helper.itemView);
        homeItemView.setOpText(item.name);
        if (ID_RES_MAP.containsKey(item.pid)) {
            int resId = ID_RES_MAP.get(item.pid);
            homeItemView.setIcon(resId);
            homeItemView.setOpText(item.name);
            homeItemView.setDescriptionText(item.remark);
        }
    }
}
