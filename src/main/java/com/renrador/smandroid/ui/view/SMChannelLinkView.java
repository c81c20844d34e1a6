/*
 * Builds a tappable channel tile from a JSON config. After inflation, initWithConfig must run to
 * fill in the title, the show airing now and the logo, which is loaded through the image cache.
 * The logo box is reshaped to a portrait ratio from its layout width. Tapping the tile opens
 * SMChannelListActivity and hands over the config as a JSON string along with the title.
 * getCurrentShow reads the stored config, so that field has to be set before it runs.
 */
package com.renrador.smandroid.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.factory.SMImageFactory;
import com.renrador.smandroid.ui.activity.SMChannelListActivity;
import com.renrador.smandroid.ui.utils.DateUtils;
import com.renrador.smandroid.ui.utils.ViewUtils;
import com.renrador.smandroid.utils.JsonUtils;

import java.text.ParseException;
import java.util.Date;

public class SMChannelLinkView extends RelativeLayout {

    private SMImageButton channelLogo;
    private JsonObject config;

    public SMChannelLinkView(Context context) {
        this(context, null);
    }

    public SMChannelLinkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SMChannelLinkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.merge_channel_link_view, this);
    }

    public void initWithConfig(final Activity activity, final JsonObject config, final String title) {
        this.config = config;

        channelLogo = (SMImageButton) findViewById(R.id.channel_logo);
        int channelLogoWidth = channelLogo.getLayoutParams().width;
        // Height is the width scaled by 16/9, so a 90 px width gives a 160 px height, a 9:16
        // portrait box.
        channelLogo.getLayoutParams().height = (int) (channelLogoWidth / 9.0F * 16.0F);

        ((TextView) findViewById(R.id.channel_link_title_text)).setText(title);
        // Without a current show, or a show with no title key, the show label keeps whatever text
        // the layout gave it.
        if(getCurrentShow() != null && getCurrentShow().has("title")) {
            ((TextView) findViewById(R.id.channel_link_show_title)).setText(getCurrentShow().get("title").getAsString());
        }

        SMImageFactory.getFactory().getImageUsingCache(config.get("imageURL").getAsString(), channelLogo, activity);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent channelIntent = new Intent(activity, SMChannelListActivity.class);
                // The config travels as a string, so the receiving activity has to parse it back
                // into JSON.
                channelIntent.putExtra("INTENT_EXTRA_CONFIG", JsonUtils.jsonToString(config));
                channelIntent.putExtra("INTENT_EXTRA_TITLE", title);
                ViewUtils.startActivityWithDefaultAnimation(channelIntent, activity);
            }
        });
    }

    /**
     * Returns the first program whose start lies in the past and whose end lies in the future, or
     * null if there is none. A missing or non-array programs key is treated as an empty list, so
     * the result is then null.
     */
    private JsonObject getCurrentShow() {
        JsonArray programs;
        if(config != null && config.has("programs") && config.get("programs").isJsonArray()) {
            programs = config.get("programs").getAsJsonArray();
        } else {
            programs = new JsonArray();
        }
        for(JsonElement showEl : programs) {
            JsonObject show = showEl.getAsJsonObject();
            Date showStart, showStop;
            try {
                showStart = DateUtils.parseSecondaryServerDate(show.get("startTime").getAsString());
                showStop = DateUtils.parseSecondaryServerDate(show.get("endTime").getAsString());
                if(DateUtils.isInPast(showStart) && DateUtils.isInFuture(showStop)) {
                    return show;
                }
            } catch(ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
