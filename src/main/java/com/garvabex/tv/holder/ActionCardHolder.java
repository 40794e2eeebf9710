/*
 * Binds an ActionItem into a card chosen by its action type. Type 0 turns the item view into an
 * invisible spacer whose height comes from the item's number value. Types 1 and 2 show the title
 * and description, and a click starts stream fetching for the content id. Type 3 shows only the
 * title, and a click toggles a favorite. A second switch gives the clickable types their saved
 * card size back and adds focus styling, so one recycled holder can serve every type in turn.
 */
package com.garvabex.tv.holder;

import android.graphics.Color;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.api.ActionItem;
import com.garvabex.tv.R;
import com.garvabex.tv.player.VideoExampleActivity;
import com.garvabex.tv.view.DetailFragment;

public class ActionCardHolder extends Presenter.ViewHolder {
    String logTag = "CardHolder";

    TextView titleView;
    TextView descriptionView;
    BaseCardView actionCard;
    LinearLayout contentsLayout;
    RelativeLayout backgroundLayout;
    View rootView;
    /**
     * Layout params the item view had when this holder was created, before any bind; a spacer bind
     * swaps in its own, and types 1 to 3 put these back.
     */
    ViewGroup.LayoutParams cardParams;

    public ActionCardHolder(View itemView) {
        super(itemView);

        rootView = itemView;
        // Captured here because a later type 0 bind replaces the view's params, and nothing else
        // keeps the card's normal size.
        cardParams = itemView.getLayoutParams();
        titleView = itemView.findViewById(R.id.tv_title);
        descriptionView = itemView.findViewById(R.id.tv_description);
        actionCard = itemView.findViewById(R.id.lin_action);
        contentsLayout = itemView.findViewById(R.id.lin_contents);
        backgroundLayout = itemView.findViewById(R.id.rlay_background);
    }

    public void bindAction(final ActionItem action) {

        // A type other than 0 to 3 matches no case in either switch and leaves the views as the
        // previous bind left them.
        switch (action.getActionType()) {
            case 0:
                // Width 0 and a height in pixels taken from the number value, e.g. a value of 40
                // gives a 0 by 40 px spacer.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, action.getNumberValue());
                rootView.setLayoutParams(layoutParams);
                // INVISIBLE, unlike GONE, keeps the view's space in the layout, so the spacer
                // still takes up its height.
                rootView.setVisibility(View.INVISIBLE);
                break;
            case 1:
            case 2: //set data in general cards
                titleView.setText(action.getTitle());
                descriptionView.setText(action.getDescription());
                descriptionView.setVisibility(View.VISIBLE);

                // Set on every bind, so a recycled card never keeps the click action of the item
                // it showed before.
                actionCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The resume position is stored before fetchStreams is called, so it is already
                        // set when the fetch starts.
                        VideoExampleActivity.resumePositionSec = (action.getNumberValue());
                        // The content id is passed as a string, e.g. id 123 becomes "123".
                        DetailFragment.fetchStreams(String.valueOf(action.getContentId()));
                    }
                });
                break;
            case 3: //set favorite card
                titleView.setText(action.getTitle());

                // Favorite cards show only the title. Types 1 and 2 make the description visible
                // again.
                descriptionView.setVisibility(View.GONE);
                actionCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the content id and the number value of this item as they were at
                        // bind time.
                        DetailFragment.toggleFavorite(action.getContentId(), action.getNumberValue());
                    }
                });
                break;
        }

        // Only the three clickable types get focus styling. Type 0 spacers are invisible and get
        // none. A holder last bound to a spacer gets its card size and visibility back.
        switch (action.getActionType()){
            case 1:
            case 2:
            case 3:
                rootView.setLayoutParams(cardParams);
                rootView.setVisibility(View.VISIBLE);
                // Focused cards get their contents scaled to 1.2, a fully opaque background and
                // white text. Unfocused cards go back to scale 1, a background alpha of 0.10 and
                // light gray text.
                actionCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if(hasFocus){
                            contentsLayout.setScaleX(1.2f);
                            contentsLayout.setScaleY(1.2f);
                            backgroundLayout.setAlpha(1.0f);

                            titleView.setTextColor(Color.WHITE);
                            descriptionView.setTextColor(Color.WHITE);
                        } else {
                            contentsLayout.setScaleX(1);
                            contentsLayout.setScaleY(1);
                            backgroundLayout.setAlpha(0.10f);

                            // The unfocused color is read from resources on each focus change,
                            // through the root view's Resources.
                            titleView.setTextColor(rootView.getResources().getColor(R.color.lightGray));
                            descriptionView.setTextColor(rootView.getResources().getColor(R.color.lightGray));
                        }
                    }
                });
                break;
        }
    }
}
