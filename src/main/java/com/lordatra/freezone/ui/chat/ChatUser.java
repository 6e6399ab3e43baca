/*
 * Holds one chat participant's initials, display name, user id and whether that participant is the
 * local user. The four-argument constructor sets these values, and they are only read afterwards.
 */
package com.lordatra.freezone.ui.chat;

public final class ChatUser {
    private String initials;
    private String name;
    private String userId;
    private boolean mine;

    /**
     * Leaves the strings null and mine false.
     */
    public ChatUser() {
    }

    public ChatUser(String initials, String name, String userId, boolean mine) {
        this.initials = initials;
        this.name = name;
        this.userId = userId;
        this.mine = mine;
    }

    public final String getInitials() {
        return initials;
    }

    public final String getName() {
        return name;
    }

    public final String getUserId() {
        return userId;
    }

    public final boolean isMine() {
        return mine;
    }
}
