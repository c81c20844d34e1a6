/*
 * Abstract base for views that render one form field into a LinearLayout and mirror its value into
 * a shared string map held by the env. A static factory picks the concrete subclass by field type,
 * and container subclasses call addSubfieldsTo, which runs that factory for each child and appends
 * the results. Construction builds a dotted key from the parent view's key and the node id, and
 * that key is used for every write through setValueOnBmd. Visibility changes add or remove the
 * view's value from the map, and validation rules from the node are collected for subclasses to
 * query.
 */
package com.lanmeza.boltbml.dom.bml.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivo.commons.bml.field.BmlAddressField;
import com.mirivo.commons.bml.field.BmlBooleanField;
import com.mirivo.commons.bml.field.BmlField;
import com.mirivo.commons.bml.field.BmlField.BmlFieldType;
import com.mirivo.commons.bml.field.BmlFieldSet;
import com.mirivo.commons.bml.field.BmlFieldValidationRules;
import com.mirivo.commons.bml.field.BmlLabelField;
import com.mirivo.commons.bml.field.BmlMMYYYYDateField;
import com.mirivo.commons.bml.field.BmlRadioField;
import com.mirivo.commons.bml.field.BmlSelectField;
import com.mirivo.commons.bml.field.BmlTextField;
import com.mirivo.commons.bml.field.validation.BmlValidationRule;
import com.lanmeza.boltbml.R;
import com.lanmeza.boltbml.dom.bml.BBDefaultBmlEnv;
import com.lanmeza.boltbml.dom.bml.view.question.BBBmlAddressView;
import com.lanmeza.boltbml.dom.bml.view.question.BBBmlBooleanView;
import com.lanmeza.boltbml.dom.bml.view.question.BBBmlLabelView;
import com.lanmeza.boltbml.dom.bml.view.question.BBBmlMMYYYYTextView;
import com.lanmeza.boltbml.dom.bml.view.question.BBBmlRadioView;
import com.lanmeza.boltbml.dom.bml.view.question.BBBmlSelectView;
import com.lanmeza.boltbml.dom.bml.view.question.BBBmlTextView;
import com.lanmeza.boltbml.view.factory.BBBmlViewFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

/**
 * View object for a BmlNode
 *
 * Renders BmlNode, contains state around rules and supports validation
 *
 * Uses Android LinearLayout as base container to layout sub-elements
 *
 */
public abstract class BBBmlNodeView<N extends BmlField>  {

    protected final Activity activity;
    protected final Context context;
    protected final BBBmlViewFactory viewFac;
    protected final BBDefaultBmlEnv env;
    /**
     * Root container, created by the view factory before initBase runs, since initBase sets its
     * orientation, tag and click listener.
     */
    protected final LinearLayout layout;
    protected final N node;
    /**
     * Segment for this node alone, taken from the constructor id or else from the node's own id;
     * may be null.
     */
    protected String bmlNodeId;
    /**
     * Full dotted key into the shared map; for example, parent "applicant" plus node "name" gives
     * "applicant.name".
     */
    protected String bmlId;
    /**
     * Child views in insertion order, filled only through addNodeView.
     */
    protected List<BBBmlNodeView> nodeViews=new ArrayList<BBBmlNodeView>();
    protected List<BmlValidationRule> validationRules=new ArrayList<BmlValidationRule>();
    /**
     * Starts true, so values are written to the map until the view is hidden.
     */
    private boolean bmdVisibility=true;
    /**
     * Starts true; this class only stores the flag.
     */
    private boolean readOnly=true;

    /**
     * Without an explicit id, the node's own id becomes this view's segment.
     */
    public BBBmlNodeView(N node, BBDefaultBmlEnv env) {
        this.env=env;
        this.node=node;
        this.activity=env.getActivity();
        this.context=this.activity;
        this.viewFac=env.getViewFactory();
        this.layout =viewFac.bmlNode();
        initBase(null);
    }

    public BBBmlNodeView(N node, BBDefaultBmlEnv env, String id) {
        this.env=env;
        this.node=node;
        this.activity=env.getActivity();
        this.context=this.activity;
        this.viewFac=env.getViewFactory();
        this.layout =viewFac.bmlNode();
        initBase(id);
    }



