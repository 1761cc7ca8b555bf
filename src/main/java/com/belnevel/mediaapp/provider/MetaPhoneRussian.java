package com.belnevel.mediaapp.provider;

import java.util.Locale;

/**
 * Russian Metaphone: a phonetic code under which words that sound alike compare equal. Only
 * Cyrillic letters are coded; any other character ends a word and leaves nothing in the code, so
 * a title without Cyrillic letters gets an empty code.
 *
 * The rules: ЙО, ИО, ЙЕ, ИЕ become И; О, Ы, Я become А; Е, Ё, Э become И; Ю becomes У; the voiced
 * Б, В, Г, Д, З become П, Ф, К, Т, С before any consonant other than Л, М, Н, Р or at the end of a
 * word; ТС and ДС become Ц; Ь and Ъ are dropped; a letter that repeats the one coded before it is dropped.
 */
public class MetaPhoneRussian {
    private static final String VOWELS = "ОЫЯЕЁЭЮ";
    private static final String VOWEL_CODES = "АААИИИУ";
    private static final String VOICED = "БВГДЗ";
    private static final String VOICELESS_OF_VOICED = "ПФКТС";
    private static final String KEEPING_VOICE = "АЕЁИОУЫЭЮЯЛМНР";
    private static final Locale RUSSIAN = new Locale("ru");

    public String encode(String text) {
        if (text == null) {
            return "";
        }

        // Ь and Ъ are removed before the loop, so the letters on either side count as neighbours.
        // The Russian locale keeps the upper-casing to that language's rules.
        String letters = text.toUpperCase(RUSSIAN).replaceAll("[ЬЪ]", "");
        StringBuilder code = new StringBuilder();

        for (int i = 0; i < letters.length(); ++i) {
            char letter = letters.charAt(i);
            if (!isCyrillic(letter)) {
                continue;
            }
            // At the end of the text, ' ' stands for the next letter. It is not Cyrillic, so a
            // final voiced letter is devoiced.
            char next = i + 1 < letters.length() ? letters.charAt(i + 1) : ' ';

            char coded = letter;
            // The ++i also consumes the О or Е. For example, "ЙОД" codes to "ИТ".
            if ((letter == 'Й' || letter == 'И') && (next == 'О' || next == 'Е')) {
                coded = 'И';
                ++i;
            } else if (VOWELS.indexOf(letter) >= 0) {
                // VOWELS and VOWEL_CODES are matched by position and must stay the same length. А,
                // И and У are kept as they are.
                coded = VOWEL_CODES.charAt(VOWELS.indexOf(letter));
            } else if ((letter == 'Т' || letter == 'Д') && next == 'С') {
                coded = 'Ц';
                ++i;
            } else if (VOICED.indexOf(letter) >= 0 && (!isCyrillic(next) || KEEPING_VOICE.indexOf(next) < 0)) {
                coded = VOICELESS_OF_VOICED.charAt(VOICED.indexOf(letter));
            }

            // For example, "АННА" codes to "АНА".
            if (code.length() == 0 || code.charAt(code.length() - 1) != coded) {
                code.append(coded);
            }
        }

        return code.toString();
    }

    private static boolean isCyrillic(char c) {
        // Ё lies outside the contiguous А–Я range, so it is checked on its own.
        return (c >= 'А' && c <= 'Я') || c == 'Ё';
    }
}
