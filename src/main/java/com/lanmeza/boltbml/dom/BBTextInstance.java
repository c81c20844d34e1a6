/*
 * Evaluates a text definition map to a string, chosen by its "type": literal text, variable
 * lookups, extraction from object lists, joins and picks over text lists, case changes, counts,
 * fallbacks, date and currency formatting, and values from local storage. Many branches build
 * nested text, text-list or object-list instances from sub-keys and call getString on them
 * recursively, all in this instance's environment, except PROXY, which uses an environment stored
 * in the map. Nothing is cached, so every call evaluates again. A missing type reads as an empty
 * string, and it falls through with unknown types to unsupportedType, giving null.
 */
package com.lanmeza.boltbml.dom;

import android.util.Log;

import com.lanmeza.boltbml.config.BBSettings;
import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

public class BBTextInstance extends BBBaseConfigInstance {
    public BBTextInstance(Map<String, Object> map, BBAndroidEnvironment env) {
        super(map, env);
    }

    public String getString() {


        String type = MapUtils.getString(getMap(), "type", "");
        Log.w("Request", type);

        String result = null;

        // BLANK yields null, not an empty string.
        if ("BLANK".equals(type)) {
            result = null;
        } else if ("STATIC".equals(type)) {
            result = MapUtils.getString(getMap(), "text", null);
        } else if ("EXTRACT".equals(type)) {
            Map<String, Object> objListMap;
            // With an "objectList" key, that definition is extracted from directly; otherwise a
            // VARIABLE object list over "variable" is built, which is the form that BBText's
            // "$name.path" shorthand produces.
            if (map.containsKey("objectList")) {
                objListMap = new HashMap<>();
                objListMap.put("type", "EXTRACT");
                objListMap.put("objectList", (Map<String, Object>) map.get("objectList"));
            } else {
                objListMap = new HashMap<>();
                objListMap.put("type", "EXTRACT");

                Map<String, Object> innerVarMap = new HashMap<>();
                innerVarMap.put("type", "VARIABLE");
                innerVarMap.put("variable", map.get("variable"));
                objListMap.put("objectList", innerVarMap);
            }

            if (map.containsKey("path")) {
                objListMap.put("path", map.get("path"));
            }

            BBObjectList newOL = new BBObjectList(objListMap);
            BBObjectListInstance objectListInstance = newOL.getInstance(env);
            List<Object> objects = objectListInstance.getObjects();
            // Only the first extracted object is used: a Date goes through BBUtils.formatDate,
            // anything else through toString, and no object gives null.
            Object obj = CollectionUtils.isNotEmpty(objects) ? objects.get(0) : null;

            if (obj != null) {
                result = (obj instanceof Date) ? BBUtils.formatDate((Date) obj) : obj.toString();
            }
        } else if ("VARIABLE".equals(type)) {
            Object objVariableText = env.getVariable(MapUtils.getString(map, "variable"));
            //if it's a list , get the first item
            if (objVariableText != null && objVariableText instanceof List){
                objVariableText = ((List) objVariableText).size() > 0 ? ((List) objVariableText).get(0) : null;
            }
            BBTextInstance varText;
            //if it's a PROXY map , create instance of it and get the string from that
            if (objVariableText != null && objVariableText instanceof Map) {
                if ("PROXY".equals(((Map) objVariableText).get("type"))){
                    varText = initFromMap((Map<String,Object>)objVariableText, BBText.class);
                    objVariableText = (varText != null) ? varText.getString() : null;
                }
            }
            // if it's BBText, get it's instance with environment and get the string
            if (objVariableText != null && objVariableText instanceof BBText) {
                varText = ((BBText) objVariableText).getInstance(env);
                objVariableText = (varText != null) ? varText.getString() : null;
            }

            // The resolved value is turned into text with toString; a variable holding the
            // one-item list [42] yields "42", while a missing variable or an empty list yields
            // null.
            result = (objVariableText != null) ? objVariableText.toString() : null;
        } else if ("JOIN".equals(type)) {
            BBTextListInstance textListInstance = initFromMap(map.get("textList"), BBTextList.class);
            String joinString = null;

            if (map.containsKey("joinText")) {
                BBTextInstance joinTextInstance = initFromKey("joinText", BBText.class);
                joinString = joinTextInstance.getString();
            }

            StringBuffer resultBuffer = new StringBuffer();

            // Blank items are skipped, and the separator goes only between non-blank items: texts
            // "a", "" and "b" with joinText ", " give "a, b", and without joinText they give "ab".
            // With no items the result is an empty string, not null.
            List<BBTextInstance> items = textListInstance.getTexts();
            if (CollectionUtils.isNotEmpty(items)) {
                for (BBTextInstance textItem : items) {
                    String itemString = textItem.getString();

                    if (StringUtils.isNotBlank(itemString)) {
                        if (joinString != null && resultBuffer.length() > 0) {
                            resultBuffer.append(joinString);
                        }
                        resultBuffer.append(itemString);
                    }
                }
            }

            result = resultBuffer.toString();
        } else if ("FIRST".equals(type)) {
            BBTextListInstance textListInstance = initFromKey("textList", BBTextList.class);
            List<BBTextInstance> items = textListInstance.getTexts();
            // An empty or null list gives null; the chosen item's own string may also be null.
            result = CollectionUtils.isEmpty(items) ? null : items.get(0).getString();
        } else if ("LAST".equals(type)) {
            BBTextListInstance textListInstance = initFromKey("textList", BBTextList.class);
            List<BBTextInstance> items = textListInstance.getTexts();
            result = CollectionUtils.isEmpty(items) ? null : items.get(items.size()-1).getString();
        } else if ("UPPERCASE".equals(type)) {
            BBTextInstance txt = initFromKey("text", BBText.class);
            // Case changes use BBSettings.LOCALE, and a null inner string stays null.
            result = StringUtils.upperCase(txt.getString(), BBSettings.LOCALE);
        } else if ("LOWERCASE".equals(type)) {
            BBTextInstance txt = initFromKey("text", BBText.class);
            result = StringUtils.lowerCase(txt.getString(), BBSettings.LOCALE);
        } else if ("PROXY".equals(type)) {
            // The "dict" definition is instantiated in the environment stored under "environment"
            // in the map, not in env.
            BBTextInstance proxy = new BBText(map.get("dict")).getInstance((BBEnvironment) map.get("environment"));
            result = (proxy == null) ? null : proxy.getString();
        } else if ("COUNT".equals(type)) {
            BBObjectListInstance objListInstance = initFromKey("objectList", BBObjectList.class);
            // A missing object list or a null list of objects counts as 0, so the result is "0"
            // and never null.
            result = String.valueOf(CollectionUtils.size(objListInstance == null ? null : objListInstance.getObjects()));
        } else if ("DEFAULT".equals(type)) {
            BBTextInstance textInst = initFromKey("text", BBText.class);
            String textInstString = (textInst == null) ? null : textInst.getString();

            // The fallback applies when the text is null, empty or only whitespace, so "  " is
            // replaced while "x" is kept; the fallback itself may still be blank or null.
            if (!StringUtils.isNotBlank(textInstString)) {
                BBTextInstance defTextInst = initFromKey("defaultText", BBText.class);
                textInstString = (defTextInst == null) ? null : defTextInst.getString();
            }

            result = textInstString;
        } else if("LOCALIZE".equals(type)) {
            BBTextInstance txt = initFromKey("text", BBText.class);
            String textString = (txt == null) ? null : txt.getString();
            result = textString;

            if (textString == null) {
                result = null;
            } else if ("DATE".equals(map.get("dataType"))) {
                // The text is parsed with BBUtils.dateFromString and rendered with the "format"
                // pattern in the US locale; "localTime" set to true selects the device zone,
                // otherwise the named zone below is used.
                Date d = BBUtils.dateFromString(textString);
                String format = MapUtils.getString(map, "format");
                TimeZone zone = null;

                if (BooleanUtils.isTrue(MapUtils.getBoolean(map, "localTime"))) {
                    zone = TimeZone.getDefault(); //device time zone
                } else {
                    zone = TimeZone.getTimeZone("UCT");
                }

                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                if (zone != null) {
                    sdf.setTimeZone(zone);
                }

                textString = sdf.format(d);
                result = textString;
            } else {
                // Only CURRENCY is reformatted; for any other dataType the text from "text" is
                // returned unchanged.
                boolean isCurrency = "CURRENCY".equals(map.get("dataType"));

                try {
                    if (isCurrency) {
                        // Parsing follows US conventions, so "1,234.5" reads as 1234.5; text that
                        // fails to parse logs a warning and is returned unchanged.
                        Number n = NumberFormat.getInstance(Locale.US).parse(textString);
                        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);

                        // "format" is itself a text definition, evaluated before use, and a blank
                        // result keeps the default US pattern; with "#,##0.00", 1234.5 formats as
                        // "1,234.50".
                        if (map.containsKey("format")) {
                            BBTextInstance formatTextInst = initFromKey("format", BBText.class);
                            String formatString = (formatTextInst == null) ? null : formatTextInst.getString();

                            if (StringUtils.isNotBlank(formatString)) {
                                df.applyPattern(formatString);
                            }
                        }

                        if (map.containsKey("symbol")) {
                            BBTextInstance symbolTextIns = initFromKey("symbol", BBText.class);
                            String symbolText = (symbolTextIns == null) ? null : symbolTextIns.getString();
                            if (StringUtils.isNotBlank(symbolText)) {
                                // The symbol replaces both the positive and the negative prefix
                                // from the pattern, with a minus sign kept before it when negative.
                                df.setPositivePrefix(symbolText);
                                df.setNegativePrefix(df.getDecimalFormatSymbols().getMinusSign() + symbolText);
                            }
                        }

                        // With symbol "$" and pattern "#,##0.00", the value -5 formats as "-$5.00"
                        // and 5 formats as "$5.00".
                        textString = df.format(n);
                        result = textString;
                    }
                } catch (ParseException e) {
                    Ln.w(e, "Failed to localize currency with map: %s", map.toString());
                }
            }
        } else if("LOCALSTORAGE".equals(type)) {
            String key = null;
            String value = null;

            key = MapUtils.getString(map, "key");
            // A blank or missing key skips the lookup and gives null.
            if(StringUtils.isNotBlank(key)) {
                value = env.getStoredValue(key);
            }

            result = value;
        } else {
            // Unknown types are reported, and the result stays null.
            unsupportedType(type);
        }

        return result;
    }
}
