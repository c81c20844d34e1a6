/*
 * Turns one row's map into an Android list cell, or wraps an existing view when the row was built
 * around one. viewForContainer reads the map's "type": INFO and FIELD cells come from the
 * environment's view factory, filled by the title, subtitle or value, badge, accessory and enabled
 * getters; any other type shows the raw map. The getters evaluate the map against the environment
 * on every call, so the wrapper's update can refill the same view with current values. Rows with
 * an "action" key get a click listener.
 */
package com.lanmeza.boltbml.dom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmeza.boltbml.R;
import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;
import com.lanmeza.boltbml.view.factory.BBViewFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

public class BBRowInstance extends BBBaseConfigInstance {
    /**
     * Set only by the no-map constructor; when non-null, viewForContainer returns it wrapped and
     * never reads the map.
     */
    private View bmlNodeView;

    public BBRowInstance(Map<String, Object> map, BBAndroidEnvironment env) {
        super(map, env);
    }

    // Special Constructor, no map
    public BBRowInstance(View bmlNodeView, BBAndroidEnvironment env) {
        // The empty map means every map-based getter finds no key, so title, badge and value come
        // back null and getEnabled returns true.
        super(new HashMap<String, Object>(), env);
        this.bmlNodeView = bmlNodeView;
    }

    // Metadata
    public String getTitleString() {
        String titleString = null;
        // Null only when the key is absent; a present "title" is always resolved through the
        // environment.
        if (map.containsKey("title")) {
            BBText titleText = new BBText(map.get("title"));
            BBTextInstance titleTextInst = titleText.getInstance(env);
            titleString = titleTextInst.getString();
        }
        return titleString;
    }

    public String getSubtitleString() {

        String subTitleString;
        BBTextListInstance textList = initFromKey("subTitles", BBTextList.class);
        // If we don't have a text list return null
        if (textList == null) {
            // A missing list gives null, but a list whose entries are all blank gives an empty
            // string instead.
            subTitleString = null;
        }
        else {
            // Create a nice new line separated list. Skip blank entries
            StringBuffer sb = new StringBuffer();
            // Blank entries are dropped and the rest joined by newlines, e.g. "A", " ", "B"
            // becomes "A\nB" with no leading or trailing separator.
            List<BBTextInstance> texts = textList.getTexts();
            for (BBTextInstance bbTextInstance : texts) {
                String subtitle = bbTextInstance.getString();
                if (StringUtils.isNotBlank(subtitle)) {
                    // If there is already something in the buffer add a new line separator
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(subtitle);
                }
            }
            subTitleString = sb.toString();
        }
        return subTitleString;
    }

    public String getBadgeTitleString() {
        BBTextInstance badgeTitleInst = null;
        if (map.containsKey("badgeTitle")) {
            BBText badgeTitle = new BBText(map.get("badgeTitle"));
            badgeTitleInst = badgeTitle.getInstance(env);
        }
        // Null both when the key is absent and when no instance could be built from it.
        return badgeTitleInst != null ? badgeTitleInst.getString() : null;
    }

    public String getValueString() {
        String valueString = null;
        // The containsKey guard means a missing "value" gives null rather than resolving an absent
        // key.
        if (map.containsKey("value")) {
            BBTextInstance valueTextInst = initFromKey("value", BBText.class);
            valueString = valueTextInst.getString();
        }
        return valueString;
    }

    public BBAccessoryType getAccessoryType() {
        BBTextInstance textInst = initFromKey("accessory", BBText.class);
        // Upper-casing with Locale.ROOT makes a lower-case name such as "detail" match the enum
        // constant on any device locale; EnumUtils.getEnum returns null for a null or unmatched
        // name instead of throwing.
        String s= textInst == null ? null : StringUtils.upperCase(textInst.getString(), Locale.ROOT);
        return EnumUtils.getEnum(BBAccessoryType.class, s);
    }

    public boolean getEnabled() {
        BBConditionInstance cond = initFromKey("enabled", BBCondition.class);
        // A row with no "enabled" condition is treated as enabled.
        return cond == null ? true : cond.eval();
    }

    public BBUpdateableViewWrapper viewForContainer(final ViewGroup root) {
        BBUpdateableViewWrapper wrapper;
        // A wrapped existing view takes precedence over any cell type in the map.
        if (bmlNodeView != null) {
            wrapper = new BBUpdateableViewWrapper(bmlNodeView);
        } else {
            final BBViewFactory viewFac = getEnv().getViewFactory();
            String type = MapUtils.getString(map, "type");

            // Info cell
            if ("INFO".equals(type)) {
                // Make our view
                wrapper = new BBUpdateableViewWrapper(prepareView(viewFac.infoCellWithTitle(root, getTitleString(),
                                getSubtitleString(), getBadgeTitleString(), getAccessoryType(), getEnabled()))) {
                    // When an update is called re-setup our view
                    @Override
                    public void update() {
                        // The getters run again here against the already-built view, so changed
                        // variables show without creating a new cell.
                        viewFac.setupInfoCellWithTitle(getView(), BBRowInstance.this.getTitleString(),
                                BBRowInstance.this.getSubtitleString(), BBRowInstance.this.getBadgeTitleString(),
                                BBRowInstance.this.getAccessoryType(), BBRowInstance.this.getEnabled());
                    }
                };
            }

            // Field cell
            else if ("FIELD".equals(type)) {
                // Same as INFO but shows the resolved "value" text in place of the joined
                // subtitles.
                wrapper = new BBUpdateableViewWrapper(prepareView(viewFac.fieldCellWithTitle(root, getTitleString(),
                                getValueString(), getBadgeTitleString(), getAccessoryType(), getEnabled()))) {
                    @Override
                    public void update() {
                        viewFac.setupFieldCellWithTitle(getView(), BBRowInstance.this.getTitleString(),
                                BBRowInstance.this.getValueString(), BBRowInstance.this.getBadgeTitleString(),
                                BBRowInstance.this.getAccessoryType(), BBRowInstance.this.getEnabled());
                    }
                };
            }

            // Unsupported cell: show the raw map
            else {
                // This fallback skips prepareView, so it never gets a click listener, and its
                // plain wrapper has no update override.
                unsupportedType(type);
                View view = viewFac.infoCellWithTitle(root,null, null, null, null, true);
                view.setBackgroundResource(R.color.bb_lightBlue);
                ((TextView)view.findViewById(R.id.infoCellText1)).setText(map.toString());
                view.findViewById(R.id.infoCellText1).setVisibility(View.VISIBLE);
                wrapper = new BBUpdateableViewWrapper(view);
            }
        }
        return wrapper;
    }

    // Add listener and any other type that might apply to all views
    private View prepareView(View view) {
        // Leaves the view's existing listener untouched when the row has no action.
        View.OnClickListener clickListener = getClickListener();
        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }
        return view;
    }

    // Click listener
    private BBActionInstance getAction() {
        return initFromKey("action", BBAction.class);
    }

    private View.OnClickListener getClickListener() {
        // The action is resolved on each click, not when the listener is made, so it reflects the
        // environment at tap time, and a null result is ignored.
        return map.containsKey("action") ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BBActionInstance action = getAction();
                if (action != null) {
                    action.execute(null);
                }
            }
        } : null;
    }
}
