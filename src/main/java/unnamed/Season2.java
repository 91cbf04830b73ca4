package unnamed;

/**
 * Season metadata. loadSeasons rewrites the name in place to add a numbered label.
 */
public class Season2 {

    @ale(a = "id") private int seasonId;
    @ale(a = "name") private String name;

    public int getSeasonId() {
        return seasonId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
