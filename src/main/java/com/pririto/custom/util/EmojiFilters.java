/*
 * Supplies an Android input filter that drops an edit when the inserted text is exactly one code
 * point from a fixed set of emoji and symbol code points. A static initializer fills the shared
 * set once, when the nested class loads, through the two add helpers. The filter then only looks
 * up the whole inserted text in that set. Text that mixes such a code point with anything else
 * passes through unchanged.
 */
package com.pririto.custom.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.HashSet;
import java.util.Set;

public class EmojiFilters {
    private static final String TAG = "l";


    public static class EmojiInputFilter implements InputFilter {
        /**
         * Holds each listed code point as its own String, so a supplementary code point such as
         * 0x1F601 is stored as a two-char surrogate pair. The set is shared by every filter
         * instance.
         */
        private static Set<String> emojiStrings = new HashSet<>();

        private static Set<CodePointRange> emojiRanges = new HashSet<>();
        /**
         * Always adds to emojiStrings; the set argument is only checked for null.
         */
        private static void addCodePoint(Set<String> emojiSet, int codePoint){
            if (emojiSet == null){
                return;
            }
            emojiStrings.add(new String(new int[]{codePoint},0,1));
        }
        /**
         * Adds every code point from start to end inclusive, so 0x2194 to 0x2199 adds six; a
         * reversed range adds nothing.
         */
        private static void addCodePointRange(Set<String> emojiSet,int start,int end){
            if (emojiSet == null){
                return;
            }
            if (start > end){
                return;
            }
            for (int cp=start;cp <= end;cp++){
                emojiStrings.add(new String(new int[]{cp},0,1));
            }
        }
        static {
            for (int i = 0x1F601;i <= 0x1F64F;i++){
                emojiStrings.add(new String(new int[]{i},0,1));
            }
            addCodePointRange(emojiStrings,0x2702,0x27B0);
            addCodePointRange(emojiStrings,0x1F680,0x1F6C0);
            addCodePoint(emojiStrings,0x24C2);
            addCodePointRange(emojiStrings,0x1F170,0x1F251);
            // Overlaps the loop's 0x1F601 to 0x1F64F, and the HashSet keeps one copy of each, so
            // this call adds only 0x1F600.
            addCodePointRange(emojiStrings,0x1F600,0x1F636);
            addCodePointRange(emojiStrings,0x1F681,0x1F6C5);
            addCodePointRange(emojiStrings,0x1F30D,0x1F567);
            addCodePoint(emojiStrings,0x1F004);
            addCodePoint(emojiStrings,0x1F0CF);

            addCodePointRange(emojiStrings,0x1F300,0x1F30D);
            addCodePointRange(emojiStrings,0x1F5FB,0x1F5FF);

            addCodePoint(emojiStrings,0xA9);
            addCodePoint(emojiStrings,0xAE);
            addCodePoint(emojiStrings,0x203C);
            addCodePoint(emojiStrings,0x2049);
            addCodePoint(emojiStrings,0x20E3);
            addCodePoint(emojiStrings,0x2122);
            addCodePoint(emojiStrings,0x2139);
            addCodePointRange(emojiStrings,0x2194,0x2199);
            addCodePointRange(emojiStrings,0x21A9,0x21AA);
            addCodePointRange(emojiStrings,0x231A,0x231B);
            addCodePointRange(emojiStrings,0x23E9,0x23EC);
            addCodePoint(emojiStrings,0x23F0);
            addCodePoint(emojiStrings,0x23F3);
            addCodePointRange(emojiStrings,0x25AA,0x25AB);
            addCodePointRange(emojiStrings,0x25FB,0x25FE);
            addCodePointRange(emojiStrings,0x2600,0x26FE);
            addCodePointRange(emojiStrings,0x2934,0x2935);
            addCodePointRange(emojiStrings,0x2B05,0x2B07);
            addCodePointRange(emojiStrings,0x2B1B,0x2B1C);
            addCodePoint(emojiStrings,0x2B50);
            addCodePoint(emojiStrings,0x2B55);

            addCodePoint(emojiStrings,0x3030);
            addCodePoint(emojiStrings,0x303D);
            addCodePoint(emojiStrings,0x3297);
            addCodePoint(emojiStrings,0x3299);
        }
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Compares the whole source rather than the start..end slice, so a single typed code
            // point matches but pasting it beside other text does not.
            String match = source.toString();

            if (emojiStrings.contains(match)) {
                // An empty string cancels the insertion, while returning source leaves the edit as
                // typed.
                return "";
            }
            return source;
        }
        private static class CodePointRange{
            int start;
            int end;

            @Override
            public boolean equals(Object obj) {
                // Two ranges are equal when both bounds match.
                if (obj instanceof CodePointRange){
                    CodePointRange that = (CodePointRange)obj;
                    return that.start == start && that.end == end;
                }
                return super.equals(obj);
            }
        }
    }
}
