package com.albeza.bpaybox.webviews;

/**
 * 信用卡还款网页，与 HtmlWebViewAct 相同
 */
public class CreditHtmlWebViewAct extends HtmlWebViewAct {
}
