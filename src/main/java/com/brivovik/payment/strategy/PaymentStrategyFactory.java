/*
 * Turns a PaymentType constant into a new, uninitialised payment strategy object, with one case
 * per supported constant. Nothing is cached, so each call returns a distinct instance with its own
 * activity, listener and tracker fields. The caller receives the raw IPaymentStrategy and must
 * still call init, and setTracker if it wants one. The caller must also handle a null result for
 * unmapped types.
 */
package com.brivovik.payment.strategy;

import android.app.Activity;

import com.brivovik.payment.conponent.alipay.strategy.AlipayStrategy;
import com.brivovik.payment.conponent.balance.strategy.BalanceStrategy;
import com.brivovik.payment.conponent.baofubankpay.strategy.BaoFuBankPayStrategy;
import com.brivovik.payment.conponent.baofupay.strategy.BaoFuPayStrategy;
import com.brivovik.payment.conponent.blanknot_bq.strategy.BQBlankNoteStrategy;
import com.brivovik.payment.conponent.blanknote.strategy.BlankNoteStrategy;
import com.brivovik.payment.conponent.blanknote_fx.strategy.FXBlankNoteStrategy;
import com.brivovik.payment.conponent.cashdelivery.strategy.CashDeliveryStrategy;
import com.brivovik.payment.conponent.easylink.strategy.EasyLinkStrategy;
import com.brivovik.payment.conponent.huabei.strategy.AntCreditInstallmentPayStrategy;
import com.brivovik.payment.conponent.jdpay.strategy.JdpayStrategy;
import com.brivovik.payment.conponent.lianlian_authpay.strategy.LianLianAuthPayStrategy;
import com.brivovik.payment.conponent.llpay.strategy.LLPayStrategy;
import com.brivovik.payment.conponent.quickpass.strategy.QuickPassStrategy;
import com.brivovik.payment.conponent.unionpay.strategy.UnionAlipayStrategy;
import com.brivovik.payment.conponent.wechat.strategy.WechatStrategy;
import com.brivovik.payment.conponent.yeepay.strategy.YeepayStrategy;
import com.brivovik.payment.conponent.yijipay.strategy.YijiPayPaymentStrategy;
import com.brivovik.payment.conponent.ysb_balancepay.strategy.YSBBalancePayStrategy;
import com.brivovik.payment.conponent.ysbbankquickpay.strategy.YSBBankQuickPayPaymentStrategy;
import com.brivovik.payment.conponent.ysbyeebao.strategy.YSBYEEBAOPaymentStrategy;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.interfaces.IPaymentStrategy;

public class PaymentStrategyFactory implements IPaymentStrategyFactory {

    /**
     * The return type is raw so one variable can hold any strategy, whatever model type argument
     * that strategy declares. The annotation suppresses the resulting compiler warning.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public IPaymentStrategy CreatePaymentStrategy(PaymentType paymentType, Activity activity) {
        // Stays null if no case matches, and that null is what the method returns.
        IPaymentStrategy paymentStrategy = null;
        // Switching on an enum calls ordinal() on it, so a null paymentType throws
        // NullPointerException before any case is checked.
        switch (paymentType) {
            // Each case only runs a no-arg constructor. The activity argument is not handed to the
            // strategy here, so the caller supplies it later through init.
            case PAY_TYPE_WECHAT:
                paymentStrategy = new WechatStrategy();
                break;
            case PAY_TYPE_ALIPAY:
                paymentStrategy = new AlipayStrategy();
                break;
            case PAY_TYPE_YEEPAY:
                paymentStrategy = new YeepayStrategy();
                break;
            case PAY_TYPE_EASYLINK:
                paymentStrategy = new EasyLinkStrategy();
                break;
            case PAY_TYPE_BALANCE:
                paymentStrategy = new BalanceStrategy();
                break;
            case PAY_TYPE_LLPAY:
                paymentStrategy = new LLPayStrategy();
                break;
            case PAY_TYPE_CASHDELIVERY:
                paymentStrategy = new CashDeliveryStrategy();
                break;
            case PAY_TYPE_BLANK_NOTE:
                paymentStrategy = new BlankNoteStrategy();
                break;
            case PAY_TYPE_BAOFU_BANK_CARD:
                paymentStrategy = new BaoFuBankPayStrategy();
                break;
            case PAY_TYPE_JDPAY:
                paymentStrategy = new JdpayStrategy();
                break;
            case PAY_TYPE_YIJI:
                paymentStrategy = new YijiPayPaymentStrategy();
                break;
            case PAY_TYPE_QUICKPASS:
                paymentStrategy = new QuickPassStrategy();
                break;
            case PAY_TYPE_FX_CREDIT:
                paymentStrategy = new FXBlankNoteStrategy();
                break;
            case PAY_TYPE_HUABEI:
                paymentStrategy = new AntCreditInstallmentPayStrategy();
                break;
            case PAY_TYPE_YSBYEEBAO:
                paymentStrategy = new YSBYEEBAOPaymentStrategy();
                break;
            case PAY_TYPE_YSBBQP:
                paymentStrategy = new YSBBankQuickPayPaymentStrategy();
                break;
            // The balance third-party constant maps to the YSB balance-pay strategy class, not to
            // BalanceStrategy used by PAY_TYPE_BALANCE.
            case PAY_TYPE_BALANCE_THIRD_PARTY:
                paymentStrategy = new YSBBalancePayStrategy();
                break;
            case PAY_TYPE_LIANLIAN_AUTH_PAY:
                paymentStrategy = new LianLianAuthPayStrategy();
                break;
            case PAY_TYPE_BQ_BN_PAY:
                paymentStrategy = new BQBlankNoteStrategy();
                break;
            case PAY_TYPE_UNION_ALIPAY:
                paymentStrategy = new UnionAlipayStrategy();
                break;
            case PAY_TYPE_BAOFU:
                paymentStrategy = new BaoFuPayStrategy();
                break;
            // Any enum constant not listed above falls through here and yields null rather than an
            // exception.
            default:
                break;
        }
        return paymentStrategy;
    }
}
