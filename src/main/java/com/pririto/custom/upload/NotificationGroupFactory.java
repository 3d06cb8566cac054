/*
 * Builds an Android NotificationChannelGroup from an id and display name by calling its
 * constructor directly.
 */
package com.pririto.custom.upload;

import android.app.NotificationChannelGroup;

public final class NotificationGroupFactory {
    public static NotificationChannelGroup createChannelGroup(String groupId, CharSequence groupName) {
        return new NotificationChannelGroup(groupId, groupName);
    }
}
