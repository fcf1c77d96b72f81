/*
 * Builds a ColorStateList from a color-selector XML stream. parse skips to the first start tag,
 * parseSelector requires that tag to be named selector, and parseItems walks the selector's direct
 * item children. Each item becomes a color, with its alpha scaled, and a state spec built from its
 * remaining attributes. Items are kept in document order. That order matters because
 * ColorStateList returns the color of the first item whose spec matches the current state.
 */
package app.resources;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ColorStateListParser {

    public static ColorStateList parse(Resources r, XmlPullParser parser, Resources.Theme theme)
            throws IOException, XmlPullParserException {

        // The AttributeSet wraps the same parser, so it always reflects whichever tag the parser
        // is on; parseItems reads it once per item while positioned on that item.
        final AttributeSet attrs = Xml.asAttributeSet(parser);

        int type;
        // Skips the prolog, comments and whitespace; reaching END_DOCUMENT first means the stream
        // has no element at all.
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        return parseSelector(r, parser, attrs, theme);
    }

    public static ColorStateList parseSelector(final Resources r, final XmlPullParser parser,
                                                final AttributeSet attrs, final Resources.Theme theme) throws IOException,
            XmlPullParserException {

        final String name = parser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() +
                    ": invalid color state list tag " + name);
        }

        return parseItems(r, parser, attrs, theme);
    }

    private static ColorStateList parseItems(final Resources r, final XmlPullParser parser,
                                             final AttributeSet attrs, final Resources.Theme theme) throws XmlPullParserException,
            IOException {
        // An item without a color attribute falls back to this magenta.
        int defaultColor = Color.MAGENTA;

        // Direct children of selector sit one level deeper than it; the loop ends at the END_TAG
        // that drops below this depth, which is the selector's own closing tag.
        final int innerDepth = parser.getDepth() + 1;
        int depth;

        int[][] stateSpecList = new int[20][];
        int[] colorList = new int[20];
        int listSize = 0;

        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && ((depth = parser.getDepth()) >= innerDepth
                || type != XmlPullParser.END_TAG)) {
            // Allow unknown tags for forwards-compatibility. Unfortunately we can't actually
            // *do* anything on unknown tags, but we should at least continue to allow new
            // attributes on the item tag.
            if (type != XmlPullParser.START_TAG || depth > innerDepth
                    || !parser.getName().equals("item")) {
                // Skips non-start events, tags nested deeper than a direct child, and any direct
                // child not named item, so only items produce entries.
                continue;
            }

            float alphaMod = 1.0f;

            int color = defaultColor;

            // When a theme is given, theme attribute references in the item can be resolved; see
            // obtainTypedArray.
            final TypedArray a = obtainTypedArray(r, theme, attrs, R.styleable.ColorStateListItem);

            color = a.getColor(R.styleable.ColorStateListItem_android_color, defaultColor);

            // android:alpha takes precedence over the app-namespace alpha; with neither set,
            // alphaMod stays 1.0 and the color keeps its own alpha.
            if (a.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
                alphaMod = a.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0f);
            } else if (a.hasValue(R.styleable.ColorStateListItem_alpha)) {
                alphaMod = a.getFloat(R.styleable.ColorStateListItem_alpha, 1.0f);
            }

            // The TypedArray is released here; after this point only attrs is read for this item.
            a.recycle();

            // Parse all unrecognized attributes as state specifiers.
            int j = 0;
            final int numAttrs = attrs.getAttributeCount();
            // Sized for every attribute, since at most that many can be states; it is trimmed
            // below to the j entries actually filled.
            int[] stateSpec = new int[numAttrs];
            for (int i = 0; i < numAttrs; i++) {
                final int stateResId = attrs.getAttributeNameResource(i);
                // color and both alpha attributes were already consumed above, so they do not
                // become states.
                if (stateResId == android.R.attr.color || stateResId == android.R.attr.alpha
                        || stateResId == R.attr.alpha) {
                    // Recognized attribute, ignore.
                    continue;
                }
                stateSpec[j] = stateResId;
                // Example: state_pressed="true" stores +state_pressed, so the state must be set.
                // state_enabled="false" stores -state_enabled, so the state must be unset. An item
                // with only a color gets an empty spec, which ColorStateList matches against any
                // state.
                if (!attrs.getAttributeBooleanValue(i, false)) {
                    stateSpec[j] = -stateSpec[j];
                }
                j++;
            }

            stateSpec = StateSet.trimStateSet(stateSpec, j);

            color = applyAlpha(color, alphaMod);

            // Both calls get the current count and return the arrays to keep, so colorList and
            // stateSpecList stay parallel: entry i of each belongs to item i.
            colorList = ArrayInsertion.appendInt(colorList, listSize, color);
            stateSpecList = ArrayInsertion.appendArray(stateSpecList, listSize, stateSpec);
            listSize++;
        }

        // Copies into exact-length arrays, one entry per item; a selector with no items gives two
        // empty arrays.
        int[] colors = new int[listSize];
        int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);

        return new ColorStateList(stateSpecs, colors);
    }

    /**
     * Scales only the alpha byte. Example: 0x80FF0000 with alphaMod 0.5 gives round(128 * 0.5) =
     * 64, so the result is 0x40FF0000; the RGB bits pass through the 0x00FFFFFF mask.
     */
    private static int applyAlpha(int color, float alphaMod) {
        int alpha = Math.round(Color.alpha(color) * alphaMod);
        int argb = color & 0x00FFFFFF;
        return argb | (alpha << 24);
    }

    private static TypedArray obtainTypedArray(Resources r, Resources.Theme theme, AttributeSet set,int[] attrs) {
        // Without a theme, the values come from resources alone. With a theme,
        // obtainStyledAttributes also resolves theme references, using no default style.
        if (theme == null) {
            return r.obtainAttributes(set, attrs);
        } else {
            return theme.obtainStyledAttributes(set, attrs, 0, 0);
        }
    }
}
