/*
 * Decodes hand-built updates replies with SMUpdatesDecoder to pin how each contentItem's itemType
 * is matched to an article class. A type that is known but has no class yields a null entry and
 * the rest of the reply still decodes, while an unknown type makes the whole decode throw
 * IllegalArgumentException. A lower-case type must still match when the default locale is Turkish.
 */
package com.renrador.smandroid.data.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.renrador.smandroid.data.dom.SMUpdatesContainer;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMArticleDecoderTest {

    /**
     * Wraps comma-joined item objects in the updates/content envelope with a fixed
     * earliestModified, so each test supplies only its contentItem entries.
     */
    private static String updates(String items) {
        return "{\"updates\":{\"content\":{\"earliestModified\":\"20240101T10:00:00\",\"contentItem\":[" + items + "]}}}";
    }

    @Test
    public void anUnknownItemTypeFailsTheWholeReplyAndATypeWithoutClassGivesNull() {
        String tweet = "{\"itemType\":\"tweet\",\"itemId\":\"t1\",\"id_str\":\"1\",\"text\":\"hi\",\"entities\":{}}";
        // BRIGHTCOVE is recognised but has no article class, so the reply decodes and its slot
        // holds null.
        SMUpdatesContainer ok = new SMUpdatesDecoder().decode(updates(tweet + ",{\"itemType\":\"BRIGHTCOVE\",\"itemId\":\"b1\"}"));
        assertEquals("t1", ok.getUpdates().getContent().getContentItem().get(0).getArticleId());
        assertNull(ok.getUpdates().getContent().getContentItem().get(1));

        try {
            new SMUpdatesDecoder().decode(updates(tweet + ",{\"itemType\":\"PODCAST\",\"itemId\":\"p1\"}"));
            fail("an unknown item type was decoded");
        } catch (IllegalArgumentException expected) {
            // SMArticleFactory logs it and hands on no articles
        }
    }

    @Test
    public void aLowerCaseItemTypeDecodesUnderATurkishLocale() {
        Locale before = Locale.getDefault();
        try {
            // Turkish case rules map lower-case i to a dotted capital, so upper-casing image with
            // the default locale would give a name no type matches.
            Locale.setDefault(new Locale("tr", "TR"));
            SMUpdatesContainer ok = new SMUpdatesDecoder().decode(updates(
                    "{\"itemType\":\"image\",\"itemId\":\"i1\",\"imageURL\":\"http://localhost:8180/images/i1.png\",\"title\":\"Sunset\"}"));
            assertEquals("i1", ok.getUpdates().getContent().getContentItem().get(0).getArticleId());
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails.
            Locale.setDefault(before);
        }
    }
}
