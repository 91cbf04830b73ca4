package unnamed;

/**
 * String ids
 */
public final class StringResources
{
    public static final class StringIds
    {
        /**
         * Raw resource id; the value must match the generated resource table.
         */
        public static final int title = 2131689472;
        /** Name of file with backup */
        public static final int backup_file_name = 2131689577;
        /** Name of file with certificates */
        public static final int certs_file_name = 2131689587;
        /** OK */
        public static final int ok = 2131689723;
    }
}
