package unnamed;

/**
 * Programme identity is the id alone.
 */
public class Programme
{
    @ale(a = "id")
    private int id;

    @ale(a = "name")
    private String name;

    @ale(a = "start")
    private int start;

    @ale(a = "in_archive")
    private String inArchive;

    public boolean isInArchive()
    {
        return "1".equals(inArchive) || "true".equals(inArchive);
    }

    public beg getStart()
    {
        // The start field is in seconds. The 1000l literal makes the multiply a long, so for
        // example 1,500,000,000 s does not overflow int.
        return new beg()
                .b_(start * 1000l);
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name == null ? "" : name;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Programme)) return false;
        Programme other = (Programme)o;
        return id == other.getId();
    }

    @Override
    public int hashCode()
    {
        return id;
    }
}
