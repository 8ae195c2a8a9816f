/*
 * Shows the detail of one or two people from a fortune result and, in preview mode, lets the user
 * pay for the full result. onCreate reads the person maps, layout type, preview flag, menu key and
 * result JSON from the intent, and in preview mode loads the menu from the local database. It then
 * builds the screen through ResultPersonLayoutUtils. A pay tap either re-consumes a stored
 * purchase or starts the purchase flow. The overridden billing callbacks then save the payment,
 * send tracking and open ResultView with the order id, while mButtonOnFlg lets only one billing
 * action run at a time.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.google.util.Purchase;

import java.util.HashMap;
import java.util.Map;

public class ResultPersonDetailView extends Billing3ActivityView {
    /**
     * This instance, set in onCreate.
     */
    private Context mContext;

    /**
     * Shown only while successOnBilling saves and tracks a purchase, and dismissed at the end of
     * that same call.
     */
    private ProgressDialog progressDialog;

    /**
     * Set by a pay tap and cleared only by buttonReset. While it is true, taps on any of the three
     * pay buttons are ignored.
     */
    private boolean mButtonOnFlg = false;

    /**
     * Loaded only in preview mode. Its id, title, category and price feed the analytics event, the
     * price labels and goResult.
     */
    private TableMenu mMenu;
    private String mMenuID;
    /**
     * The raw JSON text, passed unchanged to saveOnBilling and to ResultView. Only control.request
     * is read from its parsed form.
     */
    private String mResultData;
    private Map<String, Map<String, String>> mResultJsonValue;
    private boolean mPreviewFlg;

    private Purchase mReConsumePurchase = null;

    /**
     * Kept as the intent string and parsed as an int in setCommon. A value of 2 picks the
     * two-person layout and any other number picks the one-person layout.
     */
    private String mInputLayoutType;
    private Object[] mPersonJsonObject;
    private Map<String, String> mPersonJson;
    private Map<String, String> mPersonJson2;
    /**
     * Always has two slots so the two-person layouts can index [1]. The second slot stays null
     * when only one person was passed.
     */
    private Map[] mPersonJsonAry;

    /**
     * 画面作成
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which setLayout calls at the end of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;

        try {
            mPreviewFlg = getIntent().getBooleanExtra("menu_preview_flg", false);
            mInputLayoutType = getIntent().getStringExtra("INPUT_LAYOUT_TYPE");
            mPersonJsonAry = new Map[2];

            // A missing extra (null length) or an empty array (index 0 in the else branch) throws
            // here, and the catch below closes the screen. Entries beyond the second are ignored.
            mPersonJsonObject = (Object[])getIntent().getSerializableExtra("PERSON");

            // Arrays of two or more entries fill both slots; a one-entry array fills only the
            // first.
            if (mPersonJsonObject.length >= 2) {
                mPersonJson = (Map) mPersonJsonObject[0];
                mPersonJson2 = (Map) mPersonJsonObject[1];
                mPersonJsonAry[0] = mPersonJson;
                mPersonJsonAry[1] = mPersonJson2;
            } else {
                mPersonJson = (Map) mPersonJsonObject[0];
                mPersonJsonAry[0] = mPersonJson;
            }

            // Only preview mode loads the menu. A menu whose id is null shows the alert and
            // finishes before the result data is read.
            if (mPreviewFlg) {
                mMenuID = getIntent().getStringExtra("menu_key");
                DataBaseHelperApp db_helper = new DataBaseHelperApp(mContext);
                mMenu = db_helper.getMenu(mMenuID);
                if (mMenu.getMenuId()==null) {
                    String error_msg = "鑑定結果を表示できません。\n";
                    Functions.alertDialog(this, error_msg, null);
                    finish();
                    return;
                }
            }
            // The store item bought in startOnBilling is the menu key itself.
            mMarketItemID = mMenuID;
            mResultData = getIntent().getStringExtra("menu_result_data");
            mResultJsonValue = UranaiAPI.convertFromJson(mResultData);

        } catch (Exception e) {
            String error_msg = "鑑定結果を表示できません。\n";
            Functions.debuglog("ResultView", "Exception:" + e.getMessage());
            Functions.alertDialog(this, error_msg, null);
            finish();
            return;
        }

        setLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Functions.debuglog("ResultPersonDetailView", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // handleActivityResult is inherited; its return value only decides whether the second
        // debug line is written.
        if (handleActivityResult(requestCode, resultCode, data)) {
            Functions.debuglog("ResultPersonDetailView", "onActivityResult handled by IABUtil.");
        }
    }


    /**
     * Logs a BEGIN_CHECKOUT analytics event for the menu, then launches the purchase flow with
     * request code 10001. Analytics errors are swallowed so they cannot block the purchase.
     */
    @Override
    void startOnBilling() {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "kagu_" + mMenu.getMenuId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "kagu_" + mMenu.getMenuTitle());
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "kagu_" + String.valueOf(mMenu.getCategoryId()));
            bundle.putInt(FirebaseAnalytics.Param.QUANTITY, 1);
            bundle.putInt(FirebaseAnalytics.Param.CHECKOUT_STEP, 1);
            bundle.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, "preview");
            bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "mkb.apps");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
        } catch (Exception e) {
        }

        String extraData = "";

        try {
            mHelper.launchPurchaseFlow(
                    (Activity)mContext,
                    mMarketItemID, 10001, mPurchaseFinishedListener, extraData);
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Another billing operation is already running, so the tap is released and the user
            // can try again.
            Functions.debuglog("ResultView Billing", "Error launching purchase flow. Another async operation in progress.");
            buttonReset();
        }
    }

    /**
     * Every billing failure frees the pay buttons. Only response -1005 also sends a cancel
     * tracking event tagged type "ichibu".
     */
    @Override
    void falseOnBilling(IabResult result) {
        Functions.debuglog("InputView Billing", "falseOnBilling");
        // 課金失敗～処理終了
        buttonReset();
        // ユーザーによる購入キャンセル
        if (result.getResponse() == -1005) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("action", "cancel");
            map.put("menu_id", mMenuID);
            map.put("type", "ichibu");
            Functions.tracking(mContext, map);
        }
    }

    @Override
    void successOnBillingReConsume(Purchase purchase) {
        // Kept until the next pay tap, which the reset buttons let through. A later call
        // overwrites an earlier stored purchase.
        mReConsumePurchase = purchase;
        buttonReset();
    }

    /**
     * The dialog, save, tracking and hand-off to ResultView run in one pass, so the dialog is
     * dismissed right after goResult starts the next activity.
     */
    @Override
    void successOnBilling(Purchase purchase) {
        progressDialog = ProgressDialog.show(
                this,
                "処理中",
                "しばらくお待ち下さい");

        // 支払い履歴保存
        saveOnBilling(mContext, purchase, mMenu, mResultData);

        // 購入処理完了後のトラッキング送信
        trackingOnBilling(mContext, purchase, mMenu, "preview", mResultJsonValue.get("control").get("request"));

        // The purchase's order id reaches ResultView as billing_order_id.
        goResult(purchase.getOrderId());

        buttonReset();

        progressDialog.dismiss();
    }

    /**
     * The result key is the current time in milliseconds, so each call produces a new key. The
     * preview flag goes out as the string "false", and request code 2 is used.
     */
    void goResult(String order_id) {
        String resultKey = String.valueOf(System.currentTimeMillis());
        Intent intent = new Intent(getApplicationContext(), ResultView.class);
        intent.putExtra("menu_result_key", resultKey);
        intent.putExtra("menu_key", mMenu.getMenuId());
        intent.putExtra("menu_preview_flg", Boolean.toString(false));
        intent.putExtra("menu_result_data", mResultData);
        intent.putExtra("billing_order_id", order_id);
        intent.putExtra("tracking_result_prev_flg", "1");
        startActivityForResult(intent, 2);
    }

    void buttonReset() {
        mButtonOnFlg = false;
    }

    private void setLayout() {
        // setContentView must come before setCommon, because setCommon looks up views in this
        // layout.
        setContentView(R.layout.result_person_detail);

        Functions.debuglog("ResultPersonDetailView", "setLayout");

        setCommon();
    }

    /**
     * mInputLayoutType must be numeric, because this parseInt runs outside onCreate's try block.
     * Outside preview mode the pay buttons get no listener and the price labels are left unset.
     */
    private void setCommon() {
        LinearLayout personArea = (LinearLayout) findViewById(R.id.person_area);
        // Clears the area so only the freshly built person view is shown.
        personArea.removeAllViews();

        Button btnBackMenu = (Button) findViewById(R.id.button_back_menu);
        btnBackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv = (TextView) findViewById(R.id.header);
        View v;
        if (Integer.parseInt(mInputLayoutType) == 2) {
            v = ResultPersonLayoutUtils.getPerson2DetailLayout(this, mPersonJsonAry, mPreviewFlg);
            tv.setText("あなたとあの人について");
        } else {
            v = ResultPersonLayoutUtils.getPerson1DetailLayout(this, mPersonJsonAry, mPreviewFlg);
            tv.setText("あなたについて");
        }
        if (v != null) {
            personArea.addView(v);
        }

        if (mPreviewFlg) {
            Button btn_pay = (Button) findViewById(R.id.button_preview_pay1);
            btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap sets the flag. A stored re-consume purchase is retried and the
                    // field is cleared; otherwise a new purchase flow starts.
                    if (mButtonOnFlg == false) {
                        mButtonOnFlg = true;
                        if (mReConsumePurchase != null) {
                            Functions.debuglog("", "onClickPreviewPay mReConsumePurchase");
                            reConsume(mReConsumePurchase);
                            mReConsumePurchase = null;
                        } else {
                            Functions.debuglog("", "onClickPreviewPay startOnBilling");
                            startOnBilling();
                        }
                    }
                }
            });

            TextView txt_price = (TextView) findViewById(R.id.text_price1);
            // All three labels show the same menu price, formatted by Functions.getPriceText.
            txt_price.setText(Functions.getPriceText(mMenu.getPayPrice()));

            Button btn_pay2 = (Button) findViewById(R.id.button_preview_pay2);
            // Same handler as the first pay button.
            btn_pay2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mButtonOnFlg == false) {
                        mButtonOnFlg = true;
                        if (mReConsumePurchase != null) {
                            Functions.debuglog("", "onClickPreviewPay mReConsumePurchase");
                            reConsume(mReConsumePurchase);
                            mReConsumePurchase = null;
                        } else {
                            Functions.debuglog("", "onClickPreviewPay startOnBilling");
                            startOnBilling();
                        }
                    }
                }
            });

            TextView txt_price2 = (TextView) findViewById(R.id.text_price2);
            txt_price2.setText(Functions.getPriceText(mMenu.getPayPrice()));

            Button btn_pay3 = (Button) findViewById(R.id.button_preview_pay3);
            // Same handler as the first pay button.
            btn_pay3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mButtonOnFlg == false) {
                        mButtonOnFlg = true;
                        if (mReConsumePurchase != null) {
                            Functions.debuglog("", "onClickPreviewPay mReConsumePurchase");
                            reConsume(mReConsumePurchase);
                            mReConsumePurchase = null;
                        } else {
                            Functions.debuglog("", "onClickPreviewPay startOnBilling");
                            startOnBilling();
                        }
                    }
                }
            });

            TextView txt_price3 = (TextView) findViewById(R.id.text_price3);
            txt_price3.setText(Functions.getPriceText(mMenu.getPayPrice()));
        }
    }

}
