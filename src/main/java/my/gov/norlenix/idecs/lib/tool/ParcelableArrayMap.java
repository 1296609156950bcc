package my.gov.norlenix.idecs.lib.tool;

import androidx.collection.ArrayMap;

/**
 * A list row: its type picks the row's layout, its data holds the row's values by name.
 */
public class ParcelableArrayMap {
    public final int type;
    public final ArrayMap<String, String> data;

    public ParcelableArrayMap(int type, ArrayMap<String, String> data) {
        this.type = type;
        this.data = data;
    }
}
