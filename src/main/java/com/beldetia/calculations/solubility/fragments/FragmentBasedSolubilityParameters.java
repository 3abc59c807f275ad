/*
 * Reads the five coefficients of the solubility equation from a flat JSON object, either the
 * bundled default resource or text passed in, with a small parser of its own. readObject walks the
 * text through a one-element position array that peek, expect, readString and readNumber all move
 * forward. The private constructor then requires each key to hold a parsed number. Malformed text
 * gives IllegalArgumentException, and an I/O failure on the default resource gives
 * IllegalStateException.
 */
package com.beldetia.calculations.solubility.fragments;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Coefficients of the solubility equation logS = intercept + logP * logP(o/w) + molecularWeight * MW
 * + rotatableBonds * RB + aromaticProportion * AP. The default set is the resource solubility-parameters.json,
 * which names the source of its numbers.
 */
public class FragmentBasedSolubilityParameters {

    /**
     * A name without a leading slash is looked up in this class's package.
     */
    private static final String DEFAULT_PARAMETERS = "solubility-parameters.json";

    private final double intercept;
    private final double logP;
    private final double molecularWeight;
    private final double rotatableBonds;
    private final double aromaticProportion;

    public FragmentBasedSolubilityParameters() {
        // Each default construction reads and parses the resource again.
        this(readObject(readDefault()));
    }

    private FragmentBasedSolubilityParameters(Map<String, Object> values) {
        // Keys other than these five are ignored.
        intercept = number(values, "intercept");
        logP = number(values, "logP");
        molecularWeight = number(values, "molecularWeight");
        rotatableBonds = number(values, "rotatableBonds");
        aromaticProportion = number(values, "aromaticProportion");
    }

    /**
     * @param json a JSON object with the numbers intercept, logP, molecularWeight, rotatableBonds and
     *             aromaticProportion
     * @return the parameters
     * @throws IllegalArgumentException if the text is not such an object
     */
    public static FragmentBasedSolubilityParameters readFromJson(String json) {
        try {
            return new FragmentBasedSolubilityParameters(readObject(json));
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Unexpected end of JSON text", e);
        }
    }

    public double getIntercept() {
        return intercept;
    }

    public double getLogP() {
        return logP;
    }

    public double getMolecularWeight() {
        return molecularWeight;
    }

    public double getRotatableBonds() {
        return rotatableBonds;
    }

    public double getAromaticProportion() {
        return aromaticProportion;
    }

    private static String readDefault() {
        // try-with-resources closes the stream on success and on failure.
        try (InputStream stream = FragmentBasedSolubilityParameters.class.getResourceAsStream(DEFAULT_PARAMETERS)) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + DEFAULT_PARAMETERS, e);
        }
    }

    private static double number(Map<String, Object> values, String key) {
        final Object value = values.get(key);
        // readString gives String and readNumber gives Double, so a quoted value such as
        // "intercept": "0.5" is rejected here as missing.
        if (!(value instanceof Double)) {
            throw new IllegalArgumentException("Missing number: " + key);
        }
        return (Double) value;
    }

    /**
     * Reads a flat JSON object whose values are strings or numbers.
     */
    private static Map<String, Object> readObject(String json) {
        final Map<String, Object> values = new HashMap<String, Object>();
        // The array lets the helper methods share one position and move it forward.
        final int[] position = {0};
        expect(json, position, '{');
        // An empty object gives an empty map, which the constructor then rejects for the first
        // missing key.
        if (peek(json, position) == '}') {
            position[0]++;
        } else {
            char next;
            do {
                final String key = readString(json, position);
                expect(json, position, ':');
                values.put(key, peek(json, position) == '"' ? readString(json, position) : readNumber(json, position));
                next = peek(json, position);
                // The position steps past the separator whatever it is, so the error below reports
                // position - 1, the index of the character that was found.
                position[0]++;
            } while (next == ',');
            if (next != '}') {
                throw new IllegalArgumentException("Expected , or } at " + (position[0] - 1));
            }
        }
        // Only whitespace may follow the closing brace; peek returns 0 at the end of the text.
        if (peek(json, position) != 0) {
            throw new IllegalArgumentException("Unexpected text at " + position[0]);
        }
        return values;
    }

    /**
     * Skips whitespace and leaves the position on the returned character; 0 marks the end of the
     * text.
     */
    private static char peek(String json, int[] position) {
        while (position[0] < json.length() && Character.isWhitespace(json.charAt(position[0]))) {
            position[0]++;
        }
        return position[0] < json.length() ? json.charAt(position[0]) : 0;
    }

    private static void expect(String json, int[] position, char c) {
        if (peek(json, position) != c) {
            throw new IllegalArgumentException("Expected " + c + " at " + position[0]);
        }
        position[0]++;
    }

    private static String readString(String json, int[] position) {
        expect(json, position, '"');
        final StringBuilder builder = new StringBuilder();
        for (char c; (c = json.charAt(position[0]++)) != '"'; ) {
            if (c == '\\') {
                c = json.charAt(position[0]++);
                if (c == 'u') {
                    // Arguments are evaluated left to right, so the four hex digits are taken and
                    // then skipped; a non-hex digit throws NumberFormatException, which is an
                    // IllegalArgumentException.
                    c = (char) Integer.parseInt(json.substring(position[0], position[0] += 4), 16);
                } else if ("bfnrt".indexOf(c) >= 0) {
                    c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
            }
            builder.append(c);
        }
        return builder.toString();
    }

    private static Double readNumber(String json, int[] position) {
        final int start = position[0];
        // Takes the longest run of number characters and leaves the check to Double.valueOf;
        // "1e-3" gives 0.001, while an empty run, such as a value of true, fails.
        while (position[0] < json.length() && "+-.0123456789eE".indexOf(json.charAt(position[0])) >= 0) {
            position[0]++;
        }
        try {
            return Double.valueOf(json.substring(start, position[0]));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Expected a number at " + start, e);
        }
    }
}
