// Stand-in for the ChinaUMS UnifyPay SDK's UnifyPayRequest (com.chinaums.pppay.unify), which no
// registry serves: the payment channel and the server-signed pay data.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
