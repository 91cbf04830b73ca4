/*
 * List entry contract: a display title and a number, which Channel and Video fill from different
 * fields.
 */
package unnamed;

public interface Item {

    public String getDisplayTitle();

    public int getNumber();
}
