/*
 * Matches Tag entries by name and optional value, for the tag lists on streams and sources. The
 * hasTag overloads accept the name as a raw string, a LocalTags constant or an AdsTagNames
 * constant, reading the constant's str field, and the list-scanning ones stop at the first tag for
 * which isTag succeeds; getTag returns the first value whose name matches. Comparisons go through
 * Objects.equals, so they are exact, case-sensitive and null-tolerant, and a null list yields
 * false or null instead of an exception.
 */
package com.zaldania.aeryonconnect.managers.utils;

import com.zaldania.aeryonconnect.managers.entities.AdsTagNames;
import com.zaldania.aeryonconnect.managers.entities.AdsTagValues;
import com.zaldania.aeryonconnect.managers.entities.LocalTags;
import com.zaldania.aeryonconnect.managers.entities.Tag;

import java.util.List;
import java.util.Objects;

public class TagUtils {

    /** Public * */

    public static boolean hasTag(List<Tag> tags, String name, String value) {
        if (tags == null) {
            return false;
        }

        for (Tag tag : tags) {
            if (isTag(tag, name, value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasTag(List<Tag> tags, LocalTags name, String value) {
        if (tags == null) {
            return false;
        }

        for (Tag tag : tags) {
            if (isTag(tag, name, value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasTag(List<Tag> tags, AdsTagNames name, AdsTagValues value) {
        return hasTag(tags, name, value.str);
    }

    public static boolean hasTag(List<Tag> tags, AdsTagNames name, String value) {
        if (tags == null) {
            return false;
        }

        for (Tag tag : tags) {
            if (isTag(tag, name, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the value of the first tag with this name; null means no such tag, a null list, or a
     * matching tag whose value is null.
     */
    public static String getTag(List<Tag> tags, AdsTagNames name) {
        if (tags == null) {
            return null;
        }

        for (Tag tag : tags) {
            if (strEquals(tag.name, name.str)) {
                return tag.value;
            }
        }
        return null;
    }

    // A null value matches any tag with the given name
    public static boolean isTag(Tag tag, String name, String value) {
        return (strEquals(tag.name, name) && (value == null || strEquals(tag.value, value)));
    }

    public static boolean isTag(Tag tag, LocalTags name, String value) {
        return (strEquals(tag.name, name.str) && (value == null || strEquals(tag.value, value)));
    }

    //public for use in other Utils class
    public static boolean isTag(Tag tag, AdsTagNames name, String value) {
        return (strEquals(tag.name, name.str) && (value == null || strEquals(tag.value, value)));
    }

    /**
     * Objects.equals treats two nulls as equal, so a tag with a null name matches a null name
     * argument.
     */
    private static boolean strEquals(String str1, String str2) {
        return Objects.equals(str1, str2);
    }
}
