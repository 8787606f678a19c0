// Stand-in for the Baidu Mobads SDK's banner AdView: a plain replacement, not Baidu's code. It
// fetches nothing; it is a solid block labelled as an ad.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setMinHeight(Math.round(50 * getResources().getDisplayMetrics().density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFC62828);
        setTextColor(Color.WHITE);
        setText("Ad (Baidu)");
    }

    public static void setAppSid(Context context, String appSid) {
        Log.d("Baidu", "ads app sid " + appSid);
    }

    public static void setAppSec(Context context, String appSec) {
        Log.d("Baidu", "ads app secret set");
    }
}
