/*
 * Holds one list row: label, package name, icon, favorite state and sort order.
 */
package com.quadanex.oldery.apps;

import android.graphics.drawable.Drawable;

public class AppsInfo {
    public CharSequence label;
    public CharSequence name;
    public Drawable icon;
    public Boolean favorite;
    public Boolean blink;
    public Integer order;
}