    /**
     * Maps the field type to a concrete view. A null node, or a type without a branch, yields
     * null, which addSubfieldsTo logs as unsupported. A FIELDSET builds its whole subtree here,
     * because its constructor creates the child views.
     */
    public static BBBmlNodeView nodeViewForInstance(BmlField node, BBDefaultBmlEnv env, String id){
        BmlField.BmlFieldType type = node==null?null:node.getType();
        BBBmlNodeView nodeView=null;
        if(type==BmlField.BmlFieldType.TEXT){
            nodeView=new BBBmlTextView((BmlTextField)node,env);
        }else if(type==BmlFieldType.BOOLEAN){
            nodeView=new BBBmlBooleanView((BmlBooleanField)node,env);
        }else if(type==BmlFieldType.MMYYYY){
            nodeView=new BBBmlMMYYYYTextView((BmlMMYYYYDateField)node,env);
        }else if(type==BmlFieldType.SELECT){
            nodeView=new BBBmlSelectView((BmlSelectField)node,env);
        }else if(type==BmlFieldType.RADIO){
            nodeView=new BBBmlRadioView((BmlRadioField)node,env);
        }else if(type==BmlFieldType.LABEL){
            nodeView=new BBBmlLabelView((BmlLabelField)node,env);
        }else if(type==BmlFieldType.ADDRESS){
            nodeView=new BBBmlAddressView((BmlAddressField)node,env);
        }else if(type==BmlField.BmlFieldType.FIELDSET){
            nodeView=new BBBmlFieldSetView((BmlFieldSet)node,env);
        }
        return nodeView;
    }



    public LinearLayout getLayout() {
        return layout;
    }

    /**
     * Any value other than VISIBLE, including INVISIBLE, removes this view's entry from the map,
     * while VISIBLE writes it back.
     */
    public void setVisibility(int visibility){
        layout.setVisibility(visibility);
        setBmdVisibility(visibility==View.VISIBLE);
    }

    public void setOrientation(int orientation) {
        layout.setOrientation(orientation);
    }

    public void setTag(int id,Object tag){
        layout.setTag(id,tag);
    }

    public void getTag(){ layout.getTag(); }

    public void setOnClickListener(View.OnClickListener l){
        layout.setOnClickListener(l);
    }

    public void addChild(View view){
        layout.addView(view);
    }

    /**
     * Wraps the view in a factory-made field container, so plain rows and left-right rows share
     * the same kind of wrapper.
     */
    public void addRow(View view){
        LinearLayout container = viewFac.bmlFieldContainer();
        container.addView(view);
        layout.addView(container);
    }

