package unnamed;

import android.util.Pair;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Splits programmes into consecutive runs that share the same start day. Input must
 * already be ordered, because a repeated key later on starts a new group.
 */
public class ProgrammeDayGrouper {

    private static final String TAG = ProgrammeDayGrouper.class.getSimpleName();

    private ArrayList<Pair<DateTime, ArrayList<Programme>>> groups = new ArrayList<>();

    public ProgrammeDayGrouper(ArrayList<Programme> programmes) {
        // Null or empty input leaves no groups.
        if (AppHelper.isNullOrEmpty(programmes)) {
            return;
        }

        // withMillisOfDay(0) moves to midnight in the start's own time zone, so the key is that
        // day.
        DateTime lastDate = programmes.get(0).getStart().withMillisOfDay(0);
        ArrayList<Programme> lastGroup = new ArrayList<>();
        // The first group is added up front, and the first item always joins it.
        groups.add(new Pair<>(lastDate, lastGroup));
        for (Programme item : programmes) {
            if (lastDate.equals(item.getStart().withMillisOfDay(0))) {
                lastGroup.add(item);
            } else {
                // Days A, A, B, A give three groups: [A, A], [B], [A].
                lastDate = item.getStart().withMillisOfDay(0);
                lastGroup = new ArrayList<>();
                lastGroup.add(item);
                groups.add(new Pair<>(lastDate, lastGroup));
            }
        }

        // A leading group holding a single programme is dropped
        if (groups.size() > 0 && groups.get(0).second.size() == 1) {
            // Starts Mon 23:00, Tue 08:00 and Tue 10:00 leave only the Tuesday group.
            groups.remove(0);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Pair<DateTime, ArrayList<Programme>>> getGroups() {
        return groups;
    }
}
