/*
 * Acts as the home-screen hub. The static instance and visible flags let the static openContent
 * send a ContentItem, by its layout id, to the detail, search, category, season, live, EPG,
 * settings or player screen. Instance methods redraw the info panel, arrows and background for the
 * focused item. Request code 2 returns from PIN entry and reopens the pending item, and code 3
 * reloads MainFragment's rows. playVideo and openLiveGuide fetch links or guide data
 * asynchronously and pass results through static fields before starting the next screen.
 */
package com.garvabex.tv.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvabex.tv.R;
import com.garvabex.tv.player.PlayerParams;
import com.garvabex.tv.player.VideoExampleActivity;
import com.garvabex.tv.settings.SettingsExampleActivity;
import com.garvabex.tv.util.AppUtils;
import com.a.a.api.ContentItem;
import com.a.a.api.EpgResponse;
import com.a.a.api.LinkItem;
import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.a.a.model.ChannelRequest;
import com.a.a.model.LinkRequestSource;
import com.melvarex.task.EpgTask;
import com.melvarex.task.LinkTask;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class MainActivity extends CommonActivity implements Observer {

    static String logTag = "MainActivity";
    /**
     * Set in onCreate; the static methods below reach the activity through it, so they need a
     * created MainActivity.
     */
    public static MainActivity instance;
    /**
     * True only between onResume and onPause. openContent uses it to start detail and season
     * screens for result, so rows reload on return, or with a plain start from another context.
     */
    public static boolean visible;
    Timer clockTimer;
    TimerTask clockTask;
    /**
     * Set by openLiveGuide together with timeOffset and epgTitles just before LiveActivityEpg
     * starts.
     */
    public static EpgResponse epgResponse;
    public static long timeOffset;
    public static String[] epgTitles;
    RelativeLayout ratingLayout;
    RelativeLayout infoLayout;
    TextView titleView;
    TextView yearView;
    TextView durationView;
    TextView descriptionView;
    TextView actorsView;
    TextView genreView;
    TextView versionView;
    TextView dateText;
    TextView posCountView;
    ImageView classificationView;
    ImageView posterView;
    ImageView backgroundView;
    ImageView upArrow;
    ImageView downArrow;
    LinearLayout extraLayout;
    LinearLayout actorsBox;
    LinearLayout genreBox;
    MaterialProgressBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        phoneLayoutResId = R.layout.activity_main_phone;
        layoutResId = R.layout.activity_main;
        super.onCreate(savedInstanceState);
        instance = this;
        loadingLayout = findViewById(R.id.loading_layout);
        versionView = findViewById(R.id.version);
        versionView.setText("v" + AppUtils.getVersionName(this));
        dateText = findViewById(R.id.date);
        posCountView = findViewById(R.id.txtPosCount);
        backgroundView = findViewById(R.id.imgBkg);
        upArrow = findViewById(R.id.imgUp);
        downArrow = findViewById(R.id.imgDown);
        infoLayout = findViewById(R.id.info);
        titleView = findViewById(R.id.title);
        yearView = findViewById(R.id.year);
        classificationView = findViewById(R.id.clasif);
        durationView = findViewById(R.id.duration);
        descriptionView = findViewById(R.id.description);
        actorsView = findViewById(R.id.actors);
        genreView = findViewById(R.id.genre);
        posterView = findViewById(R.id.poster);
        ratingBar = findViewById(R.id.rating);
        ratingLayout = findViewById(R.id.rlay_rating);
        extraLayout = findViewById(R.id.extra);
        actorsBox = findViewById(R.id.lin_actors);
        genreBox = findViewById(R.id.lin_genre);
    }

    /**
     * Code 2 with RESULT_OK reopens the item held by PasswordActivity, now marked as PIN-verified.
     * Code 3 reloads the rows after detail, season or category screens. Other codes, including 1
     * from settings and the player, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 2)
        {
            if (resultCode == RESULT_OK)
            {
                MainActivity.openContent(PasswordActivity.getPendingMovie(), this, true);
            }
        }
        else if(requestCode == 3)
        {
            MainFragment.instance.loadRows();
        }
    }

    /**
     * Returns false when the item's layout id is not handled here, or when it needs a PIN but its
     * layout id has no PIN route. Otherwise it returns true after starting the matching screen.
     */
    public static Boolean openContent(ContentItem model, Context context, Boolean isPinVerified){
        Boolean retVal = true;
        String code = model.getIdContent();
        // Only items whose getAllContent is "PIN" and that are not yet verified take this branch.
        // Of those, only "rgridgenre" goes to the password screen with request code 2;
        // onActivityResult then calls back here with isPinVerified true.
        if(!isPinVerified && model.getAllContent() != null && model.getAllContent().equals("PIN")){
            switch (model.getIdLayout()){
                case "rgridgenre":
                    PasswordActivity.isSetupMode = false;
                    PasswordActivity.setPendingMovie(model);
                    Intent passwordIntent = new Intent(instance, PasswordActivity.class);
                    instance.startActivityForResult(passwordIntent, 2);
                    break;
                default:
                    retVal = false;
            }
        } else {
            // Set for every routed item, including ids that fall to the default case.
            DetailActivity.sourceType = model.getIdLayout();
            switch (model.getIdLayout()){
                case "rpreview":
                    DetailFragment.setContent(model); //Movie details
                    Intent detailIntent = new Intent(context, DetailActivity.class);
                    if(visible)
                        instance.startActivityForResult(detailIntent, 3);
                    else
                        context.startActivity(detailIntent);
                    break;
                case "rsearch":
                    SearchFragment.setContentType(model.getContentType());
                    context.startActivity(new Intent(context, SearchActivity.class)); //Search
                    break;
                case "ryear":
                case "ralfabeto":
                case "rgenre":
                    ContentCategoriesFragment.setApiKey(model.getContentType());
                    ContentCategoriesFragmentLabel.setApiKey(model.getContentType());
                    context.startActivity(new Intent(context, ContentCategoriesActivity.class)); //Alphabetic, year or genre order
                    break;
                case "rplayer":
                    // Goes through instance because playVideo is an instance method, while the
                    // loading spinner is shown on the caller's context.
                    instance.playVideo(model, context); //Play video
                    break;
                case "repisodios":
                    SeasonFragment.setMovie(model);
                    SeasonFragmentLabel.setMovie(model);
                    Intent seasonIntent = new Intent(context, SeasonActivity.class);
                    if(visible)
                        instance.startActivityForResult(seasonIntent, 3);
                    else
                        context.startActivity(seasonIntent);
                    break;
                case "rgridsimple":
                case "rgridmaster":
                case "rgridgenre":
                    CategoryFragment.setCategoryId(model.getContentType());
                    Intent categoryIntent = new Intent(context, CategoryActivity.class);
                    // Always started from instance for result, even when the home screen is not
                    // visible.
                    instance.startActivityForResult(categoryIntent, 3);
                    break;
                case "repg":
                    if(AppUtils.getPreferenceBoolean(instance, "prefs_epg")){
                        LiveActivityEpg.epgId = code;
                        openLiveGuide();
                        break;
                    }
                    // Without the EPG preference, fall through to the plain live channel list
                case "rcanales":
                    LiveActivity.channelListId = code;
                    Intent intent = new Intent(context, LiveActivity.class);
                    instance.startActivity(intent); //Live stream
                    break;
                case "rsetting":
                    Intent settingsIntent = new Intent(instance, SettingsExampleActivity.class);
                    instance.startActivityForResult(settingsIntent, 1);
                    break;
                default:
                    retVal = false;
            }
        }
        return retVal;
    }

    /**
     * The context must be a CommonActivity, since its loading overlay is shown and then hidden.
     * Only the first link is used. The subtitle URL is kept only if it contains ".srt" and is set
     * to "" otherwise. The player always starts at position 0 with request code 1.
     */
    public void playVideo(final ContentItem currentModel, final Context context){
        ((CommonActivity)context).showLoading();
        ChannelRequest channelRequest = new ChannelRequest();
        channelRequest.setContentId(currentModel.getIdContent());
        channelRequest.setContentType(currentModel.getContentType());
        LinkRequestSource requestSource = new LinkRequestSource();
        requestSource.setChannelRequest(channelRequest);
        new LinkTask(new LinkTask.LinkListener(){
            @Override
            public void onLinksLoaded(LinkItem [] linkResponse) {
                if(linkResponse != null && linkResponse.length > 0){
                    PlayerParams.contentId = currentModel.getIdContent();
                    PlayerParams.subtitleUrl = linkResponse[0].getRurlmediasubt().contains(".srt") ? linkResponse[0].getRurlmediasubt() : "";
                    PlayerParams.optionId = currentModel.getIdOption();
                    PlayerParams.mediaUrl = linkResponse[0].getRurlmedia();
                    PlayerParams.movie = currentModel;
                    PlayerParams.episode = null;
                    VideoExampleActivity.resumePositionSec = 0;
                    Intent intent = new Intent(instance, VideoExampleActivity.class);
                    instance.startActivityForResult(intent, 1);
                }
                ((CommonActivity)context).hideLoading();
            }
            @Override
            public void onLinksError(int statusCode, String errorMessage) {
                Log.d(logTag, "Error: " + errorMessage);
                instance.showNoInternetDialog(statusCode,errorMessage);
            }
        }, instance).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestSource);
    }

    /**
     * Requests type-"0" guide data for the channel in LiveActivityEpg.epgId, which the caller must
     * set first.
     */
    public static void openLiveGuide(){
        ApiParams params = new ApiParams();
        params.setType("0");
        params.setChannelId(LiveActivityEpg.epgId);
        ApiRequest request = new ApiRequest();
        request.setParams(params);
        instance.showLoading();
        new EpgTask(new EpgTask.EpgListener(){
            @Override
            public void onEpgLoaded(EpgResponse epgModel) {
                // The guide screen reads its time and titles from the first item: none is a failed load.
                if (epgModel.getItems().isEmpty()) {
                    onEpgError(2, "Error: the guide has no items");
                    return;
                }
                epgResponse = epgModel;
                // Server time in seconds minus device time in seconds. For example, a server time
                // of 1000 with a device time of 990 gives 10, so adding it to device seconds gives
                // server time.
                timeOffset = Long.parseLong(epgModel.getItems().get(0).getTimeNow())-(System.currentTimeMillis()/1000);
                // The first item's text is a comma-separated list of titles; "a,b" becomes two
                // entries.
                epgTitles = epgModel.getItems().get(0).getText().split(",");
                instance.hideLoading();
                Intent intent = new Intent(instance, LiveActivityEpg.class);
                instance.startActivity(intent); //Live Stream with EPG
            }
            @Override
            public void onEpgError(int statusCode, String errorMessage) {
                instance.showNoInternetDialog(statusCode, errorMessage);
            }
        }, instance).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    public void setPosCount(String text){
        posCountView.setText(text);
    }

    public void setUpArrowVisible(boolean visible){
        upArrow.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setDownArrowVisible(boolean visible){
        downArrow.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBackgroundImage(Drawable background){
        backgroundView.setBackground(background);
    }

    /**
     * Hides the info panel and resets the background to the app colour in place of any item image.
     */
    public void clearInfo() {
        infoLayout.setVisibility(View.INVISIBLE);
        backgroundView.setBackgroundResource(R.color.app_color_1);
    }

    public void showInfo(ContentItem currentModel){
        if (currentModel != null) {
            infoLayout.setVisibility(View.VISIBLE);
            // Groups "5" and "0" hide the rating, extra, actors and genre boxes; every other group
            // shows all four.
            if(currentModel.getGroup().equals("5") || currentModel.getGroup().equals("0")){
                ratingLayout.setVisibility(View.INVISIBLE);
                extraLayout.setVisibility(View.INVISIBLE);
                actorsBox.setVisibility(View.INVISIBLE);
                genreBox.setVisibility(View.INVISIBLE);
            } else {
                ratingLayout.setVisibility(View.VISIBLE);
                extraLayout.setVisibility(View.VISIBLE);
                actorsBox.setVisibility(View.VISIBLE);
                genreBox.setVisibility(View.VISIBLE);
            }
            titleView.setText(currentModel.getTitle());
            yearView.setText(AppUtils.getYear(currentModel.getReleaseDate()));
            int res = AppUtils.getRatingIcon(currentModel.getRated());
            // A result of 0 or less means no icon matched, and the previous image is left in
            // place.
            if (res > 0)
                classificationView.setImageDrawable(getResources().getDrawable(res, getTheme()));
            durationView.setText(currentModel.getLenght().toString());
            descriptionView.setText(currentModel.getPlot());
            actorsView.setText(currentModel.getActors());
            genreView.setText(currentModel.getGenre());
            // A missing or non-numeric star rating shows as 0 rather than failing.
            try{
                ratingBar.setProgress(Integer.parseInt(currentModel.getStarRating()));
            } catch (Exception e) {
                ratingBar.setProgress(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        visible = true;
        dateText.setText(AppUtils.getCurrentTime());
        startClock();
        // Reloads the rows on every return to this screen, not only after request code 3.
        MainFragment.instance.loadRows();
    }

    @Override
    public void update(Observable observable, Object o) {
        String text = (String)o;
        if(text.equalsIgnoreCase("autoupdate_got_update")) {
            Log.i("AutoUpdateApkActivity", "Have just received update!");
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showUpdateDialog(instance);

                }
            });
        }
        if(text.equalsIgnoreCase("autoupdate_have_update")) {
            Log.i("AutoUpdateApkActivity", "There's an update available!");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
        stopClock();
    }

    /**
     * Leaves clockTimer set; startClock calls this and then replaces the timer.
     */
    private void stopClock() {
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer.purge();
        }
    }

    /**
     * Same minute-aligned, self-rescheduling clock as the login screen. It runs only between
     * onResume and onPause.
     */
    private void startClock() {
        stopClock();
        clockTimer = new Timer();
        clockTask = new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            dateText.setText(AppUtils.getCurrentTime());
                            startClock();
                        } catch (Exception e) {
                            Log.d(logTag, "Error: startTimer >> " + e.getMessage());
                        }
                    }
                });
            }
        };
        clockTimer.schedule(clockTask, AppUtils.getSecondsToNextMinute() * 1000);
    }

}
