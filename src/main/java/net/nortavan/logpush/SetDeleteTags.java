/*
 * Collects a batch of tag changes. Putting a String or Date value drops the name from the delete
 * set, and deleting removes any stored value and adds the name, so a name is in at most one of the
 * two. Both collections keep insertion order. The getters return the live collections, and clear
 * and isEmpty let the holder reset and test the batch.
 */
package net.nortavan.logpush;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Tags to set (String or Date values) and tag names to delete. The last set or delete of a name
 * wins.
 */
@EqualsAndHashCode
@ToString
final class SetDeleteTags {
    private final Map<String, Object> tags = new LinkedHashMap<>();
    private final Set<String> deleteTags = new LinkedHashSet<>();

    void setTag(String name, String value) {
        put(name, value);
    }

    void setTag(String name, Date value) {
        put(name, value);
    }

    private void put(String name, Object value) {
        deleteTags.remove(name);
        tags.put(name, value);
    }

    void deleteTag(String name) {
        tags.remove(name);
        deleteTags.add(name);
    }

    Map<String, Object> getTags() {
        return tags;
    }

    Set<String> getDeleteTags() {
        return deleteTags;
    }

    void clear() {
        tags.clear();
        deleteTags.clear();
    }

    boolean isEmpty() {
        return tags.isEmpty() && deleteTags.isEmpty();
    }
}
