/*
 * Wraps a parsed home-screen JSON object, caching its header arrays and its sections list once in
 * the constructor and exposing them either raw or flattened into String arrays. Header getters
 * read those cached fields, while the section helpers take one section object, such as an element
 * of getSections(), and read its images, color mode or products. Parse failures are logged or
 * swallowed rather than thrown, so callers see null arrays, null slots or empty strings instead.
 * Image URLs are chosen by the key HomeActivity.USE_IMAGE_SIZE inside each background or image
 * object.
 */
package com.ixmetor.Mobile.vo;

import android.util.Log;

import com.ixmetor.Mobile.ui.activity.HomeActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeStructureJSONVO {

    private JSONObject _data;

    private JSONArray _headerTitles;
    private JSONArray _headerSubtitles;
    private JSONArray _headerBackgrounds;
    private JSONArray _sections;

    public HomeStructureJSONVO(JSONObject data) {

        _data = data;

        if(_data != null) {

            try {

                // A missing header, or a missing array in it, leaves that field null.
                JSONObject header = _data.optJSONObject("header");

                if(header != null) {
                    _headerTitles = header.optJSONArray("titles");
                    _headerSubtitles = header.optJSONArray("subtitles");
                    _headerBackgrounds = header.optJSONArray("background");
                }

                // "sections" is read strictly, so if it is absent the exception is caught and
                // _sections stays null, while any header fields already assigned keep their
                // values.
                _sections = _data.getJSONArray("sections");

            }catch (JSONException e) {
            	Log.e(HomeStructureJSONVO.class.getName(), "Errore: " + e.toString());
            }

        }

    }

    public JSONArray getHeaderTitles() {
        return _headerTitles;
    }
    public String[] getHeaderTitlesAsStringArray() {
        return getPropertyAsStringArray(_headerTitles);
    }

    public JSONArray getHeaderSubtitles() {
        return _headerSubtitles;
    }
    public String[] getHeaderSubtitlesAsStringArray() {
        return getPropertyAsStringArray(_headerSubtitles);
    }

    public JSONArray getHeaderBackgrounds() {
        return _headerBackgrounds;
    }
    /**
     * Each background entry is an object whose USE_IMAGE_SIZE string is taken. An entry lacking it
     * becomes "" so positions still match the background array. A missing or empty array gives
     * null, not an empty array.
     */
    public String[] getHeaderBackgroundsAsStringArray() {

        String[] ret = null;

        if(_headerBackgrounds == null || _headerBackgrounds.length() == 0) {
            ret = null;
        }else{

            ret = new String[_headerBackgrounds.length()];

            for(int i = 0; i < _headerBackgrounds.length(); i++) {

                try {
                    ret[i] = _headerBackgrounds.getJSONObject(i).getString(HomeActivity.USE_IMAGE_SIZE);
                }catch (JSONException e) {
                    ret[i] = "";
                    Log.e(HomeStructureJSONVO.class.getName(), "ERRORE: " + e.toString());
                }

            }

        }

        return ret;

    }

    /**
     * Reads "colorMode" from the same background objects, so its length and order match
     * getHeaderBackgroundsAsStringArray.
     */
    public String[] getHeaderTextColorsAsStringArray() {

        String[] ret = null;

        if(_headerBackgrounds == null || _headerBackgrounds.length() == 0) {
            ret = null;
        }else{

            ret = new String[_headerBackgrounds.length()];

            for(int i = 0; i < _headerBackgrounds.length(); i++) {

                try {
                    ret[i] = _headerBackgrounds.getJSONObject(i).getString("colorMode");
                }catch (JSONException e) {
                    ret[i] = "";
                    Log.e(HomeStructureJSONVO.class.getName(), "ERRORE: " + e.toString());
                }

            }

        }

        return ret;

    }

    public JSONArray getSections() {
        return _sections;
    }
    public String[] getSectionsAsStringArray() {
        return getPropertyAsStringArray(_sections);
    }

    /**
     * A featured section ("isFeature" true) returns every background image of its first product.
     * Otherwise, a single-element array holding the section's own "image" is returned.
     */
    public String[] getSectionImagesAsStringArray(JSONObject section) {

        if(section == null) {
            return null;
        }

        String[] ret = null;
        JSONArray images;

        try {

            boolean isFeatured = section.getBoolean("isFeature");
            if(isFeatured) {

                // FEATURE => take images from first product
                images = section.getJSONArray("products");
                if(images != null) {

                    if(images.length() > 0) {

                        JSONObject firstProdJSON = images.getJSONObject(0);
                        if(firstProdJSON != null) {

                            images = firstProdJSON.getJSONArray("background");
                            if(images != null) {

                                ret = new String[images.length()];

                                for(int i = 0; i < images.length(); i++) {
                                    ret[i] = images.getJSONObject(i).getString(HomeActivity.USE_IMAGE_SIZE);
                                }

                                return ret;

                            }

                        }

                    }

                }

            }

            // Reached for non-featured sections and for featured ones whose products array is
            // empty.
            ret = new String[1];
            ret[0] = section.getJSONObject("image").getString(HomeActivity.USE_IMAGE_SIZE);

        }catch (JSONException e) {

            // Any failure above, including a missing "isFeature" flag, a missing products array or
            // a product background without the size key, falls back to the plain section image.
            // The result is null only if that image is missing too.
            try {

                ret = new String[1];
                ret[0] = section.getJSONObject("image").getString(HomeActivity.USE_IMAGE_SIZE);

            }catch (JSONException e2) {
                ret = null;
            }

        }

        return ret;

    }

    /**
     * A missing "isFeature" key counts as not featured.
     */
    public boolean isSectionFeatured(JSONObject section) {

        boolean isFeatured = false;

        if(section != null) {

            try {
                isFeatured = section.getBoolean("isFeature");
            }catch (JSONException e) {}

        }

        return isFeatured;

    }

    /**
     * Returns null when the section or its "colorMode" key is missing.
     */
    public String[] getSectionTextColorsAsStringArray(JSONObject section) {

        String[] ret = null;

        if(section != null) {

            try {
                ret = new String[]{section.getString("colorMode")};
            }catch (JSONException e) {}

        }

        return ret;

    }

    /**
     * Serialises each product to a JSON string. An entry that is not an object leaves a null slot,
     * and a section without "products" yields null.
     */
    public String[] getProductsSectionAsStringArray(JSONObject section) {

        String[] ret = null;

        if(section == null) {
            return ret;
        }

        JSONArray products = null;

        try {
            products = section.getJSONArray("products");
        }catch (JSONException e) {
            products = null;
        }

        if(products != null) {

            ret = new String[products.length()];

            for(int i = 0; i < products.length(); i++) {

                try {

                    JSONObject product = products.getJSONObject(i);
                    if(product != null) {
                        ret[i] = product.toString();
                    }

                }catch (JSONException e) {}

            }

        }

        return ret;

    }

    /**
     * Scans sections in order and returns the first product whose "id" equals id, or null if none
     * matches (also when id is null). Because the catch sits inside the outer loop, an error in
     * one section, such as no "products" array, skips only the rest of that section.
     */
    public JSONObject findProductById(String id) {

        JSONObject ret = null;

        if(_sections != null) {

            for(int i = 0; i < _sections.length(); i++) {

                try {

                    JSONObject section = _sections.getJSONObject(i);
                    if(section != null) {

                        JSONArray products = section.getJSONArray("products");
                        if(products != null) {

                            for(int j = 0; j < products.length(); j++) {

                                JSONObject product = products.getJSONObject(j);
                                if(product != null) {

                                    if(product.has("id") && product.getString("id").equals(id)) {
                                        return product;
                                    }

                                }

                            }

                        }

                    }

                }catch (JSONException e) {}

            }

        }

        return ret;

    }

    /**
     * Unreadable elements become "" and are logged, keeping indexes intact. Null or empty input
     * gives null.
     */
    private String[] getPropertyAsStringArray(JSONArray prop) {

        String[] ret = null;

        if(prop == null || prop.length() == 0) {
            ret = null;
        }else{

            ret = new String[prop.length()];

            for(int i = 0; i < prop.length(); i++) {

                try {
                    ret[i] = prop.getString(i);
                }catch (JSONException e) {
                    ret[i] = "";
                    Log.e(HomeStructureJSONVO.class.getName(), "ERRORE: " + e.toString());
                }

            }

        }

        return ret;

    }

}
