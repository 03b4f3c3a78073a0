/*
 * Holds fourteen UI color strings and moves them between a Parcel, a database row and JSON, using
 * the Gson keys on each field. newDefaultAppTheme fills every field from the DEFAULT_ constants.
 * read pulls values from a Cursor, and copyToContentValues writes the non-empty ones back under
 * matching column names. The Parcel methods copy all fields in one fixed order, each calling the
 * DBObject superclass first. isComplete reports whether every color is present, so a caller can
 * tell a fully loaded theme from a partial one.
 */
package org.cylelio.android.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.cylelio.android.database.DBObject;
import org.cylelio.android.database.DBUtils;

/**
 * Every color is kept as a plain String. Nothing here parses or checks the value, so a malformed
 * color only fails where it is later interpreted.
 */
public class AppTheme extends DBObject {

    /** Constants */
    public static final float BACKGROUND_IMAGE_OVERLAY_OPACITY = 0.20f;
    /**
     * Each DEFAULT_ color is six hex digits with no leading '#'. Values that arrive through JSON,
     * a Parcel or a Cursor are stored as given and are not checked against this form.
     */
    public static final String DEFAULT_TEXT_COLOR = "231F20";
    public static final String DEFAULT_BACKGROUND_COLOR = "ECECEC";
    public static final String DEFAULT_BACKGROUND_IMAGE_OVERLAY_COLOR = "3D3638";
    public static final String DEFAULT_PROGRESS_SLIDER_MIN_TRACK_COLOR = "FFFFFF";
    /**
     * DEFAULT_PROGRESS_SLIDER_BUFFER_TRACK_COLOR, DEFAULT_PLEDGE_BUTTON_TEXT_COLOR and
     * DEFAULT_TINT_COLOR hold the same string, but they are separate constants. Changing one
     * leaves the others as they are.
     */
    public static final String DEFAULT_PROGRESS_SLIDER_BUFFER_TRACK_COLOR = "FBC329";
    public static final String DEFAULT_PROGRESS_SLIDER_MAX_TRACK_COLOR = "000000";
    public static final String DEFAULT_PLEDGE_BUTTON_BACKGROUND_COLOR = "FFFFFF";
    public static final String DEFAULT_PLEDGE_BUTTON_TEXT_COLOR = "FBC329";
    public static final String DEFAULT_DIAMOND_BUTTON_BACKGROUND_COLOR = "231F20";
    public static final String DEFAULT_DIAMOND_BUTTON_CONTENT_COLOR = "FFFFFF";
    public static final String DEFAULT_PLAYBACK_CONTROL_BACKGROUND_COLOR = "231F20";
    public static final String DEFAULT_PLAYBACK_CONTROL_BUTTON_COLOR = "FFFFFF";
    public static final String DEFAULT_BUFFER_VIEW_COLOR = "A3A3A3";
    public static final String DEFAULT_TINT_COLOR = "FBC329";

    /** Class variables */
    @SerializedName("textColor")
    private String textColor;

    /**
     * Gson does not care about the order of these declarations. The same fourteen fields must
     * still appear in the same order in readFromParcel and writeToParcel.
     */
    @SerializedName("backgroundColor")
    private String backgroundColor;

    @SerializedName("backgroundImageOverlayColor")
    private String backgroundImageOverlayColor;

    /**
     * The JSON key spells out Minimum, while read and copyToContentValues use the column
     * progress_slider_min_track_color. The maximum track field differs in the same way. Renaming
     * one side does not rename the other.
     */
    @SerializedName("progressSliderMinimumTrackColor")
    private String progressSliderMinimumTrackColor;

    @SerializedName("progressSliderBufferTrackColor")
    private String progressSliderBufferTrackColor;

    @SerializedName("progressSliderMaximumTrackColor")
    private String progressSliderMaximumTrackColor;

    @SerializedName("pledgeButtonBackgroundColor")
    private String pledgeButtonBackgroundColor;

    @SerializedName("pledgeButtonTextColor")
    private String pledgeButtonTextColor;

    @SerializedName("diamondButtonBackgroundColor")
    private String diamondButtonBackgroundColor;

    @SerializedName("diamondButtonContentColor")
    private String diamondButtonContentColor;

