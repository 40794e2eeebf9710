package com.garvabex.tv.util;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener for a view that steps on the given keys. A press reports (key, false) at once;
 * while the key is held, repeats report (key, false) after delayMs and then every intervalMs when
 * repeat is true; the release reports (key, true). Other keys are left to the view.
 */
public class DpadKeyListener implements View.OnKeyListener {

    public interface DpadDirectionListener {
        void onDirectionKey(int keyCode, boolean keyUp);
    }

    private final int delayMs;
    private final int intervalMs;
    private final boolean repeat;
    private final int[] keyCodes;
    private final DpadDirectionListener listener;
    private long lastStepTime;

    public DpadKeyListener(int delayMs, int intervalMs, boolean repeat, int[] keyCodes, DpadDirectionListener listener) {
        this.delayMs = delayMs;
        this.intervalMs = intervalMs;
        this.repeat = repeat;
        this.keyCodes = keyCodes;
        this.listener = listener;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean listened = false;
        for (int code : keyCodes) {
            listened |= code == keyCode;
        }
        if (!listened) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            listener.onDirectionKey(keyCode, true);
        } else if (event.getRepeatCount() == 0) {
            lastStepTime = event.getEventTime();
            listener.onDirectionKey(keyCode, false);
        } else if (repeat && event.getEventTime() - event.getDownTime() >= delayMs
                && event.getEventTime() - lastStepTime >= intervalMs) {
            lastStepTime = event.getEventTime();
            listener.onDirectionKey(keyCode, false);
        }
        return true;
    }
}
