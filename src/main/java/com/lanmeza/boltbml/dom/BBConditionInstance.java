/*
 * Evaluates one configured condition, held as a map, to a boolean. eval reads the type entry and
 * picks one branch: fixed values, NOT/AND/OR combinators that build nested instances through
 * initFromKey or initFromMap and recurse into their eval, comparisons of left and right text
 * operands, text and object list checks, form validation through the environment, and a
 * loading-status check. The map and the environment come from the base instance and are only read
 * here. Nested entries that resolve to null are treated as missing, and each branch decides for
 * itself what a missing value means.
 */
package com.lanmeza.boltbml.dom;

import com.lanmeza.boltbml.dom.BBConstants.BBKey;
import com.lanmeza.boltbml.dom.BBConstants.BBStatus;
import com.lanmeza.boltbml.dom.BBConstants.BBType;
import com.lanmeza.boltbml.dom.bml.view.BBBmlFormView;
import com.lanmeza.boltbml.dom.bml.view.BBBmlNodeView;
import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class BBConditionInstance extends BBBaseConfigInstance {

    /**
     * The map carries this condition's entries (type, nested conditions, operands, flags) and env
     * is used only by FORMVALID to look up a form view; both are handed to the base class, and
     * eval reads them back as map and env.
     */
    public BBConditionInstance(Map<String, Object> map, BBAndroidEnvironment env) {
        super(map, env);
    }

    /**
     * res starts false, so an unsupported type yields false if unsupportedType returns normally. A
     * missing type entry is null, matches no branch, and reaches unsupportedType.
     */
    public boolean eval() {
        boolean res = false;
        String type = MapUtils.getString(map, BBKey.TYPE);
        if (BBType.TRUE.equals(type)) {
            res = true;
        } else if (BBType.FALSE.equals(type)) {
            res = false;
        } else if (BBType.NOT.equals(type)) {
            // A missing nested condition counts as false, so NOT of a missing condition is true.
            BBConditionInstance cond = initFromKey(BBKey.CONDITION, BBCondition.class);
            boolean condRes;
            if (cond == null) {
                condRes = false;
            } else {
                condRes = cond.eval();
            }
            if (!condRes) {
                res = true;
            } else {
                res = false;
            }
        } else if (BBType.OR.equals(type)) {
            res = false;
            // The conditions value must be a list of maps for this cast. An absent list or a child
            // that resolves to null adds nothing, so an empty OR is false; every child is
            // evaluated even after one has returned true.
            List<Map<String, Object>> maps = (List<Map<String, Object>>) map.get(BBKey.CONDITIONS);
            for (Map<String, Object> mapI : CollectionUtils.emptyIfNull(maps)) {
                BBConditionInstance cond = initFromMap(mapI, BBCondition.class);
                if (cond != null && cond.eval()) {
                    res = true;
                }
            }
        } else if (BBType.AND.equals(type)) {
            List<Map<String, Object>> maps = (List<Map<String, Object>>) map.get(BBKey.CONDITIONS);
            if (maps != null) {
                // An absent list gives false, while an empty list gives true because no child can
                // clear it.
                res = true; // & with a null condition from here on would remain false
            } else {
                res = false;
            }
            if (maps != null) {
                for (Map<String, Object> mapI : maps) {
                    BBConditionInstance cond = initFromMap(mapI, BBCondition.class);
                    if (cond != null && cond.eval()) {
                        continue;
                    }
                    // A child that resolves to null or evaluates false clears the result, and
                    // later children are still evaluated. Example: [TRUE, FALSE, TRUE] sets true,
                    // clears it at the second child and stays false.
                    res = false;
                }
            }
        } else if (BBType.EQ.equals(type)) {
            String lhs = getLhsString();
            String rhs = getRhsString();
            // With dataType NUMBER both sides are parsed as doubles, so "1" and "1.0" are equal.
            // createDouble returns null for a null string, so two missing sides compare equal, and
            // non-numeric text throws NumberFormatException. ignoreCase is not consulted on this
            // path.
            if (BBType.NUMBER.equals(MapUtils.getString(map, BBKey.DATA_TYPE))) {
                if (Objects.equals(NumberUtils.createDouble(lhs), NumberUtils.createDouble(rhs))) {
                    res = true;
                } else {
                    res = false;
                }
            } else if (MapUtils.getBooleanValue(map, BBKey.IGNORE_CASE, false)) {
                // Case-insensitive equality treats two missing sides as equal.
                res = StringUtils.equalsIgnoreCase(lhs, rhs);
            } else {
                // On the case-sensitive path two missing sides are made unequal explicitly; one
                // missing side is unequal through StringUtils.equals.
                if (lhs == null && rhs == null) {
                    res = false;
                } else {
                    res = StringUtils.equals(lhs, rhs);
                }
            }
        } else if (BBType.NE.equals(type)) {
            String lhs = getLhsString();
            String rhs = getRhsString();
            // NE is not a plain negation of EQ: with both sides missing, all three paths give
            // false, because the numeric and both string equality checks report null and null as
            // equal.
            if (BBType.NUMBER.equals(MapUtils.getString(map, BBKey.DATA_TYPE))) {
                if (!Objects.equals(NumberUtils.createDouble(lhs), NumberUtils.createDouble(rhs))) {
                    res = true;
                } else {
                    res = false;
                }
            } else if (MapUtils.getBooleanValue(map, BBKey.IGNORE_CASE, false)) {
                if (!StringUtils.equalsIgnoreCase(lhs, rhs)) {
                    res = true;
                } else {
                    res = false;
                }
            } else {
                if (!StringUtils.equals(lhs, rhs)) {
                    res = true;
                } else {
                    res = false;
                }
            }
        } else if (BBType.LT.equals(type)) {
            String lhs = getLhsString();
            String rhs = getRhsString();
            if (BBType.NUMBER.equals(MapUtils.getString(map, BBKey.DATA_TYPE))) {
                // The parsed Double values are unboxed for the comparison, so a missing side
                // throws NullPointerException. Example: "9" against "10" is true here.
                if (NumberUtils.createDouble(lhs) < NumberUtils.createDouble(rhs)) {
                    res = true;
                } else {
                    res = false;
                }
            } else if (MapUtils.getBooleanValue(map, BBKey.IGNORE_CASE, false)) {
                // Case-insensitive lexicographic order; a missing lhs or rhs throws
                // NullPointerException.
                if (lhs.compareToIgnoreCase(rhs) < 0) {
                    res = true;
                } else {
                    res = false;
                }
            } else {
                // Without dataType NUMBER the order is lexicographic on the raw strings, so "10"
                // is less than "9".
                if (lhs.compareTo(rhs) < 0) {
                    res = true;
                } else {
                    res = false;
                }
            }
        } else if (BBType.LTEQ.equals(type)) {
            String lhs = getLhsString();
            String rhs = getRhsString();
            if (BBType.NUMBER.equals(MapUtils.getString(map, BBKey.DATA_TYPE))) {
                // Same parsing and null rules as LT, with equality included, so "2.0" against "2"
                // is true.
                if (NumberUtils.createDouble(lhs) <= NumberUtils.createDouble(rhs)) {
                    res = true;
                } else {
                    res = false;
                }
            } else if (MapUtils.getBooleanValue(map, BBKey.IGNORE_CASE, false)) {
                if (lhs.compareToIgnoreCase(rhs) <= 0) {
                    res = true;
                } else {
                    res = false;
                }
            } else {
                if (lhs.compareTo(rhs) <= 0) {
                    res = true;
                } else {
                    res = false;
                }
            }
        } else if (BBType.GT.equals(type)) {
            String lhs = getLhsString();
            String rhs = getRhsString();
            if (BBType.NUMBER.equals(MapUtils.getString(map, BBKey.DATA_TYPE))) {
                // Same rules as LT with the direction reversed; "10" against "9" is true
                // numerically but false on the string paths.
                if (NumberUtils.createDouble(lhs) > NumberUtils.createDouble(rhs)) {
                    res = true;
                } else {
                    res = false;
                }
            } else if (MapUtils.getBooleanValue(map, BBKey.IGNORE_CASE, false)) {
                if (lhs.compareToIgnoreCase(rhs) > 0) {
                    res = true;
                } else {
                    res = false;
                }
            } else {
                if (lhs.compareTo(rhs) > 0) {
                    res = true;
                } else {
                    res = false;
                }
            }
        } else if (BBType.GTEQ.equals(type)) {
            String lhs = getLhsString();
            String rhs = getRhsString();
            if (BBType.NUMBER.equals(MapUtils.getString(map, BBKey.DATA_TYPE))) {
                // Same rules as GT with equality included.
                if (NumberUtils.createDouble(lhs) >= NumberUtils.createDouble(rhs)) {
                    res = true;
                } else {
                    res = false;
                }
            } else if (MapUtils.getBooleanValue(map, BBKey.IGNORE_CASE, false)) {
                if (lhs.compareToIgnoreCase(rhs) >= 0) {
                    res = true;
                } else {
                    res = false;
                }
            } else {
                if (lhs.compareTo(rhs) >= 0) {
                    res = true;
                } else {
                    res = false;
                }
            }
        } else if (BBType.IN.equalsIgnoreCase(type)) {
            BBTextInstance textIns = initFromKey(BBKey.TEXT, BBText.class);
            String text = textIns == null ? null : textIns.getString();
            BBTextListInstance listIns = initFromKey(BBKey.TEXT_LIST, BBTextList.class);
            List<BBTextInstance> texts = listIns == null ? null : listIns.getTexts();
            res = false;
            for (BBTextInstance i : CollectionUtils.emptyIfNull(texts)) {
                // The text must exactly and case-sensitively equal the string of at least one list
                // entry. A missing text or list gives false and null entries are skipped. Example:
                // text "b" against ["a", "B", "b"] is true only because of the third entry.
                if (text != null && i != null && text.equals(i.getString())) {
                    res = true;
                }
            }
        } else if (BBType.BLANK.equals(type)) {
            BBTextInstance i = initFromKey(BBKey.TEXT, BBText.class);
            // A missing text instance counts as blank, so BLANK is true when nothing is
            // configured; NOTBLANK below is its exact opposite.
            res = i == null || StringUtils.isBlank(i.getString());
        } else if (BBType.NOTBLANK.equals(type)) {
            BBTextInstance i = initFromKey(BBKey.TEXT, BBText.class);
            res = i != null && StringUtils.isNotBlank(i.getString());
        } else if (BBType.EXISTS.equals(type)) {
            BBObjectListInstance objectListIns = initFromKey(BBKey.OBJECT_LIST, BBObjectList.class);
            // EXISTS and EMPTY are complements: a missing object list or a null objects value
            // counts as empty.
            res = CollectionUtils.isNotEmpty(objectListIns == null ? null : objectListIns.getObjects());
        } else if (BBType.EMPTY.equals(type)) {
            BBObjectListInstance objectListIns = initFromKey(BBKey.OBJECT_LIST, BBObjectList.class);
            res = CollectionUtils.isEmpty(objectListIns == null ? null : objectListIns.getObjects());
        } else if (BBType.FORMVALID.equals(type)) {
            String bmlRef = MapUtils.getString(map, BBKey.VARIABLE);
            // The variable entry names a BML view in the environment, and the cast requires that
            // view to be a form view. A missing name, a missing view or a form without a field set
            // gives false; otherwise the field set's validate result decides.
            BBBmlFormView form = bmlRef == null ? null : (BBBmlFormView) env.getBml(bmlRef);
            BBBmlNodeView nv = form == null ? null : form.getSettings().getFieldSet();
            if (nv == null) {
                res = false;
            } else {
                res = nv.validate();
            }
        } else if (BBType.LOADING.equals(type)) {
            BBObjectListInstance objList = initFromKey(BBKey.OBJECT_LIST, BBObjectList.class);
            List<Object> objects = objList == null ? null : objList.getObjects();
            Map objMap;
            // Only a list of exactly one map is inspected; zero objects, two or more objects, or a
            // single non-map object give false. Example: [{status: LOADING}] is true, the same
            // shape as BBStatus.MAP_LOADING.
            if (CollectionUtils.size(objects) == 1 && objects.get(0) instanceof Map) {
                objMap = (Map) objects.get(0);
            } else {
                objMap = null;
            }
            res = objMap != null && BBStatus.LOADING.equals(objMap.get(BBKey.STATUS));
        } else if (BBType.ANDROID.equals(type)) {
            // Evaluates to true unconditionally.
            res = true;
        } else {
            unsupportedType(type);
        }
        return res;
    }

    /**
     * Reads the left operand through lhsText; a missing text instance gives null, which each
     * comparison branch handles as noted there.
     */
    private String getLhsString() {
        BBTextInstance t = getLhsText();
        return (t == null ? null : t.getString());
    }

    private String getRhsString() {
        BBTextInstance t = getRhsText();
        return (t == null ? null : t.getString());
    }

    /**
     * Each call goes through initFromKey again; operands are not cached on the instance.
     */
    private BBTextInstance getLhsText() {
        return initFromKey(BBKey.LHS_TEXT, BBText.class);
    }

    private BBTextInstance getRhsText() {
        return initFromKey(BBKey.RHS_TEXT, BBText.class);
    }

}
