/*
 * Blog post article whose fields all live in a nested Node object created by the constructor, so
 * every getter and setter reads or writes that node rather than inherited fields. Its link drives
 * sharing: it is the share link and the copy text, and it decides whether two posts are similar.
 * The HTML body is turned either into plain text for an intro or into cleaned markup for mobile
 * display. SMArticleType.BLOGCOLLECTED reads the date pattern and GMT zone from here.
 */
package com.renrador.smandroid.data.dom.article;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;

public class SMArticleBlog extends SMArticleImage {

    public static final String DATE_PATTERN = "yyyyMMdd'T'HHmmss' T'";
    private static String DATE_TIME_ZONE_ID = "GMT";
    private static final long serialVersionUID = -3570020656448252298L;

    public static String getDatePattern() {
        return DATE_PATTERN;
    }

    public static String getDateTimeZoneId() {
        return DATE_TIME_ZONE_ID;
    }

    @Override
    public SMArticleType getItemType() {
        return SMArticleType.BLOGCOLLECTED;
    }

    @Override
    public boolean isSimilar(SMArticle o) {
        // Two blog posts count as similar when their links are equal, even with different IDs;
        // this post's link must be non-null.
        return (o instanceof SMArticleBlog) && getLinkURL().equals(((SMArticleBlog) o).getLinkURL());
    }

    @Override
    public String shareLinkURL() {
        return getLinkURL();
    }

    @Override
    public String shareCopyString() {
        return getLinkURL();
    }

    @Override
    public String shareEmailSubject() {
        // Requires author to be set, since its name is read directly.
        return String.format("An article from %s", author.name);
    }

    @Override
    public String shareEmailBody() {
        return String.format("%s\n%s", getTitle(), getLinkURL());
    }

    @Override
    public String platformId() {
        return getNodeId();
    }

    public SMArticleBlog() {
        node = new Node();
    }

    private Node node;

    @Override
    public Date getWhen() {
        // The date comes from the node, not from the when field inherited from SMArticle.
        return node.date;
    }

    @Override
    public void setWhen(Date when) {
        this.node.date = when;
    }

    public String getNodeId() {
        return node.itemid;
    }

    public void setNodeId(String nodeId) {
        this.node.itemid = nodeId;
    }

    @Override
    public String getImageURL() {
        return node.image;
    }

    @Override
    public void setImageURL(String imageURL) {
        this.node.image = imageURL;
    }

    @Override
    public Integer getWidth() {
        return node.width;
    }

    @Override
    public void setWidth(Integer width) {
        node.width = width;
    }

    @Override
    public Integer getHeight() {
        return node.height;
    }

    @Override
    public void setHeight(Integer height) {
        node.height = height;
    }

    @Override
    public String getTitle() {
        String value = node.title;

        if (value != null) {
            value = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(value);
        }

        return value;
    }

    @Override
    public void setTitle(String title) {
        this.node.title = title;
    }

    public String getBody() {
        return node.body;
    }

    public void setBody(String body) {
        this.node.body = body;
    }

    /**
     * Converts HTML to plain text: source newlines first become spaces, paragraph ends become
     * blank lines, br tags become single newlines, other tags vanish, spaces after newlines are
     * dropped and runs of three or more newlines shrink to two. For example "<p>a</p><p>b</p>"
     * becomes a, a blank line, b and a trailing blank line.
     */
    public String stripTags(String body) {
        return StringEscapeUtils.unescapeHtml4(body.replaceAll("\n", " ")
                .replaceAll("</p>", "\n\n")
                .replaceAll("<p/>", "\n\n")
                .replaceAll("<br [ /]*>", "\n")
                .replaceAll("<[^>]*>", "")
                .replaceAll("\n[ ]*", "\n")
                .replaceAll("\n\n(\n*)", "\n\n"));
    }

    /**
     * Requires a non-null body. The triple-break rule runs twice because each pass replaces
     * non-overlapping matches: four spaced breaks become three after the first pass and two after
     * the second.
     */
    public String getBodyMobile() {
        // Class attributes are removed before widths are rewritten to class="fullwidth", so the
        // inserted class is not stripped again.
        return node.body
                // collapse repeated line breaks
                .replaceAll("<br /> <img", "<img")
                .replaceAll("<br /> <br /> <br />", "<br /> <br />")
                .replaceAll("<br /> <br /> <br />", "<br /> <br />")
                .replaceAll("<br /><br /><br />", "<br /> <br />")
                .replaceAll("<br /> \u00a0</p>", "</p>")
                // strip class and size attributes, making images full width
                .replaceAll("class=\".*?\"", "")
                .replaceAll("\\Qwidth=\"\\E\\d+\\Q\"\\E", "class=\"fullwidth\"")
                .replaceAll("\\Qheight=\"\\E\\d+\\Q\"\\E", "")
                .replaceAll("\\Qvspace=\"\\E\\d+\\Q\"\\E", "")
                .replaceAll("\\Qhspace=\"\\E\\d+\\Q\"\\E", "");
    }

    public String getIntro() {
        String intro = getBody();

        if (intro != null) {
            // Bodies longer than 1000 characters are cut there, and a tag left open by the cut is
            // dropped, so a tail such as "<img src=" disappears before tags are stripped and
            // whitespace trimmed.
            if (intro.length() > 1000)
                intro = intro.substring(0, 1000).replaceAll("<[^>]*$", "");

            intro = stripTags(intro).trim();
        }

        return intro;
    }

    @Override
    public String getLinkURL() {
        return node.link;
    }

    @Override
    public void setLinkURL(String linkURL) {
        this.node.link = linkURL;
    }

    private static class Node implements Serializable {

        private static final long serialVersionUID = 74649542267607266L;
        /**
         * Read from the JSON key "Link"; the other node fields use their own names.
         */
        @SerializedName("Link")
        private String link;
        private String itemid;
        private Integer width;
        private Integer height;
        private String image;
        private String title;
        private String body;
        private Date date;
    }
}
