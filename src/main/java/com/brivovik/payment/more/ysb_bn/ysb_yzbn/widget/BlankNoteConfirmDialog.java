/*
 * Confirmation dialog for a credit-note payment that shows the amount due and the available
 * amount, and requires the agreement box to be ticked before it passes the submit click on. Both
 * constructors inflate the layout, bind the views into a ViewHolder and attach listeners. init
 * must then be called to supply the amounts and the click listener, because setView runs only from
 * there.
 */
package com.brivovik.payment.more.ysb_bn.ysb_yzbn.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetor.common.DecimalUtil;
import com.eltetor.web.serverselector.DevModeManager;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_bn.base.baseview.BNProtocolLayout;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;

public class BlankNoteConfirmDialog extends Dialog {

    /**
     * Both amounts stay 0, and their text views stay unfilled, until init is called.
     */
    private double _orderprice = 0;
    private double _availblePrice = 0;
    ViewHolder viewHolder;
    private View.OnClickListener _listener;

    public BlankNoteConfirmDialog(Context context) {
        super(context);
        initDialog();
    }

    public BlankNoteConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }


    public void init(double price, double availblePrice, View.OnClickListener listener) {
       // The values are stored before setView because setView reads these fields.
       _orderprice = price;
       _availblePrice = availblePrice;
       _listener = listener;
       setView();

    }

    private void initDialog() {
        setContentView(R.layout.quickpay_payment_blank_note_confrim);

        initView();
        initListener();
    }

    private void setView() {
        viewHolder.navigationbar.setTitle("药师帮白条支付");
        viewHolder.tv_needtoPay.setText(DecimalUtil.getRmbSymbol(getContext())  +  DecimalUtil.FormatMoney(_orderprice));
        viewHolder.tv_avalibleamount.setText(DecimalUtil.getRmbSymbol(getContext()) +  DecimalUtil.FormatMoney(_availblePrice));
        // The agreement link follows whichever server domain DevModeManager currently reports, so
        // it changes with the selected environment.
        viewHolder.plBNProtocol.setBNProtocolUrl(DevModeManager.getCurrentDomain() + "ysb/web/app/credit/credit-agreement.html");
    }

    private void initListener() {
        viewHolder.navigationbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dismiss();
            }
        });

        viewHolder.btnBNSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // If the agreement box is unticked, a toast is shown and the dialog stays
                        // open; otherwise the caller's listener, if one was set, receives the
                        // click before the dialog is dismissed.
                        if (!viewHolder.plBNProtocol.isChecked()) {
                            Toast.makeText(getContext(), "请同意药师帮信用付款协议", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(BlankNoteConfirmDialog.this._listener != null){
                            BlankNoteConfirmDialog.this._listener.onClick(v);
                        }
                        dismiss();
            }
        });
    }

    /**
     * This must run after setContentView, since findViewById searches only the inflated layout.
     */
    private void initView() {
        viewHolder = new ViewHolder();
        viewHolder.navigationbar = (NavigationBar)findViewById(R.id.navigationbar);
        viewHolder.tv_avalibleamount = (TextView) findViewById(R.id.tv_avalibleamount);
        viewHolder.tv_needtoPay =(TextView) findViewById(R.id.tv_needtoPay);
        viewHolder.plBNProtocol = (BNProtocolLayout)findViewById(R.id.plBNProtocol);
        viewHolder.btnBNSumit = (Button) findViewById(R.id.btnBNSumit);
    }


    /**
     * Holds the views found in the content layout, so each is looked up once in initView.
     */
    class ViewHolder{
        NavigationBar navigationbar;
        TextView tv_avalibleamount;
        TextView tv_needtoPay;
        BNProtocolLayout plBNProtocol;
        Button btnBNSumit;
    }
}
