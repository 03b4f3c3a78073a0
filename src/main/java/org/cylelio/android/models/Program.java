/*
 * Program model for a show or channel: Gson fills it from JSON, it is passed between components as
 * a Parcelable, and it is stored in the program table through the DBObject hooks. An optional
 * AppTheme travels with it. setId copies the program id into the theme, update and
 * addUpdateOperations save the theme after the program, and read fills the theme from joined
 * app_theme columns. String getters pass values through StringUtils.getEmptyStringForNull and null
 * flags read as false. An unset appIdx reads as Integer.MAX_VALUE, which both sorting and storage
 * see.
 */
package org.cylelio.android.models;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.cylelio.android.R;
import org.cylelio.android.database.DBObject;
import org.cylelio.android.database.DBUtils;
import org.cylelio.android.utils.StringUtils;
import org.cylelio.android.utils.WburUtils;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Program extends DBObject
        implements Comparable<Program> {
    // Stored meaning not subscribed; unlike SUBSCRIPTION_UNKNOWN it is written by
    // copyToContentValues, because 0 > -1.
    public static final int SUBSCRIPTION_NOT_SUBSCRIBED = 0;
    // Sentinel for a subscription state that has not been loaded; copyToContentValues skips the
    // column while subscriptionDate holds it.
    private static final int SUBSCRIPTION_UNKNOWN = -1;

    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("channel")
    private String channel;
    @SerializedName("podcastURL")
    private String rssUrl;
    @SerializedName("imageURL")
    private String imageUrl;
    @SerializedName("titleBannerImageURL")
    private String titleBannerImageUrl;
    @SerializedName("wallpaperImageURL")
    private String wallpaperImageUrl;
    @SerializedName("appTheme")
    private AppTheme appTheme;
    // whether to show the program in the app
    @SerializedName("displayInApp")
    private Boolean displayInApp;
    @SerializedName("type")
    private String type;
    @SerializedName("isSource")
    private Boolean source;
    // Simple index int used when wanting to order program lists.
    @SerializedName("appIndex")
    private Integer appIdx;

    // Transient, so Gson skips it by default; it starts as SUBSCRIPTION_UNKNOWN until read,
    // readFromParcel or setSubscriptionDate sets it.
    private transient long subscriptionDate = SUBSCRIPTION_UNKNOWN;

    public Program() {
    }

    protected Program(Parcel in) {
        readFromParcel(in);
    }

    // The order must match writeToParcel exactly; reading one field out of turn shifts every later
    // value.
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        title = in.readString();
        imageUrl = in.readString();
        titleBannerImageUrl = in.readString();
        wallpaperImageUrl = in.readString();
        description = in.readString();
        channel = in.readString();
        rssUrl = in.readString();
        appTheme = in.readParcelable(AppTheme.class.getClassLoader());
        type = in.readString();
        // The int flag always yields a non-null Boolean, so a program parcelled with source null
        // comes back with source false.
        source = in.readInt() > 0;
        // writeToParcel sent getAppIdx(), so an unset index arrives here as Integer.MAX_VALUE and
        // becomes a real, non-null index.
        appIdx = in.readInt();
        subscriptionDate = in.readLong();
    }

    // Strings and flags are written through the getters rather than the raw fields; the boolean
    // goes as 1 or 0.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(getTitle());
        dest.writeString(getImageUrl());
        dest.writeString(getTitleBannerImageUrl());
        dest.writeString(getWallpaperImageUrl());
        dest.writeString(getDescription());
        dest.writeString(getChannel());
        dest.writeString(getRssUrl());
        dest.writeParcelable(appTheme, flags);
        dest.writeString(getType());
        dest.writeInt(isSource() ? 1 : 0);
        dest.writeInt(getAppIdx());
        dest.writeLong(subscriptionDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };

    @Override
    public <T extends DBObject> T newInstance() {
        return (T) new Program();
    }

    // Saves the program through DBObject.update first and then the theme; the value returned is
    // the program's result, not the theme's.
    @Override
    public synchronized <T extends DBObject> T update(Context context) {
        T program = super.update(context);
        if (appTheme != null)
            appTheme.update(context);

        return program;
    }

    // Appends the theme's operations after the program's in the same list, so a batch applies them
    // in that order.
    @Override
    public void addUpdateOperations(Context context, List<ContentProviderOperation> ops) {
        super.addUpdateOperations(context, ops);

        if (appTheme != null)
            appTheme.addUpdateOperations(context, ops);
    }

    // Non-partial reads set each field only when its column is in the cursor, so absent columns
    // keep their current values; partial reads go straight to DBObject.read.
    @Override
    public synchronized <T extends DBObject> T read(Cursor cursor, boolean partial, boolean isJoin) {
        if (!partial) {
            int index = DBUtils.getColumnIdx(getTableName(), "channel", cursor, isJoin);
            if (index >= 0)
                setChannel(cursor.getString(index));

            index = DBUtils.getColumnIdx(getTableName(), "title", cursor, isJoin);
            if (index >= 0)
                setTitle(cursor.getString(index));

            index = DBUtils.getColumnIdx(getTableName(), "image_url", cursor, isJoin);
            if (index >= 0)
                setImageUrl(cursor.getString(index));

            index = DBUtils.getColumnIdx(getTableName(), "title_banner_image_url", cursor, isJoin);
            if (index >= 0)
                setTitleBannerImageUrl(cursor.getString(index));

            index = DBUtils.getColumnIdx(getTableName(), "wallpaper_image_url", cursor, isJoin);
            if (index >= 0)
                setWallpaperImageUrl(cursor.getString(index));

            index = DBUtils.getColumnIdx(getTableName(), "rss_url", cursor, isJoin);
            if (index >= 0)
                setRssUrl(cursor.getString(index));

            index = DBUtils.getColumnIdx(getTableName(), "description", cursor, isJoin);
            if (index >= 0)
                setDescription(cursor.getString(index));

            index = DBUtils.getColumnIdx(getTableName(), "type", cursor, isJoin);
            if (index >= 0)
                setType(cursor.getString(index));

            index = DBUtils.getColumnIdx(getTableName(), "source", cursor, isJoin);
            if (index >= 0)
                setSource(cursor.getInt(index) > 0); // sqlite booleans are ints

            // Theme columns are looked up as a join under app_theme whatever isJoin says, and the
            // theme is always read in full, with partial false.
            if (DBUtils.getColumnIdx("app_theme", "_id", cursor, true) >= 0)
                appTheme = new AppTheme().read(cursor, false, true);

            index = DBUtils.getColumnIdx(getTableName(), "appIndex", cursor, isJoin);
            if (index >= 0)
                setAppIdx(cursor.getInt(index));

            index = DBUtils.getColumnIdx(getTableName(), "subscription_date", cursor, isJoin);
            if (index >= 0)
                setSubscriptionDate(cursor.getLong(index));
        }

        return super.read(cursor, partial, isJoin);
    }

    // Null or empty strings are left out of the values rather than written.
    @Override
    protected void copyToContentValues(ContentValues cv) {
        super.copyToContentValues(cv);
        if (!TextUtils.isEmpty(getChannel()))
            cv.put("channel", getChannel());
        if (!TextUtils.isEmpty(getTitle()))
            cv.put("title", getTitle());
        if (!TextUtils.isEmpty(getImageUrl()))
            cv.put("image_url", getImageUrl());
        if (!TextUtils.isEmpty(getTitleBannerImageUrl()))
            cv.put("title_banner_image_url", getTitleBannerImageUrl());
        if (!TextUtils.isEmpty(getWallpaperImageUrl()))
            cv.put("wallpaper_image_url", getWallpaperImageUrl());
        if (!TextUtils.isEmpty(getRssUrl()))
            cv.put("rss_url", getRssUrl());
        if (!TextUtils.isEmpty(getDescription()))
            cv.put("description", getDescription());
        if (!TextUtils.isEmpty(getType()))
            cv.put("type", getType());
        // Because getAppIdx() returns Integer.MAX_VALUE for an unset index, appIndex is still
        // written in that case; only an explicitly negative index is skipped.
        if (getAppIdx() >= 0)
            cv.put("appIndex", getAppIdx());
        long subDate = getSubscriptionDate();
        // Any value above -1 is written, so 0 (not subscribed) is stored and an unknown state is
        // not.
        if (subDate > SUBSCRIPTION_UNKNOWN)
            cv.put("subscription_date", subDate);

        // Always written, as 1 or 0, with null counting as 0.
        cv.put("source", isSource() ? 1 : 0);
    }

    // Compares ids only; title, theme and the other fields play no part.
    @Override
    public boolean equals(Object o) {
        return o != null
                && o instanceof Program
                && getId().equals(((Program) o).getId());
    }

    // Keeps the current theme's id in step with the program id.
    @Override
    public void setId(String id) {
        super.setId(id);

        if (appTheme != null)
            appTheme.setId(id);
    }

    // Sorts by appIdx ascending. Unindexed programs read as Integer.MAX_VALUE and so sort after
    // indexed ones: indices 2, unset, 0 order as 0, 2, unset.
    @Override
    public int compareTo(@NonNull Program another) {
        return Integer.valueOf(this.getAppIdx()).compareTo(another.getAppIdx());
    }

    public boolean isWburProgram() {
        return isSource();
    }

    // Replaces any current theme with a fresh one from AppTheme.newDefaultAppTheme().
    public void loadDefaultAppTheme() {
        final AppTheme at = AppTheme.newDefaultAppTheme();
        setAppTheme(at);
    }

    // Complete only when the wallpaper URL is non-empty, a theme exists and the theme itself
    // reports complete.
    public boolean isAppThemeComplete() {
        return !TextUtils.isEmpty(wallpaperImageUrl) && appTheme != null && appTheme.isComplete();
    }

    public String getTitle() {
        return StringUtils.getEmptyStringForNull(title);
    }

    public String getDescription() {
        return StringUtils.getEmptyStringForNull(description);
    }

    public String getChannel() {
        return StringUtils.getEmptyStringForNull(channel);
    }

    // A missing JSON flag (null) counts as false.
    public boolean isDisplayInApp() {
        return displayInApp != null && displayInApp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getRssUrl() {
        return StringUtils.getEmptyStringForNull(rssUrl);
    }

    public void setRssUrl(String rssUrl) {
        this.rssUrl = rssUrl;
    }

    public String getImageUrl() {
        return StringUtils.getEmptyStringForNull(imageUrl);
    }

    public String getTitleBannerImageUrl() {
        return StringUtils.getEmptyStringForNull(titleBannerImageUrl);
    }

    public void setTitleBannerImageUrl(String titleBannerImage) {
        this.titleBannerImageUrl = titleBannerImage;
    }

    public String getWallpaperImageUrl() {
        return StringUtils.getEmptyStringForNull(wallpaperImageUrl);
    }

    public void setWallpaperImageUrl(String wallpaperImageUrl) {
        this.wallpaperImageUrl = wallpaperImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public AppTheme getAppTheme() {
        return appTheme;
    }

    public void setAppTheme(AppTheme appTheme) {
        this.appTheme = appTheme;
    }

    public String getType() {
        return StringUtils.getEmptyStringForNull(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSource() {
        return this.source != null && this.source;
    }

    public void setSource(Boolean source) {
        this.source = source;
    }

    // An unset index reads as Integer.MAX_VALUE, which compareTo and copyToContentValues both act
    // on.
    public int getAppIdx() {
        return appIdx != null ? appIdx : Integer.MAX_VALUE;
    }

    public void setAppIdx(int idx) {
        this.appIdx = idx;
    }

    public long getSubscriptionDate() {
        return subscriptionDate;
    }

    public void setSubscriptionDate(long subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }

    // Starts from the yellow color resource and returns it when there is no theme; a non-empty
    // theme tint color replaces it after conversion by WburUtils.getColorWithAlpha.
    @ColorInt
    public int getAirDateColor(Context context) {
        int airDateColor = ContextCompat.getColor(context, R.color.yellow);

        if (getAppTheme() == null) {
            return airDateColor;
        }

        final String tintColor = getAppTheme().getTintColor();

        if (!tintColor.isEmpty()) {
            airDateColor = WburUtils.getColorWithAlpha(tintColor);
        }

        return airDateColor;
    }

    // Same pattern as getAirDateColor, with black as the default and the theme's text color as the
    // override.
    @ColorInt
    public int getProgramTextColor(Context context) {
        int textColor = ContextCompat.getColor(context, R.color.black);

        if (getAppTheme() == null) {
            return textColor;
        }

        final String programTextColor = getAppTheme().getTextColor();

        if (!programTextColor.isEmpty()) {
            textColor = WburUtils.getColorWithAlpha(programTextColor);
        }

        return textColor;
    }

    // Table name used in column lookups; getDBPath returns the separate plural string programs.
    @Override
    public String getTableName() {
        return "program";
    }

    @Override
    public String getDBPath() {
        return "programs";
    }
}
