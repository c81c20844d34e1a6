package com.renrador.smandroid.data.dom.article;

/**
 * An article showing one image (item type IMAGE), and the base of the articles that carry an
 * image. Subclasses that read these values from other JSON keys override the accessors.
 */
public class SMArticleImage extends SMArticle {

	private static final long serialVersionUID = -1406385217437744216L;

	private String imageURL;

	private Integer width;

	private Integer height;

	private String title;

	private String linkURL;

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLinkURL() {
		return linkURL;
	}

	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}
}
