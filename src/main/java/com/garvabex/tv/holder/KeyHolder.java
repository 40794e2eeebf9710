/*
 * A single key of an on-screen numeric keypad. bind shows the label and, on click, maps the key's
 * position index to a key string sent to PasswordActivity.instance.handleKey.
 */
package com.garvabex.tv.holder;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvabex.tv.R;
import com.garvabex.tv.view.PasswordActivity;

public class KeyHolder extends Presenter.ViewHolder {
    String logTag = "KeyHolder";
    private TextView title;
    private RelativeLayout mainLayout;
    private BaseCardView cardLabel;

    public KeyHolder(View itemView) {
        super(itemView);

        cardLabel = itemView.findViewById(R.id.card_label);
        title = itemView.findViewById(R.id.title);
        mainLayout = itemView.findViewById(R.id.rlay_main);
    }

    public void bind(final Context context, final String label,final int index) {
        title.setText(label);

        cardLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Positions 0 to 8 send digits "1" to "9", e.g. index 4 sends "5". Position 9
                // sends "cancel", 10 sends "0" and 11 sends "done". The default case covers every
                // other index.
                switch (index){
                    case 10:
                        // Uses the static PasswordActivity.instance, which must be set when a key
                        // is clicked.
                        PasswordActivity.instance.handleKey("0");
                        break;
                    case 11:
                        PasswordActivity.instance.handleKey("done");
                        break;
                    case 9:
                        PasswordActivity.instance.handleKey("cancel");
                        break;
                    default:
                        PasswordActivity.instance.handleKey(String.valueOf(index + 1));
                        break;

                }
            }
        });
    }

    /**
     * Off-state background is colorPrimaryDark here, while the other card holders use app_color_1.
     */
    public void setHighlighted(boolean value) {
        if (value) {
            mainLayout.setBackgroundResource(R.color.app_color_4);
        } else {
            mainLayout.setBackgroundResource(R.color.colorPrimaryDark);
        }
    }
}
