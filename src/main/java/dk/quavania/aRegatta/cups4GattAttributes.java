/*
 * Keeps a static table that maps two UUID strings to readable names. The table is filled once when
 * the class loads, and lookups fall back to a caller-supplied name.
 */
package dk.quavania.aRegatta;

import java.util.HashMap;

/**
 * GATT attribute names for the CUPS 4.0 wind data service.
 */
public class cups4GattAttributes {
    private static HashMap<String, String> attributes = new HashMap<>();
    public static String CUPS4_CHARACTERISTIC_UUID = "00002A39-1212-EFDE-1523-785FEABCD123";
    public static String CUPS4_SERVICE_UUID = "0000180D-1212-EFDE-1523-785FEABCD123";

    static {
        // Services.
        attributes.put(CUPS4_SERVICE_UUID, "CUPS 4.0 wind data service");
        // Characteristics.
        attributes.put(CUPS4_CHARACTERISTIC_UUID, "CUPS 4.0 wind data characteristics");
    }

    /**
     * Keys match only by exact string equality, so a UUID in other letter case returns
     * defaultName. The table keeps the field values that were present at class load.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
