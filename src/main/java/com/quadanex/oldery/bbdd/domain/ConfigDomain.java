/*
 * Holds one settings row in memory, with a field for each CONFIG column. The constructor fills
 * defaults, for example three grid columns for both apps and contacts and sizeButtons 2.
 * ContactsActivity sets id to 1 before loading the row, and multiplies sizeButtons by screen
 * density to get the button bar height.
 */
package com.quadanex.oldery.bbdd.domain;

public class ConfigDomain {

    public Integer id;

    public Integer columnsApps;

    public Integer columnsContacts;

    public Integer sizeButtons;

    public Integer sizeFont;

    public Boolean indicatorsEnabled;

    public Boolean notificationsEnabled;

    public Boolean appsSelectEnabled;

    public Boolean appsFavLabelsVisible;

    public Boolean appsUninstallEnabled;

    public Boolean accessibilityFontSizeEnabled;

    public Boolean widgetsEnabled;

    public Boolean contactsHistoryEnabled;

    public Boolean buttonsLabelsVisible;

    public ConfigDomain() {
        this.id=0;
        this.columnsApps=3;
        this.columnsContacts=3;
        this.sizeButtons=2;
        this.sizeFont=0;
        this.indicatorsEnabled=true;
        this.notificationsEnabled=false;
        this.appsSelectEnabled=true;
        this.appsFavLabelsVisible=false;
        this.appsUninstallEnabled=true;
        this.accessibilityFontSizeEnabled=true;
        this.widgetsEnabled=false;
        this.contactsHistoryEnabled=false;
        this.buttonsLabelsVisible=true;
    }
}
