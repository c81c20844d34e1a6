/*
 * Turns one article's JSON into the matching SMArticle subclass. Each constructor parses the
 * input, reads its "itemType" field into an SMArticleType, and builds a Gson configured for that
 * type, so every instance is bound to a single article. The configuration covers enum case, date
 * handling and field exposure. decode then runs Gson and post-processes the result according to
 * the type: it links the author, the event, album photos or tweet media and URLs. Nested SMArticle
 * fields go through an inner adapter that builds a fresh decoder for each nested JSON, so they use
 * their own type's Gson rather than the parent's.
 */
package com.renrador.smandroid.data.decoder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.dom.article.SMArticle.SMArticleType;
import com.renrador.smandroid.data.dom.article.SMArticleEvent;
import com.renrador.smandroid.data.dom.article.SMArticleFacebookAlbum;
import com.renrador.smandroid.data.dom.article.SMArticleFacebookPhoto;
import com.renrador.smandroid.data.dom.article.SMArticleImage;
import com.renrador.smandroid.data.dom.article.SMArticleImageTweet;
import com.renrador.smandroid.data.dom.article.SMArticleTwitter;
import com.renrador.smandroid.data.dom.article.SMArticleTwitter.Media;
import com.renrador.smandroid.data.dom.article.SMArticleTwitter.Url;
import com.renrador.smandroid.data.dom.resource.SMEvent;
import com.renrador.smandroid.data.factory.SMAuthorFactory;
import com.renrador.smandroid.data.factory.SMEventFactory;
import com.renrador.smandroid.utils.TimeUtils;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import roboguice.util.Ln;

public class SMArticleDecoder {
	/**
	 * The parsed input, kept so that decode can run Gson on it later.
	 */
	private JsonElement json;
	private SMArticleType articleType;
	private Gson gson;

	/**
	 * Each constructor does the same three steps in this order: the type must be known before the
	 * Gson can be built.
	 */
	public SMArticleDecoder(String articleJson) {
		this.json = getJsonElement(articleJson);
		this.articleType = getArticleEnum(json);
		this.gson = getGsonForArticle(articleType);
	}
	public SMArticleDecoder(JsonElement articleJson) {
		this.json = articleJson;
		this.articleType = getArticleEnum(articleJson);
		this.gson = getGsonForArticle(articleType);
	}
	public SMArticleDecoder(Reader jsonReader) {
		this.json = getJsonElement(jsonReader);
		this.articleType = getArticleEnum(json);
		this.gson = getGsonForArticle(articleType);
	}

	private JsonElement getJsonElement(String articleJson) {
		return new JsonParser().parse(articleJson);
	}
	private JsonElement getJsonElement(Reader reader) {
		return new JsonParser().parse(reader);
	}
	/**
	 * Throws if the JSON is not an object, lacks "itemType", or names no SMArticleType constant.
	 * An unknown item type therefore fails at construction, not in decode.
	 */
	private SMArticleType getArticleEnum(JsonElement articleJson) {
		Class<SMArticleType> articleTypeClass = SMArticleType.class;
		
		String articleType = articleJson.getAsJsonObject().get("itemType").getAsString();
		// "tweet" becomes TWEET. Locale.ROOT keeps the mapping stable on every device language.
		return Enum.valueOf(articleTypeClass, articleType.toUpperCase(Locale.ROOT));
	}
	private Gson getGsonForArticle(SMArticleType articleType) {
		GsonBuilder builder = getBuilder(articleType);
		return builder.create();
	}
	public Gson getGson() {
		return gson;
	}
	public SMArticleType getArticleType() {
		return articleType;
	}
	/**
	 * The date adapter is chosen as follows: a date pattern on the type wins; INSTAGRAM uses its
	 * numeric adapter only when it has no pattern; any other type keeps Gson's default Date
	 * handling.
	 */
	private GsonBuilder getBuilder(SMArticleType articleType) {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(SMArticleType.class, new EnumTypeUppercaseAdapter<SMArticleType>());

		if(articleType.getDatePattern() != null){
			builder.registerTypeAdapter(Date.class, new DefaultDateAdapter(articleType.getDatePattern(), articleType.getTimeZoneId()));
		}else if(SMArticleType.INSTAGRAM.equals(articleType)){
			builder.registerTypeAdapter(Date.class, new InstagramDateAdapter());
		}

		// nested articles are decoded by their own item type
		builder.registerTypeAdapter(SMArticle.class, new SMArticleAdapter());

		// For YouTube videos only @Expose-annotated fields are read; all other fields keep their
		// default values.
		if(SMArticleType.YOUTUBEVIDEO.equals(articleType)){
			builder.excludeFieldsWithoutExposeAnnotation();
		}

		return builder;
	}

