/*
 * Serializable contract for objects that expose their images as a list.
 */
package com.renrador.smandroid.data.dom.article;

import java.io.Serializable;
import java.util.List;

public interface ISMArticleImageSet extends Serializable {

    public List<? extends SMArticleImage> getImages();
}
