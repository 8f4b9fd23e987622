/*
 * Shows one saved stock-check record read-only, in a dialog 80% as wide as the screen. The
 * constructor inflates the layout and binds every view. set then writes the model's fields into
 * those views and hides the optional rows whose values are empty. set must come after construction
 * because it writes into views bound in init, and the confirm button only closes the dialog.
 */
package cn.pelrino.sme.component.inventory.widget;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.inventory.model.RecordDetailModel;

import com.eltetor.baseview.widget.UniversalDialog;
import com.eltetor.common.CommonUtil;
import com.eltetor.common.DecimalUtil;

/**
 * 盘点详情弹窗
 * 
 */
public class CheckRecordDetailDialog extends UniversalDialog {
    private TextView userCheckTime;
    private TextView drugName;
    private TextView storeName;
    private TextView drugPack;
    private TextView realStock;
    private TextView remarkNote;
    private TextView recordStock;
    private TextView confimButton;
    private TextView drugCode;
    private TextView drugSpec;
    private TextView drugPrice;
    private TextView systemSync;

    public CheckRecordDetailDialog(Context context) {
        super(context);
        init();
    }

    // 初始化
    private void init() {
        // The layout is inflated with no parent, so the window width is set explicitly below
        // rather than taken from the layout's root.
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.inventory_check_record_detail_dialog, null));
        userCheckTime = (TextView) findViewById(R.id.check_scan_detail_user_check_time);
        drugName = (TextView) findViewById(R.id.check_scan_detail_drug_name);
        storeName = (TextView) findViewById(R.id.check_scan_detail_store_name);
        drugPack = (TextView) findViewById(R.id.check_scan_detail_drug_pack);
        realStock = (TextView) findViewById(R.id.check_scan_detail_real_stock);
        remarkNote = (TextView) findViewById(R.id.check_scan_detail_remark);
        recordStock = (TextView) findViewById(R.id.check_scan_detail_record_stock);
        confimButton = (TextView) findViewById(R.id.check_scan_detail_confirm);
        drugCode = (TextView) findViewById(R.id.check_scan_detail_drug_code);
        drugSpec = (TextView) findViewById(R.id.check_scan_detail_drug_spec);
        drugPrice = (TextView) findViewById(R.id.check_scan_detail_drug_price);
        systemSync = (TextView) findViewById(R.id.check_scan_detail_has_sync);
        
        // Width is 80% of the default display width, truncated to int; on a 1080-pixel-wide
        // display that gives (int) 864.0 = 864, and the window's height setting is left as it was.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.8);
        getWindow().setAttributes(lp);
    }

    /**
     * 设置数据
     * 
     */
    public void set(RecordDetailModel model) {
        // String concatenation turns a null field into the text "null", so every field shown with
        // a prefix label prints something even when the model lacks it.
        userCheckTime.setText(model.uname + "盘点于：" + model.ctime);
        drugName.setText(model.drugName);
        storeName.setText(model.factory);
        drugPack.setText(model.approval);
        realStock.setText("实际库存：" + model.realStock);
        remarkNote.setText("备注：" + model.note);
        recordStock.setText("账面库存：" + model.recordStock);
        drugSpec.setText("规格：" + model.pack);
        drugCode.setText(model.drugCode);
        // A price is shown only when it is non-empty and parses above zero, for example "12.5"
        // becomes the label, the currency symbol and FormatMoney's result; "0" or an empty price
        // skips this branch, so set never makes the view visible for it.
        if (CommonUtil.isStringNotEmpty(model.price)
                && Double.parseDouble(model.price) > 0) {
            drugPrice.setText("零售价："
                    + getContext().getString(R.string.symbol_rmb) + DecimalUtil.FormatMoney(model.price));
            drugPrice.setVisibility(View.VISIBLE);
        }

        // These checks only ever hide views and nothing in set shows them again, so reusing one
        // dialog for a second record keeps the rows hidden by the first.
        if (CommonUtil.isStringEmpty(model.note)) {
            remarkNote.setVisibility(View.GONE);
        }

        if (CommonUtil.isStringEmpty(model.factory)) {
            storeName.setVisibility(View.GONE);
        }

        if (CommonUtil.isStringEmpty(model.approval)) {
            drugPack.setVisibility(View.GONE);
        }

        // The sync indicator stays as laid out for any nonzero flag and is hidden only when the
        // flag is exactly 0.
        if (model.updateStockFlag == 0) {
            systemSync.setVisibility(View.GONE);
        }

        confimButton.setOnClickListener((v) -> {
            dismiss();
        });
    }
}
