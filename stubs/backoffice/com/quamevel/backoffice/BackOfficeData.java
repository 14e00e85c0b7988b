/*
 * Stand-in for the back office's records: the terminals (with the vehicle each is in and the add-ins each runs),
 * drivers, customers and depots it serves, and the air waybills it holds for its customers, read from the plain files in stubs/data at start. Part of the back-office
 * stand-in (see BackOffice).
 */
package com.quamevel.backoffice;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class BackOfficeData {
    /** A terminal's record. */
    public static class Terminal {
        public final int hostNumber;
        public final String password;
        public final int defaultDestination;
        public final boolean tracking;
        public final boolean heracles;
        public final boolean heraclesRefused;
        public final String rego;
        public final int allowedWaitMinutes;

        Terminal(String[] fields) {
            hostNumber = Integer.parseInt(fields[0]);
            password = fields[1];
            defaultDestination = Integer.parseInt(fields[2]);
            tracking = fields[3].equals("yes");
            heracles = !fields[4].equals("no");
            heraclesRefused = fields[4].equals("refused");
            rego = fields[5];
            allowedWaitMinutes = Integer.parseInt(fields[6]);
        }
    }

    /** A row of a reference table: its remote id, a code, a place (a locality, or a driver's depot) and a name. */
    public static class Row {
        public final int id;
        public final String code;
        public final String place;
        public final String name;

        public Row(int id, String code, String place, String name) {
            this.id = id;
            this.code = code;
            this.place = place;
            this.name = name;
        }
    }

    public final List<Terminal> terminals = new ArrayList<>();
    public final List<Row> drivers;
    public final List<Row> customers;
    public final List<Row> depots;
    /** The add-ins each terminal's activation names: host number and tag. */
    public final List<String[]> addins;
    /** The air waybills held for a customer at a depot: customer id, depot id, AWB, pieces, pieces available, weight. */
    public final List<String[]> airWaybills;

    public BackOfficeData(Path folder) throws IOException {
        for (String[] fields : read(folder.resolve("terminals.txt"), 7)) {
            terminals.add(new Terminal(fields));
        }
        drivers = rows(folder.resolve("drivers.txt"));
        customers = rows(folder.resolve("customers.txt"));
        depots = rows(folder.resolve("depots.txt"));
        addins = read(folder.resolve("addins.txt"), 2);
        airWaybills = read(folder.resolve("airwaybills.txt"), 6);
    }

    public static BackOfficeData load() throws IOException {
        return new BackOfficeData(Paths.get("stubs", "data"));
    }

    public Terminal terminal(int hostNumber) {
        for (Terminal terminal : terminals) {
            if (terminal.hostNumber == hostNumber) {
                return terminal;
            }
        }
        return null;
    }

    private static List<Row> rows(Path file) throws IOException {
        List<Row> rows = new ArrayList<>();
        for (String[] fields : read(file, 4)) {
            rows.add(new Row(Integer.parseInt(fields[0]), fields[1], fields[2], fields[3]));
        }
        return rows;
    }

    private static List<String[]> read(Path file, int columns) throws IOException {
        List<String[]> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                lines.add(line.trim().split("\\s+", columns));
            }
        }
        return lines;
    }
}
