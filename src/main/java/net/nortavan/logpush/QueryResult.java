package net.nortavan.logpush;

import java.util.Map;
import java.util.Set;

/**
 * QueryResult represents a set that contains tags and delete-tags
 */
final class QueryResult {
    /**
     * Max size of set tags
     */
    public static final int MAX_TAGS_SIZE = 10;
    /**
     * Max size of set delete-tags
     */
    public static final int MAX_DELETE_TAGS_SIZE = 10;
    private final int lastId;
    private final SetDeleteTags setDeleteTags;

    /**
     * @param lastId Last ID value
     * @param setDeleteTags Set data that contains tags and delete-tags
     */
    public QueryResult(int lastId, SetDeleteTags setDeleteTags) {
        this.lastId = lastId;
        this.setDeleteTags = setDeleteTags;
    }

    /**
     * This method don't return a singleton object. Construct a new instance every time.
     *
     * @return A new empty instance
     */
    static QueryResult createEmpty() {
        // Uses lastId 0 and a fresh empty tag set.
        return new QueryResult(0, new SetDeleteTags());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof QueryResult)) return false;
        final QueryResult other = (QueryResult) o;
        // Equality and hashCode depend only on lastId and setDeleteTags, and both accept a null
        // setDeleteTags.
        if (getLastId() != other.getLastId()) return false;
        final Object this$setDeleteTags = this.getSetDeleteTags();
        final Object other$setDeleteTags = other.getSetDeleteTags();
        if (this$setDeleteTags == null ? other$setDeleteTags != null : !this$setDeleteTags.equals(other$setDeleteTags))
            return false;
        return true;
    }

    /**
     * This delegates to setDeleteTags, so it requires a non-null setDeleteTags, as do getTags and
     * isEmpty.
     */
    Set<String> getDeleteTags() {
        return setDeleteTags.getDeleteTags();
    }

    /**
     * @return Last ID value
     */
    public int getLastId() {
        return lastId;
    }

    /**
     * @return Set data that contains tags and delete-tags
     */
    public SetDeleteTags getSetDeleteTags() {
        return setDeleteTags;
    }

    Map<String, Object> getTags() {
        return setDeleteTags.getTags();
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // For lastId 3, result is (1*59 + 3)*59 = 3658, plus the hash of setDeleteTags.
        result = result * PRIME + getLastId();
        final Object $setDeleteTags = this.getSetDeleteTags();
        result = result * PRIME + ($setDeleteTags == null ? 43 : $setDeleteTags.hashCode());
        return result;
    }

    boolean isEmpty() {
        return setDeleteTags.isEmpty();
    }

    boolean isFull() {
        // Either limit alone makes the result full. For example, 10 tags with 0 delete-tags is
        // full.
        return getTags().size() >= MAX_TAGS_SIZE || getDeleteTags().size() >= MAX_DELETE_TAGS_SIZE;
    }

    @Override
    public String toString() {
        return "QueryResult(lastId=" + this.getLastId() + ", setDeleteTags=" + this.getSetDeleteTags() + ")";
    }
}
