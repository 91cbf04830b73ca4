/*
 * Item that also reports a release year, which Video takes from its year field.
 */
package unnamed;

public interface VideoItem extends Item {

    public int getReleaseYear();
}
