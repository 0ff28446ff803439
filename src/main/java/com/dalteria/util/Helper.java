package com.dalteria.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Date;

import javax.servlet.ServletContext;

/**
 * Small helpers: Base64 for the config file's stored values, password digests,
 * the web application's read-only state and the build's version and date.
 */
public class Helper {

    public static boolean controlFlag = false;

    public static byte[] decode(String value) {
        // Throws IllegalArgumentException on text outside the Base64 alphabet, including line
        // breaks.
        return Base64.getDecoder().decode(value);
    }

    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    // One-way SHA-256 digest of the password, Base64 encoded
    public static String encrypt(String password) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // UTF-8 makes the digest the same on every platform; 32 digest bytes give 44 Base64
        // characters.
        return encode(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
    }

    // Compares an encrypted password with the stored digest
    public static boolean comparePassword(String password, byte[] stored) {
        // password is the Base64 text from encrypt(), decoded back to digest bytes; isEqual checks
        // every byte instead of stopping at the first difference.
        return MessageDigest.isEqual(decode(password), stored);
    }

    // Read-only when the web application's folder cannot be written
    public static boolean isReadOnly(ServletContext context) {
        String path = context.getRealPath("/");
        // getRealPath answers null when the container gives the application no folder, and that
        // counts as read-only.
        return path == null || !new File(path).canWrite();
    }

    // The Implementation-Version of the manifest, "" when there is none
    public static String getVersion() {
        Package pkg = Helper.class.getPackage();
        String version = pkg == null ? null : pkg.getImplementationVersion();
        return version == null ? "" : version;
    }

    // The time this class was built; the current date when that time is unknown
    public static Date getBuildDate() {
        try {
            // The class resource's last-modified time is the file date in a folder or the entry
            // date in a jar; 0 means the connection cannot tell.
            long built = Helper.class.getResource("Helper.class").openConnection().getLastModified();
            return built == 0 ? new Date() : new Date(built);
        } catch (IOException e) {
            return new Date();
        }
    }
}
