/*
 * Event object that pairs an int type code with an untyped payload.
 */
package cn.pelrino.sme.home.event;

public class HomeEvent {

    public static final int TYPE_FRESH_ONLINE_STATUS = 21001; //-> 刷新电脑在线状态

    public int type;
    public Object data;

    public HomeEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
