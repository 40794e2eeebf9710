/*
 * Draws a programme guide and turns D-pad and touch input into selection and playback calls. Until
 * redraw runs, windowStart is 0. Drawing, key handling and touch handling all read the same
 * epgData, windowStart and firstRow. Selection changes normally go through select, which scrolls
 * the selection into view and pushes the chosen event to LiveActivityEpg.instance. Moving Up or
 * Down keeps the time position, so the selection lands on the programme airing at the same moment
 * in the next row.
 */
package com.garvabex.tv.epg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garvabex.tv.R;
import com.garvabex.tv.epg.domain.Channel;
import com.garvabex.tv.epg.domain.EpgEvent;
import com.garvabex.tv.view.LiveActivityEpg;
import com.garvabex.tv.view.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Programme guide: a channel column and, per channel, its events laid out on a two-hour time
 * window that starts at the half hour before now. The selection is a (channel, programme) pair; it
 * is drawn only while the guide has the logical focus (setFocus), and each change is shown in
 * LiveActivityEpg's programme panel. Keys come from LiveActivityEpg.onKeyDown, so the view itself
 * is not focusable.
 */
public class EPG extends View {

    private static final long HALF_HOUR = 30 * 60 * 1000L;
    /**
     * Four half hours make the two-hour window, so the time bar has four labels.
     */
    private static final long WINDOW = 4 * HALF_HOUR;

    private EpgClickListener clickListener;
    private EpgData epgData;
    /**
     * Both positions are -1 while nothing is selected; a row without a current event keeps
     * channelPosition but has programPosition -1.
     */
    private int channelPosition = -1;
    private int programPosition = -1;
    private boolean focus;
    private long windowStart;
    /**
     * Index of the channel drawn directly under the time bar; onDraw, onTouchEvent and
     * scrollToSelection all offset rows by it.
     */
    private int firstRow;
    /**
     * Id of the channel this view last started, so a second centre press on the same row goes
     * fullscreen instead of restarting playback.
     */
    private String playingChannelId;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private final int rowHeight;
    private final int timeBarHeight;
    private final int padding;
    private final int channelColor;
    private final int eventColor;
    private final int selectedColor;
    private final int timeBarColor;
    private final int nowLineColor;
    private final int textColor;

    public EPG(Context context) {
        this(context, null);
    }

    public EPG(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPG(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(false);
        rowHeight = getResources().getDimensionPixelSize(R.dimen.epg_row_height);
        timeBarHeight = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_height);
        padding = getResources().getDimensionPixelSize(R.dimen.epg_padding);
        paint.setTextSize(getResources().getDimension(R.dimen.epg_text_size));
        channelColor = ContextCompat.getColor(context, R.color.epg_channel_background);
        eventColor = ContextCompat.getColor(context, R.color.epg_event_background);
        selectedColor = ContextCompat.getColor(context, R.color.epg_event_selected);
        timeBarColor = ContextCompat.getColor(context, R.color.epg_time_bar);
        nowLineColor = ContextCompat.getColor(context, R.color.epg_now_line);
        textColor = ContextCompat.getColor(context, R.color.epg_text);
    }

    /**
     * The server's time in ms: the device clock plus the offset MainActivity took from the feed.
     */
    public static long getNow() {
        // timeOffset is scaled by 1000, so it is kept in seconds; an offset of 3600 adds one hour.
        return System.currentTimeMillis() + MainActivity.timeOffset * 1000;
    }

    public void setEPGClickListener(EpgClickListener listener) {
        clickListener = listener;
    }

    public void setEPGData(EpgData data) {
        epgData = data;
    }

    private boolean hasData() {
        return epgData != null && epgData.hasData();
    }

    /**
     * Scrolls to now and selects the current event of the selected row (the first row at the
     * start). Its one caller passes (null, false), so neither argument is read.
     */
    public void redraw(EpgEvent selected, boolean animate) {
        long now = getNow();
        // The window start is rounded down to the half hour; for example, 10:47 gives a window
        // from 10:30 to 12:30.
        windowStart = now - now % HALF_HOUR;
        if (!hasData()) {
            channelPosition = -1;
            programPosition = -1;
        } else {
            // This clamps the row into range: -1 at the start becomes 0, and an index past a
            // shorter list becomes the last row.
            int row = Math.max(0, Math.min(channelPosition, epgData.getChannelCount() - 1));
            select(row, currentProgram(row), true);
        }
        invalidate();
    }

    public void selectEvent(EpgEvent epgEvent, boolean scroll) {
        // The first row whose list has an event equal to the given one wins, and no change is made
        // if none matches.
        for (int c = 0; hasData() && c < epgData.getChannelCount(); c++) {
            int p = epgData.getEvents(c).indexOf(epgEvent);
            if (p >= 0) {
                select(c, p, scroll);
                return;
            }
        }
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
        invalidate();
    }

    public boolean getFocus() {
        return focus;
    }

    /**
     * Brings the selection back into view, e.g. after fullscreen.
     */
    public void refresh() {
        scrollToSelection();
        invalidate();
    }

