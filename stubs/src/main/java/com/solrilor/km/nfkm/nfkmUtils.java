/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

import com.solrilor.nfast.NFException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Properties;

public class nfkmUtils {
    /** The installation's home: $NFAST_HOME, or /opt/nfast when it is not set. */
    public static String nFastHome() {
        String home = System.getenv("NFAST_HOME");
        return (home == null || home.isEmpty()) ? "/opt/nfast" : home;
    }

    /** A file of the Security World data kept under kmdata/local. */
    static File local(String name) {
        return new File(nFastHome(), "kmdata" + File.separator + "local" + File.separator + name);
    }

    /** Reads a properties file; a missing file reads as empty. */
    static Properties load(File file) throws IOException {
        Properties p = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
        }
        return p;
    }

    static Properties read(File file) throws NFException {
        try {
            return load(file);
        } catch (IOException e) {
            throw new NFException("cannot read " + file + ": " + e.getMessage());
        }
    }

    /** Writes a properties file whole: a reader sees the old content or the new, never a part. */
    static void save(File file, Properties p) throws NFException {
        file.getParentFile().mkdirs();
        File part = new File(file.getParentFile(), "." + file.getName());
        try (OutputStream out = new FileOutputStream(part)) {
            p.store(out, null);
        } catch (IOException e) {
            throw new NFException("cannot write " + file + ": " + e.getMessage());
        }
        if (!part.renameTo(file))
            throw new NFException("cannot write " + file);
    }

    static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hash(String text) {
        return HexFormat.of().formatHex(sha1(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }
}
