/*
 * A LinearLayout used as a large tappable tile whose background shows its state: normal, pressed,
 * selected, or blinking between two drawables. While drawing, it also rescales every TextView in
 * its root view to the system font scale. It remembers each view's first-seen size so the scale is
 * not applied twice. Blinking runs on a Handler that starBlink replaces and stopBlink clears, and
 * detach and attach pause and resume it.
 */
package com.quadanex.oldery;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanex.oldery.bbdd.dataaccess.ConfigDataAccess;
import com.quadanex.oldery.bbdd.domain.ConfigDomain;

import java.util.List;

public class OlderyLinearLayout extends LinearLayout {

    /**
     * Non-null while a blink is running or paused on detach; onAttachedToWindow uses it to decide
     * whether to restart.
     */
    Handler blinkHandler;

    public Boolean selected = false;
    /**
     * Blink phase counter: even shows the blink drawable and odd the normal one. It is never
     * reset, so a restarted blink begins in whatever phase it left.
     */
    int count = 0;
    /**
     * View tag key under which each TextView's first-seen text size, in pixels, is kept.
     */
    private int TAG_FONTSIZE_INI = 2128977018;
    ConfigDomain configDomain;

    /**
     * Skips the config load, background and long-click setup that the attribute constructor does.
     */
    public OlderyLinearLayout(Context context) {
        super(context);
    }

    public OlderyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        //Recuperamos la configuración del usuario
        ConfigDataAccess configDataAccess = new ConfigDataAccess(getContext());
        configDomain = new ConfigDomain();
        configDomain.id = 1;
        configDomain = configDataAccess.getItem(configDomain);

        setBackground( getResources().getDrawable(R.drawable.linearlayout_normal,this.getContext().getTheme()) );
        this.setLongClickable(true);
        // A long press is forwarded as a click, so holding acts like tapping.
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                view.callOnClick();
                return true;
            }
        });
    }


    /**
     * Runs on every draw and walks the whole root view, not just this layout's children. Text
     * views exactly at font_size_superbig are left alone. The stored pixel size is divided by
     * scaledDensity to get sp, then multiplied by fontScale. For example, 42 px at scaledDensity 3
     * and fontScale 1.3 gives 14 × 1.3 = 18.2 sp. Starting from the stored size keeps repeated
     * draws from compounding the scale.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        //Obtenemos el fontScale desde el setting
        float fontScale = Settings.System.getFloat(getContext().getContentResolver(), Settings.System.FONT_SCALE, 1f);

        //Buscamos todos los textview y establecemos el textSize
        List<View> allViews = Utilities.getAllChildren(this.getRootView());

        for(View vi:allViews) {
            if (vi instanceof TextView) {
                TextView ti = (TextView) vi;
                if (ti.getTextSize()!=getResources().getDimension(R.dimen.font_size_superbig)) {
                    if (ti.getTag(TAG_FONTSIZE_INI)==null) {
                        ti.setTag(TAG_FONTSIZE_INI, ti.getTextSize());
                    }
                    ti.setTextSize(TypedValue.COMPLEX_UNIT_SP, (((float)ti.getTag(TAG_FONTSIZE_INI)) / getResources().getDisplayMetrics ().scaledDensity * fontScale ));
                }
            }
        }
    }



    @Override
    protected void dispatchSetPressed (boolean pressed) {
        // Pressing stops any blink and shows the pressed drawable; release restores the selected
        // or normal background.
        if (pressed) {
            stopBlink();
            this.setBackground( getResources().getDrawable(R.drawable.linearlayout_select,this.getContext().getTheme()) );
        } else {
            if (selected)
                this.setBackground( getResources().getDrawable(R.drawable.linearlayout_selected,this.getContext().getTheme()) );
            else
                this.setBackground( getResources().getDrawable(R.drawable.linearlayout_normal,this.getContext().getTheme()) );
        }
        super.dispatchSetPressed(pressed);
    }

    public void selectedMode(Boolean select) {
        selected = select;
        if (select)
            this.setBackground( getResources().getDrawable(R.drawable.linearlayout_selected,this.getContext().getTheme()) );
        else
            this.setBackground( getResources().getDrawable(R.drawable.linearlayout_normal,this.getContext().getTheme()) );
    }

    /**
     * Ends blinking and always leaves the normal background, even when selected is true.
     */
    public void stopBlink() {
        if (blinkHandler!=null) {
            blinkHandler.removeCallbacksAndMessages(null);
            blinkHandler=null;
        }
        this.setBackground( getResources().getDrawable(R.drawable.linearlayout_normal,this.getContext().getTheme()) );
    }

    /**
     * Replaces any running blink with a new Handler whose task flips the background every 500 ms
     * until stopBlink or detach.
     */
    public void starBlink() {

        if (blinkHandler!=null) {
            blinkHandler.removeCallbacksAndMessages(null);
            blinkHandler=null;
        }
        blinkHandler = new Handler();

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                if (count%2==0) {
                    count++;
                    setBackground( getResources().getDrawable(R.drawable.linearlayout_blink,getContext().getTheme()) );
                    blinkHandler.postDelayed(this, 500);
                } else {
                    count++;
                    setBackground( getResources().getDrawable(R.drawable.linearlayout_normal,getContext().getTheme()) );
                    blinkHandler.postDelayed(this, 500);
                }

            }
        };

        blinkHandler.post(task);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Blinking pauses while the layout is off screen and goes on when it is attached again.
        if (blinkHandler != null)
            blinkHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (blinkHandler != null)
            starBlink();
    }
}