    /**
     * Create row with text label on the left (35%) and 'view' element to the right (65%)
     */
    public void addLeftRightRow(TextView label, View view){
        // Both children use width 0 with weights 35 and 65 against a weight sum of 100, so the row
        // splits the available width 35:65 whatever the label length; a long label is cut to one
        // line with an ellipsis.
        LinearLayout horizontal = new LinearLayout(context);
        horizontal.setOrientation(LinearLayout.HORIZONTAL);
        horizontal.setWeightSum(100);
        horizontal.setGravity(Gravity.CENTER_VERTICAL);
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);
        horizontal.addView(label,new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,35));
        horizontal.addView(view,new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,65));
        LinearLayout container = viewFac.bmlFieldContainer();
        container.addView(horizontal);
        layout.addView(container);
    }

    public int getVisibility(){
        return layout.getVisibility();
    }

    public View findViewById(int id){
        return layout.findViewById(id);
    }

    /**
     * Runs inside the base constructor, so subclass fields are still unset while it executes; only
     * env, node and layout are ready.
     */
    protected void initBase(String id){
        setOrientation(LinearLayout.VERTICAL);
        if(id==null){
            id=node!=null?node.getId():null;
        }
        bmlNodeId =id;
        // With parent key "a" and node id "b" the key is "a.b"; with no parent it is "b"; with no
        // node id the view reuses the parent's key, so a nameless wrapper adds no segment.
        String parentBmlId=null;
        if(env.getParentView()!=null){
            parentBmlId=env.getParentView().getBmlId();
        }
        if(bmlNodeId !=null){
            if(parentBmlId==null){
                parentBmlId=bmlNodeId;
            }else{
                parentBmlId=String.format("%s.%s",parentBmlId, bmlNodeId);
            }
        }
        bmlId=parentBmlId;
        // Copies the node's rules and skips nulls, so later filtering never meets a null rule.
        if(node!=null && node instanceof BmlFieldValidationRules && ((BmlFieldValidationRules)node).getValidationRules()!=null){
            for(BmlValidationRule vRule:((BmlFieldValidationRules)node).getValidationRules()){
                CollectionUtils.addIgnoreNull(validationRules,vRule);
            }
        }
        // Tags the layout with its map key so the key can be read from the Android view alone.
        setTag(R.id.bb_bml_id,getBmlId());
        // The listener only logs the key and the stored value.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ln.v("NodeView clicked:{ type:'%s', value:'%s' }",
                        getBmlId(),
                        getBmdValue()
                );
            }
        });
    }



    protected void unsupportedType(String type){
        Ln.w("Unsupported type: %s", type);
    }



    /**
     * Each child gets its own env built from this view rather than this view's env. Null entries
     * are skipped, and fields the factory cannot map are logged by type and left out.
     */
    protected void addSubfieldsTo(List<BmlField> subFields, BBBmlNodeView nodeView){
        if(CollectionUtils.isNotEmpty(subFields)){
            for(BmlField subfield:subFields){
                if(subfield!=null){
                    BBBmlNodeView subNodeView = nodeViewForInstance(subfield, new BBDefaultBmlEnv(this),null);
                    if(subNodeView!=null){
                        nodeView.addNodeView(subNodeView);
                    }else{
                        unsupportedType(String.valueOf(subfield.getType()));
                    }
                }
            }
        }
    }

    public List<BBBmlNodeView> getNodeViews() {
        return nodeViews;
    }

    /**
     * The generic return keeps the caller's concrete subclass type; the child's layout is appended
     * after anything already added, so call order fixes on-screen order.
     */
    public <NV extends BBBmlNodeView> NV addNodeView(NV nodeView){
        nodeViews.add(nodeView);
        this.addChild(nodeView.getLayout());
        return nodeView;
    }

    public N getNode() {
        return node;
    }

    public BBDefaultBmlEnv getEnv() {
        return env;
    }

    public String getBmlNodeId() {
        return bmlNodeId;
    }

    public void setBmlNodeId(String bmlNodeId) {
        this.bmlNodeId = bmlNodeId;
    }


    public String getBmlId() {
        return bmlId;
    }


    /**
     * Get value from input element for view
     */
    protected abstract String getViewValue();

    /**
     * Method is called for all elements which are visible/invisible
     *
     * Add/remove value from bmd depending on visibility
     *
     */
    protected void setBmdVisibility(boolean visible){
        // Visible writes the current input value under this view's key; hidden removes the key, so
        // hidden fields leave no values in the map.
        bmdVisibility=visible;
        setValueOnBmd(getBmlId(),visible?getViewValue():null);
    }

    /**
     * MapUtils.getString turns the stored object into a string and gives null when the key is
     * absent; a null key, env or map also gives null.
     */
    protected String getBmdValue() {
        String value=null;
        String bmlId=getBmlId();
        if(bmlId!=null){
            if(env!=null){
                if(env.getBmd()!=null){
                    value =  MapUtils.getString(env.getBmd(), bmlId);
                }
            }
        }
        return value;
    }

    /**
     * While hidden, the given value is dropped and the key removed, so a hidden field cannot put a
     * value back into the map.
     */
    public void setBmdValue(String bmlId, String value){
        setValueOnBmd(bmlId,bmdVisibility?value:null);
    }

    /**
     * Returns a new collection of matching rules; type must not be null, because equals is called
     * on it.
     */
    public Collection<BmlValidationRule> getValidationRulesOfType(final BmlValidationRule.BmlValidationRuleType type){
        return CollectionUtils.select(validationRules, new Predicate<BmlValidationRule>() {

            @Override
            public boolean evaluate(BmlValidationRule rule) {
                return type.equals(rule.getType());
            }
        });
    }

    public boolean validate(){
        boolean isValid=true;
        return isValid;
    }

    /**
     * Does nothing for a blank key or a missing env or map. A blank value such as "" or "  "
     * removes the key instead of storing it. Updates lock on the map object itself, so other
     * writers that lock the same object are serialized with them.
     */
    private void setValueOnBmd(String bmlId, String value){
        if(StringUtils.isNotBlank(bmlId) && env!=null && env.getBmd()!=null){
            synchronized (env.getBmd()){
                if(StringUtils.isNotBlank(value)){
                    env.getBmd().put(bmlId, value);
                }else{
                    env.getBmd().remove(bmlId);
                }
            }
            Ln.d("BBBmlNodeView.setValueOnBmd(); BMD updated: %s", env.getBmd());
        }
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

}
