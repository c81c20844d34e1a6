/*
 * Turns a button config into a view: getButton reads the "type" key and asks the environment's
 * BBViewFactory for the matching button. getTitle and getOnClickAction resolve a new child
 * instance from their keys on every call.
 */
package com.lanmeza.boltbml.dom;

import android.view.View;

import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;
import com.lanmeza.boltbml.view.factory.BBViewFactory;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class BBButtonInstance extends BBBaseConfigInstance {

    private static final long serialVersionUID = -5309330323287170690L;

    public BBButtonInstance(Map<String, Object> map, BBAndroidEnvironment env) {
        super(map, env);
    }

    public BBTextInstance getTitle() { return this.<BBTextInstance,BBText>initFromKey("title", BBText.class); }
    public BBActionInstance getOnClickAction() { return this.<BBActionInstance,BBAction>initFromKey("onClickAction", BBAction.class); }

    /**
     * TEXT, ACTIONTEXT and DESTROYTEXT differ only in the factory method used; each passes the
     * resolved title, or null when there is no title instance. SPINNER uses no title, and any
     * other or missing type returns null, so callers must handle a null view.
     */
    public View getButton() {
        View view = null;

        final BBViewFactory viewFactory = env.getViewFactory();
        final String type = MapUtils.getString(map, "type");
        if ("TEXT".equals(type)) {
            final BBTextInstance titleInst = getTitle();

            String title = titleInst != null ?
                    titleInst.getString() :
                    null;
            view = viewFactory.buttonWithTitle(title);
        }
        else if ("ACTIONTEXT".equals(type)) {
            final BBTextInstance titleInst = getTitle();
            String title = titleInst != null ?
                    titleInst.getString() :
                    null;
            view = viewFactory.buttonWithActionTitle(title);
        }
        else if ("DESTROYTEXT".equals(type)) {
            final BBTextInstance titleInst = getTitle();
            String title = titleInst != null ?
                    titleInst.getString() :
                    null;
            view = viewFactory.buttonWithDestroyTitle(title);
        }
        else if ("SPINNER".equals(type)) {
            view = viewFactory.buttonWithSpinner();
        }

        return view;
    }

}
