/*
 * Stand-in for the vivo push SDK's notification (no registry serves the SDK): what a tap on it
 * opens is its skip content.
 */
package com.vivo.push.model;

public class UPSNotificationMessage {
    private final String title;
    private final String skipContent;

    public UPSNotificationMessage(String title, String skipContent) {
        this.title = title;
        this.skipContent = skipContent;
    }

    public String getSkipContent() {
        return skipContent;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{title=" + title + ", skipContent=" + skipContent + "}";
    }
}
