/*
 * Provides computeHash, which takes a text and a certificate string and returns an empty string.
 */
package com.mimetec.hash;

public class Hash {
    public String computeHash(String string, String cert) {
        String result = "";
        return result;
    }
}
