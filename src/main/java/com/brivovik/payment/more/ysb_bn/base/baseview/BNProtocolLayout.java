/*
 * Shows an agreement checkbox followed by a flowing line of text: a fixed lead-in, a fixed first
 * agreement link, and any links added later through addProtocol. Tapping a link opens its url,
 * with the user token appended, in the web view screen. Every constructor inflates the same layout
 * and builds the first two entries, so isChecked and addProtocol can be called right after
 * construction.
 */
package com.brivovik.payment.more.ysb_bn.base.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.baseview.widget.TITHotWordsFlowLayout;
import com.eltetor.common.DensityUtil;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_bn.BlankNotePaymentHelper;

public class BNProtocolLayout extends LinearLayout {

	TextView ysbProtocolTv;
	CheckBox cbProtocol;
	private TITHotWordsFlowLayout protocols_vg;
	private String _protocolUrl;

	public BNProtocolLayout(Context context) {
		super(context);
		initLayout();
	}

	public BNProtocolLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public BNProtocolLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}
	
	/**
	 * Must be set before the fixed link is tapped, because a null url makes urlAddUserToken throw.
	 */
	public void setBNProtocolUrl(String url){
		_protocolUrl = url;
	}
	
	public boolean isChecked(){
		return cbProtocol.isChecked();
	}

	private void initLayout() {
		LayoutInflater.from(getContext()).inflate(R.layout.blank_note_protocols_layout, this);
		cbProtocol= (CheckBox) findViewById(R.id.cbProtocol);
		protocols_vg = (TITHotWordsFlowLayout) findViewById(R.id.protocols_vg);
		protocols_vg.setIsAddNeedlessWidthToChildView(false);
		
		TextView tv_org = new TextView(getContext());
		tv_org.setText("已阅读并同意");
		tv_org.setTextSize(14);
		tv_org.setTextColor(getResources().getColor(com.brivovik.payment.R.color._787878));
		tv_org.setGravity(Gravity.LEFT);
		tv_org.setPadding(DensityUtil.dip2px(getContext(),5), 0, 0, 0);
		protocols_vg.addView(tv_org);
		
		ysbProtocolTv = new TextView(getContext());
		ysbProtocolTv.setText("《安和信用付款服务协议》");
		ysbProtocolTv.setTextSize(14);
		ysbProtocolTv.setTextColor(getResources().getColor(com.brivovik.payment.R.color._fd5c02));
		ysbProtocolTv.setGravity(Gravity.LEFT);
		ysbProtocolTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BlankNotePaymentHelper.enterBlankNoteWebViewActivity(getContext(), BlankNotePaymentHelper.urlAddUserToken(_protocolUrl));
			}
		});
		protocols_vg.addView(ysbProtocolTv);
	}

	public void addProtocol(final Protocol protocol) {
		String prefix = "";
		// The separator depends on the child count, which includes the two children added in
		// initLayout. The first added protocol appends "、" to the fixed link, and later ones carry
		// it as a prefix. Adding A then B shows the fixed link ending in "、", then "A", then "、B".
		if (protocols_vg.getChildCount() == 2) {
			ysbProtocolTv.setText(ysbProtocolTv.getText().toString() + "、");
		}
		if (protocols_vg.getChildCount() >= 3) {
			prefix = "、";
		}
		TextView tv_org = new TextView(getContext());
		tv_org.setText(prefix + protocol.title);
		tv_org.setTextSize(14);
		tv_org.setTextColor(getResources().getColor(com.brivovik.payment.R.color._fd5c02));
		tv_org.setGravity(Gravity.LEFT);
		tv_org.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The protocol reference is captured, so its url field is read at click time, not
				// when the link is added.
				BlankNotePaymentHelper.enterBlankNoteWebViewActivity(getContext(), BlankNotePaymentHelper.urlAddUserToken(protocol.url));
			}
		});
		protocols_vg.addView(tv_org);
	}

	public static class Protocol {
		public String title = "";
		public String url = "";
	}
}
