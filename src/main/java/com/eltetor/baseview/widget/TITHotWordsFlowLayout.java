/*
 * Lays out children left to right in wrapped rows and shows at most limitedNum rows. onMeasure
 * measures each child at its natural size, groups the children into Line objects, keeps the first
 * limitedNum lines in lineList, and sizes itself to the full width and the summed row heights.
 * onLayout then places only the children in lineList, optionally widening each one so a row fills
 * the width. lineList is shared between the two passes, so onLayout depends on onMeasure having
 * run first.
 */
package com.eltetor.baseview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TITHotWordsFlowLayout extends ViewGroup {

    /**
     * Gaps in pixels between neighbours in a row and between rows.
     */
    private int horizontalSpacing = 10;
    private int verticalSpacing = 10;
    private boolean isAddNeedlessWidthToChildView = true;// 是否给childview增加冗余宽度填满整行

    private ArrayList<Line> lineList = new ArrayList<Line>();
    private ArrayList<Line> limitedList = new ArrayList<Line>();// 限定行数显示的list
    /**
     * Rows beyond this count are measured but never positioned by onLayout.
     */
    public int limitedNum = 3;

    public TITHotWordsFlowLayout(Context context) {
        super(context);
    }

    public TITHotWordsFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TITHotWordsFlowLayout(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHorizontalSpacing(int h) {
        this.horizontalSpacing = h;
    }

    public void setVerticalSpacing(int v) {
        this.verticalSpacing = v;
    }

    public void setIsAddNeedlessWidthToChildView(boolean b) {
        this.isAddNeedlessWidthToChildView = b;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        limitedList.clear();
        lineList.clear();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int lineMaxWidth = widthSize - getPaddingLeft() - getPaddingRight();
        Line line = new Line();
        for (int i = 0; i < this.getChildCount(); i++) {
            // measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural size.
            View v = getChildAt(i);
            // 不要忘记测量
            v.measure(0, 0);
            // 无论如何：每一行 第一个元素直接访问
            if (line.getViewList().size() == 0) {
                // A row's first child is always accepted, so a child wider than the row still gets
                // a row of its own.
                line.addLineView(v);
            } else {
                // 如果 行宽+元素宽度> 最大允许的宽度-》另起一行
                if (line.getLineWidth() + v.getMeasuredWidth()
                        + horizontalSpacing > lineMaxWidth) {
                    limitedList.add(line);
                    line = new Line();
                    line.addLineView(v);
                } else {
                    // 元素可直接添加
                    line.addLineView(v);
                }
            }

            // The last open line is only appended here, so with no children limitedList stays
            // empty.
            if (i == this.getChildCount() - 1) {
                limitedList.add(line);
            }

        }

        // 如果行数超过限定数量，则只取前面部分
        if (limitedList.size() > limitedNum) {
            for (int i = 0; i < limitedNum; i++) {
                lineList.add(limitedList.get(i));
            }
        } else {
            lineList.addAll(limitedList);
        }
        // 需要再次遍历一下所有行 测量高度
        int resultHeight = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < lineList.size(); i++) {
            // 计算一下总的高度
            resultHeight += lineList.get(i).getLineHeight();
        }
        int resultWidth = widthSize;
        if (lineList.size() > 0) {
            // Height is padding plus row heights plus the spacing between rows: three 40px rows
            // with spacing 10 give 120 + 20 = 140, plus padding.
            resultHeight = resultHeight + (lineList.size() - 1)
                    * verticalSpacing;
        }
        setMeasuredDimension(resultWidth, resultHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // lineTop holds the left padding and serves as each row's x start; lineLeft holds the y of
        // the current row.
        int lineTop = getPaddingLeft();
        int lineLeft = getPaddingTop();

        // 使用上  layout 方式布局 view
        for (int i = 0; i < lineList.size(); i++) {
            Line line = lineList.get(i);
            if (i > 0) {
                lineLeft = lineLeft + lineList.get(i - 1).getLineHeight() + verticalSpacing;
            } else {
                lineLeft = getPaddingTop();
            }
            ArrayList<View> childViewList = line.getViewList();
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            // The leftover row width is split per child with integer division before the
            // conversion to float: 25px spare over 3 children gives 8px each, leaving 1px unused.
            float extraSpacePer = getLineRemainSpacing(line) / childViewList.size();
            for (int childIndex = 0; childIndex < childViewList.size(); childIndex++) {
                View child = childViewList.get(childIndex);
                // 额外的剩余空间平均分给子view
                if (isAddNeedlessWidthToChildView) {
                    // Re-measuring first resets the child to its natural width, so the exact width
                    // spec adds the share only once, even across repeated layouts.
                    child.measure(0, 0);
                    child.measure(MeasureSpec.makeMeasureSpec((int) (child.getMeasuredWidth() + extraSpacePer), MeasureSpec.EXACTLY), 0);
                }

                if (childIndex == 0) {
                    left =lineTop;
                    top = lineLeft;
                    right = left + child.getMeasuredWidth();
                    bottom = top + child.getMeasuredHeight();
                    child.layout(left, top, right, bottom);
                } else {
                    // 因为前面layout过，可直接取到 右边、忽略上下边距
                    left = childViewList.get(childIndex - 1).getRight() + horizontalSpacing;
                    // Later children copy the previous child's top and bottom, so every child in a
                    // row takes the first child's vertical extent, whatever its own height.
                    top = childViewList.get(childIndex - 1).getTop();
                    right = left + child.getMeasuredWidth();
                    bottom = childViewList.get(childIndex - 1).getBottom();
                    // 取到上次的底部
                    child.layout(left, top, right, bottom);
                }
            }
        }
    }

    //外部调用，改变显示的行数
    public void setLimitedNum(int num){
        limitedNum=num;
        requestLayout();
    }

    /**
     * 每一行的布局
     *
     */
    class Line {
        private ArrayList<View> viewList = new ArrayList<View>();
        private int lineHeight;
        private int lineWidth;


        /**
         * Duplicates are ignored; the width sums the child widths plus one horizontalSpacing
         * between each pair, and the height is that of the tallest child.
         */
        public void addLineView(View view) {
            if (!viewList.contains(view)) {
                viewList.add(view);
                if (viewList.size() == 1) {
                    lineWidth = view.getMeasuredWidth();
                } else {
                    lineWidth = lineWidth + horizontalSpacing
                            + view.getMeasuredWidth();
                }
                lineHeight = Math.max(lineHeight, view.getMeasuredHeight());
            }
        }

        /**
         * get Each row of elements
         *
         */
        public ArrayList<View> getViewList() {
            return viewList;
        }

        /**
         * get the row width
         */
        public int getLineWidth() {
            return lineWidth;
        }

        /**
         * get the row height
         */
        public int getLineHeight() {
            return lineHeight;
        }


    }


    // 获取一行剩余的空间有多大
    private int getLineRemainSpacing(Line line) {
        // Depends on this view's measured width, so it is meaningful only after onMeasure; it is
        // negative when a lone child is wider than the row.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - line.getLineWidth();
    }
}
