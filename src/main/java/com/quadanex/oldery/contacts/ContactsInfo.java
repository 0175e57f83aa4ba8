/*
 * Holds one displayed contact row: its provider _ID and lookup key, display name, first phone
 * number, photo URI and starred flag. ContactsActivity sets every field except the phone number
 * before adding the row to its list; the phone number stays null when the contact has no phone
 * row. The row view unboxes favorite, so it must be set before the row is displayed.
 */
package com.quadanex.oldery.contacts;

import android.net.Uri;

public class ContactsInfo {

    private Boolean favorite;
    private String contactId;
    private String lookupKey;
    private String displayName;
    private String phoneNumber;
    private Uri displayPhoto;

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Uri getDisplayPhoto() {
        return displayPhoto;
    }

    public void setDisplayPhoto(Uri displayPhoto) {
        this.displayPhoto = displayPhoto;
    }

}
