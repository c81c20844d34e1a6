/*
 * Supplies the resources that views built from BML share: the activity, a view factory, the bmd
 * map, a validation service and an API request factory. A root environment is built from an
 * activity and makes its own default view factory. A child environment is built from a parent view
 * and takes each resource from that view's environment, so a child and its parent use the same
 * factory, bmd map, validation service and request factory.
 */
package com.lanmeza.boltbml.dom.bml;

import android.app.Activity;
import android.content.Context;

import com.lanmeza.boltbml.api.BBApiRequestFactory;
import com.lanmeza.boltbml.dom.bml.view.BBBmlNodeView;
import com.lanmeza.boltbml.validation.BBBmlValidationService;
import com.lanmeza.boltbml.view.factory.BBBmlViewFactory;
import com.lanmeza.boltbml.view.factory.BBDefaultBmlViewFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Default BML environment
 */
public class BBDefaultBmlEnv implements BBBmlEnv {

    /** Activity used to render BML as views */
    private final Activity activity;

    /** Context for activity */
    private final Context context;

    /** Parent Bml view */
    private final BBBmlNodeView parentView;

    /** Views */
    private final BBBmlViewFactory viewFactory;

    /** Form variables, mappings and data */
    private final Map<String, Object> bmd;

    private final BBBmlValidationService bbValidation;

    private final BBApiRequestFactory apiRequestFactory;

    /**
     * Create environment for activity, value stores and factories
     */
    public BBDefaultBmlEnv(final Activity activity,
                           final Map<String, Object> bmd,
                           final BBBmlValidationService bbValidation,
                           final BBApiRequestFactory apiRequestFactory) {

        this.activity = activity;
        // An Activity is a Context, so the context is the activity itself.
        this.context = this.activity;
        // Only environments built from a parent view have one; for a root, getParentView returns
        // null.
        this.parentView = null;
        this.viewFactory = new BBDefaultBmlViewFactory(activity);
        // A null bmd is replaced by an empty insertion-ordered map, so the root's getBmd does not
        // return null.
        this.bmd = bmd == null ? new LinkedHashMap<String, Object>() : bmd;
        this.bbValidation = bbValidation;
        this.apiRequestFactory = apiRequestFactory;
    }

    /**
     * Create environment from parent view
     */
    public BBDefaultBmlEnv(final BBBmlNodeView parentView) {

        // parentView and its environment must be non-null, or this throws before any field is set.
        this.activity = parentView.getEnv().getActivity();
        this.context = this.activity;
        this.parentView = parentView;
        this.viewFactory = parentView.getEnv().getViewFactory();
        // The parent's map instance is reused, not copied, so values written through any
        // environment on this chain are visible to all of them.
        this.bmd = parentView.getEnv().getBmd();
        this.bbValidation = parentView.getEnv().getBbValidation();
        this.apiRequestFactory = parentView.getEnv()
                .getApiRequestFactory();
    }

    /****************************************************************************
     * Getters and setters
     ***************************************************************************/

    public Activity getActivity() {
        return this.activity;
    }

    public Context getContext() {
        return this.context;
    }

    public BBBmlNodeView getParentView() {
        return this.parentView;
    }

    @Override
    public BBBmlViewFactory getViewFactory() {
        return this.viewFactory;
    }

    @Override
    public Map<String, Object> getBmd() {
        return this.bmd;
    }

    public BBBmlValidationService getBbValidation() {
        return this.bbValidation;
    }

    @Override
    public BBApiRequestFactory getApiRequestFactory() {
        return this.apiRequestFactory;
    }
}
