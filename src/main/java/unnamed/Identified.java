package unnamed;

/**
 * Holds only the id parsed from an "id" field.
 */
public class Identified {

    @ale(a = "id")
    private int itemId;

    public int getItemId() {
        return itemId;
    }
}
