/*
 * Holds movie list filters for a user and renders them in toUrl as a "/movies" path with a query
 * string. Each filter has an unset value (-1, null, false, 0 or empty) and is skipped while unset,
 * but sortby is always written first. For example, sort NAME with category 4, limit 20 and offset
 * 40 gives "/movies?sortby=name&categoryId=4&limit=20&offset=40".
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;

public class MovieListQuery
{
    private int categoryId = -1;
    private ArrayList<Integer> genreIds;
    private boolean favoritesOnly;
    private String search;
    private boolean notEnded;
    /**
     * A year of 0 or below leaves the year filter out.
     */
    private int year;
    /**
     * sortby always appears in the URL, with ADDED used unless changed.
     */
    private SortOrder sortOrder = SortOrder.ADDED;
    private int limit = -1;
    private int offset = -1;
    private ArrayList<String> fields;

    private User user;


    public MovieListQuery(User user)
    {
        this.user = user;
    }

    public User getUser()
    {
        return user;
    }

    public void setCategoryId(int id)
    {
        this.categoryId = id;
    }

    public void setGenreIds(ArrayList<Integer> ids)
    {
        this.genreIds = ids;
    }

    public void setFavoritesOnly(boolean favoritesOnly)
    {
        this.favoritesOnly = favoritesOnly;
    }

    public void setSearch(String search)
    {
        this.search = search;
    }

    public void setSortOrder(SortOrder sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    /**
     * Option ids 0 and 1 both map to name order, 4 to year and 5 to rating. Any other id falls
     * back to ADDED.
     */
    public void applySortOption(SortOption sortOption)
    {
        SortOrder sortOrder = SortOrder.ADDED;
        switch (sortOption.getId())
        {
            case 0:
                sortOrder = SortOrder.NAME;
                break;
            case 1:
                sortOrder = SortOrder.NAME;
                break;
            case 4:
                sortOrder = SortOrder.YEAR;
                break;
            case 5:
                sortOrder = SortOrder.RATING;
                break;
        }
        setSortOrder(sortOrder);
    }

    public String toUrl()
    {
        // sortOrder is appended through its toString, giving the lowercase server value, such as
        // "/movies?sortby=added".
        StringBuilder sb = new StringBuilder("/movies?sortby=" + sortOrder);
        if (categoryId != -1)
        {
            sb.append("&categoryId=");
            sb.append(categoryId);
        }
        // Ids are joined with commas, so [2,9] gives "&genreId=2,9".
        if (genreIds != null && genreIds.size() > 0)
        {
            sb.append("&genreId=");
            for (int i = 0; i < genreIds.size(); i++)
            {
                sb.append(genreIds.get(i));
                if (i != genreIds.size() - 1)
                {
                    sb.append(",");
                }
            }
        }
        // This flag and notEnded are added only when true, and are printed as "true".
        if (favoritesOnly)
        {
            sb.append("&favorite=");
            sb.append(favoritesOnly);
        }
        if (notEnded)
        {
            sb.append("&not_ended=");
            sb.append(notEnded);
        }
        if (year > 0)
        {
            sb.append("&year=");
            sb.append(year);
        }
        if (!TextUtils.isEmpty(search))
        {
            try
            {
                // Uri.encode percent-escapes the text, so "star wars" becomes "star%20wars"; if
                // anything is thrown, the search is left out of the URL.
                String encodedSearch = Uri.encode(search);
                sb.append("&search=");
                sb.append(encodedSearch);
            }
            catch (Throwable t)
            {
            }
        }

        if (limit != -1)
        {
            sb.append("&limit=");
            sb.append(limit);
        }

        if (offset != -1)
        {
            sb.append("&offset=");
            sb.append(offset);
        }

        // Uses the same comma join as the genre ids.
        if (fields != null && fields.size() > 0)
        {
            sb.append("&fields=");
            for (int i = 0; i < fields.size(); i++)
            {
                sb.append(fields.get(i));
                if (i != fields.size() - 1)
                {
                    sb.append(",");
                }
            }
        }

        return sb.toString();
    }

    /**
     * Each constant overrides toString to give the value written after sortby=.
     */
    public enum SortOrder
    {
        ADDED
                {
                    @Override
                    public String toString()
                    {
                        return "added";
                    }
                },
        NAME
                {
                    @Override
                    public String toString()
                    {
                        return "name";
                    }
                },
        RATING
                {
                    @Override
                    public String toString()
                    {
                        return "rating";
                    }
                },
        YEAR
                {
                    @Override
                    public String toString()
                    {
                        return "year";
                    }
                },
    }
}
