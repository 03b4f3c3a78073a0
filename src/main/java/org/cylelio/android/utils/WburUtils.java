package org.cylelio.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.cylelio.android.R;
import org.cylelio.android.models.Program;

import timber.log.Timber;

public class WburUtils
{
    public static final String EPISODE_DURATION_DELIMITER = ":";
    public static final int EPISODE_DURATION_SEGS_MIN = 2;
    public static final int EPISODE_DURATION_SEGS_MAX = 3;

    /**
     * Pads single digits to two characters for clock-style display, e.g. 5 gives "05" and 12 stays
     * "12".
     */
    public static String formatDigitString(final int value)
    {
        final String string = String.valueOf(value);
        return ((value < 10) ? '0' + string : string);
    }

    /**
     * Convert a string in the form of hh:mm:ss or mm:ss, or a plain number of seconds, into the duration in seconds.
     *
     * @param input string to convert.
     * @return number of seconds, or 0 if a delimited string does not have two or three segments.
     */
    public static int getEpisodeDurationSecs(final String input)
    {
        int segs = 0;

        // in some cases the duration may be just one big value, such as "1001"
        if (!input.isEmpty() && TextUtils.isDigitsOnly(input))
        {
            segs = Integer.valueOf(input);
        }
        else if (input.contains(EPISODE_DURATION_DELIMITER))
        {
            // Segments are read right to left with a multiplier of 1, 60, 3600. "1:02:03" gives 3
            // + 2*60 + 1*3600 = 3723, and "4:05" gives 245.
            final String[] ss = input.split(EPISODE_DURATION_DELIMITER);
            int mult = 1;

            if ((ss.length >= EPISODE_DURATION_SEGS_MIN) && (ss.length <= EPISODE_DURATION_SEGS_MAX))
            {
                for (int i = 0; i < ss.length; i++)
                {
                    try
                    {
                        segs += mult * Integer.valueOf(ss[ss.length - i - 1].trim());
                    }
                    catch (NumberFormatException ex)
                    {
                        // A segment that fails to parse adds 0, but the multiplier still advances,
                        // so the other segments keep their place values.
                        Timber.e(ex, "cannot parse episode duration segment in %s", input);
                    }
                    mult *= 60;
                }
            }
        }

        return segs;
    }


    /**
     * Apply filter to the drawable resource onto the given view to tint the color.
     *
     * @param view      view to use the drawable and apply the tint
     * @param color     color to be used for the color filter
     *
     * @return view with applied color filter
     */
    public static View tintBackgroundColor(final View view, final @ColorInt int color)
    {
        // mutate() gives this view its own drawable state; without it the filter could tint every
        // view sharing the same background resource.
        final Drawable drawable = view.getBackground().mutate();
        // SRC_IN keeps the drawable's alpha shape and replaces its colour, so rounded corners and
        // transparency survive the tint.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        view.setBackground(drawable);

        return view;
    }

    /**
     * Return the color value in int using the specified hexValue with alpha set to 0xFF.
     *
     * @param hexValue      hex string which does not have a '#'. Like "FF991F".
     *
     * @return the int value for the specified hexValue string
     */
    public static @ColorInt int getColorWithAlpha(final String hexValue)
    {
        return getColorWithAlpha(hexValue, 1);
    }

    /**
     * Return the color value in int using the specified hexValue with alpha set to specified alpha.
     *
     * @param hexValue      hex string which does not have a '#'. Like "FF991F".
     * @param alpha         alpha value between 0 and 1 to use
     *
     * @return the int value for the specified hexValue string
     */
    public static @ColorInt int getColorWithAlpha(final String hexValue, final float alpha)
    {
        // The alpha byte is OR-ed into the top 8 bits, so hexValue must be six digits with a zero
        // top byte. "FF991F" with alpha 1 gives 0xFFFF991F, and alpha 0.5 rounds 127.5 to 0x80.
        return Integer.parseInt(hexValue, 16) | (Math.round(alpha * 0xFF) << 24);
    }

    /**
     * Get a text size in px that lets the given text fit the given width
     *
     * @param context                   used to retrieve Resource
     * @param text                      text to be used to measure width
     * @param dimenPrimarySizeResId     resource id of dimension to be used as the primary size
     * @param dimenSecondarySizeResId   resource id of dimension to be used as the secondary size
     * @param dimenWidthResId           resource id of dimension to be used as the width
     *
     * @return primary size in px if the text fits the width with it, otherwise secondary size in px
     */
    public static float getSuitableTextSizePx(final Context context, final String text, final @DimenRes int dimenPrimarySizeResId,
                                              final @DimenRes int dimenSecondarySizeResId, final @DimenRes int dimenWidthResId)
    {
        final Resources res = context.getResources();
        final float primarySize = res.getDimension(dimenPrimarySizeResId);
        final float secondarySize = res.getDimension(dimenSecondarySizeResId);

        final float paintWidth = res.getDimension(dimenWidthResId);

        // A fresh Paint is used only to measure the text; the view's typeface is not applied, so
        // the width is measured with the default font.
        final Paint paint = new Paint();

        paint.setTextSize(primarySize);
        // Only the primary size is measured; the secondary size is returned without checking
        // whether it fits.
        return (paint.measureText(text) <= paintWidth) ? primarySize : secondarySize;
    }

    public static void setWallpaperImage(final Context context, final Program program, final ImageView imageView)
    {
        final RequestCreator creator;

        if (program.isAppThemeComplete())
        {
            creator = Picasso.get().load(program.getWallpaperImageUrl());
        }
        else
        {
            creator = Picasso.get().load(R.drawable.background_wbur_default);
        }

        // The theme background colour is built even when the default drawable is loaded, so
        // getAppTheme() must be non-null in both branches.
        final ColorDrawable background = new ColorDrawable(getColorWithAlpha(program.getAppTheme().getBackgroundColor()));

        // Load the pic as RGB565 and show the theme background color
        // while loading and on error
        creator.config(Bitmap.Config.RGB_565)
                .fit()
                .centerCrop()
                .placeholder(background)
                .error(background)
                .into(imageView);
    }

    public static void setTopMargin(final View view, final int margin)
    {
        // The cast requires the view's parent to supply MarginLayoutParams; only the top margin
        // changes.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        params.setMargins(params.leftMargin, margin, params.rightMargin, params.bottomMargin);
        // Setting the params again triggers a new layout pass so the new margin takes effect.
        view.setLayoutParams(params);
    }
}
