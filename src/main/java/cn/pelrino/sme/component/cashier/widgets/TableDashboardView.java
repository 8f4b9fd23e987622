/*
 * Header strip that inflates cashier_table_view into itself and forwards taps on its two icons to
 * an OnEventsLisenter. The date filter icon calls onFilter and the tables icon calls
 * onDataViewClick. Every constructor runs the same init, and taps are dropped while no listener is
 * set.
 */
package cn.pelrino.sme.component.cashier.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelrino.sme.R;

public class TableDashboardView  extends LinearLayout {

    private ImageView iv_dateFilter, iv_tables;
    private OnEventsLisenter onEventsLisenter;

    public TableDashboardView(Context context) {
        super(context);
        init();
    }

    public TableDashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TableDashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // which lets the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.cashier_table_view, this);
        iv_dateFilter = (ImageView) findViewById(R.id.iv_dateFilter);
        iv_tables = (ImageView) findViewById(R.id.iv_tables);

        iv_dateFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEventsLisenter != null)
                    onEventsLisenter.onFilter();
            }
        });

        iv_tables.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEventsLisenter != null)
                    onEventsLisenter.onDataViewClick();
            }
        });


    }



    /**
     * Implemented by the host; each method corresponds to one icon's tap.
     */
    public interface OnEventsLisenter{
        void onFilter();
        void onDataViewClick();
    }

    public OnEventsLisenter getOnEventsLisenter() {
        return onEventsLisenter;
    }

    /**
     * Only the latest listener receives taps, and passing null stops forwarding.
     */
    public void setOnEventsLisenter(OnEventsLisenter onEventsLisenter) {
        this.onEventsLisenter = onEventsLisenter;
    }


}
