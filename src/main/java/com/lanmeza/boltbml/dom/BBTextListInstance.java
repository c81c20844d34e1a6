/*
 * Builds a list of text instances from this config's map, choosing the build by its "type" entry:
 * EMPTY, STATIC, EXTRACT, JOIN, SPLIT or URLSCHEMES. Each branch turns raw values into child text
 * instances through the inherited initFromMap and initFromKey, often by wrapping a value in a
 * STATIC text map with a "text" entry. JOIN calls getTexts on nested text lists. Null instances
 * from STATIC, EXTRACT, SPLIT and URLSCHEMES are dropped.
 */
package com.lanmeza.boltbml.dom;

import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Holds an array of BBTextInstances
 * 
 * Supports static list creation, data extraction from incoming data maps,
 * joining of other text lists, splitting of a text and the app's URL schemes.
 */
public class BBTextListInstance extends BBBaseConfigInstance {

	public BBTextListInstance(final Map<String, Object> map,
			final BBAndroidEnvironment env) {

		super(map, env);
	}

	@SuppressWarnings("unchecked")
	public List<BBTextInstance> getTexts() {

		List<BBTextInstance> result;
		// A missing "type" gives null, which matches no branch and goes to the unsupported-type
		// path.
		final String type = MapUtils.getString(this.map, "type");

		if ("EMPTY".equals(type)) {

			result = new ArrayList<BBTextInstance>();
		} else if ("STATIC".equals(type)) {

			result = new ArrayList<BBTextInstance>();
			// A missing "items" entry yields an empty list rather than an error.
			final List<Object> textMaps = (List<Object>) this.map.get("items");
			if (textMaps != null) {
				for (final Object textMap : textMaps) {
					final BBTextInstance text = this.initFromMap(textMap,
							BBText.class);
					CollectionUtils.addIgnoreNull(result, text);
				}
			}
		} else if ("EXTRACT".equals(type)) {

			result = new ArrayList<BBTextInstance>();
			// Builds a new map with only the type, objectList and path entries, so the object list
			// is built from just those settings; each extracted object then becomes one STATIC
			// text, e.g. objects ["a", "b"] give two texts.
			final Map<String, Object> objListMap = new HashMap<String, Object>();
			objListMap.put("type", "EXTRACT");
			objListMap.put("objectList", this.map.get("objectList"));
			objListMap.put("path", this.map.get("path"));
			final BBObjectListInstance objList = this.initFromMap(objListMap,
					BBObjectList.class);
			final List<Object> objListObjects = objList.getObjects();
			for (final Object object : objListObjects) {
				final Map<String, Object> textMap = new HashMap<String, Object>();
				textMap.put("type", "STATIC");
				textMap.put("text", object);
				CollectionUtils.addIgnoreNull(result,
						this.initFromMap(textMap, BBText.class));
			}
		} else if ("JOIN".equals(type)) {

			result = new ArrayList<BBTextInstance>();
			final List<Map<String, Object>> textLists = (List<Map<String, Object>>) this.map
					.get("textLists");
			if (textLists != null) {
				for (final Map<String, Object> textListMap : textLists) {
					final BBTextListInstance textList = this.initFromMap(
							textListMap, BBTextList.class);
					// Nested lists are appended in the order of "textLists"; a null nested list or
					// text list adds nothing.
					final List<BBTextInstance> list = textList == null ? null
							: textList.getTexts();
					if (list != null) {
						result.addAll(list);
					}
				}
			}
		} else if ("SPLIT".equals(type)) {
			final BBTextInstance text = this.initFromKey("text", BBText.class);
			final BBTextInstance splitText = this.initFromKey("splitText",
					BBText.class);

			final String textStr = text == null ? null : text.getString();
			final String splitTextStr = splitText == null ? null : splitText
					.getString();

			result = new ArrayList<>();
			if (textStr != null && splitTextStr != null) {
				// String.split treats splitText as a regular expression and drops trailing empty
				// strings, so "a,b,," split on "," gives the two texts "a" and "b".
				final String[] components = textStr.split(splitTextStr);
				for (final String component : components) {
					final Map<String, Object> componentMap = new HashMap<>();
					componentMap.put("type", "STATIC");
					componentMap.put("text", component);
					final BBTextInstance bbTextIns = this.initFromMap(
							componentMap, BBText.class);
					CollectionUtils.addIgnoreNull(result, bbTextIns);
				}
			}
		} else if ("URLSCHEMES".equals(type)) {
			result = new ArrayList<BBTextInstance>();
			// A null scheme collection leaves the result empty.
			if (this.env.getAppUrlSchemes() != null) {
				final Collection<String> appSchemes = CollectionUtils
						.emptyIfNull(this.env.getAppUrlSchemes());
				for (final String textString : appSchemes) {
					final Map<String, Object> textMap = new HashMap<String, Object>();
					textMap.put("type", "STATIC");
					textMap.put("text", textString);
					final BBTextInstance textInstance = this.initFromMap(
							textMap, BBText.class);
					CollectionUtils.addIgnoreNull(result, textInstance);
				}
			}
		} else {
			unsupportedType(type);
			// If unsupportedType returns, callers still get an empty list rather than null.
			result = new ArrayList<>();
		}

		return result;
	}
}
