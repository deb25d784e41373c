/*
 * Checks the value object built from the home JSON. It is first read against the bundled file,
 * field by field. Then it is fed missing or malformed parts, and each getter answers with null or
 * "" instead of throwing.
 */
package com.ixmetor.Mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixmetor.Mobile.vo.HomeStructureJSONVO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HomeStructureJSONVOTest extends AppTest {

    @Test
    public void bundledJson_answersEachCall() throws Exception {
        // The value object is built from the same bundled file that the server answers.
        HomeStructureJSONVO vo = new HomeStructureJSONVO(new JSONObject(bundledJson()));
        assertArrayEquals(new String[]{"Benvenuto", "Gioca con noi"}, vo.getHeaderTitlesAsStringArray());
        assertArrayEquals(new String[]{"Le novità della settimana", "Scegli il tuo gioco preferito"}, vo.getHeaderSubtitlesAsStringArray());
        // Paths come back exactly as written, "../" included; resolving them is left to the
        // caller.
        assertArrayEquals(new String[]{"img/header-1.png", "../img/header-2.png"}, vo.getHeaderBackgroundsAsStringArray());
        assertArrayEquals(new String[]{"white", "black"}, vo.getHeaderTextColorsAsStringArray());
        String[] sections = vo.getSectionsAsStringArray();
        assertEquals(3, sections.length);
        // Each section is returned as its JSON text, which parses back into the object.
        assertEquals("vetrina", new JSONObject(sections[1]).getString("id"));

        JSONObject plain = vo.getSections().getJSONObject(0);
        JSONObject featured = vo.getSections().getJSONObject(1);
        assertFalse(vo.isSectionFeatured(plain));
        assertTrue(vo.isSectionFeatured(featured));
        // A plain section gives its own image, and a featured one gives its list of backgrounds.
        assertArrayEquals(new String[]{"img/section-giochi.png"}, vo.getSectionImagesAsStringArray(plain));
        assertArrayEquals(new String[]{"img/vetrina-1.png", "../img/vetrina-2.png"}, vo.getSectionImagesAsStringArray(featured));
        assertArrayEquals(new String[]{"white"}, vo.getSectionTextColorsAsStringArray(plain));
        String[] products = vo.getProductsSectionAsStringArray(plain);
        assertEquals(2, products.length);
        assertEquals("Blackjack", new JSONObject(products[1]).getString("name"));

        // The search covers the products of every section; an unknown id or a null id gives null.
        assertEquals("Gratta e vinci", vo.findProductById("gratta").getString("name"));
        assertNull(vo.findProductById("nessuno"));
        assertNull(vo.findProductById(null));
    }

    @Test
    public void faultyJson_givesNullOrEmptyInsteadOfThrowing() throws Exception {
        // no header, or part of one: what is missing is null, and the sections are still read
        HomeStructureJSONVO noHeader = new HomeStructureJSONVO(new JSONObject("{\"sections\": []}"));
        assertEquals(0, noHeader.getSections().length());
        assertNull(noHeader.getHeaderTitlesAsStringArray());
        assertNull(noHeader.getHeaderBackgroundsAsStringArray());
        assertNull(noHeader.getHeaderTextColorsAsStringArray());
        assertNull(noHeader.findProductById("p"));
        // Titles alone are enough: the missing subtitles are null, and a section with no fields is
        // still counted.
        HomeStructureJSONVO titlesOnly = new HomeStructureJSONVO(new JSONObject("{\"header\": {\"titles\": [\"t\"]}, \"sections\": [{}]}"));
        assertArrayEquals(new String[]{"t"}, titlesOnly.getHeaderTitlesAsStringArray());
        assertNull(titlesOnly.getHeaderSubtitlesAsStringArray());
        assertEquals(1, titlesOnly.getSections().length());

        // Each section here is broken in a different way: a bad product background, products that
        // are not an array, and a product entry that is a number.
        HomeStructureJSONVO vo = new HomeStructureJSONVO(new JSONObject("{"
                + "\"header\": {\"titles\": [\"t\"], \"subtitles\": [], \"background\": [{\"small\": \"a.png\"}, \"bad\"]},"
                + "\"sections\": ["
                + "  {\"id\": \"s\", \"isFeature\": true, \"image\": {\"small\": \"s.png\"}, \"products\": [{\"id\": \"p\", \"background\": [\"bad\"]}]},"
                + "  {\"id\": \"u\", \"products\": \"none\"},"
                + "  {\"id\": \"t\", \"isFeature\": true, \"image\": {\"small\": \"t.png\"}, \"products\": [{\"id\": \"q\"}, 7]}]}"));
        // a bad entry keeps its place as ""
        assertArrayEquals(new String[]{"a.png", ""}, vo.getHeaderBackgroundsAsStringArray());
        // One colour per background, the bad entry included; neither entry names a colour, so both
        // are "".
        assertArrayEquals(new String[]{"", ""}, vo.getHeaderTextColorsAsStringArray());
        // An empty subtitles array gives null, not an empty array.
        assertNull(vo.getHeaderSubtitlesAsStringArray());

        JSONArray sections = vo.getSections();
        // featured with a bad background or with none: the section's own image
        assertArrayEquals(new String[]{"s.png"}, vo.getSectionImagesAsStringArray(sections.getJSONObject(0)));
        assertArrayEquals(new String[]{"t.png"}, vo.getSectionImagesAsStringArray(sections.getJSONObject(2)));
        JSONObject bare = sections.getJSONObject(1);
        // A section with no image, no isFeature and non-array products gets null from every call
        // and counts as not featured.
        assertNull(vo.getSectionImagesAsStringArray(bare));
        assertFalse(vo.isSectionFeatured(bare));
        assertNull(vo.getSectionTextColorsAsStringArray(bare));
        assertNull(vo.getProductsSectionAsStringArray(bare));
        // An entry that is not an object (7) is null at its index rather than dropped.
        assertNull(vo.getProductsSectionAsStringArray(sections.getJSONObject(2))[1]);
        // the search goes on past a section that has no products array
        assertEquals("q", vo.findProductById("q").getString("id"));
    }
}
