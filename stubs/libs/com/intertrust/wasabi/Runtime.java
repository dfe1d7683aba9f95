/* Stand-in for the Intertrust Wasabi (Marlin / ExpressPlay) SDK (not served here): only the members the
 * app calls. Keeps the properties and the storage path; personalization just marks the runtime done. */
package com.intertrust.wasabi;

import java.util.EnumMap;
import java.util.Map;

public final class Runtime {
    public enum Property { ROOTED_OK }

    private static final Map<Property, Object> properties = new EnumMap<>(Property.class);
    private static String storagePath;
    private static boolean personalized;

    public static void setProperty(Property property, Object value) { properties.put(property, value); }

    public static Object getProperty(Property property) { return properties.get(property); }

    public static void initialize(String path) throws ErrorCodeException {
        if (path == null) throw new ErrorCodeException("no storage path");
        storagePath = path;
    }

    public static boolean isPersonalized() { return personalized; }

    public static void personalize() throws ErrorCodeException {
        if (storagePath == null) throw new ErrorCodeException("runtime not initialized");
        personalized = true;
    }
}
