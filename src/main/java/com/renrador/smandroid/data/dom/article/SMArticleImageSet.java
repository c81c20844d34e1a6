/*
 * Groups several image articles under one article. setImages stores the given list reference as it
 * is, so later changes to the caller's list show through getImages.
 */
package com.renrador.smandroid.data.dom.article;

import java.util.List;

/**
 * Represents a set of images.
 *
 */
public class SMArticleImageSet extends SMArticle implements ISMArticleImageSet {
	
	private static final long serialVersionUID = 7345190916162187148L;
	
	/**
	 * Null until setImages is called; the wildcard type accepts a list of any SMArticleImage
	 * subtype.
	 */
	private List<? extends SMArticleImage> images;
	
	@Override
	public List<? extends SMArticleImage> getImages() {
		return images;
	}

	public void setImages(List<? extends SMArticleImage> images) {
		this.images = images;
	}

}
