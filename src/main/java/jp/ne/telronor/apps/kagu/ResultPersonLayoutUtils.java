/*
 * Builds person views for a fortune result from maps of string fields. The summary layouts show a
 * profile line, name, birthday and three images, and a button that opens ResultPersonDetailView
 * with the same data. The detail layouts show the images plus three text blocks, which preview
 * mode cuts at a "--CUT--" marker. Image resources are looked up by a name built from the
 * COM_PIC_* fields. Each builder that fills data catches every exception and still returns the
 * inflated view, so bad data leaves parts of the layout unfilled instead of failing.
 */
package jp.ne.telronor.apps.kagu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

/**
 * 個人の鑑定結果
 */
public class ResultPersonLayoutUtils {

    /**
     * Reads only personJsonAry[0]. The view is inflated before the try, so it is returned even
     * when filling it fails.
     */
    public static View getPerson1Layout(final Context context, final String menuID, final String resultData, final Map[] personJsonAry, int input_layout_type, float density, final boolean mPreview) {

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View personView = vi.inflate(R.layout.row_person1, null);

        try {
            // A missing key gives null, which string concatenation prints as the text "null".
            Map<String, String> personJson = (Map<String, String>) personJsonAry[0];

            String str;
            TextView tv;

            // Fields are joined with single spaces and 生まれ follows BIRTH_DAY. For example SEI "A",
            // MEI "B", BIRTH_DAY "X" and SEX "Y" give "A B X生まれ Y".
            str = personJson.get("SEI") + " " + personJson.get("MEI") + " " + personJson.get("BIRTH_DAY") + "生まれ " + personJson.get("SEX");
            tv = (TextView) personView.findViewById(R.id.txt_profile);
            tv.setText(str);
            str = personJson.get("SEI") + " " + personJson.get("MEI");
            tv = (TextView) personView.findViewById(R.id.txt_name);
            tv.setText(str);
            str = personJson.get("BIRTH_DAY");
            tv = (TextView) personView.findViewById(R.id.txt_birthday);
            tv.setText(str);

            ImageView iv = (ImageView) personView.findViewById(R.id.img_person1_soul);
            // getIdentifier returns 0 when no drawable has the built name. For example, COM_PIC_1
            // "3" looks up soul_03_2x.
            iv.setImageResource(context.getResources().getIdentifier("soul_0" + personJson.get("COM_PIC_1") + "_2x", "drawable", context.getPackageName()));

            iv = (ImageView) personView.findViewById(R.id.img_situation);
            // The one-person layouts use the situation_one_ and future_ prefixes; the two-person
            // layouts use situation_two_ and future_two_.
            iv.setImageResource(context.getResources().getIdentifier("situation_one_" + personJson.get("COM_PIC_2"), "drawable", context.getPackageName()));

            iv = (ImageView) personView.findViewById(R.id.img_future);
            iv.setImageResource(context.getResources().getIdentifier("future_" + personJson.get("COM_PIC_3"), "drawable", context.getPackageName()));

            Button btn = (Button) personView.findViewById(R.id.btn_person_detail);
            // The detail screen gets the same array and preview flag. INPUT_LAYOUT_TYPE "1" makes
            // it build the one-person detail.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ResultPersonDetailView.class);
                    intent.putExtra("menu_preview_flg", mPreview);
                    intent.putExtra("INPUT_LAYOUT_TYPE", "1");
                    // The Map[] travels as a Serializable extra, and the detail screen reads it
                    // back as Object[].
                    intent.putExtra("PERSON", personJsonAry);
                    intent.putExtra("menu_key", menuID);
                    intent.putExtra("menu_result_data", resultData);
                    context.startActivity(intent);
                }
            });

        } catch (Exception e) {
        }

        return personView;
    }

    /**
     * Preview mode inflates a separate layout, and the three texts follow different cut rules
     * depending on the flag.
     */
    public static View getPerson1DetailLayout(Context context, Map[] personJsonAry, boolean mPreview) {

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View personView = null;
        if (mPreview) {
            personView = vi.inflate(R.layout.row_person1_preview_detail, null);
        } else {
            personView = vi.inflate(R.layout.row_person1_detail, null);
        }

        try {
            Map<String, String> personJson = (Map<String, String>) personJsonAry[0];

            String str;
            TextView tv;

            str = personJson.get("COM_PIC_1");
            ImageView iv = (ImageView) personView.findViewById(R.id.img_soul);
            iv.setImageResource(context.getResources().getIdentifier("soul_0" + str + "_2x", "drawable", context.getPackageName()));

            str = personJson.get("COM_PIC_2");
            iv = (ImageView) personView.findViewById(R.id.img_situation);
            iv.setImageResource(context.getResources().getIdentifier("situation_one_" + str, "drawable", context.getPackageName()));

            str = personJson.get("COM_PIC_3");
            iv = (ImageView) personView.findViewById(R.id.img_future);
            iv.setImageResource(context.getResources().getIdentifier("future_" + str, "drawable", context.getPackageName()));

            // Preview splits the text on "--CUT--" and shows the first part plus "......" only
            // when there are exactly two parts. "abc--CUT--def" becomes "abc......". No marker,
            // two markers, or "abc--CUT--" (split drops the trailing empty part, leaving one) hide
            // the view instead.
            str = personJson.get("COM_TEXT_1");
            str = Functions.tagRePlace(str);
            tv = (TextView) personView.findViewById(R.id.msg_soul);
            if (mPreview) {
                String[] buff = str.split("--CUT--");
                if (buff.length == 2) {
                    tv.setText(buff[0] + "......");
                } else {
                    tv.setVisibility(View.GONE);
                }
            } else {
                // The full view removes every marker and hides the view when nothing is left.
                str = str.replace("--CUT--", "");
                if (str.length() > 0) {
                    tv.setText(str);
                } else {
                    tv.setVisibility(View.GONE);
                }
            }

            // Same cut rules as the first text.
            str = personJson.get("COM_TEXT_2");
            str = Functions.tagRePlace(str);
            tv = (TextView) personView.findViewById(R.id.msg_situation);
            if (mPreview) {
                String[] buff = str.split("--CUT--");
                if (buff.length == 2) {
                    tv.setText(buff[0] + "......");
                } else {
                    tv.setVisibility(View.GONE);
                }
            } else {
                str = str.replace("--CUT--", "");
                if (str.length() > 0) {
                    tv.setText(str);
                } else {
                    tv.setVisibility(View.GONE);
                }
            }

            // Same cut rules as the first text.
            str = personJson.get("COM_TEXT_3");
            str = Functions.tagRePlace(str);
            tv = (TextView) personView.findViewById(R.id.msg_future);
            if (mPreview) {
                String[] buff = str.split("--CUT--");
                if (buff.length == 2) {
                    tv.setText(buff[0] + "......");
                } else {
                    tv.setVisibility(View.GONE);
                }
            } else {
                str = str.replace("--CUT--", "");
                if (str.length() > 0) {
                    tv.setText(str);
                } else {
                    tv.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
        }

        return personView;
    }

    /**
     * Only inflates the animation row; personJsonAry is not read.
     */
    public static View getPerson1AnimationLayout(Context context, Map[] personJsonAry) {

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View personView = vi.inflate(R.layout.row_person1_animation, null);

        return personView;
    }

    /**
     * Fills the first person from [0], then the second from [1]. The button listener is set last,
     * so a null or missing second map leaves the second person and the button unset once the
     * exception is caught.
     */
    public static View getPerson2Layout(final Context context, final String menuID, final String resultData, final Map[] personJsonAry, int input_layout_type, float density, final boolean mPreview) {

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View personView = vi.inflate(R.layout.row_person2, null);

        try {
            Map<String, String> personJson = (Map<String, String>) personJsonAry[0];

            String str;
            TextView tv;

            str = personJson.get("SEI") + " " + personJson.get("MEI") + " " + personJson.get("BIRTH_DAY") + "生まれ " + personJson.get("SEX");
            tv = (TextView) personView.findViewById(R.id.txt_person1_profile);
            tv.setText(str);
            str = personJson.get("SEI") + " " + personJson.get("MEI");
            tv = (TextView) personView.findViewById(R.id.txt_person1_name);
            tv.setText(str);
            str = personJson.get("BIRTH_DAY");
            tv = (TextView) personView.findViewById(R.id.txt_person1_birthday);
            tv.setText(str);

            ImageView iv = (ImageView) personView.findViewById(R.id.img_person1_soul);
            iv.setImageResource(context.getResources().getIdentifier("soul_0" + personJson.get("COM_PIC_1") + "_2x", "drawable", context.getPackageName()));

            iv = (ImageView) personView.findViewById(R.id.img_situation);
            iv.setImageResource(context.getResources().getIdentifier("situation_two_" + personJson.get("COM_PIC_2"), "drawable", context.getPackageName()));

            iv = (ImageView) personView.findViewById(R.id.img_future);
            iv.setImageResource(context.getResources().getIdentifier("future_two_" + personJson.get("COM_PIC_3"), "drawable", context.getPackageName()));

            // From here on every field comes from the second person's map.
            personJson = (Map<String, String>) personJsonAry[1];

            str = personJson.get("SEI") + " " + personJson.get("MEI") + " " + personJson.get("BIRTH_DAY") + "生まれ " + personJson.get("SEX");
            tv = (TextView) personView.findViewById(R.id.txt_person2_profile);
            tv.setText(str);

            // Joined with a full-width space, while the other name lines use an ASCII space.
            str = personJson.get("SEI") + "　" + personJson.get("MEI");
            tv = (TextView) personView.findViewById(R.id.txt_person2_name);
            tv.setText(str);
            str = personJson.get("BIRTH_DAY");
            tv = (TextView) personView.findViewById(R.id.txt_person2_birthday);
            tv.setText(str);

            // Only the soul image is shown for the second person. The situation and future images
            // come from the first map.
            iv = (ImageView) personView.findViewById(R.id.img_person2_soul);
            iv.setImageResource(context.getResources().getIdentifier("soul_0" + personJson.get("COM_PIC_1") + "_2x", "drawable", context.getPackageName()));

            Button btn = (Button) personView.findViewById(R.id.btn_person_detail);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ResultPersonDetailView.class);
                    intent.putExtra("menu_preview_flg", mPreview);
                    // INPUT_LAYOUT_TYPE "2" makes the detail screen build the two-person layout.
                    intent.putExtra("INPUT_LAYOUT_TYPE", "2");
                    intent.putExtra("PERSON", personJsonAry);
                    intent.putExtra("menu_key", menuID);
                    intent.putExtra("menu_result_data", resultData);
                    context.startActivity(intent);
                }
            });

        } catch (Exception e) {
        }

        return personView;
    }

    /**
     * The three texts and three images come from [0]; only the second soul image comes from [1].
     * The texts follow the same cut rules as getPerson1DetailLayout.
     */
    public static View getPerson2DetailLayout(Context context, Map[] personJsonAry, boolean mPreview) {

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View personView = null;
        if (mPreview) {
            personView = vi.inflate(R.layout.row_person2_preview_detail, null);
        } else {
            personView = vi.inflate(R.layout.row_person2_detail, null);
        }

        try {
            Map<String, String> personJson = (Map<String, String>) personJsonAry[0];

            String str;
            TextView tv;

            str = personJson.get("COM_PIC_1");
            ImageView iv = (ImageView) personView.findViewById(R.id.img_person1_soul);
            iv.setImageResource(context.getResources().getIdentifier("soul_0" + str + "_2x", "drawable", context.getPackageName()));

            str = personJson.get("COM_PIC_2");
            iv = (ImageView) personView.findViewById(R.id.img_situation);
            iv.setImageResource(context.getResources().getIdentifier("situation_two_" + str, "drawable", context.getPackageName()));

            str = personJson.get("COM_PIC_3");
            iv = (ImageView) personView.findViewById(R.id.img_future);
            iv.setImageResource(context.getResources().getIdentifier("future_two_" + str, "drawable", context.getPackageName()));

            str = personJson.get("COM_TEXT_1");
            str = Functions.tagRePlace(str);
            tv = (TextView) personView.findViewById(R.id.msg_soul);
            if (mPreview) {
                String[] buff = str.split("--CUT--");
                if (buff.length == 2) {
                    tv.setText(buff[0] + "......");
                } else {
                    tv.setVisibility(View.GONE);
                }
            } else {
                str = str.replace("--CUT--", "");
                if (str.length() > 0) {
                    tv.setText(str);
                } else {
                    tv.setVisibility(View.GONE);
                }
            }

            str = personJson.get("COM_TEXT_2");
            str = Functions.tagRePlace(str);
            tv = (TextView) personView.findViewById(R.id.msg_situation);
            if (mPreview) {
                String[] buff = str.split("--CUT--");
                if (buff.length == 2) {
                    tv.setText(buff[0] + "......");
                } else {
                    tv.setVisibility(View.GONE);
                }
            } else {
                str = str.replace("--CUT--", "");
                if (str.length() > 0) {
                    tv.setText(str);
                } else {
                    tv.setVisibility(View.GONE);
                }
            }

            str = personJson.get("COM_TEXT_3");
            str = Functions.tagRePlace(str);
            tv = (TextView) personView.findViewById(R.id.msg_future);
            if (mPreview) {
                String[] buff = str.split("--CUT--");
                if (buff.length == 2) {
                    tv.setText(buff[0] + "......");
                } else {
                    tv.setVisibility(View.GONE);
                }
            } else {
                str = str.replace("--CUT--", "");
                if (str.length() > 0) {
                    tv.setText(str);
                } else {
                    tv.setVisibility(View.GONE);
                }
            }

            // [1] is read last, so a missing second map leaves only the second soul image unset.
            personJson = (Map<String, String>) personJsonAry[1];

            str = personJson.get("COM_PIC_1");
            iv = (ImageView) personView.findViewById(R.id.img_person2_soul);
            iv.setImageResource(context.getResources().getIdentifier("soul_0" + str + "_2x", "drawable", context.getPackageName()));

        } catch (Exception e) {
        }

        return personView;
    }

    /**
     * Only inflates the two-person animation row; personJsonAry is not read.
     */
    public static View getPerson2AnimationLayout(Context context, Map[] personJsonAry) {

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View personView = vi.inflate(R.layout.row_person2_animation, null);

        return personView;
    }

}
