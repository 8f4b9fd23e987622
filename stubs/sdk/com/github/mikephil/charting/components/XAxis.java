// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * MPAndroidChart defaults to TOP, not BOTTOM.
     */
    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition pos) { mPosition = pos; }
    public XAxisPosition getPosition() { return mPosition; }
}
