// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestion (host type): a text to put over a span
// of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() { return range; }

    public String getText() { return text; }

    /** The input with this suggestion put in its span. */
    public String apply(String input) {
        StringBuilder result = new StringBuilder();
        if (range.getStart() > 0) result.append(input, 0, range.getStart());
        result.append(text);
        if (range.getEnd() < input.length()) result.append(input.substring(range.getEnd()));
        return result.toString();
    }

    /**
     * Orders suggestions by text ignoring case, unlike Brigadier, whose compareTo is
     * case-sensitive and which offers compareToIgnoreCase separately.
     */
    @Override public int compareTo(Suggestion o) { return text.compareToIgnoreCase(o.text); }

    @Override public boolean equals(Object o) {
        return o instanceof Suggestion s && s.range.equals(range) && s.text.equals(text);
    }

    @Override public int hashCode() { return range.hashCode() * 31 + text.hashCode(); }

    @Override public String toString() { return "Suggestion{range=" + range + ", text='" + text + "'}"; }
}
