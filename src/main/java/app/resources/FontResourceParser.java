/*
 * Reads a font-family XML resource into one of two FontFamily shapes, or null. parse moves to the
 * root element and parseFontFamily decides the shape from the root's attributes. With a provider
 * authority, package and query, it builds a ProviderFamily holding a FontRequest, a fetch strategy
 * and a timeout. Otherwise it collects each font child through parseFont into a FontFamilyFiles.
 * readCertificates turns the provider's certificate resource into lists of Base64-decoded byte
 * arrays, and skipElement is the shared helper that consumes an element together with its
 * contents.
 */
package app.resources;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import android.support.v4.provider.FontRequest;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontResourceParser {
    public static FontFamily parse(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
        int type;
        // Moves past the prolog and comments to the root element.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return parseFontResource(parser, resources);
    }


    /**
     * TypedArray.getType is only available from Lollipop on; older releases read the whole value
     * into a TypedValue and take its type field.
     */
    private static int getAttributeType(TypedArray arrayObject, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return arrayObject.getType(index);
        } else {
            TypedValue type = new TypedValue();
            arrayObject.getValue(index, type);
            return type.type;
        }
    }

    /**
     * Returns one List<byte[]> per certificate set; a resourceId of 0 or an empty array gives an
     * empty list.
     */
    public static List<List<byte[]>> readCertificates(Resources resources, int resourceId) {
        TypedArray array;
        if (resourceId == 0) {
            return Collections.emptyList();
        }
        array = resources.obtainTypedArray(resourceId);
        try {
            if (array.length() == 0) {
                return Collections.emptyList();
            }
            List<List<byte[]>> result = new ArrayList<>();
            // The first element decides the layout. If it is a reference, the resource is an array
            // of string-array references, each a separate set. Otherwise the resource is itself
            // one string array, giving a single set. Example: an array holding two @array
            // references yields two sets.
            if (getAttributeType(array, 0) == TypedValue.TYPE_REFERENCE) {
                for (int i = 0; i < array.length(); i++) {
                    int certificateId = array.getResourceId(i, 0);
                    // Elements that are not resource references read as 0 and are skipped.
                    if (certificateId == 0) {
                        continue;
                    }
                    result.add(decodeCertificates(resources.getStringArray(certificateId)));
                }
            } else {
                String[] stringArray = resources.getStringArray(resourceId);
                result.add(decodeCertificates(stringArray));
            }
            return result;
        } finally {
            // Recycled in finally, so the TypedArray is released on every exit, including the
            // early empty return and a decode exception.
            array.recycle();
        }
    }

    private static FontFamily parseFontResource(XmlPullParser parser, Resources resources) throws IOException, XmlPullParserException {
        // Throws XmlPullParserException unless the current event is a start tag named font-family.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        String familyElementName = parser.getName();
        if (familyElementName.equals("font-family")) {
            return parseFontFamily(parser, resources);
        }
        skipElement(parser);
        return null;
    }

    private static FontFamily parseFontFamily(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        TypedArray actualAttrs = resources.obtainAttributes(attrs, R.styleable.FontFamily);
        String authority = actualAttrs.getString(R.styleable.FontFamily_fontProviderAuthority);
        String providerPackage = actualAttrs.getString(R.styleable.FontFamily_fontProviderPackage);
        String query = actualAttrs.getString(R.styleable.FontFamily_fontProviderQuery);
        int certsId = actualAttrs.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
        // When the attributes are absent, the fetch strategy defaults to 1 and the timeout to 500.
        int strategy = actualAttrs.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy, 1);
        int timeoutMs = actualAttrs.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout, 500);
        actualAttrs.recycle();

        // All three provider strings must be present; if any is missing, the family is read as a
        // list of local font elements instead.
        if (authority != null && providerPackage != null && query != null) {
            // A provider family does not use child content; each event is passed to skipElement
            // until next returns an END_TAG.
            while (parser.next() != XmlPullParser.END_TAG) {
                skipElement(parser);
            }
            // Read after the attribute TypedArray was recycled, using only the saved certsId; 0
            // yields an empty list.
            List<List<byte[]>> certs = readCertificates(resources, certsId);
            return new ProviderFamily(
                    new FontRequest(authority, providerPackage, query, certs),
                    strategy, timeoutMs);
        } else {
            List<FontFile> fonts = new ArrayList<>();
            while (parser.next() != XmlPullParser.END_TAG) {
                // Text and other non-start events between font children are ignored.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if (tag.equals("font")) {
                    fonts.add(parseFont(parser, resources));
                } else {
                    skipElement(parser);
                }
            }
            // A family with no font children yields null rather than an empty FontFamilyFiles, so
            // callers of parse must handle null.
            if (fonts.isEmpty()) {
                // An empty font family, nothing to display
                return null;
            }
            return new FontFamilyFiles(fonts.toArray(new FontFile[fonts.size()]));
        }
    }

    private static FontFile parseFont(XmlPullParser parser, Resources resources)
            throws IOException, XmlPullParserException {
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.FontFamilyFont);
        // Each attribute prefers the app-namespace value and falls back to the android-namespace
        // one when the first is absent; weight defaults to 400.
        int weight = array.getInt(array.hasValue(R.styleable.FontFamilyFont_fontWeight)
                ? R.styleable.FontFamilyFont_fontWeight : R.styleable.FontFamilyFont_android_fontWeight, 400);
        // Only a style value of 1 counts as italic; a missing style reads 0, which is not italic.
        boolean isItalic = 1 == array.getInt(array.hasValue(R.styleable.FontFamilyFont_fontStyle)
                ? R.styleable.FontFamilyFont_fontStyle : R.styleable.FontFamilyFont_android_fontStyle, 0);
        int index = array.hasValue(R.styleable.FontFamilyFont_ttcIndex)
                ? R.styleable.FontFamilyFont_ttcIndex : R.styleable.FontFamilyFont_android_ttcIndex;
        String variationSettings = array.getString(array.hasValue(R.styleable.FontFamilyFont_fontVariationSettings)
                ? R.styleable.FontFamilyFont_fontVariationSettings : R.styleable.FontFamilyFont_android_fontVariationSettings);
        int ttcIndex = array.getInt(index, 0);
        int fontIndex = array.hasValue(R.styleable.FontFamilyFont_font)
                ? R.styleable.FontFamilyFont_font : R.styleable.FontFamilyFont_android_font;
        // resourceId is 0 when the font attribute holds no resource reference; filename is null
        // when the attribute is missing.
        int resourceId = array.getResourceId(fontIndex, 0);
        String filename = array.getString(fontIndex);
        array.recycle();
        // As in parseFontFamily, events are handed to skipElement until next returns an END_TAG.
        while (parser.next() != XmlPullParser.END_TAG) {
            skipElement(parser);
        }
        return new FontFile(filename, weight, isItalic, variationSettings, ttcIndex, resourceId);
    }

    /**
     * Expects the parser on a START_TAG, so it starts at depth 1; each nested start adds one and
     * each end removes one, and it returns after the matching end tag. Example: at <a>, the events
     * <b>, </b>, </a> take depth 1, 2, 1, 0.
     */
    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    private static List<byte[]> decodeCertificates(String[] certificates) {
        List<byte[]> decoded = new ArrayList<>();
        for (String base64 : certificates) {
            // Base64.decode throws IllegalArgumentException on malformed input, and that exception
            // propagates out of readCertificates.
            decoded.add(Base64.decode(base64, Base64.DEFAULT));
        }
        return decoded;
    }

    /**
     * Marker type with no members; FontFamilyFiles and ProviderFamily are the two shapes
     * parseFontFamily builds.
     */
    public interface FontFamily {
    }

    public static final class FontFamilyFiles implements FontFamily {
        private final FontFile[] fonts;

        public FontFamilyFiles(FontFile[] fonts) {
            this.fonts = fonts;
        }

        public FontFile[] getFonts() {
            // Returns the stored array itself, so changes made through it are visible to every
            // holder.
            return fonts;
        }
    }

    public static final class ProviderFamily implements FontFamily {
        private final FontRequest request;
        private final int fetchStrategy;
        private final int timeoutMs;

        public ProviderFamily(FontRequest request, int fetchStrategy, int timeoutMs) {
            this.request = request;
            this.fetchStrategy = fetchStrategy;
            this.timeoutMs = timeoutMs;
        }
        public int getFetchStrategy() {
            return fetchStrategy;
        }

        public FontRequest getRequest() {
            return request;
        }

        public int getTimeoutMs() {
            return timeoutMs;
        }
    }

    /**
     * One font element as read by parseFont; fileName may be null, and ttcIndex and resourceId
     * default to 0.
     */
    public static final class FontFile {
        private final String fileName;
        private int weight;
        private boolean italic;
        private String variationSettings;
        private int ttcIndex;
        private int resourceId;

        public FontFile(String fileName, int weight, boolean italic,
                        String variationSettings, int ttcIndex, int resourceId) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = italic;
            this.variationSettings = variationSettings;
            this.ttcIndex = ttcIndex;
            this.resourceId = resourceId;
        }
        public String getFileName() {
            return fileName;
        }

        public int getResourceId() {
            return resourceId;
        }

        public int getTtcIndex() {
            return ttcIndex;
        }

        public String getVariationSettings() {
            return variationSettings;
        }
        public int getWeight() {
            return weight;
        }
        public boolean isItalic() {
            return italic;
        }
    }
}
