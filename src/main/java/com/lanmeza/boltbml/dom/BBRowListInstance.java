/*
 * Builds the list of row instances for a row-list definition map, chosen by its "type": fixed
 * rows, one row per object of an object list, or a single form row built from a settings object
 * and a values object. The built list is stored in the environment under "BBRowListInstance.rows",
 * so a later call with the same environment returns it without rebuilding. The form types also
 * register a form view under the "asVariable" name through putBml, and they surround the form row
 * with optional header and footer row lists, whose rows come from this same method.
 */
package com.lanmeza.boltbml.dom;

import com.lanmeza.boltbml.dom.bml.BBBml;
import com.lanmeza.boltbml.dom.bml.BBDefaultBmlEnv;
import com.lanmeza.boltbml.dom.bml.view.BBBmlFieldSetView;
import com.lanmeza.boltbml.dom.bml.view.BBBmlFormView;
import com.lanmeza.boltbml.dom.bml.view.BBBmlNodeLayout;
import com.lanmeza.boltbml.dom.bml.view.BBBmlView;
import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;
import com.lanmeza.boltbml.validation.BBBmlValidationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

public class BBRowListInstance extends BBBaseConfigInstance {
    public BBRowListInstance(Map<String, Object> itemMap, BBAndroidEnvironment env) {
        super(itemMap, env);
    }

