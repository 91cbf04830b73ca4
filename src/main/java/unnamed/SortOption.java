/*
 * Plain value pairing a numeric sort id with a display name, which MovieListQuery.applySortOption
 * reads by id. Equality and hash use only the id, so two options with the same id but different
 * names are equal.
 */
package unnamed;

public class SortOption
{
    private int id;
    private String name;

    public SortOption(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public int hashCode()
    {
        return id;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof SortOption))
        {
            return false;
        }

        SortOption other = (SortOption) o;
        return id == other.getId();
    }
}
