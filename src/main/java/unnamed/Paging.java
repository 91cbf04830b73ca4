package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Paging block of a list response: total count, page limit and offset.
 */
public class Paging {

    /**
     * Each field stays 0 when the response omits it.
     */
    @SerializedName("total") private int total;
    @SerializedName("limit") private int limit;
    @SerializedName("offset") private int offset;

    public int getTotal() {
        return total;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }
}
