/*
 * Holds an integer ID plus optional name, link and description in a four-slot array, and converts
 * them to and from one colon-joined string.
 */
package com.soldanix;

public class RecordKey {
    private int id;
    /**
     * Slots: 0 ID text, 1 name, 2 link, 3 description.
     */
    private final String parts[] = new String[4];

    public RecordKey(int id, String name, String link, String description) {
        this.id = id;
        parts[1] = name;
        parts[0] = ""+id;
        parts[2] = link;
        parts[3] = description;
    }

    public RecordKey(int id, String link, String description) {
        this(id, null, link, description);
    }

    /**
     * Parses the colon separated form produced by {@link #toString()}.
     */
    public RecordKey(String val) {
        // The limit of 4 keeps colons inside the last field, e.g. "7:a:b:c:d" gives description
        // "c:d", but a colon in name or link shifts later fields. Fewer fields leave trailing
        // slots null; a non-numeric first field throws NumberFormatException.
        String[] fields = val.split(":", 4);
        for (int i = 0; i < fields.length; i++) {
            parts[i] = fields[i];
            if(i == 0) {
                id = Integer.parseInt(fields[i]);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // Null slots become empty, e.g. RecordKey(7, "b", "c") gives "7::b:c", which parses
            // back with name "" rather than null.
            builder.append(':');
            if(parts[i] != null)
                builder.append(parts[i]);
        }

        // Drops the colon added before the first slot.
        return builder.substring(1);
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return parts[1];

    }

    public void setName(String name) {
        parts[1] = name;
    }

    public String getUrl() {
        return parts[2];
    }

    public String getDetail() {
        return parts[3];
    }
}
