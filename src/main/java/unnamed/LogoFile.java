package unnamed;

/**
 * Wraps the "value" field that holds a logo file name.
 */
public class LogoFile {

    @ale(a = "value")
    private String filename;

    public String getFilename() {
        return filename;
    }
}
