/*
 * Resolves the parts of one section from its definition map, building each text, action or row
 * list on demand in this instance's environment. The row list is the only part that is cached; it
 * is stored in the environment so that repeated calls reuse the same instance.
 */
package com.lanmeza.boltbml.dom;

import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;

import java.util.Map;

import roboguice.util.Ln;

public class BBSectionInstance extends BBBaseConfigInstance {
    public BBSectionInstance(Map<String, Object> map, BBAndroidEnvironment env) {
        super(map, env);
    }

    public BBTextInstance getTitle() {
        return initFromKey("title", BBText.class);
    }

    public BBTextInstance getSubtitle() {
        return initFromKey("subtitle", BBText.class);
    }

    public BBTextInstance getFooterTitle() {
        return initFromKey("footerTitle", BBText.class);
    }

    public BBActionInstance getFooterAction() {
        return initFromKey("footerAction", BBAction.class);
    }

    public void doFooterAction() {
        Ln.i("doFooterAction");
        // Failures of the footer action are only logged; the caller gets no result or error back
        // from this method.
        getFooterAction().execute(new BBCallback<Void>() {
            @Override
            public void call(Exception e, Void value) {
                if (e != null) {
                    Ln.w(e, "doFooterAction Error");
                } else {
                    Ln.i("doFooterAction Complete");
                }
            }
        });
    }

    public BBRowListInstance getRowList() {
        // The row list is built once per environment and stored under "BBSectionInstance.rowList";
        // a null value or a value of another type there causes a rebuild.
        Object result = env.getVariable("BBSectionInstance.rowList");
        if (result == null || !(result instanceof BBRowListInstance)) {
            BBRowListInstance ril = initFromKey("rowList", BBRowList.class);
            env.putResolvedVariable("BBSectionInstance.rowList", ril);
            result = ril;
        }

        return (BBRowListInstance) result;
    }
}
