/*
 * Checks that an Employee with a known id but a changed name still equals the stored one, and that
 * the natural order of employees is by name.
 */
package com.quamevel.envoy.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EmployeeTest {
    private static Employee employee(int id, String name) {
        Employee employee = new Employee();
        employee.setId(id);
        employee.setName(name);
        return employee;
    }

    @Test
    public void aReloadedEmployeeRemovesItsTwinAndTheListSortsByName() {
        List<Employee> employees = new ArrayList<Employee>(Arrays.asList(employee(1, "Zoe"), employee(2, "Adam"), employee(3, "Mia")));

        // remove relies on equals; the copy with id 3 matches Mia although its name differs.
        assertTrue(employees.remove(employee(3, "Mia (renamed)")));
        // After Mia is removed, sorting puts Adam (id 2) before Zoe (id 1), so the order follows
        // the name, not the id.
        Collections.sort(employees);
        assertEquals("Adam", employees.get(0).getName());
        assertEquals("Zoe", employees.get(1).getName());
    }
}
