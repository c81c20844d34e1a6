/*
 * Holds a payer's account as plain fields with getters and setters; nothing is checked or derived,
 * so each value reads back exactly as it was set, null included.
 */
package com.lanmeza.boltapi.dom;

import java.util.Date;

/**
 * A payer's account: its identifier, type and status, and the contact details shown in BML.
 */
public class BAAccount implements BASerializable {

    private static final long serialVersionUID = -6340952235408377916L;

    /**
     * Stored by reference as given by the caller, not copied.
     */
    private BAIdentifier identifier;
    private String type;
    /**
     * Type and status are free strings; no set of allowed values is enforced here.
     */
    private String status;
    private String title;
    private String firstName;
    private String lastName;
    private String email;
    private Date whenCreated;

    public BAIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(BAIdentifier identifier) {
        this.identifier = identifier;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it also changes the account's
     * creation time; setWhenCreated likewise keeps the caller's object.
     */
    public Date getWhenCreated() {
        return whenCreated;
    }

    public void setWhenCreated(Date whenCreated) {
        this.whenCreated = whenCreated;
    }

}
