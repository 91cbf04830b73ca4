package unnamed;

/**
 * Wraps the "value" field that holds a background file name.
 */
public class BodyBgFile {

    @ale(a = "value")
    private String filename;

    public String getFilename() {
        return filename;
    }
}
