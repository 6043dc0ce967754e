package com.velteno.liboffers.gui.theme;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * A named look of the offers GUI, shipped in the app's assets under themes/&lt;name&gt;/: property
 * files (such as data/layout/bubble.xml) and images (images/...).
 */
public class Theme {
    private final String name;

    public Theme(String name) {
        this.name = name;
    }

    /** Opens the theme's file in the given folder of the theme. */
    public InputStream openAsset(String file, Context context, String folder) throws IOException {
        return context.getAssets().open("themes/" + name + "/" + folder + "/" + file);
    }

    /**
     * Reads a property file of the theme into a map. Each element under the root holds one
     * property: its "key" attribute names it and the element's name gives its type, one of
     * string, float, int and bool; for example &lt;float key="size"&gt;128&lt;/float&gt;.
     */
    public HashMap<String, Object> hashMapWithContentsOfXMLFile(String file, Context context, String folder) {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        InputStream stream = null;
        try {
            stream = openAsset(file, context, folder);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String key = (event == XmlPullParser.START_TAG) ? parser.getAttributeValue(null, "key") : null;
                if (key != null) {
                    properties.put(key, parseValue(parser.getName(), parser.nextText().trim()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read theme file " + file + ": " + e.getMessage());
        } catch (XmlPullParserException e) {
            throw new IllegalStateException("Failed to parse theme file " + file + ": " + e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return properties;
    }

    private static Object parseValue(String type, String text) {
        if (type.equals("float")) {
            return Float.valueOf(text);
        } else if (type.equals("int")) {
            return Integer.valueOf(text);
        } else if (type.equals("bool")) {
            return Boolean.valueOf(text);
        } else if (type.equals("string")) {
            return text;
        }
        throw new IllegalArgumentException("Unknown theme property type " + type);
    }
}
