/*
 * Replaces one entry of a comma-separated list and returns the input unchanged when either value
 * is null, the two values are equal, or oldValue is not one of the items.
 */
package com.dradelix.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommaListEditor {
    public static String replaceItem(String s, String oldValue, String newValue) {
        if (oldValue == null || newValue == null) {
            return s;
        }

        if (oldValue.equals(newValue)) {
            return s;
        }

        // split drops trailing empty items, so "a,b," is read as [a,b]; a null s throws here.
        String[] items = s.split(",");
        List<String> itemList = Arrays.asList(items);
        Set<String> itemSet = new HashSet<>(itemList);
        if (!itemSet.contains(oldValue)) {
            return s;
        }

        StringBuilder builder = new StringBuilder();
        boolean newAdded = false;

        // Every copy of oldValue is dropped and only the first copy of newValue is kept. For
        // example, "a,b,c" with b replaced by d gives "a,c,d,", with a trailing comma.
        for (String item : itemList) {
            if (item.equals(oldValue)) {
                continue;
            }

            if (item.equals(newValue)) {
                if (!newAdded) {
                    builder.append(item);
                    builder.append(",");
                    newAdded = true;
                }

                continue;
            }

            builder.append(item);
            builder.append(",");
        }

        if (!newAdded) {
            String trimmedNew = newValue.trim();
            if (trimmedNew.length() != 0) {
                builder.append(trimmedNew);
                builder.append(",");
            }
        }

        return builder.toString();
    }
}
