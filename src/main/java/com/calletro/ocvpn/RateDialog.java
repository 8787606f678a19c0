/*
 * Builds a rating prompt once and shows it whenever the view it listens to is clicked. Accepting
 * opens the app's store page: it tries the market scheme first, then the web page, and shows a
 * toast if nothing can handle either.
 */
package com.calletro.ocvpn;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class RateDialog implements View.OnClickListener {

    MainActivity activity;
    AlertDialog dialog;

    public RateDialog(MainActivity act) {
        activity = act;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.rate_request));
        builder.setPositiveButton(activity.getString(R.string.rate_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openMarket();
            }
        });
        // Declining only dismisses the dialog, which AlertDialog buttons do by default.
        builder.setNegativeButton(activity.getString(R.string.rate_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // The dialog is created once here, so repeated clicks show the same instance again.
        dialog = builder.create();
    }

    @Override
    public void onClick(View view) {
        dialog.show();
    }

    public void openMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.calletro.ocvpn"));
        // The same Intent is reused for the second attempt; only its data URI changes.
        if (!tryLaunch(intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.calletro.ocvpn"));
            if (!tryLaunch(intent)) {
                activity.showToast(R.string.market_not_found);
            }
        }
    }

    /**
     * Returns false only when no installed activity can handle the intent; any other exception
     * from startActivity propagates to the caller.
     */
    private boolean tryLaunch(Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
