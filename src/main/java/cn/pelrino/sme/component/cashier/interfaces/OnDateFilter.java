/*
 * Callback contract for handing a chosen begin and end date to a listener.
 */
package cn.pelrino.sme.component.cashier.interfaces;

import java.util.Date;

public interface OnDateFilter {

    void onFilter(Date begin , Date end);

}
