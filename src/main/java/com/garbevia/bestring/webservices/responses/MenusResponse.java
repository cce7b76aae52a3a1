/*
 * Envelope whose Content bundles a location group's menus; the getters hand back the lists Gson
 * built, null where a key was missing.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.MenuLocationOptions;

import java.util.List;

public class MenusResponse extends FCSResponse<MenusResponse.Content> {

    /**
     * The menus of a location group, their options per location and the ids of archived menus.
     */
    public static class Content {
        private List<Menu> menus;
        private List<MenuLocationOptions> menuLocationOptions;
        /**
         * Holds menu ids as boxed Long values, not Menu objects.
         */
        private List<Long> archivedMenus;

        public List<Menu> getMenus() {
            return menus;
        }

        public List<MenuLocationOptions> getMenuLocationOptions() {
            return menuLocationOptions;
        }

        public List<Long> getArchivedMenus() {
            return archivedMenus;
        }
    }
}
