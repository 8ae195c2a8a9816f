/*
 * Lists the purchase records from DataBaseHelperPayment, one inflated row per record, in the order
 * getPaymentList returns them. When the list is empty it shows a "none" text instead. Clicking a
 * row opens ResultView with that record's menu id, its stored result data and a history flag of
 * "true", so the result is shown again from saved data. The back button only finishes the
 * activity.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 購入履歴。購入したメニューを新しい順に並べ、行から結果画面（履歴）を開く。
 */
public class PaymentHistoryView extends Activity {
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_history);
		mContext = this;

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ArrayList<HashMap<String, String>> paymentList = new DataBaseHelperPayment(mContext).getPaymentList();
		Functions.debuglog("PaymentHistoryView", "count:" + paymentList.size());
		// Only the empty case shows text_none; the loop below then adds no rows.
		if (paymentList.isEmpty()) findViewById(R.id.text_none).setVisibility(View.VISIBLE);

		LinearLayout area = (LinearLayout) findViewById(R.id.layout_list);
		// payment is final, so each row's click listener keeps its own record rather than the last
		// one in the loop.
		for (final HashMap<String, String> payment : paymentList) {
			// The row is inflated against the list area but not attached (false), so it takes its
			// layout params from that parent, and addView below attaches it exactly once.
			View row = getLayoutInflater().inflate(R.layout.row_payment_history, area, false);
			((TextView) row.findViewById(R.id.text_title)).setText(payment.get("title"));
			((TextView) row.findViewById(R.id.text_date)).setText(payment.get("date"));
			((TextView) row.findViewById(R.id.text_price)).setText(Functions.getPriceText(Integer.parseInt(payment.get("price"))));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The record's own saved result_data goes to ResultView, and "true" marks it
					// as history.
					Intent intent = new Intent(mContext, ResultView.class);
					intent.putExtra("menu_key", payment.get("menu_id"));
					intent.putExtra("menu_result_data", payment.get("result_data"));
					intent.putExtra("menu_history_flg", "true");
					startActivity(intent);
				}
			});
			area.addView(row);
		}
	}
}
