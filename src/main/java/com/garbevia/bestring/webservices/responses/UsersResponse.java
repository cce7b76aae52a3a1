/*
 * Envelope for a user sync page: Content keeps changed users and deleted user ids apart, with the
 * marker for the next request.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.User;

import java.util.List;

public class UsersResponse extends FCSResponse<UsersResponse.Content> {

    /**
     * Users changed since the last update, ids of deleted users, and the new last update marker.
     */
    public static class Content {
        private List<User> users;
        /**
         * Ids only, as boxed Long; null when the reply omits the key.
         */
        private List<Long> deletedUsers;
        private String lastUpdate;

        public List<User> getUsers() {
            return users;
        }

        public List<Long> getDeletedUsers() {
            return deletedUsers;
        }

        public String getLastUpdate() {
            return lastUpdate;
        }
    }
}
