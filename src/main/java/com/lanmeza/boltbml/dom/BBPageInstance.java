/*
 * Exposes a page's settings from its map, each accessor passing one key and its item class to
 * initFromKey and returning the resulting typed instance. The accessors fall into metadata (title
 * and section list), menu buttons, and lifecycle hooks made of one condition and three actions.
 */
package com.lanmeza.boltbml.dom;

import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;

import java.util.Map;

public class BBPageInstance extends BBBaseConfigInstance {
    public BBPageInstance(Map<String, Object> map, BBAndroidEnvironment env) {
        super(map, env);
    }

    // Metadata
    public BBTextInstance getTitle() {
        return initFromKey("title", BBText.class);
    }

    public BBSectionListInstance getSectionList() {
        return initFromKey("sectionList", BBSectionList.class);
    }

    // Menu
    public BBButtonInstance getLeftButton() {
        return initFromKey("leftButton", BBButton.class);
    }

    public BBButtonInstance getRightButton() {
        return initFromKey("rightButton", BBButton.class);
    }

    public BBButtonInstance getDeviceBackButton() {
        return initFromKey("deviceBackButton", BBButton.class);
    }

    // Lifecycle
    public BBConditionInstance backCondition() {
        return initFromKey("backCondition", BBCondition.class);
    }

    public BBActionInstance getOnLoadAction() {
        return initFromKey("onLoadAction", BBAction.class);
    }

    public BBActionInstance willDisplayAction() {
        return initFromKey("willDisplayAction", BBAction.class);
    }

    public BBActionInstance didDisplayAction() {
        return initFromKey("didDisplayAction", BBAction.class);
    }

}
