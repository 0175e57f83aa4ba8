/*
 * In-memory APP row; defaults are id 0, an empty package name and order 0.
 */
package com.quadanex.oldery.bbdd.domain;

public class AppDomain {

    public Integer id;

    public String packageName;

    public Integer order;

    public AppDomain() {
        this.id=0;
        this.packageName="";
        this.order=0;
    }
}
