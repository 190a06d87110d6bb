/*
 * Holds an event item parsed from JSON or restored from a Parcel, and turns its dates, times and
 * address into localized display text. The formatting methods read Settings.getLang on every call:
 * "us" selects 12-hour and English date formatters, and any other value selects 24-hour, day-first
 * ones. Languages supplies the patterns whose bracketed tags get filled. getSubtitle, getDates and
 * getWhenString build on the inherited getDate and getDateObject, while compareTo and getGroupDate
 * order and group events by date. writeToParcel and getFromParcel must keep the same field order
 * after the superclass part.
 */
package com.obvizo.v2.models;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBEvent extends GBItem implements Comparable<GBEvent> {

    /**
     * JSON keys read by the constructor; they are public and not final, so changing one changes
     * what later parsing reads.
     */
    public static String EVENT_ADDRESS = "address";
    public static String EVENT_ALLDAY = "allDay";
    public static String EVENT_CONTENT = "content";
    public static String EVENT_ENDDATE = "endDate";
    public static String EVENT_LATITUDE = "latitude";
    public static String EVENT_LONGITUDE = "longitude";
    public static String EVENT_THUMBNAIL = "thumbnail";
    public static String EVENT_PHONENUMBER = "phoneNumber";
    public static String EVENT_INFOSTRIP = "infosTrip";
    public static String EVENT_URL = "urlEvent";
    public static String EVENT_SORTDATE = "sortDate";

    private String address;
    private boolean allDay;
    private String content;
    private String endDate;
    private String latitude;
    private String longitude;
    private String thumbnail;
    private String phoneNumber;
    private String infosTrip;
    private String eventUrl;
    private String sortDate;
    private String pinIconUrl;
    private int pinIconColor;
    private String urlShop;
    private String email;
    private String website;
    private List<GBItemPhoto>           	images;


    public static final Parcelable.Creator<GBEvent> CREATOR = new Parcelable.Creator<GBEvent>() {
        public GBEvent createFromParcel(Parcel in) {
            return new GBEvent(in);
        }

        public GBEvent[] newArray(int size) {
            return new GBEvent[size];
        }
    };

    public GBEvent(JSONObject json) {
        super(json);

        address = json.optString(EVENT_ADDRESS, null);
        // Accepts numeric or boolean flags: 1 and "1" pass through optInt, true passes through
        // optBoolean, and anything else, a missing key included, gives false.
        allDay = (json.optInt(EVENT_ALLDAY) == 1) || json.optBoolean(EVENT_ALLDAY);
        content = json.optString(EVENT_CONTENT, null);
        endDate = json.optString(EVENT_ENDDATE, null);
        latitude = json.optString(EVENT_LATITUDE, null);
        longitude = json.optString(EVENT_LONGITUDE, null);
        thumbnail = json.optString(EVENT_THUMBNAIL, null);
        phoneNumber = json.optString(EVENT_PHONENUMBER, null);
        infosTrip = json.optString(EVENT_INFOSTRIP, null);
        eventUrl = json.optString(EVENT_URL, null);
        sortDate = json.optString(EVENT_SORTDATE, null);
        pinIconUrl = json.optString("pinIconUrl",null);
        // A missing color defaults to "transparent", which maps to Color.TRANSPARENT; other values
        // go through Color.parseColor, so "#FF0000" gives opaque red.
        String colorString = json.optString("pinIconColor","transparent");
        if (colorString.contentEquals("transparent"))
            pinIconColor = Color.TRANSPARENT;
        else
            pinIconColor = Color.parseColor(colorString);
        urlShop = json.optString("urlShop",null);
        email = json.optString("email",null);
        website = json.optString("website",null);

        // Always created, so getImages is not null for parsed events; entries that are not objects
        // are skipped.
        images = new ArrayList<GBItemPhoto>();
        JSONArray imgs = json.optJSONArray("images");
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

    /**
     * Only forwards to the superclass; the fields of this class are read by getFromParcel. No
     * empty constructor is declared, so events come from JSON or a Parcel.
     */
    protected GBEvent(Parcel in) {
        super(in);
    }

    /**
     * Reads in the order writeToParcel writes, with email before urlShop, unlike the field
     * declarations; a null image list becomes an empty one.
     */
    @Override
    public void getFromParcel(Parcel in) {
        super.getFromParcel(in);
        address = in.readString();
        allDay = (1 == in.readByte()) ? true : false;
        content = in.readString();
        endDate = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        thumbnail = in.readString();
        phoneNumber = in.readString();
        infosTrip = in.readString();
        eventUrl = in.readString();
        sortDate = in.readString();
        pinIconUrl = in.readString();
        pinIconColor = in.readInt();
        email = in.readString();
        urlShop = in.readString();
        website = in.readString();
        images = in.createTypedArrayList(GBItemPhoto.CREATOR);
        if (images == null)
            images = new ArrayList<>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read by position, so each write must keep its place relative to
        // getFromParcel; the allDay flag is one byte, with 1 meaning true.
        super.writeToParcel(dest, flags);
        dest.writeString(address);
        dest.writeByte((byte) (allDay ? 1 : 0));
        dest.writeString(content);
        dest.writeString(endDate);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(thumbnail);
        dest.writeString(phoneNumber);
        dest.writeString(infosTrip);
        dest.writeString(eventUrl);
        dest.writeString(sortDate);
        dest.writeString(pinIconUrl);
        dest.writeInt(pinIconColor);
        dest.writeString(email);
        dest.writeString(urlShop);
        dest.writeString(website);
        dest.writeTypedList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Starts from the start time formatted for the language. All-day events drop the time: with an
     * address the address-only pattern is used, otherwise the result is empty. For a timed event
     * with an address, [ADDRESS] and [HOUR] are filled in the event pattern; a timed event without
     * an address returns just the time.
     */
    public String getSubtitle() {
        String subtitle = "";
        String text = "";
        if ("us".equals(Settings.getLang())) {
            subtitle = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_hmmaa, getDate());
        } else {
            subtitle = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_HHmm, getDate());
        }

        if (allDay) {
            if (address != null && address.length() > 0) {
                text = Languages.getEventSubtitlePatternAdressOnly();
                text = text.replace("[ADDRESS]", address);
                subtitle = text;
            } else {
                subtitle = "";
            }
        } else if (address != null && address.length() > 0) {
            text = Languages.getEventSubtitlePattern();
            text = text.replace("[ADDRESS]", address);
            text = text.replace("[HOUR]", subtitle);
            subtitle = text;
        }
        return subtitle;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int compareTo(GBEvent another) {
        // Orders events by the inherited parsed start date.
        return this.getDateObject().compareTo(another.getDateObject());
    }

    public String getDates() {
        String dates = "";
        String startHour;
        String endHourTag = "HEURE";

        if ("us".equals(Settings.getLang())) {
            startHour = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_hmmaa, getDate());
        } else {
            startHour = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_HHmm, getDate());
        }

        String formattedStartDate = getLocalizedDate(getDate());
        // An end date that is null, empty or the same string as the start date counts as no end
        // date.
        if (endDate != null && endDate.length() > 0 && !endDate.contentEquals(this.getDate())) {
            String formattedEndDate = getLocalizedDate(endDate);
            String endHour;
            if ("us".equals(Settings.getLang())) {
                endHour = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_hmmaa, endDate);
            } else {
                endHour = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_HHmm, endDate);
            }

            // Same formatted day: the pattern's date and start hour are filled first, then its
            // next remaining [HEURE] takes the end hour.
            if (formattedStartDate.equals(formattedEndDate)) {
                dates = Languages.getEventPeriodePattern();
                dates = replaceDateAndHour(dates, startHour, formattedStartDate).replaceFirst("\\[" + endHourTag + "\\]", endHour);
            } else {
                // Different days: the pattern is filled twice, start then end, each pass taking
                // the first tags still left.
                dates = Languages.getEventPeriodesPattern();
                dates = replaceDateAndHour(dates, startHour, formattedStartDate);
                dates = replaceDateAndHour(dates, endHour, formattedEndDate);
            }
        } else if (allDay) {
            dates = formattedStartDate;
        } else {
            dates = Languages.getEventDatePattern();
            dates = replaceDateAndHour(dates, startHour, formattedStartDate);
        }
        return dates;
    }

    private String getLocalizedDate(String date) {
        String formattedDate;
        if ("us".equals(Settings.getLang())) {
            formattedDate = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_EEEEMMMMddyy_EN, date);
        } else {
            formattedDate = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_EEEEddMMMMyy, date);
        }
        return formattedDate;
    }

    /**
     * Replaces the first "[DATE] [HEURE]" pair, with exactly one space between the tags, by the
     * date alone, then the first remaining [HEURE] by the hour. For "[DATE] [HEURE] - [HEURE]"
     * with date D and hour H the result is "D - H"; a [DATE] not directly followed by " [HEURE]"
     * is left as it is.
     */
    private String replaceDateAndHour(String dates, String hour, String formattedDate) {
        String dayTag = "DATE";
        String hourTag = "HEURE";
        dates = dates.replaceFirst("\\[" + dayTag + "\\] \\[" + hourTag + "\\]", formattedDate).replaceFirst("\\[" + hourTag + "\\]", hour);
        return dates;
    }


    public String getContent() {
        return content;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPhoneNumberUrl() {
        StringBuffer phoneNumberUrl = new StringBuffer("tel:");
        // Keeps digits only, so "+1 (23) 45-6" becomes "tel:123456"; the plus sign is dropped as
        // well.
        phoneNumberUrl.append(phoneNumber.replaceAll("\\D", ""));
        return phoneNumberUrl.toString();
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * Compares day of month, month and year in local time with today and with the moment 24 hours
     * from now. It returns the language's word for today or tomorrow, or else the localized start
     * date, and a null date gives an empty string. Time of day is ignored, so an event at 23:00
     * today still reads as today.
     */
    public String getWhenString() {
        Date itemDate = getDateObject();
        Date currentDate = new Date();
        Date tomorrowsDate = new Date(currentDate.getTime() + 1000 * 60 * 60 * 24);

        if (itemDate == null) {
            return "";
        } else if (String.format("%s %s %s", itemDate.getDate(), itemDate.getMonth(), itemDate.getYear()).contentEquals(String.format("%s %s %s", currentDate.getDate(), currentDate.getMonth(), currentDate.getYear()))) {
            return Languages.getAgoToday();
        } else if (String.format("%s %s %s", itemDate.getDate(), itemDate.getMonth(), itemDate.getYear()).contentEquals(String.format("%s %s %s", tomorrowsDate.getDate(), tomorrowsDate.getMonth(), tomorrowsDate.getYear()))) {
            return Languages.getAgoTomorrow();
        } else {
            return getLocalizedDate(getDate());
        }
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public String getSortDate() {
        // Falls back to the start date when the JSON had no sort date.
        return sortDate != null ? sortDate : getDate();
    }

    /**
     * Groups events by day: a sort date before the current moment, earlier today included, is
     * replaced by today's date as yyyy-MM-dd, so past and ongoing events fall under today. Later
     * ones keep their sort date string as given.
     */
    public String getGroupDate() {
        String sortDate =  getSortDate();
        Date date = new Date();
        if (getDateObject(sortDate).before(date)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd");
            sortDate = sdf.format(date);
        }
        return sortDate;
    }

    public String getPinIconUrl() {
        return pinIconUrl;
    }

    public int getPinIconColor() {
        return pinIconColor;
    }

    public String getShopUrl() {
        return urlShop;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public List<GBItemPhoto> getImages() {
        return images;
    }

    @Override
    public GBItemType getItemType() {
        return GBItemType.EVENT;
    }
}
