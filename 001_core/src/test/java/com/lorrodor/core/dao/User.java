/*
 * Plain bean holding an int id and a name. Its no-argument constructor and setters let the iBATIS
 * statements in SqlJobsTest fill it from a row.
 */
package com.lorrodor.core.dao;

public class User {
    private int id;
    private String name;

    public User() {
    }

    public User(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
