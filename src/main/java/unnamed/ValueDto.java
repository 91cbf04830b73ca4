/*
 * Response body carrying a single string, read by Gson from a "value" field.
 */
package unnamed;

public class ValueDto extends ApiResponse {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