    public void release() {
        // Only the touch listener is cleared; once it is null, onTouchEvent returns false.
        clickListener = null;
    }

    private int currentProgram(int row) {
        List<EpgEvent> events = epgData.getEvents(row);
        // The row's first event is asked for the current event, and the result is its index in
        // this row, or -1 if the row is empty or the event is not in the list.
        return events.isEmpty() ? -1 : events.indexOf(events.get(0).getCurrentEvent());
    }

    private void select(int row, int program, boolean scroll) {
        channelPosition = row;
        programPosition = program;
        if (scroll) {
            scrollToSelection();
        }
        // With no programme, the panel keeps showing the previous event; LiveActivityEpg.instance
        // must be set before any selection is made.
        if (program >= 0) {
            EpgEvent event = epgData.getEvent(row, program);
            LiveActivityEpg.instance.setSelectedEvent(event);
            LiveActivityEpg.instance.updateProgramInfo(event.getTitle(), "", event.getDescription(),
                    event.getPosterUrl(), event.getProgramTime());
        }
        invalidate();
    }

    private void scrollToSelection() {
        if (!hasData() || channelPosition < 0) {
            return;
        }
        // Uses at least one row so that a view with zero height still scrolls; for example, height
        // 700, a 60 px bar and 80 px rows give 8 visible rows.
        int visibleRows = Math.max(1, (getHeight() - timeBarHeight) / rowHeight);
        // The view scrolls as little as possible: with firstRow 0, 8 visible rows and selection
        // 10, firstRow becomes 3.
        if (channelPosition < firstRow) {
            firstRow = channelPosition;
        } else if (channelPosition >= firstRow + visibleRows) {
            firstRow = channelPosition - visibleRows + 1;
        }
        if (programPosition >= 0) {
            EpgEvent event = epgData.getEvent(channelPosition, programPosition);
            // For an event that ended before the window, the window is set to end at the half hour
            // after its last millisecond; an event ending at 10:00 gives last 9:59:59.999, rounded
            // down to 9:30, so the window runs from 8:00 to 10:00.
            if (event.getEnd() <= windowStart) {
                long last = event.getEnd() - 1;
                windowStart = last - last % HALF_HOUR - WINDOW + HALF_HOUR;
            } else if (event.getStart() >= windowStart + WINDOW) {
                // An event that starts after the window moves the window to begin at its own half
                // hour; an event that only partly overlaps the window leaves it unchanged.
                windowStart = event.getStart() - event.getStart() % HALF_HOUR;
            }
        }
    }

    /**
     * Takes the key-down events LiveActivityEpg passes on while the guide has the focus. Inline:
     * arrows move the selection, centre plays the selected channel or, if it plays already, goes
     * fullscreen. Fullscreen: centre toggles the programme info, up/down switch channel.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!hasData()) {
            return false;
        }
        Channel channel = epgData.getChannel(channelPosition);
        boolean center = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
        if (LiveActivityEpg.fullscreen) {
            if (center) {
                LiveActivityEpg.instance.toggleProgramInfo();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                switchChannel(channel.getPreviousChannel());
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                switchChannel(channel.getNextChannel());
            } else {
                return false;
            }
            return true;
        }
        if (center) {
            LiveActivityEpg.instance.showChannel(channel);
            // playingChannelId starts out null, so the first centre press always starts playback.
            if (channel.getId().equals(playingChannelId)) {
                LiveActivityEpg.instance.setFullscreen(true);
            } else {
                playingChannelId = channel.getId();
                LiveActivityEpg.instance.onChannelSelected(channel);
            }
            return true;
        }
        int count = epgData.getEvents(channelPosition).size();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                moveToRow(channelPosition - 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveToRow(channelPosition + 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left on the first programme and Right on the last still return true, so the key
                // is consumed and the selection stays in the guide.
                if (programPosition > 0) {
                    select(channelPosition, programPosition - 1, true);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (programPosition >= 0 && programPosition < count - 1) {
                    select(channelPosition, programPosition + 1, true);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Selects, in the given row, the event that overlaps the selection's start (or the window's
     * start, if later), else the nearest one. Rows past either end are ignored.
     */
    private void moveToRow(int row) {
        if (row < 0 || row >= epgData.getChannelCount()) {
            return;
        }
        // If the selected programme ran from 9:00 to 11:00 and the window starts at 10:30, the
        // target time is 10:30.
        long time = programPosition < 0 ? getNow()
                : Math.max(windowStart, epgData.getEvent(channelPosition, programPosition).getStart());
        List<EpgEvent> events = epgData.getEvents(row);
        int best = -1;
        long bestDistance = Long.MAX_VALUE;
        for (int p = 0; p < events.size(); p++) {
            EpgEvent event = events.get(p);
            // The end time is exclusive, so time equal to an end counts as 1 ms away; with time
            // 10:30, an event from 9:00 to 10:00 is 30 min + 1 ms away and one from 11:00 to 12:00
            // is 30 min away, so the latter wins, and the strict < keeps the earlier event on a
            // tie.
            long distance = time < event.getStart() ? event.getStart() - time
                    : time >= event.getEnd() ? time - event.getEnd() + 1 : 0;
            if (distance < bestDistance) {
                best = p;
                bestDistance = distance;
            }
        }
        // A row with no events still becomes the selected row, with programPosition -1.
        select(row, best, true);
    }

