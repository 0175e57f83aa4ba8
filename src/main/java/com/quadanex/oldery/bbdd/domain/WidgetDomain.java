/*
 * In-memory WIDGET row; both the row id and widget id default to 0.
 */
package com.quadanex.oldery.bbdd.domain;

public class WidgetDomain {

    public Integer id;

    public Integer idWidget;

    public WidgetDomain() {
        this.id=0;
        this.idWidget=0;
    }
}
