/*
 * Pins the codes MetaPhoneRussian.encode gives for Russian words. The tested behaviours are
 * folding of vowels (О, Я to А; Е, Ё to И), collapsing of doubled letters, devoicing of voiced
 * consonants before most consonants and at a word's end, merging ТС into Ц, and an empty code when
 * no Cyrillic letter is present, including for null.
 */
package com.belnevel.mediaapp.provider;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MetaPhoneRussianTest {
    private final MetaPhoneRussian metaPhone = new MetaPhoneRussian();

    @Test
    public void vowelsAreFoldedAndDoubledLettersCountOnce() {
        assertEquals("РАСИА", metaPhone.encode("Россия"));
        assertEquals(metaPhone.encode("Россия"), metaPhone.encode("расия"));
        assertEquals("ИЛКА", metaPhone.encode("Ёлка"));
        assertEquals("МИДУЗА", metaPhone.encode("Медуза"));
    }

    @Test
    public void voicedConsonantsAreDevoicedBeforeConsonantsOtherThanLMNRAndAtTheEnd() {
        assertEquals("ДУП", metaPhone.encode("Дуб"));
        assertEquals("ЛАФКА", metaPhone.encode("Лавка"));
        assertEquals(metaPhone.encode("Код"), metaPhone.encode("Кот"));
        assertEquals("ЦАР", metaPhone.encode("Тсар"));
        // З before В becomes С and З before Д becomes С, while Д before А stays voiced:
        // С-В-И-С-Д-А.
        assertEquals("СВИСДА", metaPhone.encode("Звезда"));
        assertEquals(metaPhone.encode("Звезда"), metaPhone.encode("Свезда"));
        assertEquals("ДРУК", metaPhone.encode("Друг"));
    }

    @Test
    public void titlesWithoutCyrillicLettersHaveAnEmptyCode() {
        // Latin letters, digits and spaces are all dropped, which leaves nothing.
        assertEquals("", metaPhone.encode("MTV 24"));
        assertEquals("", metaPhone.encode(null));
        // The space and Latin text go, but the final В of "ТВ" is devoiced to Ф.
        assertEquals("МАТЧТФ", metaPhone.encode("Матч ТВ"));
    }
}
