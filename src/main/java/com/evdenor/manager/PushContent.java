/*
 * Plain holder for one push notification's message, title, deep link and image Uri. handleAction
 * is an empty hook that a subclass overrides to react to a button id.
 */
package com.evdenor.manager;

import android.net.Uri;

public class PushContent {
    private String message;
    private String title;
    private String deepLink;
    /**
     * Kept as a parsed Uri, while the deep link stays a raw string.
     */
    private Uri imageUri;

    public Uri getImageUri() {
        return imageUri;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Does nothing by default; subclasses may override it.
     *
     * @param buttonId the button id
     */
    public void handleAction(String buttonId) {

    }
}
