/*
 * Builds an order string from intent extras and passes it to PayService.pay. It returns RESULT_OK
 * only when the answer starts with "resultStatus=9000", then closes at once.
 */
package com.lorrazo.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import paystub.PayService;

/**
 * 支付：把订单交给支付服务，结果（pay_result）返回给调用的界面，已支付时为RESULT_OK
 */
public class PayActivity extends Activity {
	/**
	 * Pairs of intent extra name and order key.
	 */
	static final String[]	PARAMS	= { "pay_trade_no", "out_trade_no", "pay_subject", "subject", "pay_total_fee", "total_fee",
			"pay_body", "body", "pay_notify_url", "notify_url" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final StringBuilder order = new StringBuilder();
		for (int i = 0; i < PARAMS.length; i += 2) {
			final String value = getIntent().getStringExtra(PARAMS[i]);
			if (value != null) {
				// Missing extras are skipped; subject "A" and total_fee "1" give
				// "subject=A&total_fee=1".
				order.append(order.length() > 0 ? "&" : "").append(PARAMS[i + 1]).append('=').append(value);
			}
		}
		final String result = PayService.pay(order.toString());
		setResult(result.startsWith("resultStatus=9000") ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("pay_result", result));
		finish();
	}
}
