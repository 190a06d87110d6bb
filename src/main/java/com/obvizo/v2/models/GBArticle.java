/*
 * Holds an article item built from a JSON object or restored from an Android Parcel, on top of the
 * fields GBItem handles. The JSON constructor and getFromParcel fill the same fields.
 * writeToParcel must write them in the exact order getFromParcel reads them, after the superclass
 * part. replaceTagsInString and formatSubtitle turn a display pattern into text by replacing
 * bracketed tags with article values, including a map link when coordinates are set. A separate
 * factory builds articles that carry a Facebook native ad instead of JSON data.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBArticle extends GBItem {
	
	private static final String TAG = GBArticle.class.getSimpleName();
	
	/**
	 * String fields may be null, except subtitle and leadin, which the JSON constructor sets to an
	 * empty string when they are absent.
	 */
	private int                 	nbComments;
	private boolean				  	commentsEnabled;
	private String              	commentsUrl;
	private String                  commentsPostUrl;
	private String                	content;
	private String              	thumbnail;
	private String					largeThumbnail;
	private String					originalThumbnail;
	private String              	subtitle;
	private String              	leadin;
	private String					summary;
	private String              	latitude;
	private String              	longitude;
	private String					isFeatured;
	private String					contentTemplate;
	private List<GBItemPhoto>		images;
	
	/**
	 * Set only by createArticleFromFacebookNativeAd; both stay null for articles built from JSON
	 * or a Parcel.
	 */
	private NativeAd mNativeAd = null;
	private String body;

	/**
	 * Parcelable needs this static creator to rebuild articles; createFromParcel goes through the
	 * private Parcel constructor.
	 */
	public static final Parcelable.Creator<GBArticle> CREATOR = new Parcelable.Creator<GBArticle>(){

	public GBArticle createFromParcel(Parcel in){
	      return new GBArticle(in);
	}

	public GBArticle[] newArray(int size){
	      return new GBArticle[size];
	}
	};

	/**
	 * Only forwards to the superclass; the fields declared in this class are read back by the
	 * overridden getFromParcel.
	 */
	private GBArticle(Parcel in) {
        super(in);
    }
	
	public GBArticle() {
		super();
	}

    public GBArticle(JSONObject o) {
    	super(o);

        nbComments = o.optInt("nbcomments");
		commentsEnabled = o.optBoolean("commentsEnabled");
        // A null fallback makes a missing key give null rather than an empty string.
        commentsUrl = o.optString("commentsUrl", null);
        commentsPostUrl = o.optString("commentsPostUrl", null);
        content = o.optString("content", null);
        thumbnail = o.optString("thumbnail", null);
    	largeThumbnail = o.optString("largeThumbnail", null);
		originalThumbnail = o.optString("originalThumbnail", null);
		summary = o.optString("summary", null);
		// Runs of whitespace, newlines and tabs included, collapse to one space, so "a\n\n  b"
		// becomes "a b".
		if (summary != null)
			summary = summary.replaceAll("\\s+", " ");
		subtitle = o.optString("subtitle", "");
        latitude = o.optString("latitude", null);
        longitude = o.optString("longitude", null);
        leadin = o.optString("leadin", "");
        isFeatured = o.optString("isFeatured", null);
        contentTemplate = o.optString("contentTemplate", null);
        // optString returns a JSON null as the text "null", so that text is mapped back to a real
        // null and callers can test for a missing template.
        if (contentTemplate != null && contentTemplate.contentEquals("null")) {
        	contentTemplate = null;
        }
        
        // The list is always created, so getImages is not null for JSON-built articles; entries of
        // "images" that are not objects are skipped, and an entry's id or url may be null.
        images = new ArrayList<GBItemPhoto>();
		JSONArray imgs = o.optJSONArray("images");
		if (imgs != null) {
			for (int i = 0; i < imgs.length(); i++) {
				JSONObject img = imgs.optJSONObject(i);
				if (img != null) {
					String url = img.optString("url", null);
					String id = img.optString("id", null);
					GBItemPhoto photoItem = new GBItemPhoto(id, url);
					images.add(photoItem);
				}
			}
		}
    }

	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);

		nbComments = in.readInt();
		// The flag travels as one byte, with 1 meaning true, matching writeToParcel.
		commentsEnabled = (1 == in.readByte()) ? true : false;
		commentsUrl = in.readString();
		commentsPostUrl = in.readString();
		// Content is stored as a byte array with its length in front, using the platform default
		// charset on both sides; a null content written as empty comes back as an empty string,
		// not null.
		int size = in.readInt();
		byte[] b = new byte[size];
        in.readByteArray(b);
        content = new String(b);
		thumbnail = in.readString();
		largeThumbnail = in.readString();
		originalThumbnail = in.readString();
		summary = in.readString();
		subtitle = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		leadin = in.readString();
		isFeatured = in.readString();
        contentTemplate = in.readString();
		// A null list read back is replaced by an empty one, so getImages stays non-null after
		// unparcelling.
		images = in.createTypedArrayList(GBItemPhoto.CREATOR);
		if (images == null)
			images = new ArrayList<>();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Superclass fields go first; each write below must keep the same position as its read in
		// getFromParcel, or every later field is misread.
		super.writeToParcel(dest, flags);
		
		dest.writeInt(nbComments);
		dest.writeByte((byte) (commentsEnabled ? 1 : 0));
		dest.writeString(commentsUrl);
		dest.writeString(commentsPostUrl);
        // An article built with the no-argument constructor or from JSON without "content" has no
        // content: it is parcelled as empty.
        byte[] b = (content != null) ? content.getBytes() : new byte[0];
        dest.writeInt(b.length);
        dest.writeByteArray(b);
        dest.writeString(thumbnail);
		dest.writeString(largeThumbnail);
		dest.writeString(originalThumbnail);
		dest.writeString(summary);
		dest.writeString(subtitle);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(leadin);
		dest.writeString(isFeatured);
        dest.writeString(contentTemplate);
		dest.writeTypedList(images);
	}

	public int getNbComments() {
		return nbComments;
	}
	
	public boolean isCommentsEnabled() {
		return commentsEnabled;
	}

	public String getCommentsUrl() {
		return commentsUrl;
	}

	public String getCommentsPostUrl() {
		return commentsPostUrl;
	}

	public String getContent() {
		return content;
	}

	public String getThumbnail() {
		return thumbnail;
	}

    public String getLargeThumbnail() {
        // Falls back to the small thumbnail when no large one was given.
        return largeThumbnail != null ? largeThumbnail : thumbnail;
    }

	/**
	 * Chains the fallbacks: original, then large, then the plain thumbnail, so with only
	 * "thumbnail" set all three getters return it.
	 */
	public String getOriginalThumbnail() {return originalThumbnail!=null?originalThumbnail:getLargeThumbnail();}

	/**
	 * Shortens the summary for display: a 10-character summary with cesureOffset 5 gives its first
	 * 4 characters plus "...", while shorter summaries come back whole. Tabs and line breaks
	 * become single spaces, and a null summary gives a single space instead of null.
	 */
	public String getSummaryWithCesure(int cesureOffset) {
        if (summary == null)
            return " ";
        if (summary.length() >= cesureOffset)
            return summary.substring(0, cesureOffset -1).concat("...").replaceAll("[\\t\\n\\r]+"," ");
        else
            return summary.replaceAll("[\\t\\n\\r]+"," ");
    }

	public String getSubtitle() {
		return subtitle;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLeadin() {
		return leadin;
	}
	
	public String getIsfeatured() {
		return isFeatured;
	}
	
	public String getContentTemplate() {
		return contentTemplate;
	}
	
	public List<GBItemPhoto> getImages() {
		return images;
	}
	
	public boolean hasValidCoordinates() {
		// Needs both values and rejects only the exact pair "0","0"; "0" with "12.5" counts as
		// valid, and so does "0.0","0.0", since the check compares text.
		return getLatitude() != null && getLongitude() != null && (!getLatitude().contentEquals("0") || !getLongitude().contentEquals("0"));
	}

	@Override
	public String replaceTagsInString(String s) {
		// A missing content, URL, subtitle or lead-in is replaced by an empty string. Any failure
		// stops further substitution here, but the string is still passed on to the superclass
		// replacement.
		try {
			// Content is substituted first, so any tag text inside it is itself replaced by the
			// later steps and by the superclass.
			s = s.replace("[CONTENT]", getContent() != null ? getContent() : "");
			// [COMMENTS] and [NBCOMMENTS] both expand to the comment count.
			s = s.replace("[COMMENTS]", String.valueOf(nbComments));
			s = s.replace("[NBCOMMENTS]", String.valueOf(nbComments));
			s = s.replace("[URL_ITEM]", getUrl() != null ? getUrl() : "");
			s = s.replace("[SUBTITLE]", getSubtitle() != null ? getSubtitle() : "");
			s = s.replace("[LEADIN]", getLeadin() != null ? getLeadin() : "");
			
			// Builds a Google Maps link centred on the point, wrapping a 600x300 static map image
			// with a red marker; with latitude 48.85 and longitude 2.35 the link target ends in
			// "ll=48.85,2.35&q=48.85,2.35", and "%7C" is the encoded "|" between marker style and
			// position.
			if (hasValidCoordinates()) {
				StringBuilder link = new StringBuilder();
				link.append("<a href=\"");
					link.append("http://maps.google.com/maps?ll=");
					link.append(getLatitude());
					link.append(",");
					link.append(getLongitude());
					link.append("&q=");
					link.append(getLatitude());
					link.append(",");
					link.append(getLongitude());
				link.append("\">");
				
					link.append("<img src=\"");
						link.append("http://maps.googleapis.com/maps/api/staticmap?center=");
						link.append(getLatitude());
						link.append(",");
						link.append(getLongitude());
						link.append("&markers=color:red%7C");
						link.append(getLatitude());
						link.append(",");
						link.append(getLongitude());
						link.append("&zoom=");
						link.append("15");
						link.append("&size=");
						link.append("600x300");
						link.append("&maptype=");
						link.append("roadmap");
						link.append("&sensor=false");
					link.append("\"></img>");
				link.append("</a>");
				
				s = s.replace("[MAP]", link.toString());
			} else {
				// Without usable coordinates the tag is removed rather than left in the text.
				s = s.replace("[MAP]", "");
			}
			
		} catch (Exception e) {
			GBLog.important(TAG, e.getMessage());
		}
		return super.replaceTagsInString(s);
	}

	@Override
	public int describeContents() {
	  return 0;
	}
	
	public String formatSubtitle(String sectionId) {
		// The pattern comes from the per-section setting, looked up with the article-wide setting
		// as second argument; the language's article subtitle is used when that lookup gives null.
		String subtitle = Settings.getGbsettingsSectionsInfoscontenttype(sectionId, Settings.getGbsettingsArticleinfoscontenttype());
		if (subtitle == null) {
			subtitle = Languages.getArticleSubtitle();
		}
		return replaceTagsInString(subtitle);
	}
	
	@Override
	public GBItemType getItemType() {
		return GBItemType.ARTICLE;
	}

	/**
	 * Ad-backed articles have only type, title, body and the ad set; content is null, and neither
	 * the ad nor its body is parcelled.
	 */
	public static GBArticle createArticleFromFacebookNativeAd(NativeAd ad) {
		GBArticle article = new GBArticle();
		article.mNativeAd = ad;
		article.type = "facebooknativead";
		article.title = ad.getAdTitle();
		article.body = ad.getAdBody();
		return article;
	}

	public NativeAd getNativeAd() {
		return this.mNativeAd;
	}
	public String getBody() {
		return this.body;
	}
}
