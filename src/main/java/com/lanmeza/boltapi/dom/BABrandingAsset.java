/*
 * Describes one branding asset by its type, attachment key, MIME type, language code and status;
 * every field apart from the type enum is a plain string with a direct accessor.
 */
package com.lanmeza.boltapi.dom;

import java.io.Serializable;

public class BABrandingAsset implements Serializable {

    private static final long serialVersionUID = -8526396894276303597L;

    /**
     * Java serialization writes enum constants by name, so renaming one stops assets serialized
     * earlier from being read back.
     */
    public enum BAAssetType {
        IMAGE,
        CSS,
        JAVASCRIPT,
        LOCALISATION,
        BML,
        EMAIL,
        SMS,
        HTML,
        JSON
    }

    private BAAssetType type;
    /**
     * Kept as an opaque string; nothing here resolves it to content.
     */
    private String attachmentKey;
    private String mimeType;
    private String languageIsoCode;
    /**
     * Free-form string; this class doesn't restrict its values.
     */
    private String status;

    public BAAssetType getType() {
        return type;
    }

    public void setType(BAAssetType type) {
        this.type = type;
    }

    public String getAttachmentKey() {
        return attachmentKey;
    }

    public void setAttachmentKey(String attachmentKey) {
        this.attachmentKey = attachmentKey;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getLanguageIsoCode() {
        return languageIsoCode;
    }

    public void setLanguageIsoCode(String languageIsoCode) {
        this.languageIsoCode = languageIsoCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
