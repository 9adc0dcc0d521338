package prj.iyinghun.platform.sdk.common;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system's build.prop, read as key=value properties.
 */
public class BuildProperties {
    private final Properties properties = new Properties();

    /**
     * The whole file is read once here. Later getProperty calls do not read it again.
     */
    private BuildProperties() throws IOException {
        InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            // Closing in finally releases the stream when load throws, and the load exception
            // still reaches the caller.
            in.close();
        }
    }

    /**
     * @throws IOException when build.prop cannot be read
     */
    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    public String getProperty(String key, String defaultValue) {
        // defaultValue is returned only when the key is absent from the file.
        return properties.getProperty(key, defaultValue);
    }
}
