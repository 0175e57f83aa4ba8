/*
 * Runs a floating side tray over other apps that lets the user change the system-wide font scale.
 * Starting the service inflates the tray, wires its controls and adds it to the window manager as
 * an application overlay, and destroying the service removes it. A vertical seek bar widens the
 * tray while it is dragged, writes the chosen scale to system settings on release, and narrows the
 * tray again a second later through a shared Handler. A reset button restores scale 1.0, a second
 * button toggles whether the seek bar and reset button respond, and a touch listener separates
 * taps from drags.
 */
package com.quadanex.oldery;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class AccessibilityService extends Service {

    private WindowManager windowManager;
    private View accessibilityView;
    private LinearLayout rootLinearLayout;
    private ImageView bottomImageView;
    private ImageView blockImageView;
    private VerticalSeekBar accessibilitySeekBar;
    private WindowManager.LayoutParams accessibilityLayoutParams;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared on ACTION_UP to decide whether the
     * gesture was a tap.
     */
    private int downX=0;
    private int downY=0;
    /**
     * Holds the pending shrink callback. It is null until the seek bar is first released and is
     * replaced by a new Handler on every release.
     */
    Handler handler;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        showOverlayAccessibility();
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // method again and adds the overlay again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        hideOverlayAccessibility();
        super.onDestroy();
    }

    private void hideOverlayAccessibility() {

        try {

            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // Any exception from the removal is logged, so onDestroy still reaches
            // super.onDestroy().
            windowManager.removeViewImmediate(accessibilityView);
            accessibilityView = null;
        } catch (Exception ex) {

            ex.printStackTrace();

        }

    }

    private void showOverlayAccessibility() {



        final LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        windowManager = (WindowManager) getBaseContext().getSystemService(WINDOW_SERVICE);
        accessibilityView = inflater.inflate(R.layout.accessibility_layout, null);
        // WRAP_CONTENT width lets the window follow rootLinearLayout, which the seek bar listener
        // switches between 14 dp and 50 dp, and MATCH_PARENT height spans the screen.
        // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission, and
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        accessibilityLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSPARENT);
        // With gravity at top-left and x and y both 0, the tray sits against the left edge at the
        // top.
        accessibilityLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        accessibilityLayoutParams.x = 0;
        accessibilityLayoutParams.y = 0;
        accessibilityView.setOnTouchListener(new TrayTouchListener());
        rootLinearLayout=accessibilityView.findViewById(R.id.rootLinearLayout);
        accessibilitySeekBar=accessibilityView.findViewById(R.id.accessibilitySeekBar);
        accessibilitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                try {

                    // Cancels a shrink still pending from the previous release so it cannot narrow
                    // the tray mid-drag. Before the first release the handler is null, and the
                    // catch absorbs that case.
                    handler.removeCallbacksAndMessages(null);
                }catch (Exception ex){

                    ex.printStackTrace();

                }
                ViewGroup.LayoutParams layoutParams=rootLinearLayout.getLayoutParams();
                layoutParams.width =Utilities.dpToPixels(getBaseContext(), 50);
                rootLinearLayout.setLayoutParams(layoutParams);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                try {

                    // Maps progress onto a font scale of 1.0 and up: progress 0 gives 1.0, and
                    // progress 50 gives (50+100)/100 = 1.5.
                    float progress=(seekBar.getProgress()+100.0f)/100.0f;
                    // Writing system settings needs the WRITE_SETTINGS grant. Without it the write
                    // throws and is only logged, so the scale stays as it was.
                    Settings.System.putFloat(getBaseContext().getContentResolver(), Settings.System.FONT_SCALE, progress);
                }catch (Exception ex){

                    ex.printStackTrace();
                }
                handler=new Handler();
                // Shrink the tray back to its narrow width after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        ViewGroup.LayoutParams layoutParams=rootLinearLayout.getLayoutParams();
                        // 14 dp is the collapsed width, narrower than the 50 dp set while
                        // dragging.
                        layoutParams.width =Utilities.dpToPixels(getBaseContext(), 14);
                        rootLinearLayout.setLayoutParams(layoutParams);

                    }
                },1000);

            }
        });
        bottomImageView=accessibilityView.findViewById(R.id.bottomImageView);
        bottomImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Puts the thumb back at 0 to match the 1.0 scale written next, since progress 0
                // maps to 1.0 in onStopTrackingTouch.
                accessibilitySeekBar.setProgress(0);
                try {
                    Settings.System.putFloat(getBaseContext().getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        blockImageView=accessibilityView.findViewById(R.id.blockImageView);
        blockImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The reset button follows the seek bar's new state, so both lock or unlock
                // together, and the icon reflects the state after the toggle.
                accessibilitySeekBar.setEnabled(!accessibilitySeekBar.isEnabled());
                bottomImageView.setEnabled(accessibilitySeekBar.isEnabled());
                if(accessibilitySeekBar.isEnabled()){
                    blockImageView.setImageResource(R.drawable.ic_action_unblock);
                }else{
                    blockImageView.setImageResource(R.drawable.ic_action_block);
                }

            }
        });



        // Added last so every listener is attached before the overlay can receive touches.
        windowManager.addView(accessibilityView, accessibilityLayoutParams);

    }

    private int mPrevDragX;
    private int mPrevDragY;
    private int mStartDragX;
    /**
     * Whether the tray counts as open; only dragTray flips it.
     */
    private boolean mIsTrayOpen = true;
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private class TrayTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX=(int) event.getRawX();
                    downY=(int) event.getRawY();
                    // Returning true claims the gesture, so the following MOVE and UP events come
                    // to this listener.
                    dragTray(event.getActionMasked(), (int)event.getRawX(), (int)event.getRawY());
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    dragTray(event.getActionMasked(), (int)event.getRawX(), (int)event.getRawY());
                    return true;
                case MotionEvent.ACTION_UP:

                    // The tap box is half-open: a release at downX-10 still counts as a tap, but
                    // one at downX+10 does not. For example, down at (100,200) and up at (109,191)
                    // performs a click.
                    int x= (int) event.getRawX();
                    int y=(int) event.getRawY();

                    // Treat a release close to the press point as a click
                    if(x>=downX-10 && x< downX+10 && y>=downY-10 && y<downY+10){

                        // The click listener fires, but the gesture is still passed to dragTray
                        // below, so a tap also counts as a zero-distance drag.
                        v.performClick();
                    }

                    dragTray(event.getActionMasked(), (int)event.getRawX(), (int)event.getRawY());
                    return true;
            }
            return false;
        }
    }

    /**
     * ACTION_DOWN records the start point, ACTION_MOVE re-applies the layout params and remembers
     * the latest point, and ACTION_UP or ACTION_CANCEL compares the end x with the start x.
     */
    private void dragTray(int action, int x, int y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mStartDragX = x;
                mPrevDragX = x;
                mPrevDragY = y;
                return;
            case MotionEvent.ACTION_MOVE:
                windowManager.updateViewLayout(accessibilityView, accessibilityLayoutParams);
                mPrevDragX = x;
                mPrevDragY = y;
                return;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // An open tray flips on a drag ending at or left of its start, and a closed one on
                // a drag ending at or right of it, so a zero-distance release always flips. For
                // example, an open tray with start 300 and end 240 gives -60 and closes.
                if ((mIsTrayOpen && (x - mStartDragX) <= 0) ||
                        (!mIsTrayOpen && (x - mStartDragX) >= 0)) {
                    mIsTrayOpen = !mIsTrayOpen;
                }
                return;
        }
    }
}
