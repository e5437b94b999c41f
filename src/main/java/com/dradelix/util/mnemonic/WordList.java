package com.dradelix.util.mnemonic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one of the 2048-word lists that ship beside this class, one word a line.
 */
final class WordList {

    static String[] load(String name) {
        List<String> words = new ArrayList<>(2048);
        try (InputStream in = WordList.class.getResourceAsStream(name);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    words.add(line);
                }
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("word list " + name + " can't be read", e);
        }
        return words.toArray(new String[0]);
    }
}
