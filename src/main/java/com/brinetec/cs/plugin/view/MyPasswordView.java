package com.brinetec.cs.plugin.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brinetec.cs.plugin.util.ResourceUtils;

public class MyPasswordView extends EditText {
	
	private final int paddingStart = 2;
	
	private final int paddingEnd = 1;
	
	/** 当前输入密码位数 */
	private int textLength;  
	
	/** 画密码点的画笔 */
	private Paint passwordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/** 密码框边框颜色 */
	private int borderColor;
	
	/** 密码框边框宽度 */
	private float borderWidth;
	
	/** 密码框边框圆角弧度 */
	private float borderRadius;
	
	/** 密码框最小长度 */
	private int minLength = 1;  
	
	/** 最大长度 */
	private int passwordLength ; 
	
	/** 密码颜色 */
	private int passwordColor; 
	
	/** 密码点宽度 */
	private float passwordWidth;
	
	/** 密码点圆角弧度 */
	private float passwordRadius;
 
	public MyPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Resources res = getResources();
		this.borderColor = res.getColor(ResourceUtils.getResourceId(context, 
				"default_ev_border_color", "color"));
		this.borderWidth = res.getDimension(ResourceUtils.getResourceId(context, 
				"default_ev_border_width", "dimen"));
		this.borderRadius = res.getDimension(ResourceUtils.getResourceId(context, 
				"default_ev_border_radius", "dimen"));;
		this.passwordLength = res.getInteger(ResourceUtils.getResourceId(context, 
				"default_ev_password_length", "integer"));
		this.passwordColor = res.getColor(ResourceUtils.getResourceId(context, 
				"default_ev_password_color", "color"));
		this.passwordWidth = res.getDimension(ResourceUtils.getResourceId(context, 
				"default_ev_password_width", "dimen"));
		this.passwordRadius = res.getDimension(ResourceUtils.getResourceId(context, 
				"default_ev_password_radius", "dimen"));;
		
		cursorPaint.setStrokeWidth(1f);
		// 0x123456 has alpha 0, so the cursor is transparent until setCursor supplies a color with
		// alpha.
		cursorPaint.setColor(0x123456);
		
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
		
		passwordPaint.setStrokeWidth(passwordWidth);
		passwordPaint.setStyle(Paint.Style.FILL);
		passwordPaint.setColor(passwordColor);
		
	}
	
	/**
	 * 画边框
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		/* 绘制密码框 */
		RectF rect = new RectF(0, 0, width, height);
		borderPaint.setColor(this.borderColor);
		canvas.drawRoundRect(rect, this.borderRadius, this.borderRadius, borderPaint);
		rect = new RectF(paddingStart, paddingStart,
				width - paddingStart,
				height - paddingStart);
		borderPaint.setColor(0xFFFFFFFF);
		canvas.drawRoundRect(rect, this.borderRadius, this.borderRadius, borderPaint);
		
		/* 画密码分隔线 */
		borderPaint.setColor(this.borderColor);
		// Stroke width stays 1 on borderPaint after this. Divider positions use integer division:
		// width 300 and length 6 give lines at 50, 100 … 250.
		borderPaint.setStrokeWidth(1f);
		for (int i = 1; i < this.passwordLength; i ++) {
			float x = width * i / this.passwordLength;
			canvas.drawLine(x, 0, x, height, borderPaint);
		}
		
		/* 绘制光标 */
		int cursorSrarX = textLength - 1;
		int cursorEndY = height - 15;
		
		/* 绘制密码点 */
		int cy = height / 2;
		// Half a cell, so each dot sits at its cell center. Width 300 and length 6 give centers
		// 25, 75, 125. passwordLength must be at least 1, or this division throws.
		int cxStart = width / this.passwordLength / 2;
		for (int i = 0; i < textLength; i ++) {
			int cx = width * i / this.passwordLength + cxStart;
			// passwordWidth is used as the dot radius.
			canvas.drawCircle(cx, cy, passwordWidth, passwordPaint);
		}
		
		// With no input the cursor stands at the first cell center. Otherwise it is 25 px right of
		// the last dot: two characters give 50 + 25 + 25 = 100. It spans from 15 px to height
		// minus 15.
		if (cursorSrarX == -1) {
			canvas.drawLine(cxStart, 15, cxStart, cursorEndY, cursorPaint);
		} else {
			int x = (width * cursorSrarX / passwordLength) + cxStart + 25;
			int y = (width * cursorSrarX / passwordLength) + cxStart + 25;
			canvas.drawLine(x, 15, y, cursorEndY, cursorPaint);
		}
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Dot count follows the character count of the whole text. invalidate schedules a redraw.
		textLength = text.toString().length();
		invalidate();
	}
	

	public void setCursor(int pix){
		cursorPaint.setColor(pix);
		invalidate();
	}
	public int getBorderColor() {
		return borderColor;
	}

	/**
	 * The argument is used as a color value.
	 */
	public void setBorderColor(int colorId) {
		this.borderColor = colorId;
		borderPaint.setColor(colorId);
		invalidate();
	}

	public float getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(float width) {
		this.borderWidth = width;
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	public float getBorderRadius() {
		return borderRadius;
	}

	public void setBorderRadius(float radius) {
		this.borderRadius = radius;
		invalidate();
	}

	public int getPasswordLength() {
		return passwordLength;
	}

	public void setPasswordLength(int passwordLength) {
		this.passwordLength = passwordLength;
		invalidate();
	}

	public int getPasswordColor() {
		return passwordColor;
	}

	public void setPasswordColor(int color) {
		this.passwordColor = color;
		passwordPaint.setColor(color);
		invalidate();
	}

	public float getPasswordWidth() {
		return passwordWidth;
	}

	public void setPasswordWidth(float width) {
		this.passwordWidth = width;
		passwordPaint.setStrokeWidth(width);
		invalidate();
	}

	public float getPasswordRadius() {
		return passwordRadius;
	}

	public void setPasswordRadius(float radius) {
		this.passwordRadius = radius;
		invalidate();
	}

	
	
}