    private void switchChannel(Channel channel) {
        // The channel's own index is used as its row, so the channel order must match the row
        // order in epgData.
        int row = channel.getIndex();
        select(row, currentProgram(row), true);
        LiveActivityEpg.instance.showChannel(channel);
        playingChannelId = channel.getId();
        LiveActivityEpg.instance.onChannelSelected(channel);
        LiveActivityEpg.instance.showProgramInfo();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData() || clickListener == null) {
            return false;
        }
        // The row is computed before the y check; integer division truncates toward zero, so a
        // touch in the time bar, such as y 10 with a 60 px bar and 80 px rows, would map to
        // firstRow, and that is why y is checked next.
        int row = firstRow + ((int) event.getY() - timeBarHeight) / rowHeight;
        // Every other action is consumed so that the gesture keeps arriving; only ACTION_UP acts
        // on it.
        if (event.getAction() != MotionEvent.ACTION_UP || event.getY() < timeBarHeight
                || row >= epgData.getChannelCount()) {
            return true;
        }
        int column = getWidth() / 5;
        if (event.getX() < column) {
            clickListener.onChannelClicked(row, epgData.getChannel(row));
            return true;
        }
        // This maps x linearly onto the window: with width 1000 the column is 200, so x 600 gives
        // 400 × 7,200,000 / 800 = 3,600,000 ms, one hour after windowStart.
        long time = windowStart + (long) ((event.getX() - column) * WINDOW / (getWidth() - column));
        List<EpgEvent> events = epgData.getEvents(row);
        // There is no break, so every event that covers the time is reported, including
        // overlapping ones.
        for (int p = 0; p < events.size(); p++) {
            if (events.get(p).getStart() <= time && time < events.get(p).getEnd()) {
                clickListener.onEventClicked(row, p, events.get(p));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            return;
        }
        int width = getWidth();
        int column = width / 5;
        // With width 1000, the 800 px left after the column cover two hours, so each half hour is
        // 200 px wide.
        float pxPerMs = (width - column) / (float) WINDOW;
        long windowEnd = windowStart + WINDOW;
        paint.setColor(timeBarColor);
        canvas.drawRect(0, 0, width, timeBarHeight, paint);
        for (long t = windowStart; t < windowEnd; t += HALF_HOUR) {
            float x = column + (t - windowStart) * pxPerMs;
            drawText(canvas, timeFormat.format(new Date(t)), x, 0, x + HALF_HOUR * pxPerMs, timeBarHeight);
        }
        for (int c = firstRow; c < epgData.getChannelCount(); c++) {
            int top = timeBarHeight + (c - firstRow) * rowHeight;
            // Rows are drawn until one would start below the view, so the last row may be cut off
            // at the bottom.
            if (top >= getHeight()) {
                break;
            }
            // The -1 on the bottom, and on the right edges, leaves a one-pixel gap between cells.
            int bottom = top + rowHeight - 1;
            paint.setColor(channelColor);
            canvas.drawRect(0, top, column - 1, bottom, paint);
            drawText(canvas, epgData.getChannel(c).getName(), 0, top, column - 1, bottom);
            List<EpgEvent> events = epgData.getEvents(c);
            for (int p = 0; p < events.size(); p++) {
                EpgEvent event = events.get(p);
                if (event.getEnd() <= windowStart || event.getStart() >= windowEnd) {
                    continue;
                }
                // Start and end are clamped to the window, so an event crossing either edge fills
                // only its visible part.
                float left = column + Math.max(0, event.getStart() - windowStart) * pxPerMs;
                float right = column + Math.min(WINDOW, event.getEnd() - windowStart) * pxPerMs - 1;
                // A selection with no focus is kept but not highlighted.
                boolean selected = focus && c == channelPosition && p == programPosition;
                paint.setColor(selected ? selectedColor : eventColor);
                canvas.drawRect(left, top, right, bottom, paint);
                drawText(canvas, event.getTitle(), left, top, right, bottom);
            }
        }
        long now = getNow();
        // The now line is hidden whenever the window has been scrolled away from the current time.
        if (now >= windowStart && now < windowEnd) {
            float x = column + (now - windowStart) * pxPerMs;
            paint.setColor(nowLineColor);
            canvas.drawRect(x - 1, timeBarHeight, x + 1, getHeight(), paint);
        }
    }

    private void drawText(Canvas canvas, String text, float left, float top, float right, float bottom) {
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        paint.setColor(textColor);
        // The baseline sits a third of the text size below the cell's middle to centre the text
        // roughly, and the clip keeps long titles inside their cell.
        canvas.drawText(text, left + padding, (top + bottom) / 2 + paint.getTextSize() / 3, paint);
        canvas.restore();
    }
}
