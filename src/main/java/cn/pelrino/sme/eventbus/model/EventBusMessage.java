/*
 * Generic event payload pairing an int tag with a T object.
 */
package cn.pelrino.sme.eventbus.model;

public class EventBusMessage<T> {
	public int tag;
	public T object;
}
