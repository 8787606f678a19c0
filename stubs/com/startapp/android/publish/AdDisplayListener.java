// Stand-in for the StartApp SDK's AdDisplayListener: a plain replacement, not StartApp's code.
package com.startapp.android.publish;

/** Display events, delivered later on the main looper. */
public interface AdDisplayListener {

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adHidden(Ad ad);
}