	/**
	 * Returns null when the type has no article class, and also when the event step drops the
	 * article.
	 */
	public SMArticle decode(){
		SMArticle article = null;

		if(articleType.getArticleClass() != null){

			// The start time is used only for the timing in the log line below.
			long started = new Date().getTime();

			SMArticleType type = null;
			String id = null;
			SMArticle parsed = gson.fromJson(json, articleType.getArticleClass());
			if (parsed != null) {
				type = parsed.getItemType();
				id = parsed.getArticleId();
			}
			// Post-processing runs on the object Gson produced, and the article may be replaced
			// with null here.
			article = onArticleParsed(parsed);

			long elapsed = TimeUtils.getElapsed(started);
			Ln.v("Decoding article finished. Time elapsed: %s. Article type: %s. Id: %s. Returning:%s;", elapsed, type, id, article);
		}

		return article;
	}
	/**
	 * The author is resolved from its id through the author factory first, so the type-specific
	 * steps can use it, for example when album photos copy it.
	 */
	private SMArticle onArticleParsed(SMArticle article) {

		if(article.getAuthorId()!= null){
			article.setAuthor(SMAuthorFactory.getInstance().getResource(article.getAuthorId()));
		}
		
		// Switches on this decoder's type, not on the parsed item's. Each cast relies on that
		// type's article class being the named subclass.
		switch(articleType){
		case EVENT:
			article = onArticleTypeParsed((SMArticleEvent) article);
			break;
		case FACEBOOKALBUM:
			article = onArticleTypeParsed((SMArticleFacebookAlbum) article);
			break;
		case TWEET:
			article = onArticleTypeParsed((SMArticleTwitter) article);
			break;
		default:
			break;
		}
		
		return article;
	}
	/**
	 * Returns null when the event factory has no event for the article id. decode then returns
	 * null, so an event article without its event is dropped.
	 */
	private SMArticleEvent onArticleTypeParsed(SMArticleEvent article) {
		SMEvent event = SMEventFactory.getInstance().getResourceForArticle(article.getArticleId());
		if(event == null){
			article = null;
		}
		else{
			article.setEvent(event);
		}
		return article;
	}
	/**
	 * Copies the album's article id and its already-resolved author into each photo.
	 */
	private SMArticleFacebookAlbum onArticleTypeParsed(SMArticleFacebookAlbum article) {
		for(SMArticleFacebookPhoto photo : article.getPhotos()){
			photo.setArticleId(article.getArticleId());
			photo.setAuthor(article.getAuthor());
		}
		return article;
	}
	/**
	 * Builds the tweet's media list from its media entities and collects their URLs, followed by
	 * the plain URL entities. For example, text "look U" with a photo entity whose url is U
	 * becomes "look ", and U is still added to urlList.
	 */
	private SMArticleTwitter onArticleTypeParsed(SMArticleTwitter article) {
		// extracting images from media list provided by the API
		ArrayList<SMArticle> mediaList = new ArrayList<SMArticle>();
		ArrayList<String> urlList = new ArrayList<String>();

		// getEntities() is dereferenced without a check; only its media and urls lists may be
		// null.
		if (article.getEntities().media != null) {

			for (Media m : article.getEntities().media) {

				// One entity can add two media entries: an image for type "imageUrl", plus its
				// video content_item when present.
				boolean gotMedia = false;

				// photos
				if ("imageUrl".equals(m.type)) {
					SMArticleImage imgArticle = new SMArticleImageTweet(article, m);
					mediaList.add(imgArticle);
					gotMedia = true;
				}
				// videos
				if (m.content_item != null) {
					mediaList.add(m.content_item);
					gotMedia = true;
				}

				// remove url in text for tweets already displaying content
				if (gotMedia && article.getText() != null) {
					// m.url is matched literally, and every occurrence is removed.
					article.setText(article.getText().replace(m.url, ""));
				}
				// Every media URL is recorded, even when nothing was extracted from that entity.
				urlList.add(m.url);
			}
		}

		if (article.getEntities().urls != null) {
			for (Url u : article.getEntities().urls) {
				if (u.url != null)
					urlList.add(u.url);
			}
		}

		// Both lists are always replaced, and they stay empty when the tweet has no entities.
		article.setMedia(mediaList);
		article.setUrlList(urlList);

		return article;
	}

	/**
	 * Each nested article gets a whole new decoder, so its own item type picks its class and date
	 * rules. A null from decode leaves that field null.
	 */
	private class SMArticleAdapter implements JsonDeserializer<SMArticle> {
		@Override
		public SMArticle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			return new SMArticleDecoder(json).decode();
		}
	}
}