    @SerializedName("playbackControlBackgroundColor")
    private String playbackControlBackgroundColor;

    @SerializedName("playbackControlButtonColor")
    private String playbackControlButtonColor;

    @SerializedName("bufferViewColor")
    private String bufferViewColor;

    @SerializedName("tintColor")
    private String tintColor;

    /**
     * Parcelable requires that a [public static final] field called [CREATOR] (notice the spelling
     * and case) be declared in all classes that implement Parcelable.
     */
    public static final Parcelable.Creator<AppTheme> CREATOR = new Parcelable.Creator<AppTheme>() {
        // Hands the Parcel to the protected constructor, which reads the base fields and then the
        // colors in the order writeToParcel wrote them.
        public AppTheme createFromParcel(Parcel in) {
            return new AppTheme(in);
        }

        public AppTheme[] newArray(int size) {
            return new AppTheme[size];
        }
    };

    // ---------------------------------------------
    // Constructors
    // ---------------------------------------------

    public AppTheme() {
    }

    /**
     * Starts with every color null, then readFromParcel overwrites the base fields and all
     * fourteen colors from the Parcel.
     */
    protected AppTheme(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Every one of the fourteen setters gets a non-empty constant, so the result passes isComplete
     * and copyToContentValues writes all fourteen color columns. Each call builds a new instance,
     * so a caller may change it without touching other themes.
     */
    public static AppTheme newDefaultAppTheme() {
        AppTheme ret = new AppTheme();

        ret.setTextColor(DEFAULT_TEXT_COLOR);
        ret.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
        ret.setBackgroundImageOverlayColor(DEFAULT_BACKGROUND_IMAGE_OVERLAY_COLOR);
        ret.setProgressSliderMinimumTrackColor(DEFAULT_PROGRESS_SLIDER_MIN_TRACK_COLOR);
        ret.setProgressSliderBufferTrackColor(DEFAULT_PROGRESS_SLIDER_BUFFER_TRACK_COLOR);
        ret.setProgressSliderMaximumTrackColor(DEFAULT_PROGRESS_SLIDER_MAX_TRACK_COLOR);
        ret.setPledgeButtonBackgroundColor(DEFAULT_PLEDGE_BUTTON_BACKGROUND_COLOR);
        ret.setPledgeButtonTextColor(DEFAULT_PLEDGE_BUTTON_TEXT_COLOR);
        ret.setDiamondButtonBackgroundColor(DEFAULT_DIAMOND_BUTTON_BACKGROUND_COLOR);
        ret.setDiamondButtonContentColor(DEFAULT_DIAMOND_BUTTON_CONTENT_COLOR);
        ret.setPlaybackControlBackgroundColor(DEFAULT_PLAYBACK_CONTROL_BACKGROUND_COLOR);
        ret.setPlaybackControlButtonColor(DEFAULT_PLAYBACK_CONTROL_BUTTON_COLOR);
        ret.setBufferViewColor(DEFAULT_BUFFER_VIEW_COLOR);
        ret.setTintColor(DEFAULT_TINT_COLOR);

        return ret;
    }

    // ---------------------------------------------
    // Implementation of Parcelable
    // ---------------------------------------------

    @Override
    protected void readFromParcel(Parcel in) {
        // The base class must read first because writeToParcel writes its data first. A Parcel
        // keeps no field names, only positions, so swapping the order on either side shifts every
        // value into the wrong field.
        super.readFromParcel(in);


        // readString returns null for a string written as null. A theme that was incomplete before
        // parceling therefore stays incomplete after.
        textColor = in.readString();
        backgroundColor = in.readString();
        backgroundImageOverlayColor = in.readString();
        progressSliderMinimumTrackColor = in.readString();
        progressSliderBufferTrackColor = in.readString();
        progressSliderMaximumTrackColor = in.readString();
        pledgeButtonBackgroundColor = in.readString();
        pledgeButtonTextColor = in.readString();
        diamondButtonBackgroundColor = in.readString();
        diamondButtonContentColor = in.readString();
        playbackControlBackgroundColor = in.readString();
        playbackControlButtonColor = in.readString();
        bufferViewColor = in.readString();
        tintColor = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parceled data holds no file descriptors; every field written is a string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below is the contract readFromParcel depends on. Adding a color means
        // adding it at the same position in both methods, after the superclass data.
        super.writeToParcel(dest, flags);

        dest.writeString(textColor);
        dest.writeString(backgroundColor);
        dest.writeString(backgroundImageOverlayColor);
        dest.writeString(progressSliderMinimumTrackColor);
        dest.writeString(progressSliderBufferTrackColor);
        dest.writeString(progressSliderMaximumTrackColor);
        dest.writeString(pledgeButtonBackgroundColor);
        dest.writeString(pledgeButtonTextColor);
        dest.writeString(diamondButtonBackgroundColor);
        dest.writeString(diamondButtonContentColor);
        dest.writeString(playbackControlBackgroundColor);
        dest.writeString(playbackControlButtonColor);
        dest.writeString(bufferViewColor);
        dest.writeString(tintColor);
    }

    // ---------------------------------------------
    // Implementation of DBObject
    // ---------------------------------------------

    @SuppressWarnings("unchecked")
    public <T extends DBObject> T newInstance() {
        // The cast is unchecked: the caller chooses T. If the result is assigned to a type
        // AppTheme does not fit, the ClassCastException is raised at that call site rather than
        // here.
        return (T) new AppTheme();
    }

    @Override
    public String getDBPath() {
        // This string differs from getTableName. The column lookups in read and the keys in
        // copyToContentValues do not use this path.
        return "app_themes";
    }

    @Override
    public String getTableName() {
        return "app_theme";
    }

    /**
     * Synchronized on this instance, so two threads reading into the same AppTheme cannot
     * interleave their setter calls. The getters and setters are not synchronized, so a reader on
     * another thread can still see a half-updated theme.
     */
    @Override
    public synchronized <T extends DBObject> T read(
            Cursor cursor,
            boolean partial,
            boolean isJoin) {
        // This class reads its own columns only when partial is false. With partial set, the colors
        // are left as they are and everything goes to super.read. A negative index is skipped, so
        // the field keeps its current value rather than being cleared. Reading into a reused
        // instance can therefore mix old and new colors.
        if (!partial) {
            int idx;

            // Each lookup passes the table name and isJoin to getColumnIdx, so the same code
            // serves a plain query and a joined one where columns may be qualified by table.
            idx = DBUtils.getColumnIdx(getTableName(), "text_color", cursor, isJoin);
            if (idx >= 0) {
                setTextColor(cursor.getString(idx));
            }

            idx = DBUtils.getColumnIdx(getTableName(), "background_color", cursor, isJoin);
            if (idx >= 0) {
                setBackgroundColor(cursor.getString(idx));
            }

            idx = DBUtils.getColumnIdx(
                    getTableName(),
                    "background_image_overlay_color",
                    cursor,
                    isJoin);
            if (idx >= 0) {
                setBackgroundImageOverlayColor(cursor.getString(idx));
            }

            idx = DBUtils.getColumnIdx(
                    getTableName(),
                    "progress_slider_min_track_color",
                    cursor,
                    isJoin);
            if (idx >= 0) {
                setProgressSliderMinimumTrackColor(cursor.getString(idx));
            }

            idx = DBUtils.getColumnIdx(
                    getTableName(),
                    "progress_slider_buffer_track_color",
                    cursor,
                    isJoin);
            if (idx >= 0) {
                setProgressSliderBufferTrackColor(cursor.getString(idx));
            }

            idx = DBUtils.getColumnIdx(
                    getTableName(),
                    "progress_slider_max_track_color",
                    cursor,
                    isJoin);
            if (idx >= 0) {
                setProgressSliderMaximumTrackColor(cursor.getString(idx));
            }

            idx = DBUtils.getColumnIdx(
                    getTableName(),
                    "pledge_button_background_color",
                    cursor,
                    isJoin);
            if (idx >= 0) {
                setPledgeButtonBackgroundColor(cursor.getString(idx));
            }

            idx = DBUtils.getColumnIdx(
                    getTableName(),
                    "pledge_button_text_color",
                    cursor,
                    isJoin);
            if (idx >= 0) {
                setPledgeButtonTextColor(cursor.getString(idx));
            }

            idx = DBUtils.getColumnIdx(
                    getTableName(),
                    "diamond_button_background_color",
                    cursor,
                    isJoin);
            if (idx >= 0) {
                setDiamondButtonBackgroundColor(cursor.getString(idx));
            }

            idx = DBUtils.getColumnIdx(
                    getTableName(),
                    "diamond_button_content_color",
                    cursor,
                    isJoin);
            if (idx >= 0) {
                setDiamondButtonContentColor(cursor.getString(idx));
            }

            idx = DBUtils.getColumnIdx(
                    getTableName(),
                    "playback_control_background_color",
                    cursor,
                    isJoin);
            if (idx >= 0) {
                setPlaybackControlBackgroundColor(cursor.getString(idx));
            }

            idx = DBUtils.getColumnIdx(
                    getTableName(),
                    "playback_control_button_color",
                    cursor,
                    isJoin);
            if (idx >= 0) {
                setPlaybackControlButtonColor(cursor.getString(idx));
            }

            idx = DBUtils.getColumnIdx(
                    getTableName(),
                    "buffer_view_color",
                    cursor,
                    isJoin);
            if (idx >= 0) {
                setBufferViewColor(cursor.getString(idx));
            }

            idx = DBUtils.getColumnIdx(
                    getTableName(),
                    "tint_color",
                    cursor,
                    isJoin);
            if (idx >= 0) {
                setTintColor(cursor.getString(idx));
            }
        }
        // The colors are already set when super.read runs. Its return value is passed straight
        // back, so the caller gets whatever instance the base class returns.
        return super.read(cursor, partial, isJoin);
    }

    @Override
    protected void copyToContentValues(ContentValues values) {
        // Base columns go in first; the color keys below are added to the same ContentValues.
        super.copyToContentValues(values);

        // A null or empty color leaves its key out rather than writing an empty value. For
        // example, a theme with only textColor set to "231F20" adds just one color key,
        // text_color, to the base columns.
        if (!TextUtils.isEmpty(getTextColor())) {
            values.put("text_color", getTextColor());
        }

        if (!TextUtils.isEmpty(getBackgroundColor())) {
            values.put("background_color", getBackgroundColor());
        }

        if (!TextUtils.isEmpty(getBackgroundImageOverlayColor())) {
            values.put("background_image_overlay_color", getBackgroundImageOverlayColor());
        }

        if (!TextUtils.isEmpty(getProgressSliderMinimumTrackColor())) {
            values.put("progress_slider_min_track_color", getProgressSliderMinimumTrackColor());
        }

        if (!TextUtils.isEmpty(getProgressSliderBufferTrackColor())) {
            values.put("progress_slider_buffer_track_color", getProgressSliderBufferTrackColor());
        }

        if (!TextUtils.isEmpty(getProgressSliderMaximumTrackColor())) {
            values.put("progress_slider_max_track_color", getProgressSliderMaximumTrackColor());
        }

        if (!TextUtils.isEmpty(getPledgeButtonBackgroundColor())) {
            values.put("pledge_button_background_color", getPledgeButtonBackgroundColor());
        }

        if (!TextUtils.isEmpty(getPledgeButtonTextColor())) {
            values.put("pledge_button_text_color", getPledgeButtonTextColor());
        }

        if (!TextUtils.isEmpty(getDiamondButtonBackgroundColor())) {
            values.put("diamond_button_background_color", getDiamondButtonBackgroundColor());
        }

        if (!TextUtils.isEmpty(getDiamondButtonContentColor())) {
            values.put("diamond_button_content_color", getDiamondButtonContentColor());
        }

        if (!TextUtils.isEmpty(getPlaybackControlBackgroundColor())) {
            values.put("playback_control_background_color", getPlaybackControlBackgroundColor());
        }

        if (!TextUtils.isEmpty(getPlaybackControlButtonColor())) {
            values.put("playback_control_button_color", getPlaybackControlButtonColor());
        }

        if (!TextUtils.isEmpty(getBufferViewColor())) {
            values.put("buffer_view_color", getBufferViewColor());
        }

        if (!TextUtils.isEmpty(getTintColor())) {
            values.put("tint_color", getTintColor());
        }
    }

    /**
     * True only when all fourteen colors are non-null and non-empty, and the && chain stops at the
     * first empty one. It checks presence, not format, so a value like "xyz" still counts.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(textColor)
                && !TextUtils.isEmpty(backgroundColor)
                && !TextUtils.isEmpty(backgroundImageOverlayColor)
                && !TextUtils.isEmpty(progressSliderMinimumTrackColor)
                && !TextUtils.isEmpty(progressSliderBufferTrackColor)
                && !TextUtils.isEmpty(progressSliderMaximumTrackColor)
                && !TextUtils.isEmpty(pledgeButtonBackgroundColor)
                && !TextUtils.isEmpty(pledgeButtonTextColor)
                && !TextUtils.isEmpty(diamondButtonBackgroundColor)
                && !TextUtils.isEmpty(diamondButtonContentColor)
                && !TextUtils.isEmpty(playbackControlBackgroundColor)
                && !TextUtils.isEmpty(playbackControlButtonColor)
                && !TextUtils.isEmpty(bufferViewColor)
                && !TextUtils.isEmpty(tintColor);
    }

    // ---------------------------------------------
    // Public methods
    // ---------------------------------------------

    public String getTextColor() {
        // Returns the stored value as is, which may be null or empty when nothing was set.
        return textColor;
    }

    /**
     * No input check here or in the other setters. Passing null or an empty string is accepted,
     * makes isComplete false, and causes copyToContentValues to omit that column.
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundImageOverlayColor() {
        return backgroundImageOverlayColor;
    }

    public void setBackgroundImageOverlayColor(String backgroundImageOverlayColor) {
        this.backgroundImageOverlayColor = backgroundImageOverlayColor;
    }

    public String getProgressSliderMinimumTrackColor() {
        return progressSliderMinimumTrackColor;
    }

    public void setProgressSliderMinimumTrackColor(String progressSliderMinimumTrackColor) {
        this.progressSliderMinimumTrackColor = progressSliderMinimumTrackColor;
    }

    public String getProgressSliderBufferTrackColor() {
        return progressSliderBufferTrackColor;
    }

    public void setProgressSliderBufferTrackColor(String progressSliderBufferTrackColor) {
        this.progressSliderBufferTrackColor = progressSliderBufferTrackColor;
    }

    public String getProgressSliderMaximumTrackColor() {
        return progressSliderMaximumTrackColor;
    }

    public void setProgressSliderMaximumTrackColor(String progressSliderMaximumTrackColor) {
        this.progressSliderMaximumTrackColor = progressSliderMaximumTrackColor;
    }

    public String getPledgeButtonBackgroundColor() {
        return pledgeButtonBackgroundColor;
    }

    public void setPledgeButtonBackgroundColor(String pledgeButtonBackgroundColor) {
        this.pledgeButtonBackgroundColor = pledgeButtonBackgroundColor;
    }

    public String getPledgeButtonTextColor() {
        return pledgeButtonTextColor;
    }

    public void setPledgeButtonTextColor(String pledgeButtonTextColor) {
        this.pledgeButtonTextColor = pledgeButtonTextColor;
    }

    public String getDiamondButtonBackgroundColor() {
        return diamondButtonBackgroundColor;
    }

    public void setDiamondButtonBackgroundColor(String diamondButtonBackgroundColor) {
        this.diamondButtonBackgroundColor = diamondButtonBackgroundColor;
    }

    public String getDiamondButtonContentColor() {
        return diamondButtonContentColor;
    }

    public void setDiamondButtonContentColor(String diamondButtonContentColor) {
        this.diamondButtonContentColor = diamondButtonContentColor;
    }

    public String getPlaybackControlBackgroundColor() {
        return playbackControlBackgroundColor;
    }

    public void setPlaybackControlBackgroundColor(String playbackControlBackgroundColor) {
        this.playbackControlBackgroundColor = playbackControlBackgroundColor;
    }

    public String getPlaybackControlButtonColor() {
        return playbackControlButtonColor;
    }

    public void setPlaybackControlButtonColor(String playbackControlButtonColor) {
        this.playbackControlButtonColor = playbackControlButtonColor;
    }

    public String getBufferViewColor() {
        return bufferViewColor;
    }

    public void setBufferViewColor(String bufferViewColor) {
        this.bufferViewColor = bufferViewColor;
    }

    public String getTintColor() {
        return tintColor;
    }

    public void setTintColor(String tintColor) {
        this.tintColor = tintColor;
    }
}
