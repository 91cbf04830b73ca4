package unnamed;

import java.util.ArrayList;

/**
 * Snapshot of a StateStore's paging values and entries, with one PageItem per entry.
 */
public class PageState
{
    static class PageItem
    {
        private PageEntry source;
        private PageEntry target;
        private int index;
        private PageEntry.Mode mode;
        private int level;

        public PageItem(PageEntry entry)
        {
            this.source = entry;
            this.target = entry.getTarget();
            this.index = entry.getIndex();
            this.mode = entry.getMode();
            this.level = entry.getLevel();
        }

        /**
         * Looks the entry up again by key; if the store no longer has it, fields reset to null, 0,
         * STRONG, 0.
         */
        public void restoreState(StateStore store)
        {
            // Needs a non-null source; after a failed lookup the next restore throws.
            this.source = store.getEntry(source.getKey());
            if (source != null)
            {
                this.target = source.getTarget();
                this.index = source.getIndex();
                this.mode = source.getMode();
                this.level = source.getLevel();
            }
            else
            {
                this.target = null;
                this.index = 0;
                this.mode = PageEntry.Mode.STRONG;
                this.level = 0;
            }
        }

        /**
         * Throws if the store has no entry for this key, or if source was cleared by a restore.
         */
        public void saveState(StateStore store)
        {
            store
                .getEntry(source.getKey())
                    .set(target, index, mode, level);
        }
    }

    private int position;
    private int offset;
    private int limit;
    private int flags;

    private ArrayList<PageItem>
        items
            = new ArrayList<>();

    /**
     * Copies entries in order; later restores and saves match items by key, not by position.
     */
    public PageState(StateStore store)
    {
        this.position = store.getPosition();
        this.offset = store.getOffset();
        this.limit = store.getLimit();
        this.flags = store.getFlags();

        ArrayList<PageEntry>
            entries = store.getEntries();

        for (int i = 0, length = entries.size(); i < length; i++)
        {
            PageEntry
                entry = entries.get(i);
            items.add(new PageItem(entry));
        }
    }

    /**
     * Items keep the keys they were created with; entries added to the store later are ignored.
     */
    public void restoreState(StateStore store)
    {
        this.position = store.getPosition();
        this.offset = store.getOffset();
        this.limit = store.getLimit();
        this.flags = store.getFlags();

        for (int i = 0, length = items.size(); i < length; i++)
        {
            PageItem
                    item = items.get(i);
            item.restoreState(store);
        }
    }

    /**
     * Writes the paging fields first, then each item's values back into its entry.
     */
    public void saveState(StateStore store)
    {
        store.setPosition(position);
        store.setOffset(offset);
        store.setLimit(limit);
        store.setFlags(flags);

        for (int i = 0, length = items.size(); i < length; i++)
        {
            PageItem
                    item = items.get(i);
            item.saveState(store);
        }
    }
}
