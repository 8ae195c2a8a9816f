/*
 * Builds the Android row views for result entries, each described by a string map with keys such
 * as SUBTITLE, VALUE, MSG, MENUTITLE, CATEGORY_ID and MENU_ID, with one builder per layout type
 * and a preview variant that masks values and adds a pay button and price. Value rendering goes
 * through getValueLayout for full values or getPreviewValueLayout for masked ones; these pick a
 * percent, text, yes/no image or calendar-digit view. The continue-button builders for types 21,
 * 23 and 31 gather saved person data into an APIResultClient request, and the shared handlerFree
 * opens ResultView once the response arrives. Listener and handler share state through static
 * fields, so one click's context and menu id must be stored before the request is sent. Message
 * text uses a "--CUT--" marker to split the visible teaser from the rest.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Map;

public class ResultLayoutUtils {

    /**
     * Context of the most recent continue-button click. onClick stores it before starting the
     * request because handlerFree has no other way to reach an Activity, and it is cast to
     * Activity when starting InputView or ResultView.
     */
    private static Context mContext;
    /**
     * Menu id of the last clicked row, copied from the row map's "MENU_ID"; handlerFree sends it
     * as both the "menu_key" and the "free_direct_pay" extra, and the validation redirect sends it
     * as "menu_key".
     */
    private static String MenuID;
    /**
     * Raw "RESPONSE" string from the last message handlerFree received; it is forwarded to
     * ResultView as the "menu_result_data" extra.
     */
    private static String mResultData;
    /**
     * Click guard shared by every continue button on every row, since it is static: a click sets
     * it and later clicks are ignored until it is cleared. The shown code clears it in two places
     * only, after handlerFree starts ResultView and before the InputView redirect when the second
     * person fails validation.
     */
    private static Boolean mButtonOnFlag = false;

    /**
     * 通常表示
     */
    public static View getLayoutTypeNormal(Context context, Map<String, String> menuJson,
                                           Map<String, String> subtitleJson, int requestCode) {

        View subtitleView = null;
        // Inflated with a null root, so the returned row has no parent yet and the caller decides
        // where it is attached.
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        subtitleView = vi.inflate(R.layout.row_subtitle_normal, null);
        LinearLayout layoutValue = (LinearLayout) subtitleView.findViewById(R.id.layout_value);
        // The null check lets this builder work with a layout that has no layout_value container;
        // removeAllViews clears any children defined in the XML so only the computed value view
        // remains.
        if (layoutValue != null) {
            layoutValue.removeAllViews();
        }
        // タイトル
        TextView tv = (TextView) subtitleView.findViewById(R.id.subtitle);
        tv.setText(subtitleJson.get("SUBTITLE"));
        // 値
        String value = subtitleJson.get("VALUE");
        // getValueLayout returns null for a null or empty VALUE, and the check skips addView in
        // that case, leaving the container empty.
        View v = getValueLayout(context, value);
        if (v != null && layoutValue != null) {
            layoutValue.addView(v);
        }
        // 説明
        tv = (TextView) subtitleView.findViewById(R.id.msg);
        String msg_value = subtitleJson.get("MSG");
        // MSG must be present, since replace is called on it directly. Normal display shows the
        // whole text, so the marker is simply removed: "Intro--CUT--Rest" becomes "IntroRest".
        msg_value = msg_value.replace("--CUT--", "");
        if (msg_value.length() > 0) {
            tv.setText(msg_value);
        } else {
            // GONE rather than an empty string, so the message view takes up no space in the row.
            tv.setVisibility(TextView.GONE);
        }

        return subtitleView;
    }

    /**
     * 続きボタン付き表示
     */
    public static View getLayoutType21(final Context context, final Map<String, String> subtitleJson, int requestCode,
                                       final String exec_menu_id, final TableMenu menu){

        final View subtitleView;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        subtitleView = vi.inflate(R.layout.row_subtitle_21, null);
        LinearLayout layoutValue = (LinearLayout) subtitleView.findViewById(R.id.layout_value);
        // No null check here, so row_subtitle_21 must contain a layout_value container.
        layoutValue.removeAllViews();
        // カテゴリ画像
        int id = context.getResources().getIdentifier("title"+subtitleJson.get("CATEGORY_ID")+"_off_2x" ,"drawable", context.getPackageName());
        LinearLayout typeLayout = (LinearLayout)subtitleView.findViewById(R.id.menu_category);
        typeLayout.setBackgroundResource(id);
        // メニュータイトル
        TextView tv = (TextView) subtitleView.findViewById(R.id.menu_title);
        tv.setText(subtitleJson.get("MENUTITLE"));
        // フリー表示
        LinearLayout layout_free_add = (LinearLayout) subtitleView.findViewById(R.id.layout_free_add_text);
        // exec_menu_id is only used for this check: when it contains the substring "free", the
        // extra free-text block is shown, and in every other case it is removed from the layout.
        if(exec_menu_id.contains("free")){
            layout_free_add.setVisibility(View.VISIBLE);
        }else{
            layout_free_add.setVisibility(View.GONE);
        }
        // サブタイトル
        tv = (TextView) subtitleView.findViewById(R.id.subtitle);
        tv.setText(subtitleJson.get("SUBTITLE"));
        // 値のレイアウト
        String value = subtitleJson.get("VALUE");
        // Uses the preview value layout, so the value in this row is masked the same way as in the
        // paid-preview rows rather than shown in full.
        View v = getPreviewValueLayout(context, value);
        if (v != null) {
            layoutValue.addView(v);
        }
        // 説明文
        String[] buff = subtitleJson.get("MSG").split("--CUT--");
        tv = (TextView) subtitleView.findViewById(R.id.msg);
        // A marker that appears twice yields three parts and also hides the message, because
        // exactly two parts are required.
        if (buff.length == 2) {
            tv.setText(buff[0] + "......");
        } else {
            tv.setVisibility(TextView.GONE);
        }
        // 続きボタン
        Button tuzukiButton = (Button) subtitleView.findViewById(R.id.button_tuzuki);
        // The listener captures context, subtitleJson, menu and requestCode from this call, so
        // each row sends its own menu id even though the handler it reports to is shared.
        tuzukiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check-and-set of the shared flag on the UI thread; a second tap on this or any
                // other continue button before the response arrives does nothing.
                if (!mButtonOnFlag) {
                    mButtonOnFlag = true;

                    // Both statics must be written before getData, because handlerFree reads them
                    // when the response message arrives.
                    mContext = context;
                    MenuID = subtitleJson.get("MENU_ID");

                    // A fresh client is created per click, so parameters from an earlier request
                    // never carry over.
                    APIResultClient endclient = new APIResultClient(context);

                    // Created per click with the default locale and time zone; the pattern gives a
                    // fourteen-digit timestamp from year down to seconds.
                    SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");

                    endclient.putParam("menu_id", subtitleJson.get("MENU_ID"));
                    endclient.putParam("ua_kind", "android");
                    endclient.putParam("ttime",
                            sdf_yyyyMMddHHmmss.format(System.currentTimeMillis()));

                    // アクセスキーを生成
                    String api_key = UranaiAPI.getAccessKey(endclient.getParam("ttime"));
                    // The key is derived from the exact ttime value already stored in the client,
                    // so ttime must be put first and must not be changed afterwards.
                    endclient.putParam("key", api_key);

                    // Only ua_kind and menu_id go into the GET query string, producing
                    // "ua_kind=android&menu_id=<id>"; all other values are sent through putParam.
                    String req_param = "ua_kind="
                            + endclient.getParam("ua_kind") + "&menu_id="
                            + endclient.getParam("menu_id");


                    // The query string is set after the key has been computed; the person fields
                    // are added to the same client afterwards.
                    endclient.setGetParam(req_param);
                    // Index 0 builds the first person, whose fields are then filled from saved
                    // data before any getter is read.
                    Person person = PersonUtils.build(0);

                    PersonUtils.setPersonFromSaveData(context, person);
                    endclient.putParam("bymd1", person.getBirthday());
                    endclient.putParam("bhms1", person.getBirthtime());
                    endclient.putParam("bpref1", String.valueOf(person.getBornPref()));
                    endclient.putParam("pref1", String.valueOf(person.getNowPref()));
                    // "prn" carries the same current-prefecture value as "pref1".
                    endclient.putParam("prn", String.valueOf(person.getNowPref()));
                    endclient.putParam("sex1", person.getSex());
                    endclient.putParam("bt1", person.getBloodPostCD());
                    // Names are URL-encoded as UTF-8 before they are put. Any exception in this
                    // block is swallowed, so a failure on one name also skips every name after it,
                    // and the request is still sent.
                    try {
                        endclient.putParam("surname1", URLEncoder.encode(person.getSurname(), "UTF-8"));
                        endclient.putParam("givenname1", URLEncoder.encode(person.getGivenname(), "UTF-8"));
                        endclient.putParam("surnameKana1", URLEncoder.encode(person.getSurnameKana(), "UTF-8"));
                        endclient.putParam("givennameKana1", URLEncoder.encode(person.getGivennameKana(), "UTF-8"));
                    } catch (Exception ex) {
                        // 何もしない
                    }

                    // 入力レイアウトタイプが2の場合は2人目のデータをセット
                    if (menu.getInputLayoutType() == 2) {

                        // Index 1 builds the second person; it is loaded and validated only when
                        // the menu's input layout type is 2.
                        Person person1 = PersonUtils.build(1);

                        // Loaded from the same saved data source as the first person before the
                        // validation below reads it.
                        PersonUtils.setPersonFromSaveData(context, person1);

                        // バリデーション
                        if (!PersonUtils.isValidate(person1)) {
                            // Invalid second-person data sends the user to InputView instead of
                            // sending a request. The flag is cleared before startActivity so the
                            // button works again when the user comes back.
                            Intent intent = new Intent(mContext.getApplicationContext(), InputView.class);
                            intent.putExtra("menu_key", MenuID);
                            // The tracking tag is looked up by requestCode; any failure there is
                            // only logged and the intent is still started without that extra.
                            try {
                                intent.putExtra("tracking_prev", Global.TRACKING_TAG.get(requestCode));
                            } catch (Exception ex) {
                                Functions.debuglog("LayoutUtils getRowMenuView", "no Tracking Tag. Requestcd is:" + requestCode);
                            }
                            // ボタン押下フラグを解除
                            mButtonOnFlag = false;
                            ((Activity) mContext).startActivity(intent);
                            // Returning here means getData is never called, so handlerFree does
                            // not run for this click.
                            return;
                        }

                        // The second person sends birth date, birth time, birth prefecture, sex
                        // and blood code, but no current prefecture, unlike the first person.
                        endclient.putParam("bymd2", person1.getBirthday());
                        endclient.putParam("bhms2", person1.getBirthtime());
                        endclient.putParam("bpref2", String.valueOf(person1.getBornPref()));
                        endclient.putParam("sex2", person1.getSex());
                        endclient.putParam("bt2", person1.getBloodPostCD());
                        try {
                            endclient.putParam("surname2", URLEncoder.encode(person1.getSurname(), "UTF-8"));
                            endclient.putParam("givenname2", URLEncoder.encode(person1.getGivenname(), "UTF-8"));
                            endclient.putParam("surnameKana2", URLEncoder.encode(person1.getSurnameKana(), "UTF-8"));
                            endclient.putParam("givennameKana2", URLEncoder.encode(person1.getGivennameKana(), "UTF-8"));
                        } catch (Exception ex) {
                            // 何もしない
                        }
                    }

                    // The request reports back through the shared handlerFree; the response is
                    // expected in the message bundle under "RESPONSE".
                    endclient.getData(handlerFree);

                }
            }
        });
        return subtitleView;

    }

    /**
     *  結果画面へ遷移
     */
    private static final Handler handlerFree = new Handler() {

        // Created as a static field with the no-argument constructor, so it binds to the looper of
        // the thread that initializes this class. The three continue-button listeners all send
        // their responses here.
        @Override
        public void handleMessage(Message msg) {

            // The handler has no request context of its own: it relies on mContext and MenuID as
            // they were set by the last accepted click.
            Bundle bundle = msg.getData();
            mResultData = bundle.getString("RESPONSE");
            // mContext must be an Activity, because it is cast to one below to start ResultView.
            Intent intent = new Intent(mContext.getApplicationContext(), ResultView.class);
            // NO_HISTORY keeps the result screen off the back stack once the user leaves it.
            // REORDER_TO_FRONT brings an existing ResultView instance forward instead of
            // stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The preview flag is passed as the string "true", not as a boolean extra.
            intent.putExtra("menu_key", MenuID);
            intent.putExtra("menu_preview_flg", "true");
            intent.putExtra("menu_result_data", mResultData);
            // BillingID
            String ORDER_ID = null;
            intent.putExtra("billing_order_id", ORDER_ID);

            // 画面遷移のときに無料直接決済の値を引き渡す
            intent.putExtra("free_direct_pay", MenuID);

            ((Activity) mContext).startActivity(intent);
            // ボタン押下フラグを解除
            mButtonOnFlag = false;
        }
    };


    /**
     * 続きボタン付き表示（2人分の入力）
     */
    public static View getLayoutType23(final Context context, Map<String, String> menuJson,
                                       Map<String, String> subtitleJson, int requestCode){

        // Same structure as type 21, except the continue button here always requires and sends a
        // second person.
        View subtitleView = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The category background below uses the same "title<CATEGORY_ID>_off_2x" lookup as type
        // 21; a missing drawable gives id 0.
        subtitleView = vi.inflate(R.layout.row_subtitle_23, null);
        // カテゴリ画像
        int id = context.getResources().getIdentifier("title"+subtitleJson.get("CATEGORY_ID")+"_off_2x" ,"drawable", context.getPackageName());
        // The menu_category container must exist in row_subtitle_23, because it is used without a
        // null check.
        LinearLayout typeLayout = (LinearLayout)subtitleView.findViewById(R.id.menu_category);
        typeLayout.setBackgroundResource(id);
        // メニュータイトル
        TextView tv = (TextView) subtitleView.findViewById(R.id.menu_title);
        tv.setText(subtitleJson.get("MENUTITLE"));

        // 値の表示は今のところない
        LinearLayout layoutValue = (LinearLayout) subtitleView.findViewById(R.id.layout_value);
        // The container is only cleared here; this builder never adds a value view to it.
        if (layoutValue != null) {
            layoutValue.removeAllViews();
        }

        // サブタイトル
        tv = (TextView) subtitleView.findViewById(R.id.subtitle);
        tv.setText(subtitleJson.get("SUBTITLE"));
        // 説明文
        String[] buff = subtitleJson.get("MSG").split("--CUT--");
        // Same teaser rule as type 21: the message shows "A......" only when MSG splits into
        // exactly two parts around one "--CUT--".
        tv = (TextView) subtitleView.findViewById(R.id.msg);
        if (buff.length == 2) {
            tv.setText(buff[0] + "......");
        } else {
            tv.setVisibility(TextView.GONE);
        }
        // 続きボタン
        Button tuzukiButton = (Button) subtitleView.findViewById(R.id.button_tuzuki);
        // Unlike type 21 there is no input-layout-type check, so the second person is always
        // loaded and validated.
        tuzukiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the static click guard with the other continue buttons, so a pending
                // request from any row blocks this one.
                if (!mButtonOnFlag) {
                    mButtonOnFlag = true;

                    // Set before the request for handlerFree, as in type 21.
                    mContext = context;
                    MenuID = subtitleJson.get("MENU_ID");

                    APIResultClient endclient = new APIResultClient(context);

                    SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");

                    endclient.putParam("menu_id", subtitleJson.get("MENU_ID"));
                    endclient.putParam("ua_kind", "android");
                    endclient.putParam("ttime",
                            sdf_yyyyMMddHHmmss.format(System.currentTimeMillis()));

                    // アクセスキーを生成
                    String api_key = UranaiAPI.getAccessKey(endclient.getParam("ttime"));
                    endclient.putParam("key", api_key);

                    String req_param = "ua_kind="
                            + endclient.getParam("ua_kind") + "&menu_id="
                            + endclient.getParam("menu_id");


                    endclient.setGetParam(req_param);
                    Person person = PersonUtils.build(0);

                    PersonUtils.setPersonFromSaveData(context, person);
                    endclient.putParam("bymd1", person.getBirthday());
                    endclient.putParam("bhms1", person.getBirthtime());
                    endclient.putParam("bpref1", String.valueOf(person.getBornPref()));
                    endclient.putParam("pref1", String.valueOf(person.getNowPref()));
                    endclient.putParam("prn", String.valueOf(person.getNowPref()));
                    endclient.putParam("sex1", person.getSex());
                    endclient.putParam("bt1", person.getBloodPostCD());
                    try {
                        endclient.putParam("surname1", URLEncoder.encode(person.getSurname(), "UTF-8"));
                        endclient.putParam("givenname1", URLEncoder.encode(person.getGivenname(), "UTF-8"));
                        endclient.putParam("surnameKana1", URLEncoder.encode(person.getSurnameKana(), "UTF-8"));
                        endclient.putParam("givennameKana1", URLEncoder.encode(person.getGivennameKana(), "UTF-8"));
                    } catch (Exception ex) {
                        // 何もしない
                    }


                    // Always built for this layout type; invalid data redirects to InputView
                    // before any request is sent.
                    Person person1 = PersonUtils.build(1);

                    PersonUtils.setPersonFromSaveData(context, person1);

                    // バリデーション
                    if (!PersonUtils.isValidate(person1)) {
                        // The flag is cleared and the method returns before getData, so no request
                        // is made for this click.
                        Intent intent = new Intent(mContext.getApplicationContext(), InputView.class);
                        intent.putExtra("menu_key", MenuID);
                        try {
                            intent.putExtra("tracking_prev", Global.TRACKING_TAG.get(requestCode));
                        } catch (Exception ex) {
                            Functions.debuglog("LayoutUtils getRowMenuView", "no Tracking Tag. Requestcd is:" + requestCode);
                        }
                        // ボタン押下フラグを解除
                        mButtonOnFlag = false;
                        ((Activity) mContext).startActivity(intent);
                        return;
                    }

                    // Second-person fields are added only after validation succeeded.
                    endclient.putParam("bymd2", person1.getBirthday());
                    endclient.putParam("bhms2", person1.getBirthtime());
                    endclient.putParam("bpref2", String.valueOf(person1.getBornPref()));
                    endclient.putParam("sex2", person1.getSex());
                    endclient.putParam("bt2", person1.getBloodPostCD());
                    try {
                        endclient.putParam("surname2", URLEncoder.encode(person1.getSurname(), "UTF-8"));
                        endclient.putParam("givenname2", URLEncoder.encode(person1.getGivenname(), "UTF-8"));
                        endclient.putParam("surnameKana2", URLEncoder.encode(person1.getSurnameKana(), "UTF-8"));
                        endclient.putParam("givennameKana2", URLEncoder.encode(person1.getGivennameKana(), "UTF-8"));
                    } catch (Exception ex) {
                        // 何もしない
                    }
                    // Same shared handler as types 21 and 31, so the result screen receives the
                    // MenuID stored by this click.
                    endclient.getData(handlerFree);

                }
            }
        });
        return subtitleView;

    }


    /**
     *  画像と値の名称を表示
     */
    public static View getLayoutType24(Context context, Map<String, String> menuJson,
                                       Map<String, String> subtitleJson, int requestCode) {

        // Shows one image and three value names instead of a computed value view.
        View subtitleView = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        subtitleView = vi.inflate(R.layout.row_subtitle_24, null);
        LinearLayout layoutValue = (LinearLayout) subtitleView.findViewById(R.id.layout_value);
        if (layoutValue != null) {
            layoutValue.removeAllViews();
        }
        // VALUE must hold at least four "/"-separated parts: a drawable name followed by three
        // names. For "p/a/b/c" the image comes from drawable "p" and the three texts are "a", "b"
        // and "c".
        String[] values = subtitleJson.get("VALUE").split("/");
        // 画像
        ImageView img_person = (ImageView) subtitleView.findViewById(R.id.img_person);
        // A missing drawable name gives id 0 from getIdentifier.
        int id = context.getResources().getIdentifier(values[0] ,"drawable", context.getPackageName());
        img_person.setImageResource(id);
        // 値の名称
        TextView tv = (TextView) subtitleView.findViewById(R.id.txt_value_name1);
        // Parts beyond the fourth are ignored.
        tv.setText(values[1]);
        tv = (TextView) subtitleView.findViewById(R.id.txt_value_name2);
        tv.setText(values[2]);
        tv = (TextView) subtitleView.findViewById(R.id.txt_value_name3);
        tv.setText(values[3]);
        // サブタイトル
        tv = (TextView) subtitleView.findViewById(R.id.subtitle);
        tv.setText(subtitleJson.get("SUBTITLE"));
        // 説明文
        tv = (TextView) subtitleView.findViewById(R.id.msg);
        String msg_value = subtitleJson.get("MSG");
        // The whole message is shown, so the marker is simply removed.
        msg_value = msg_value.replace("--CUT--", "");
        if (msg_value.length() > 0) {
            // Unlike the other types, this message goes through Functions.SetTextHTMLColor instead
            // of being set as plain text.
            tv.setText(Functions.SetTextHTMLColor(msg_value));
        } else {
            tv.setVisibility(TextView.GONE);
        }

        return subtitleView;

    }

    /**
     * 値と説明文を表示（タイプ25）
     */
    public static View getLayoutType25(Context context, Map<String, String> menuJson,
                                       Map<String, String> subtitleJson, int requestCode){

        // Builds the same content as the normal display without a menu-level title; only the
        // layout resource row_subtitle_25 differs from type 26.
        View subtitleView = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        subtitleView = vi.inflate(R.layout.row_subtitle_25, null);
        LinearLayout layoutValue = (LinearLayout) subtitleView.findViewById(R.id.layout_value);
        if (layoutValue != null) {
            layoutValue.removeAllViews();
        }

        // 値
        String value = subtitleJson.get("VALUE");
        // Null for an empty VALUE, in which case nothing is added.
        View v = getValueLayout(context, value);
        if (v != null && layoutValue != null) {
            layoutValue.addView(v);
        }

        // サブタイトル
        TextView tv = (TextView) subtitleView.findViewById(R.id.subtitle);
        tv.setText(subtitleJson.get("SUBTITLE"));
        // 説明文
        tv = (TextView) subtitleView.findViewById(R.id.msg);
        String msg_value = subtitleJson.get("MSG");
        // Whole message shown with the marker removed; an empty result hides the view.
        msg_value = msg_value.replace("--CUT--", "");
        if (msg_value.length() > 0) {
            tv.setText(msg_value);
        } else {
            tv.setVisibility(TextView.GONE);
        }

        return subtitleView;

    }

    /**
     * 値と説明文を表示（タイプ26）
     */
    public static View getLayoutType26(Context context, Map<String, String> menuJson,
                                       Map<String, String> subtitleJson, int requestCode){

        View subtitleView = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Identical steps to type 25 apart from the layout resource row_subtitle_26.
        subtitleView = vi.inflate(R.layout.row_subtitle_26, null);
        LinearLayout layoutValue = (LinearLayout) subtitleView.findViewById(R.id.layout_value);
        if (layoutValue != null) {
            layoutValue.removeAllViews();
        }

        // 値
        String value = subtitleJson.get("VALUE");
        // Full, unmasked value rendering through getValueLayout.
        View v = getValueLayout(context, value);
        if (v != null && layoutValue != null) {
            layoutValue.addView(v);
        }

        // サブタイトル
        TextView tv = (TextView) subtitleView.findViewById(R.id.subtitle);
        tv.setText(subtitleJson.get("SUBTITLE"));
        // 説明文
        tv = (TextView) subtitleView.findViewById(R.id.msg);
        String msg_value = subtitleJson.get("MSG");
        msg_value = msg_value.replace("--CUT--", "");
        if (msg_value.length() > 0) {
            tv.setText(msg_value);
        } else {
            tv.setVisibility(TextView.GONE);
        }

        return subtitleView;

    }

    /**
     * 文字列の値と説明文を表示
     */
    public static View getLayoutType27(Context context, Map<String, String> menuJson,
                                       Map<String, String> subtitleJson, int requestCode){

        View subtitleView = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The value is shown as text directly, so this layout needs no layout_value container.
        subtitleView = vi.inflate(R.layout.row_subtitle_27, null);

        // 値
        TextView tv = (TextView) subtitleView.findViewById(R.id.value);
        // VALUE is passed through Functions.tagRePlace before display, the same conversion
        // getValueLayout applies before choosing a view.
        tv.setText(Functions.tagRePlace(subtitleJson.get("VALUE")));

        // サブタイトル
        tv = (TextView) subtitleView.findViewById(R.id.subtitle);
        tv.setText(subtitleJson.get("SUBTITLE"));
        // 説明文
        tv = (TextView) subtitleView.findViewById(R.id.msg);
        String msg_value = subtitleJson.get("MSG");
        msg_value = msg_value.replace("--CUT--", "");
        if (msg_value.length() > 0) {
            tv.setText(msg_value);
        } else {
            tv.setVisibility(TextView.GONE);
        }

        return subtitleView;

    }

    /**
     * 説明文のみ表示
     */
    public static View getLayoutType28(Context context, Map<String, String> menuJson,
                                       Map<String, String> subtitleJson, int requestCode){

        View subtitleView = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shows only the message; VALUE and SUBTITLE are not read.
        subtitleView = vi.inflate(R.layout.row_subtitle_28, null);

        // 説明文
        TextView tv = (TextView) subtitleView.findViewById(R.id.msg);
        String msg_value = subtitleJson.get("MSG");
        // An empty message after removing the marker hides the only content view.
        msg_value = msg_value.replace("--CUT--", "");
        if (msg_value.length() > 0) {
            tv.setText(msg_value);
        } else {
            tv.setVisibility(TextView.GONE);
        }

        return subtitleView;

    }

    /**
     * おまけ画像表示
     * MSGは「サブタイトル/説明文」の形式
     */
    public static View getLayoutType29(Context context, Map<String, String> menuJson,
                                       Map<String, String> subtitleJson, int requestCode){

        View subtitleView = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shows a bonus image chosen by VALUE, with the subtitle taken from MSG instead of
        // SUBTITLE.
        subtitleView = vi.inflate(R.layout.row_subtitle_29, null);
        LinearLayout layoutValue = (LinearLayout) subtitleView.findViewById(R.id.layout_value);
        if (layoutValue != null) {
            layoutValue.removeAllViews();
        }

        // 値
        String value = subtitleJson.get("VALUE");

        // おまけ画像
        ImageView img_omake = (ImageView) subtitleView.findViewById(R.id.img_omake);
        // The drawable name is "omake_" plus VALUE, so a value "3" loads "omake_3"; a missing
        // drawable gives id 0.
        int id = context.getResources().getIdentifier("omake_" + value , "drawable" , context.getPackageName());
        img_omake.setImageResource(id);

        // サブタイトル
        // 説明文
        TextView tv = (TextView) subtitleView.findViewById(R.id.msg);
        TextView subtitle = (TextView) subtitleView.findViewById(R.id.subtitle);
        // The marker is removed first, then MSG is split on "/": "Title/Body" gives subtitle
        // "Title" and message "Body". MSG must contain a slash followed by more text, because the
        // second element is read below.
        String[] msg_values = subtitleJson.get("MSG").replace("--CUT--", "").split("/");

        // SUBTITLE from the map is not used by this layout type.
        subtitle.setText(msg_values[0]);

        // An empty second part, as in "Title//More", hides the message view.
        if (msg_values[1].length() > 0) {
            tv.setText(msg_values[1]);
        } else {
            tv.setVisibility(TextView.GONE);
        }

        return subtitleView;
    }

    /**
     * 結果画像表示
     * MSGは「画像の説明/説明文」の形式
     */
    public static View getLayoutType30(Context context, Map<String, String> menuJson,
                                       Map<String, String> subtitleJson, int requestCode){

        View subtitleView = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        subtitleView = vi.inflate(R.layout.row_subtitle_30, null);
        LinearLayout layoutValue = (LinearLayout) subtitleView.findViewById(R.id.layout_value);
        if (layoutValue != null) {
            layoutValue.removeAllViews();
        }

        // 値
        String value = subtitleJson.get("VALUE");
        // MSG is split as "caption/message": the first part becomes the caption under the images
        // and the second becomes the message, so both parts are required.
        String[] msg_values = subtitleJson.get("MSG").replace("--CUT--", "").split("/");

        // getType30ValueLayout builds two to four images from VALUE and sets the caption on them.
        View v = getType30ValueLayout(context, value, msg_values[0]);
        if (v != null && layoutValue != null) {
            layoutValue.addView(v);
        }

        // サブタイトル
        TextView tv = (TextView) subtitleView.findViewById(R.id.subtitle);
        tv.setText(subtitleJson.get("SUBTITLE"));
        // 説明文
        tv = (TextView) subtitleView.findViewById(R.id.msg);
        // An empty second part hides the message view.
        if (msg_values[1].length() > 0) {
            tv.setText(msg_values[1]);
        } else {
            tv.setVisibility(TextView.GONE);
        }

        return subtitleView;

    }


    /**
     * タイトル画像と続きボタン付き表示
     */
    public static View getLayoutType31(final Context context, Map<String, String> menuJson,
                                       final Map<String, String> subtitleJson, int requestCode){

        final View subtitleView;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Like type 21, with the value shown as an image; the button sends only the first person.
        subtitleView = vi.inflate(R.layout.row_subtitle_31, null);
        // カテゴリ画像
        int id = context.getResources().getIdentifier("title" + subtitleJson.get("CATEGORY_ID") + "_off_2x", "drawable", context.getPackageName());
        // Background from the same "title<CATEGORY_ID>_off_2x" drawable lookup as types 21 and 23.
        LinearLayout typeLayout = (LinearLayout) subtitleView.findViewById(R.id.menu_category);
        typeLayout.setBackgroundResource(id);
        // メニュータイトル
        TextView tv = (TextView) subtitleView.findViewById(R.id.menu_title);
        tv.setText(subtitleJson.get("MENUTITLE"));

        // 値
        ImageView img_person = (ImageView) subtitleView.findViewById(R.id.img_person);
        // VALUE itself is the drawable name; getIdentifier gives 0 when it does not exist.
        id = context.getResources().getIdentifier(subtitleJson.get("VALUE") , "drawable", context.getPackageName());
        img_person.setImageResource(id);

        // サブタイトル
        tv = (TextView) subtitleView.findViewById(R.id.subtitle);
        tv.setText(subtitleJson.get("SUBTITLE"));
        // 説明文
        String[] buff = subtitleJson.get("MSG").split("--CUT--");
        // Teaser rule as in type 21: exactly one marker with text after it shows the first part
        // followed by "......".
        tv = (TextView) subtitleView.findViewById(R.id.msg);
        if (buff.length == 2) {
            tv.setText(buff[0] + "......");
        } else {
            tv.setVisibility(TextView.GONE);
        }
        // 続きボタン
        final Button tuzukiButton = (Button) subtitleView.findViewById(R.id.button_tuzuki);
        // This listener never loads a second person, so it has no validation redirect.
        tuzukiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the static guard with types 21 and 23.
                if (!mButtonOnFlag) {
                    mButtonOnFlag = true;

                    // Stored before the request for handlerFree.
                    mContext = context;
                    MenuID = subtitleJson.get("MENU_ID");

                    APIResultClient endclient = new APIResultClient(context);

                    SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");

                    endclient.putParam("menu_id", subtitleJson.get("MENU_ID"));
                    endclient.putParam("ua_kind", "android");
                    endclient.putParam("ttime",
                            sdf_yyyyMMddHHmmss.format(System.currentTimeMillis()));

                    // アクセスキーを生成
                    String api_key = UranaiAPI.getAccessKey(endclient.getParam("ttime"));
                    endclient.putParam("key", api_key);

                    String req_param = "ua_kind="
                            + endclient.getParam("ua_kind") + "&menu_id="
                            + endclient.getParam("menu_id");


                    endclient.setGetParam(req_param);
                    // Only the first person is loaded and sent.
                    Person person = PersonUtils.build(0);

                    PersonUtils.setPersonFromSaveData(context, person);
                    endclient.putParam("bymd1", person.getBirthday());
                    endclient.putParam("bhms1", person.getBirthtime());
                    endclient.putParam("bpref1", String.valueOf(person.getBornPref()));
                    endclient.putParam("pref1", String.valueOf(person.getNowPref()));
                    endclient.putParam("prn", String.valueOf(person.getNowPref()));
                    endclient.putParam("sex1", person.getSex());
                    endclient.putParam("bt1", person.getBloodPostCD());
                    try {
                        endclient.putParam("surname1", URLEncoder.encode(person.getSurname(), "UTF-8"));
                        endclient.putParam("givenname1", URLEncoder.encode(person.getGivenname(), "UTF-8"));
                        endclient.putParam("surnameKana1", URLEncoder.encode(person.getSurnameKana(), "UTF-8"));
                        endclient.putParam("givennameKana1", URLEncoder.encode(person.getGivennameKana(), "UTF-8"));
                    } catch (Exception ex) {
                        // 何もしない
                    }

                    // Response goes to the shared handlerFree, which opens ResultView.
                    endclient.getData(handlerFree);

                }
            }
        });

        return subtitleView;

    }


    /**
     * プレビュー通常表示
     */
    public static View getPreviewLayoutTypeNormal(Context context, Map<String, String> menuJson,
                                                  Map<String, String> subtitleJson, int requestCode, View.OnClickListener previewPay) {

        View subtitleView = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Preview rows show a masked value, a teaser message, a pay button and the menu price.
        subtitleView = vi.inflate(R.layout.row_preview_subtitle_normal, null);
        LinearLayout layoutValue = (LinearLayout) subtitleView.findViewById(R.id.layout_value);
        // No null check, so the preview layout must contain layout_value.
        layoutValue.removeAllViews();

        // サブタイトル
        TextView tv = (TextView) subtitleView.findViewById(R.id.subtitle);
        tv.setText(subtitleJson.get("SUBTITLE"));
        // 値のレイアウト
        String value = subtitleJson.get("VALUE");
        // getPreviewValueLayout masks the value through maskValue before choosing a view, and
        // returns null for an empty VALUE.
        View v = getPreviewValueLayout(context, value);
        if (v != null) {
            layoutValue.addView(v);
        }
        // 説明文
        String[] buff = subtitleJson.get("MSG").split("--CUT--");
        // Shows "A......" only when MSG is "A--CUT--B" with text after the marker; otherwise the
        // message is hidden.
        tv = (TextView) subtitleView.findViewById(R.id.msg);
        if (buff.length == 2) {
            tv.setText(buff[0] + "......");
        } else {
            tv.setVisibility(TextView.GONE);
        }
        // 有料版購入ボタン
        Button menuButton = (Button) subtitleView.findViewById(R.id.button_preview_pay);
        // The pay button's behaviour is supplied entirely by the caller through previewPay.
        menuButton.setOnClickListener(previewPay);
        // 鑑定料金
        tv = (TextView) subtitleView.findViewById(R.id.text_price);
        // PAY_PRICE must be an integer string, since Integer.parseInt throws NumberFormatException
        // otherwise; "500" is parsed to 500 and formatted by Functions.getPriceText.
        tv.setText(Functions.getPriceText(Integer.parseInt(menuJson
                .get("PAY_PRICE"))));

        return subtitleView;

    }


    /**
     * プレビュー画像表示
     */
    public static View getPreviewLayoutType24(Context context, Map<String, String> menuJson,
                                              Map<String, String> subtitleJson, int requestCode, View.OnClickListener previewPay) {

        View subtitleView = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Preview of type 24: only the image is shown, without the three value names.
        subtitleView = vi.inflate(R.layout.row_preview_subtitle_24, null);

        // サブタイトル
        TextView tv = (TextView) subtitleView.findViewById(R.id.subtitle);
        tv.setText(subtitleJson.get("SUBTITLE"));
        LinearLayout layoutValue = (LinearLayout) subtitleView.findViewById(R.id.layout_value);
        layoutValue.removeAllViews();
        // Only the first "/"-separated part, the drawable name, is used here.
        String[] values = subtitleJson.get("VALUE").split("/");
        // 画像
        ImageView img_person = (ImageView) subtitleView.findViewById(R.id.img_person);
        // A missing drawable gives id 0.
        int id = context.getResources().getIdentifier(values[0] ,"drawable", context.getPackageName());
        img_person.setImageResource(id);

        // 説明文
        String[] buff = subtitleJson.get("MSG").split("--CUT--");
        tv = (TextView) subtitleView.findViewById(R.id.msg);
        if (buff.length == 2) {
            tv.setText(buff[0] + "......");
        } else {
            tv.setVisibility(TextView.GONE);
        }
        // 有料版購入ボタン
        Button menuButton = (Button) subtitleView.findViewById(R.id.button_preview_pay);
        // Same caller-supplied pay listener and PAY_PRICE rule as the normal preview.
        menuButton.setOnClickListener(previewPay);
        // 鑑定料金
        tv = (TextView) subtitleView.findViewById(R.id.text_price);
        tv.setText(Functions.getPriceText(Integer.parseInt(menuJson
                .get("PAY_PRICE"))));

        return subtitleView;

    }

    /**
     * プレビュー表示（タイプ25）
     */
    public static View getPreviewLayoutType25(Context context, Map<String, String> menuJson,
                                              Map<String, String> subtitleJson, int requestCode, View.OnClickListener previewPay){

        View subtitleView = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same steps as the normal preview, using the row_preview_subtitle_25 layout.
        subtitleView = vi.inflate(R.layout.row_preview_subtitle_25, null);

        // サブタイトル
        TextView tv = (TextView) subtitleView.findViewById(R.id.subtitle);
        tv.setText(subtitleJson.get("SUBTITLE"));
        LinearLayout layoutValue = (LinearLayout) subtitleView.findViewById(R.id.layout_value);
        layoutValue.removeAllViews();
        // 値
        String value = subtitleJson.get("VALUE");
        // Masked value; for a two-character value "42" maskValue gives "XX%".
        View v = getPreviewValueLayout(context, value);
        if (v != null) {
            layoutValue.addView(v);
        }

        // 説明文
        String[] buff = subtitleJson.get("MSG").split("--CUT--");
        tv = (TextView) subtitleView.findViewById(R.id.msg);
        if (buff.length == 2) {
            tv.setText(buff[0] + "......");
        } else {
            tv.setVisibility(TextView.GONE);
        }
        // 有料版購入ボタン
        Button menuButton = (Button) subtitleView.findViewById(R.id.button_preview_pay);
        menuButton.setOnClickListener(previewPay);
        // 鑑定料金
        tv = (TextView) subtitleView.findViewById(R.id.text_price);
        tv.setText(Functions.getPriceText(Integer.parseInt(menuJson
                .get("PAY_PRICE"))));

        return subtitleView;

    }

    /**
     * プレビュー表示（タイプ26）
     */
    public static View getPreviewLayoutType26(Context context, Map<String, String> menuJson,
                                              Map<String, String> subtitleJson, int requestCode, View.OnClickListener previewPay){

        View subtitleView = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same steps as the normal preview, using the row_preview_subtitle_26 layout.
        subtitleView = vi.inflate(R.layout.row_preview_subtitle_26, null);

        // サブタイトル
        TextView tv = (TextView) subtitleView.findViewById(R.id.subtitle);
        tv.setText(subtitleJson.get("SUBTITLE"));
        LinearLayout layoutValue = (LinearLayout) subtitleView.findViewById(R.id.layout_value);
        layoutValue.removeAllViews();
        // 値
        String value = subtitleJson.get("VALUE");
        // Masked value view, or nothing for an empty VALUE.
        View v = getPreviewValueLayout(context, value);
        if (v != null) {
            layoutValue.addView(v);
        }

        // 説明文
        String[] buff = subtitleJson.get("MSG").split("--CUT--");
        tv = (TextView) subtitleView.findViewById(R.id.msg);
        if (buff.length == 2) {
            tv.setText(buff[0] + "......");
        } else {
            tv.setVisibility(TextView.GONE);
        }
        // 有料版購入ボタン
        Button menuButton = (Button) subtitleView.findViewById(R.id.button_preview_pay);
        menuButton.setOnClickListener(previewPay);
        // 鑑定料金
        tv = (TextView) subtitleView.findViewById(R.id.text_price);
        tv.setText(Functions.getPriceText(Integer.parseInt(menuJson
                .get("PAY_PRICE"))));

        return subtitleView;

    }

    /**
     * プレビュー文字列結果表示
     */
    public static View getPreviewLayoutType27(Context context, Map<String, String> menuJson,
                                              Map<String, String> subtitleJson, int requestCode, View.OnClickListener previewPay){

        View subtitleView = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Preview of the text-value type; VALUE is read but the actual value is never displayed.
        subtitleView = vi.inflate(R.layout.row_preview_subtitle_27, null);

        // サブタイトル
        TextView tv = (TextView) subtitleView.findViewById(R.id.subtitle);
        tv.setText(subtitleJson.get("SUBTITLE"));
        // 値（プレビューでは固定文言を表示）
        String value = subtitleJson.get("VALUE");
        tv = (TextView) subtitleView.findViewById(R.id.value);
        // A fixed teaser line replaces the value in the preview.
        tv.setText("有料版では、重要事項が明らかになります");

        // 説明文
        String[] buff = subtitleJson.get("MSG").split("--CUT--");
        tv = (TextView) subtitleView.findViewById(R.id.msg);
        if (buff.length == 2) {
            tv.setText(buff[0] + "......");
        } else {
            tv.setVisibility(TextView.GONE);
        }
        // 有料版購入ボタン
        Button menuButton = (Button) subtitleView.findViewById(R.id.button_preview_pay);
        menuButton.setOnClickListener(previewPay);
        // 鑑定料金
        tv = (TextView) subtitleView.findViewById(R.id.text_price);
        tv.setText(Functions.getPriceText(Integer.parseInt(menuJson
                .get("PAY_PRICE"))));

        return subtitleView;

    }

    /**
     * プレビュー説明文のみ表示
     */
    public static View getPreviewLayoutType28(Context context, Map<String, String> menuJson,
                                              Map<String, String> subtitleJson, int requestCode, View.OnClickListener previewPay){

        View subtitleView = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Preview with only teaser message, pay button and price.
        subtitleView = vi.inflate(R.layout.row_preview_subtitle_28, null);
        LinearLayout layoutValue = (LinearLayout) subtitleView.findViewById(R.id.layout_value);
        // Cleared so no XML placeholder remains; no value view is added.
        layoutValue.removeAllViews();
        // 説明文
        String[] buff = subtitleJson.get("MSG").split("--CUT--");
        TextView tv = (TextView) subtitleView.findViewById(R.id.msg);
        // Teaser shown only for exactly one "--CUT--" marker with text after it.
        if (buff.length == 2) {
            tv.setText(buff[0] + "......");
        } else {
            tv.setVisibility(TextView.GONE);
        }
        // 有料版購入ボタン
        Button menuButton = (Button) subtitleView.findViewById(R.id.button_preview_pay);
        menuButton.setOnClickListener(previewPay);
        // 鑑定料金
        tv = (TextView) subtitleView.findViewById(R.id.text_price);
        tv.setText(Functions.getPriceText(Integer.parseInt(menuJson
                .get("PAY_PRICE"))));

        return subtitleView;

    }

    /**
     * プレビューおまけ結果表示
     */
    public static View getPreviewLayoutType29(Context context, Map<String, String> menuJson,
                                              Map<String, String> subtitleJson, int requestCode, View.OnClickListener previewPay){

        View subtitleView = null;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Preview of the bonus-image type: no image, only subtitle and teaser text taken from MSG.
        subtitleView = vi.inflate(R.layout.row_preview_subtitle_29, null);
        LinearLayout layoutValue = (LinearLayout) subtitleView.findViewById(R.id.layout_value);
        layoutValue.removeAllViews();
        // 説明文
        TextView tv;
        // The teaser part before the marker is split again on "/". For "Title/Intro--CUT--Rest",
        // buff is ["Title/Intro", "Rest"] and msg_values is ["Title", "Intro"].
        String[] buff = subtitleJson.get("MSG").split("--CUT--");
        // msg_values[0] is read unconditionally, and msg_values[1] is read when a marker is
        // present, so the teaser part must contain a slash in that case.
        String[] msg_values = buff[0].split("/");

        tv = (TextView) subtitleView.findViewById(R.id.msg);
        TextView subtitle = (TextView) subtitleView.findViewById(R.id.subtitle);

        // The subtitle comes from MSG, not from SUBTITLE.
        subtitle.setText(msg_values[0]);

        // With the example above the message reads "Intro......"; without a marker the message is
        // hidden and only the subtitle remains.
        if (buff.length == 2) {
            tv.setText(msg_values[1] + "......");
        } else {
            tv.setVisibility(TextView.GONE);
        }
        // 有料版購入ボタン
        Button menuButton = (Button) subtitleView.findViewById(R.id.button_preview_pay);
        menuButton.setOnClickListener(previewPay);
        // 鑑定料金
        tv = (TextView) subtitleView.findViewById(R.id.text_price);
        tv.setText(Functions.getPriceText(Integer.parseInt(menuJson
                .get("PAY_PRICE"))));

        return subtitleView;
    }

    /**
     * 日付の値を表示用に変換する
     */
    public static String getDayText(String value) {

        // The value needs at least three "/"-separated parts, the third being the weekday
        // character. "5/3/土" becomes "5/3<br>(<font color='#0000ff'>土</font>)", so the result
        // holds HTML tags.
        String[] _day = value.split("/");
        // 日付の部分を結合
        String dayString = _day[0] + "/" + _day[1] + "<br>(";
        // Only the exact characters 土 and 日 get a colour; any other weekday text is appended as
        // is.
        if (_day[2].equals("土")) {
            // 土曜日は青
            dayString += "<font color='#0000ff'>"+_day[2]+"</font>";
        } else if (_day[2].equals("日")) {
            // 日曜日は赤
            dayString += "<font color='#ff0000'>"+_day[2]+"</font>";
        } else {
            dayString += _day[2];
        }
        // Parts after the third are ignored here.
        dayString += ")";

        return dayString;
    }

    /**
     * 時刻の値を表示用に変換する
     */
    public static String getTimeText(String value) {

        String returnString = "";

        // Reads the fifth "/"-separated part: "a/b/c/d/e" gives "e".
        String[] _day = value.split("/");
        // Any other part count, fewer or more, returns the empty string.
        if (_day.length == 5) {
            returnString = _day[4];
        }

        return returnString;
    }

    /**
     * 日付アイコン判定
     */
    public static int getDayImage(Context context, String value){

        int resId = 0;
        // The fourth part selects the icon: "good" gives calendar_circle_2x, "bad" gives
        // calendar_cross_2x.
        String[] _day = value.split("/");
        // Only values with exactly five parts are checked.
        if (_day.length == 5) {
            if(_day[3].equals("good")){
                resId = context.getResources().getIdentifier(
                        "calendar_circle_2x", "drawable",
                        context.getPackageName());
            }else if(_day[3].equals("bad")){
                resId = context.getResources().getIdentifier(
                        "calendar_cross_2x", "drawable",
                        context.getPackageName());
            }
        }
        // 0 means no icon: wrong part count, other keywords, or a drawable that getIdentifier
        // cannot find.
        return  resId;

    }

    /**
     * 結果表示用のレイアウトを設定する
     */
    public static View getValueLayout(Context context, String strValue) {

        // Chooses a view from the converted value: percent for short values, calendar for
        // date-like ones, text otherwise, and a yes/no image for the exact strings "YES" and "NO".
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View valueView = null;

        // The branches below test the converted string, not the raw VALUE.
        String value = Functions.tagRePlace(strValue);
        // Null or empty input returns null; callers check for null before addView.
        if (value != null && value.length() > 0) {
            // "YES" and "NO" are checked before the length rules, because "YES" has three
            // characters and would otherwise fall into the calendar or text branch.
            if (!value.equals("YES") && !value.equals("NO")) {
                // One or two characters are treated as a percentage: "42" is shown as "42%", an
                // empty string never reaches here.
                if (value.length() < 3) {
                    valueView = vi.inflate(R.layout.row_value_normal, null);
                    TextView tv = (TextView) valueView.findViewById(R.id.value);
                    tv.setText(value + "%");
                }else if(value.length() >= 3 && value.length() <= 10){
                    // For three to ten characters, the "/" split decides whether to draw a
                    // calendar.
                    String[] buf = value.split("/");
                    // Calendar when there are several parts or a single four-character part:
                    // "ab/cd" and "abcd" both go to getCalenderLayout, while "abc" or "abcde" are
                    // shown as text.
                    if (buf.length >1 || (buf.length ==1 && buf[0].length() == 4)) {
                        // カレンダー
                        valueView =  getCalenderLayout(context, value);
                    }else{
                        valueView = vi.inflate(R.layout.row_value_text, null);
                        TextView tv = (TextView) valueView.findViewById(R.id.value);
                        tv.setText(value);
                    }
                }else {
                    // Longer than ten characters: always plain text.
                    valueView = vi.inflate(R.layout.row_value_text, null);
                    TextView tv = (TextView) valueView.findViewById(R.id.value);
                    tv.setText(value);
                }
            } else {
                // Yes/no values are shown as an image only, with no text.
                valueView = vi.inflate(R.layout.row_value_yesno, null);
                ImageView iv = (ImageView) valueView.findViewById(R.id.image_yesorno);
                int resId;
                if (value.equals("YES")) {
                    // yes
                    resId = context.getResources().getIdentifier("yes_2x",
                            "drawable", context.getPackageName());
                } else {
                    // no
                    resId = context.getResources().getIdentifier("no_2x",
                            "drawable", context.getPackageName());
                }
                // Set as the background; a missing drawable name gives id 0.
                iv.setBackgroundResource(resId);
            }
        }
        return valueView;
    }

    /**
     * プレビュー用の結果表示レイアウトを設定する
     */
    public static View getPreviewValueLayout(Context context, String strValue, String strText) {

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View valueView = null;

        // The raw value is kept in strValue because the branches below test both the masked and
        // the unmasked strings.
        String value = strValue;
        if (value != null && value.length() > 0) {
            // After masking, "42" becomes "XX%", YES and NO pass through, and values the date mask
            // cannot handle become the long teaser text.
            value = maskValue(value);
            // Only the long teaser text from maskValue or maskDate exceeds twenty characters, so
            // this branch shows strText in place of values longer than ten characters or values
            // that do not fit a date pattern.
            if(value.length() > 20){
                valueView = vi.inflate(R.layout.row_preview_value_text, null);
                TextView tv = (TextView) valueView.findViewById(R.id.value);
                tv.setText(strText);
            }else if(!strValue.contains("/") && strValue.length() !=5){
                valueView = vi.inflate(R.layout.row_preview_value_normal, null);
                TextView tv = (TextView) valueView.findViewById(R.id.value);
                tv.setText(value);
            }else{
                // Date-like values with a slash get a calendar whose digits are all blank images.
                valueView = getPreviewCalenderLayout(context, strValue);
            }
        }
        return valueView;
    }

    /**
     * Uses a fixed teaser line as the replacement for long values; types 21 and the previews call
     * this form.
     */
    public static View getPreviewValueLayout(Context context, String strValue) {

        return getPreviewValueLayout(context, strValue, "有料版では、重要事項が明らかになります");

    }

    /**
     * 日付文字列を年月日表記に変換する
     */
    public static String displayDate(String str){
        // Turns a slash-separated value into a readable date: "a/b/c" gives "a年b月c日頃".
        String[] buf = str.split("/");
        StringBuffer sb = new StringBuffer();
        // String.split drops trailing empty strings, so "a/b/" is counted as two parts here.
        if(buf.length == 3){
            sb.append(buf[0]);
            sb.append("年");
            sb.append(buf[1]);
            sb.append("月");
            sb.append(buf[2]);
            sb.append("日頃");
        }else if (buf.length == 2){
            if(buf[0].length() == 4){
                sb.append(buf[0]);
                sb.append("年");
                sb.append(buf[1]);
                sb.append("月頃");
            }else{
                sb.append(buf[0]);
                sb.append("月");
                sb.append(buf[1]);
                sb.append("日頃");
            }
        }else if (buf.length == 1 && buf[0].length() == 4){
            // A lone four-character part is read as a year: "abcd" gives "abcd年頃".
            sb.append(buf[0]);
            sb.append("年頃");
        }else{
            // Any other shape is returned with its parts joined by "/" again, so "a/b/c/d" comes
            // back unchanged.
            for(int i=0; i< buf.length; i++){
                if(i!=0){
                    sb.append("/");
                }
                sb.append(buf[i]);
            }
        }
        return sb.toString();
    }

    /**
     * プレビュー用に値をマスクする
     */
    public static String maskValue(String str){
        // "YES" and "NO" are returned unchanged and are not masked.
        if(!(str.equals("YES") || str.equals("NO"))){
            // Up to two characters, including the empty string, become "XX%".
            if (str.length() < 3) {
                str = "XX%";
            } else if (str.length() > 2 && str.length() <= 10) {
                // Three to ten characters are masked as a date; a value that does not match a date
                // shape becomes the long teaser text inside maskDate.
                str = maskDate(str);
            } else {
                // Values longer than ten characters become the long teaser text, which makes
                // getPreviewValueLayout pick its text layout.
                str = "有料版では、重要な部分が\n明らかになります";
            }
        }
        return str;
    }

    /**
     * 日付をマスクした年月日表記に変換する
     */
    public static String maskDate(String str){
        // Masks a date shape with "X" while keeping the Japanese unit markers, mirroring
        // displayDate.
        String[] buf = str.split("/");
        StringBuffer sb = new StringBuffer();
        if(buf.length == 3){
            // The year mask has as many X as the year part has characters, while month and day
            // always get two: "abcd/e/f" becomes "XXXX年XX月XX日頃".
            sb.append(maskString(buf[0].length()));
            sb.append("年");
            // Fixed width, so a one-character month still shows as "XX".
            sb.append(maskString(2));
            sb.append("月");
            sb.append(maskString(2));
            sb.append("日頃");
        }else if (buf.length == 2){
            if(buf[0].length() == 4){
                sb.append(maskString(buf[0].length()));
                sb.append("年");
                sb.append(maskString(2));
                sb.append("月頃");
            }else{
                sb.append(maskString(2));
                sb.append("月");
                sb.append(maskString(2));
                sb.append("日頃");
            }
        }else if (buf.length == 1 && buf[0].length() == 4){
            // A lone four-character value becomes "XXXX年", without the trailing 頃 that displayDate
            // adds.
            sb.append(maskString(buf[0].length()));
            sb.append("年");
        }else{
            sb.append("有料版では、重要な部分が\n明らかになります");
        }
        return sb.toString();
    }

    /**
     * マスク文字列を生成する
     */
    public static String maskString(int len){
        // Returns len copies of "X"; zero or a negative len gives an empty string.
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<len; i++){
            sb.append("X");
        }
        String str = sb.toString();
        return str;
    }

    /**
     * タイプ30の結果画像レイアウトを設定する
     */
    public static View getType30ValueLayout(Context context, String strValue, String msg) {

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View valueView = null;
        ImageView iv1;
        // VALUE must have two, three or four "/"-separated drawable names; the layout with the
        // matching number of image slots is inflated and filled in order.
        String[] values = strValue.split("/");

        // Any other part count leaves valueView null, and the caption step below needs a view, so
        // callers must keep to two to four parts.
        switch (values.length) {
            case 2:
                valueView = vi.inflate(R.layout.row_subtitle_30_value2, null);
                iv1 = (ImageView) valueView.findViewById(R.id.img_person1);
                iv1.setImageResource(context.getResources().getIdentifier(values[0] , "drawable", context.getPackageName()));
                iv1 = (ImageView) valueView.findViewById(R.id.img_person2);
                iv1.setImageResource(context.getResources().getIdentifier(values[1] , "drawable", context.getPackageName()));

                break;
            case 3:
                valueView = vi.inflate(R.layout.row_subtitle_30_value3, null);
                iv1 = (ImageView) valueView.findViewById(R.id.img_person1);
                iv1.setImageResource(context.getResources().getIdentifier(values[0] , "drawable", context.getPackageName()));
                iv1 = (ImageView) valueView.findViewById(R.id.img_person2);
                iv1.setImageResource(context.getResources().getIdentifier(values[1] , "drawable", context.getPackageName()));
                iv1 = (ImageView) valueView.findViewById(R.id.img_person3);
                iv1.setImageResource(context.getResources().getIdentifier(values[2] , "drawable", context.getPackageName()));
                break;
            case 4:
                valueView = vi.inflate(R.layout.row_subtitle_30_value4, null);
                iv1 = (ImageView) valueView.findViewById(R.id.img_person1);
                iv1.setImageResource(context.getResources().getIdentifier(values[0] , "drawable", context.getPackageName()));
                iv1 = (ImageView) valueView.findViewById(R.id.img_person2);
                iv1.setImageResource(context.getResources().getIdentifier(values[1] , "drawable", context.getPackageName()));
                iv1 = (ImageView) valueView.findViewById(R.id.img_person3);
                iv1.setImageResource(context.getResources().getIdentifier(values[2] , "drawable", context.getPackageName()));
                iv1 = (ImageView) valueView.findViewById(R.id.img_person4);
                iv1.setImageResource(context.getResources().getIdentifier(values[3] , "drawable", context.getPackageName()));
                break;
        }

        // The caption is the first "/" part of MSG, passed in by getLayoutType30.
        TextView tv = (TextView) valueView.findViewById(R.id.value);
        tv.setText(msg);

        return valueView;
    }


    /**
     * カレンダー型の結果画像作成
     */
    public static View getCalenderLayout(Context context , String strValue) {

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Draws a date from digit images: each character c is shown with the drawable "date_"
        // followed by c, and unused slots are hidden.
        View calenderView = vi.inflate(R.layout.row_calender_days, null);

        String str = strValue;
        ImageView iv;
        // The part count chooses the shape: three parts draw year, month and day; two parts draw
        // year and month or month and day; any other count draws only a year.
        String[] buf = str.split("/");
        // The year part must have at least four characters, because the first four are read one by
        // one; extra characters are ignored.
        if(buf.length == 3){
            iv = (ImageView) calenderView.findViewById(R.id.img_year_1);
            // A character with no matching drawable gives id 0.
            iv.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(0,1) , "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_year_2);
            iv.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(1,2) , "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_year_3);
            iv.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(2,3) , "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_year_4);
            iv.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(3,4) , "drawable", context.getPackageName()));
            // One-character months are padded with "date_0", so month "5" draws date_0 then
            // date_5; longer months use only their first two characters.
            if(buf[1].length() == 1){
                iv = (ImageView) calenderView.findViewById(R.id.img_month_1);
                iv.setImageResource(context.getResources().getIdentifier("date_0", "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_month_2);
                iv.setImageResource(context.getResources().getIdentifier("date_" + buf[1].substring(0,1), "drawable", context.getPackageName()));
            }else{
                iv = (ImageView) calenderView.findViewById(R.id.img_month_1);
                iv.setImageResource(context.getResources().getIdentifier("date_" + buf[1].substring(0,1), "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_month_2);
                iv.setImageResource(context.getResources().getIdentifier("date_" + buf[1].substring(1,2), "drawable", context.getPackageName()));
            }
            if(buf[2].length() == 1){
                iv = (ImageView) calenderView.findViewById(R.id.img_day_1);
                iv.setImageResource(context.getResources().getIdentifier("date_0", "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_day_2);
                iv.setImageResource(context.getResources().getIdentifier("date_"+buf[2].substring(0,1), "drawable", context.getPackageName()));
            }else{
                iv = (ImageView) calenderView.findViewById(R.id.img_day_1);
                iv.setImageResource(context.getResources().getIdentifier("date_"+buf[2].substring(0, 1), "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_day_2);
                iv.setImageResource(context.getResources().getIdentifier("date_"+buf[2].substring(1,2), "drawable", context.getPackageName()));
            }
        }else if(buf.length == 2){
            // A four-character first part is read as a year, so the month follows and the day
            // slots are hidden.
            if(buf[0].length() == 4){
                iv = (ImageView) calenderView.findViewById(R.id.img_year_1);
                iv.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(0,1), "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_year_2);
                iv.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(1,2), "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_year_3);
                iv.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(2,3), "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_year_4);
                iv.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(3,4), "drawable", context.getPackageName()));
                if(buf[1].length() == 1){
                    iv = (ImageView) calenderView.findViewById(R.id.img_month_1);
                    iv.setImageResource(context.getResources().getIdentifier("date_"+0, "drawable", context.getPackageName()));
                    iv = (ImageView) calenderView.findViewById(R.id.img_month_2);
                    iv.setImageResource(context.getResources().getIdentifier("date_"+buf[1].substring(0, 1) , "drawable", context.getPackageName()));
                }else{
                    iv = (ImageView) calenderView.findViewById(R.id.img_month_1);
                    iv.setImageResource(context.getResources().getIdentifier("date_"+buf[1].substring(0,1), "drawable", context.getPackageName()));
                    iv = (ImageView) calenderView.findViewById(R.id.img_month_2);
                    iv.setImageResource(context.getResources().getIdentifier("date_"+buf[1].substring(1,2), "drawable", context.getPackageName()));
                }
                // For a year-month value the two day digits and the day label are hidden; the
                // month label stays visible.
                iv = (ImageView) calenderView.findViewById(R.id.img_day_1);
                iv.setVisibility(View.GONE);
                iv = (ImageView) calenderView.findViewById(R.id.img_day_2);
                iv.setVisibility(View.GONE);
                iv = (ImageView) calenderView.findViewById(R.id.img_day_text);
                iv.setVisibility(View.GONE);
            }else{
                // Otherwise the two parts are month and day, and the year digits and year label
                // are hidden.
                iv = (ImageView) calenderView.findViewById(R.id.img_year_1);
                iv.setVisibility(View.GONE);
                iv = (ImageView) calenderView.findViewById(R.id.img_year_2);
                iv.setVisibility(View.GONE);
                iv = (ImageView) calenderView.findViewById(R.id.img_year_3);
                iv.setVisibility(View.GONE);
                iv = (ImageView) calenderView.findViewById(R.id.img_year_4);
                iv.setVisibility(View.GONE);
                iv = (ImageView) calenderView.findViewById(R.id.img_year_text);
                iv.setVisibility(View.GONE);
                // Month and day are padded to two digits with date_0 the same way as in the
                // three-part case.
                if(buf[0].length() == 1){
                    iv = (ImageView) calenderView.findViewById(R.id.img_month_1);
                    iv.setImageResource(context.getResources().getIdentifier("date_"+0, "drawable", context.getPackageName()));
                    iv = (ImageView) calenderView.findViewById(R.id.img_month_2);
                    iv.setImageResource(context.getResources().getIdentifier("date_"+buf[0].substring(0, 1) , "drawable", context.getPackageName()));
                }else{
                    iv = (ImageView) calenderView.findViewById(R.id.img_month_1);
                    iv.setImageResource(context.getResources().getIdentifier("date_"+buf[0].substring(0,1), "drawable", context.getPackageName()));
                    iv = (ImageView) calenderView.findViewById(R.id.img_month_2);
                    iv.setImageResource(context.getResources().getIdentifier("date_"+buf[0].substring(1,2), "drawable", context.getPackageName()));
                }
                if(buf[1].length() == 1){
                    iv = (ImageView) calenderView.findViewById(R.id.img_day_1);
                    iv.setImageResource(context.getResources().getIdentifier("date_"+0, "drawable", context.getPackageName()));
                    iv = (ImageView) calenderView.findViewById(R.id.img_day_2);
                    iv.setImageResource(context.getResources().getIdentifier("date_"+buf[1].substring(0, 1) , "drawable", context.getPackageName()));
                }else{
                    iv = (ImageView) calenderView.findViewById(R.id.img_day_1);
                    iv.setImageResource(context.getResources().getIdentifier("date_"+buf[1].substring(0,1), "drawable", context.getPackageName()));
                    iv = (ImageView) calenderView.findViewById(R.id.img_day_2);
                    iv.setImageResource(context.getResources().getIdentifier("date_"+buf[1].substring(1,2), "drawable", context.getPackageName()));
                }
            }
        }else{
            // One part, or more than three, draws only the first part as a year; that part must
            // have at least four characters, and month and day slots are hidden.
            iv = (ImageView) calenderView.findViewById(R.id.img_year_1);
            iv.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(0,1) , "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_year_2);
            iv.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(1,2) , "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_year_3);
            iv.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(2,3) , "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_year_4);
            iv.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(3,4) , "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_month_1);
            iv.setVisibility(View.GONE);
            iv = (ImageView) calenderView.findViewById(R.id.img_month_2);
            iv.setVisibility(View.GONE);
            iv = (ImageView) calenderView.findViewById(R.id.img_month_text);
            iv.setVisibility(View.GONE);
            iv = (ImageView) calenderView.findViewById(R.id.img_day_1);
            iv.setVisibility(View.GONE);
            iv = (ImageView) calenderView.findViewById(R.id.img_day_2);
            iv.setVisibility(View.GONE);
            iv = (ImageView) calenderView.findViewById(R.id.img_day_text);
            iv.setVisibility(View.GONE);
        }
        return calenderView;
    }


    /**
     * プレビューカレンダー型の結果画像作成
     */
    public static View getPreviewCalenderLayout(Context context , String strValue) {

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the same layout and the same slot visibility rules as getCalenderLayout, but every
        // visible digit shows the date_null drawable, so the preview reveals only the date's
        // shape.
        View calenderView = vi.inflate(R.layout.row_calender_days, null);

        String str = strValue;
        ImageView iv;
        // Unlike getCalenderLayout, no substring is taken, so part lengths matter only for telling
        // year-month from month-day.
        String[] buf = str.split("/");
        if(buf.length == 3){
            iv = (ImageView) calenderView.findViewById(R.id.img_year_1);
            // Three parts: all eight digit slots show the blank image.
            iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_year_2);
            iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_year_3);
            iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_year_4);
            iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_month_1);
            iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_month_2);
            iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_day_1);
            iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_day_2);
            iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
        }else if(buf.length == 2){
            // A four-character first part gives a blank year and month with day slots hidden,
            // matching the year-month case of the full calendar.
            if(buf[0].length() == 4){
                iv = (ImageView) calenderView.findViewById(R.id.img_year_1);
                iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_year_2);
                iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_year_3);
                iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_year_4);
                iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_month_1);
                iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_month_2);
                iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_day_1);
                iv.setVisibility(View.GONE);
                iv = (ImageView) calenderView.findViewById(R.id.img_day_2);
                iv.setVisibility(View.GONE);
                iv = (ImageView) calenderView.findViewById(R.id.img_day_text);
                iv.setVisibility(View.GONE);
            }else{
                // A shorter first part gives a blank month and day with the year slots and year
                // label hidden.
                iv = (ImageView) calenderView.findViewById(R.id.img_year_1);
                iv.setVisibility(View.GONE);
                iv = (ImageView) calenderView.findViewById(R.id.img_year_2);
                iv.setVisibility(View.GONE);
                iv = (ImageView) calenderView.findViewById(R.id.img_year_3);
                iv.setVisibility(View.GONE);
                iv = (ImageView) calenderView.findViewById(R.id.img_year_4);
                iv.setVisibility(View.GONE);
                iv = (ImageView) calenderView.findViewById(R.id.img_year_text);
                iv.setVisibility(View.GONE);
                iv = (ImageView) calenderView.findViewById(R.id.img_month_1);
                iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_month_2);
                iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_day_1);
                iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
                iv = (ImageView) calenderView.findViewById(R.id.img_day_2);
                iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
            }
        }else{
            // Any other part count shows four blank year digits and hides month and day, the same
            // shape as a year-only value.
            iv = (ImageView) calenderView.findViewById(R.id.img_year_1);
            iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_year_2);
            iv.setImageResource(context.getResources().getIdentifier("date_null", "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_year_3);
            iv.setImageResource(context.getResources().getIdentifier("date_null" , "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_year_4);
            iv.setImageResource(context.getResources().getIdentifier("date_null" , "drawable", context.getPackageName()));
            iv = (ImageView) calenderView.findViewById(R.id.img_month_1);
            iv.setVisibility(View.GONE);
            iv = (ImageView) calenderView.findViewById(R.id.img_month_2);
            iv.setVisibility(View.GONE);
            iv = (ImageView) calenderView.findViewById(R.id.img_month_text);
            iv.setVisibility(View.GONE);
            iv = (ImageView) calenderView.findViewById(R.id.img_day_1);
            iv.setVisibility(View.GONE);
            iv = (ImageView) calenderView.findViewById(R.id.img_day_2);
            iv.setVisibility(View.GONE);
            iv = (ImageView) calenderView.findViewById(R.id.img_day_text);
            iv.setVisibility(View.GONE);
        }
        return calenderView;
    }


}
