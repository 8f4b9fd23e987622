/*
 * Event holding an int type code; TYPE_UPDATE_CHARGE is its one named code.
 */
package cn.pelrino.sme.component.vdian.event;

/**
 * 微店-我-的事件
 */
public class VdianMyEvent {

    public static final int TYPE_UPDATE_CHARGE = 1;

    public int type;

    public VdianMyEvent(int type) {
        this.type = type;
    }
}
