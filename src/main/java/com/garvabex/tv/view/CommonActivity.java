package com.garvabex.tv.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.api.client.model.Season;
import com.api.client.model.SeriesInfo;
import com.garvabex.tv.R;
import com.garvabex.tv.util.AppUtils;

/**
 * Base of every screen. A subclass sets layoutResId (and phoneLayoutResId for devices that are not
 * a TV) before super.onCreate, which sets that layout, so the subclass can look up its views right
 * after. The loading overlay, the clock in dateView, the error dialog and the item/key hooks of the
 * grid adapters live here.
 */
public class CommonActivity extends Activity {

    public int layoutResId;
    public int phoneLayoutResId;
    public RelativeLayout loadingLayout;
    /** Updated every minute while resumed, when set and clockEnabled. */
    public TextView dateView;
    public boolean clockEnabled = true;
    /** Set false before super.onCreate to keep the status bar. */
    public boolean fullscreen = true;
    public boolean showControls = true;
    /** The "idopt" extra this screen was started with. */
    public String sourceId;
    /** The menu option that the screen shows; passed on as "idopt". */
    public String menuOptionId = "";
    public String userToken;
    public View lastFocusedView;
    public Season[] menu;
    final Handler clockHandler = new Handler();
    final Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            dateView.setText(AppUtils.getCurrentTime());
            clockHandler.postDelayed(this, AppUtils.getSecondsToNextMinute() * 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullscreen)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int layout = (!AppUtils.isTelevision(this) && phoneLayoutResId != 0) ? phoneLayoutResId : layoutResId;
        if (layout != 0) {
            setContentView(layout);
            loadingLayout = findViewById(R.id.loading_layout);
        }
        sourceId = getIntent().getStringExtra("idopt");
        userToken = AppUtils.getPreferenceString(this, "user_id");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (clockEnabled && dateView != null)
            clockTask.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        clockHandler.removeCallbacks(clockTask);
    }

    public void onCommonResume() {
        hideSystemUi();
    }

    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void showLoading() {
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.GONE);
    }

    /** A failed server call: the loading overlay goes and the no-connection dialog shows. */
    public void showNoInternetDialog(int statusCode, String errorMessage) {
        hideLoading();
        if (isFinishing())
            return;
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(R.string.no_connection_title)
                .setMessage(getString(R.string.no_connection_message) + " (" + statusCode + ") " + errorMessage)
                .setCancelable(true)
                .setPositiveButton(R.string.done, null)
                .show();
    }

    public void showError(int statusCode, String errorMessage) {
        showNoInternetDialog(statusCode, errorMessage);
    }

    /** A grid item got focus or was picked in an option grid. true when handled. */
    public boolean handleItemSelected(Object item) {
        return false;
    }

    /**
     * A grid item was clicked. A card opens its details: a series (type 9998) SeriesActivity, a film
     * ZoomActivity. An Integer (genre) and other items are left to the subclass.
     */
    public boolean handleItemClick(Object item) {
        if (!(item instanceof SeriesInfo))
            return false;
        SeriesInfo card = (SeriesInfo) item;
        if ("9998".equals(card.getIdOpt())) {
            SeriesActivity.currentSeries = card;
            startActivity(new Intent(this, SeriesActivity.class));
        } else {
            ZoomActivity.movie = card;
            startActivity(new Intent(this, ZoomActivity.class));
        }
        return true;
    }

    /** A key on a grid; origin tells which grid. Never null: callers unbox it. */
    public Boolean handleKeyEvent(int origin, KeyEvent event, Object source) {
        return false;
    }

    /** A card of the rows got focus; the screen shows it. */
    public void interceptOnSelectedMenu(SeriesInfo item) {
    }

    public void setMenu(Season[] menu) {
        this.menu = menu;
    }

    /** The menu lists its categories; picking one hands its genre id to handleItemClick. */
    public void showMenu(boolean show) {
        if (!show || menu == null)
            return;
        String[] titles = new String[menu.length];
        for (int i = 0; i < menu.length; i++)
            titles[i] = menu[i].getTitle();
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SeriesInfo[] cards = menu[which].getCards();
                        if (cards.length > 0) {
                            menuOptionId = cards[0].getIdOpt();
                            handleItemClick(cards[0].getIdCategoria());
                        }
                    }
                })
                .show();
    }

    /** Stops what the screen plays; screens with a player override it. */
    public void stopPlayer() {
    }
}
