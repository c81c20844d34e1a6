/*
 * A key, reporting code and name that refer to another object; every field is a nullable string
 * with a plain accessor, and no equals or hashCode is defined, so equality is identity.
 */
package com.lanmeza.boltapi.dom;

public class BAIdentifier implements BASerializable {

    private static final long serialVersionUID = -5557605114076947393L;

    private String key;
    private String reportingCode;
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getReportingCode() {
        return reportingCode;
    }

    public void setReportingCode(String reportingCode) {
        this.reportingCode = reportingCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
