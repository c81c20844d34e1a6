package com.lanmeza.boltapi.dom;

/**
 * A currency as the Bolt API describes it: ISO code (e.g. "GBP"), symbol and name.
 */
public class BACurrency implements BASerializable {

    private static final long serialVersionUID = 2417960375511850871L;

    private String code;
    private String symbol;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
