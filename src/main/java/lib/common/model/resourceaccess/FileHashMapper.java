package lib.common.model.resourceaccess;

import java.io.File;
import java.security.NoSuchAlgorithmException;

import lib.common.util.StringUtil;

/**
 * Maps a URL to a file in a root directory, named by the MD5 hex of the URL.
 */
public class FileHashMapper {

    private final File rootDir;

    public FileHashMapper(File rootDir) {
        this.rootDir = rootDir;
    }

    /**
     * The root directory, created first when it is missing.
     */
    public File getRootDir() {
        if (!rootDir.isDirectory()) {
            rootDir.mkdirs();
        }
        return rootDir;
    }

    /**
     * The file the URL maps to. It need not exist.
     */
    public File getFile(String url) {
        try {
            return new File(rootDir, StringUtil.encrypt(url, "UTF-8", "MD5"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
