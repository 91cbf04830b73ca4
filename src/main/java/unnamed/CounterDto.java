/*
 * Response body carrying a single count, read by Gson from a field of that name.
 */
package unnamed;

public class CounterDto extends ApiResponse {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
