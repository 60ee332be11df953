package com.pelnotra.songok;

import java.text.Normalizer;

/**
 * Turns a song title into a file name that is safe in the cache folder: accents are removed and
 * every character that is not a letter, digit, dot or dash becomes "_".
 */
public class UnicodeString {

    public String UniReplace(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .replace('đ', 'd').replace('Đ', 'D');
        return plain.replaceAll("[^A-Za-z0-9.\\-]", "_");
    }
}
