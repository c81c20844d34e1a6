package com.lanmeza.boltapi.dom;

/**
 * What a contract pays for: a short title and a longer description.
 */
public class BAContractDescription implements BASerializable {

    private static final long serialVersionUID = -3954028473619275112L;

    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
