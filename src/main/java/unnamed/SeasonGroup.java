/*
 * Expandable list group pairing a season with its episodes, which are its children in order.
 */
package unnamed;

import java.util.ArrayList;

public class SeasonGroup implements ExpandableItem {

    private Season season;
    private ArrayList<Episode> episodes = new ArrayList<>();

    /**
     * Copies the episodes into its own list, so later changes to the caller's list are not seen; a
     * null list leaves the group empty.
     */
    public SeasonGroup(Season season, ArrayList<Episode> episodes) {
        this.season = season;
        if (episodes != null) {
            this.episodes.addAll(episodes);
        }
    }

    public Season getSeason() {
        return season;
    }

    public ArrayList<Episode> getEpisodes() {
        return episodes;
    }

    public boolean containsEpisode(Episode episode) {
        return episodes.contains(episode);
    }

    @Override
    public int getChildCount() {
        return episodes.size();
    }

    @Override
    public Object getChild(int childPosition) {
        // Positions at or past the end yield null rather than an exception.
        if (childPosition < episodes.size()) {
            return episodes.get(childPosition);
        }
        return null;
    }
}
