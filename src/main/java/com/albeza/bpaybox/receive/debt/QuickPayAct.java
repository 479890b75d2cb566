package com.albeza.bpaybox.receive.debt;

/**
 * 网页订单的快捷支付（支付方式界面进入），订单取自 act 的 orderNo/transAmount
 */
public class QuickPayAct extends QuickPaymentAct {
}