    public List<BBRowInstance> getRows() {
        // Cache check: a list stored by an earlier call in this environment is returned as is, and
        // any non-list value stored there is ignored so the rows are rebuilt.
        Object result = env.getVariable("BBRowListInstance.rows");
        if(result != null && result instanceof List) {
            return (List<BBRowInstance>)result;
        }
        // get the type
        String type = MapUtils.getString(map, "type");

        if("STATIC".equals(type)) {
            result = new ArrayList<BBRowInstance>();

            // get rows and populate array
            List<Map<String, Object>> rows = (List<Map<String, Object>>)map.get("rows");
            // "rows" is read as a list of row definition maps; each map becomes a BBRow instance,
            // and null instances are dropped rather than added.
            for(Map<String, Object> rowMap: rows ) {
                BBRowInstance rowInstance = initFromMap(rowMap, BBRow.class);
                CollectionUtils.addIgnoreNull((List)result, rowInstance);
            }
            env.putResolvedVariable("BBRowListInstance.rows", result);
        } else if ("LOOP".equals(type)) {
            String asVariableString = MapUtils.getString(map, "asVariable");
            // Without a loop variable name no row could see its object, so an empty list is cached
            // and returned.
            if(asVariableString == null) {
                Ln.w("LOOP missing 'asVariable'. Map: %s", map);
                result = new ArrayList<BBRowInstance>();
                env.putResolvedVariable("BBRowListInstance.rows", result);
            } else {
                result = new ArrayList<BBRowInstance>();
                BBObjectListInstance oli = initFromKey("objectList", BBObjectList.class);
                List itemList = oli.getObjects();

                // CollectionUtils.size counts a null object list as 0, so a null list produces no
                // rows.
                for(int i = 0;i < CollectionUtils.size(itemList); i++) {
                    // each row sees a one-item subset of the object list
                    Map<String, Object> objListMap = new HashMap<>();
                    objListMap.put("type", "SUBSET");
                    objListMap.put("objectList", map.get("objectList"));
                    objListMap.put("limit", 1);
                    objListMap.put("offset",i);

                    BBObjectList ol = new BBObjectList(objListMap);

                    // Each row gets its own child environment, so its binding of asVariable to its
                    // one-item SUBSET list is kept apart from other rows and from env; for three
                    // objects, the third row (i = 2) sees offset 2 with limit 1.
                    BBAndroidEnvironment e = new BBAndroidEnvironment(env);
                    e.putVariable(asVariableString, ol);
                    // Every row is built from the same "row" definition map; only the environment
                    // passed in differs.
                    BBRowInstance rowInstance = new BBRow((Map<String, Object>) map.get("row")).getInstance(e);

                    CollectionUtils.addIgnoreNull((List)result, rowInstance);
                }
                env.putResolvedVariable("BBRowListInstance.rows", result);
            }
        } else if("FORMEDIT".equals(type) || "FORMVIEW".equals(type)) {
            result = new ArrayList<BBRowInstance>();

            String ref = MapUtils.getString(map, "asVariable");
            // A blank asVariable is only logged for FORMEDIT; FORMVIEW goes on silently, and in
            // both cases ref is passed to putBml unchanged.
            if(StringUtils.isBlank(ref)){
                if("FORMEDIT".equals(type)) {
                    Ln.w("%s does not have a REF", type);
                }
            }

            BBObjectListInstance bmlObjList = initFromKey("settingsObjectList", BBObjectList.class);
            List<Object> bmlItems = (bmlObjList == null) ? null : bmlObjList.getObjects();
            // Only the first settings object is used; when there is none, an empty list is cached
            // and no form view is registered.
            Object bmlFirstItem = CollectionUtils.isEmpty(bmlItems) ? null : bmlItems.get(0);
            if(bmlFirstItem == null) {
                env.putResolvedVariable("BBRowListInstance.rows", result);
            } else {
                BBObjectListInstance bmdObjList = initFromKey("valuesObjectList", BBObjectList.class);
                List<Object> bmdItems = (bmdObjList == null) ? null : bmdObjList.getObjects();
                Object bmdFirstItem = CollectionUtils.isEmpty(bmdItems) ? null : bmdItems.get(0);
                bmdFirstItem = (bmdFirstItem == null) ? null : (Map<String, Object>)bmdFirstItem;

                // The settings object may already be a BBBml, or a raw map that is wrapped into
                // one here.
                BBBml bml = (bmlFirstItem instanceof BBBml) ? (BBBml)bmlFirstItem : new BBBml((Map<String,Object>)bmlFirstItem, null);

                // The first values object, which may be null, feeds both the BML environment and
                // the form view registered under ref.
                BBBmlView bmlView = new BBBmlView(bml, new BBDefaultBmlEnv(env.getActivity(), (Map<String, Object>)bmdFirstItem,
                        new BBBmlValidationService(), env.getApiRequestFactory()));

                env.putBml(ref, new BBBmlFormView(bmlView, (Map<String, Object>)bmdFirstItem));

                BBBmlFieldSetView fs = bmlView.getFieldSet();
                BBConditionInstance readOnlyCondition = initFromKey("readOnly", BBCondition.class);
                // The field set is editable unless a "readOnly" condition is present and evaluates
                // to true.
                boolean readOnly = readOnlyCondition != null && readOnlyCondition.eval();
                fs.setReadOnly(readOnly);
                fs.getNodeViews();

                // The field set's layout is wrapped in a BML set node, which becomes the single
                // form row.
                BBBmlNodeLayout bmlSet = env.getViewFactory().bmlSet(null);
                bmlSet.addView(fs.getLayout());

                ((List) result).add(new BBRowInstance(bmlSet, env));

                BBRowListInstance headerList = initFromKey("header", BBRowList.class);
                BBRowListInstance footerList = initFromKey("footer", BBRowList.class);

                // A missing header or footer list counts as an empty list of rows.
                List<BBRowInstance> headerRows = (headerList == null) ? new ArrayList<BBRowInstance>(): headerList.getRows();
                List footerRows = (footerList == null) ? new ArrayList<BBRowInstance>() : footerList.getRows();

                ((List)result).addAll(0, headerRows);
                ((List)result).addAll(footerRows);

                // Header rows were inserted at index 0 and footer rows appended, so the order is
                // headers, form row, footers; two header rows and one footer row give four rows
                // with the form row at index 2.
                env.putResolvedVariable("BBRowListInstance.rows", result);
            }

        } else {
            // Unknown types are reported through unsupportedType, and the empty list returned here
            // is not cached, so each later call reports again.
            unsupportedType(type);
            result = new ArrayList<BBRowInstance>();
        }

        return (List<BBRowInstance>)result;
    }
}
