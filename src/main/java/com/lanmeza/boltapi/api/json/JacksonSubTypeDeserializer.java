/*
 * Deserializes an object into one of several concrete classes chosen by the text of one property.
 * Callers chain register calls to fill the type-to-class map, then install the deserializer on a
 * mapper.
 */
package com.lanmeza.boltapi.api.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.HashMap;

public class JacksonSubTypeDeserializer<T> extends JsonDeserializer<T> {

	private HashMap<String, Class<? extends T>> mapping = new HashMap<>();
	private String typeProperty;

	public JacksonSubTypeDeserializer(String typeProperty) {
		super();
		this.typeProperty = typeProperty;
	}

	@Override
	public T deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		ObjectMapper om = (ObjectMapper) jp.getCodec();
		// The whole object is read into a tree first, so the type property can be found wherever
		// it sits among the fields.
		ObjectNode root = (ObjectNode) om.readTree(jp);
		String type = root.get(typeProperty).asText();
		Class<? extends T> typeClass = mapping.get(type);
		// The same tree is converted again with the chosen concrete class. An unregistered type
		// yields null.
		return (typeClass == null) ? null : om.treeToValue(root, typeClass);
	}

	public String getTypeProperty() {
		return typeProperty;
	}

	public void setTypeProperty(String typeProperty) {
		this.typeProperty = typeProperty;
	}

	/**
	 * Returns this so registrations can be chained. Registering the same type twice keeps only the
	 * later class.
	 */
	public JacksonSubTypeDeserializer<T> register(String type, Class<? extends T> typeClass) {
		mapping.put(type, typeClass);
		return this;
	}
}
