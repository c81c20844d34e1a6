/*
 * Singleton that plugs author resources into AbstractResourceFactory: it reports the AUTHOR
 * resource type and turns each JSON payload into an SMAuthor using the shared Gson instance from
 * SMServerDecoder.
 */
package com.renrador.smandroid.data.factory;

import com.renrador.smandroid.data.decoder.SMServerDecoder;
import com.renrador.smandroid.data.dom.conf.SMAuthor;
import com.renrador.smandroid.data.dom.conf.SMResourceType;

public class SMAuthorFactory extends AbstractResourceFactory<SMAuthor> {

  private static SMAuthorFactory singleton;

  private SMAuthorFactory() {

  }

  public static SMAuthorFactory getInstance() {
    if (singleton == null) {
      singleton = new SMAuthorFactory();
    }

    return singleton;
  }

  @Override
  protected SMAuthor decodeResourcePayload(String json) {
    return SMServerDecoder.getGson().fromJson(json, SMAuthor.class);
  }

  @Override
  protected SMResourceType getResourceType() {
    return SMResourceType.AUTHOR;
  }
}
