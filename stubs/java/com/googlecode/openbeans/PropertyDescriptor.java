/*
 * Stand-in for com.googlecode.openbeans.PropertyDescriptor (openbeans, the Android port of
 * java.beans, which no registry serves). Only the members that the project calls; each hands on
 * to the JDK's java.beans.PropertyDescriptor.
 */
package com.googlecode.openbeans;

import java.lang.reflect.Method;

public class PropertyDescriptor {

    private final java.beans.PropertyDescriptor descriptor;

    public PropertyDescriptor(String propertyName, Class<?> beanClass) throws java.beans.IntrospectionException {
        descriptor = new java.beans.PropertyDescriptor(propertyName, beanClass);
    }

    public Method getReadMethod() {
        return descriptor.getReadMethod();
    }
}
