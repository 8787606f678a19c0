// Stand-in for the StartApp SDK's Ad: a plain replacement, not StartApp's code.
package com.startapp.android.publish;

/** An ad that has been received and can be shown. */
public abstract class Ad {

    public abstract void show();
}
