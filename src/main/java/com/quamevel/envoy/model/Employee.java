package com.quamevel.envoy.model;

/**
 * A driver, read from the synchronised driver rows. The natural ordering is by name; two employees are equal when
 * their ids are.
 */
public class Employee implements Comparable<Employee> {

    private int id;
    private String code;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Employee && ((Employee) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int compareTo(Employee another) {
        return name.compareTo(another.getName());
    }
}
