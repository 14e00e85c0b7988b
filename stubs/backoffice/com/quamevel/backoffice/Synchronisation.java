/*
 * Stand-in for the back office's synchronisation of reference tables: answers a terminal's synchronisation-request
 * from the back office's drivers, customers and depots. Each table has a generation and a version, and each row the
 * version at which it last changed; a terminal that is behind gets the rows changed since its version, or every row
 * when its generation is older (after a removal). A table that is up to date is left out of the answer. Part of the
 * back-office stand-in (see BackOffice).
 */
package com.quamevel.backoffice;

import com.google.gson.Gson;
import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.json.messages.EnvoySynchronisedCustomerProperties;
import com.quamevel.json.messages.EnvoySynchronisedDepotProperties;
import com.quamevel.json.messages.EnvoySynchronisedDriverProperties;
import com.quamevel.json.messages.EnvoySynchronisedRow;
import com.quamevel.json.messages.EnvoySynchronisedRowsMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Synchronisation {
    private static final Pattern TABLE = Pattern.compile("<table\\s([^>]*?)/?>");

    /** A reference table as the back office holds it. */
    public static class Table {
        public int generation = 1;
        public int version = 1;
        final Map<Integer, BackOfficeData.Row> rows = new LinkedHashMap<>();
        final Map<Integer, Integer> rowVersions = new LinkedHashMap<>();

        Table(List<BackOfficeData.Row> data) {
            for (BackOfficeData.Row row : data) {
                rows.put(row.id, row);
                rowVersions.put(row.id, 1);
            }
        }

        /** Changes or adds a row. */
        public synchronized void put(BackOfficeData.Row row) {
            rows.put(row.id, row);
            rowVersions.put(row.id, ++version);
        }

        /** Removes a row: a new generation, which terminals reload whole. */
        public synchronized void remove(int id) {
            rows.remove(id);
            rowVersions.remove(id);
            generation++;
            version++;
        }
    }

    public final Map<String, Table> tables = new LinkedHashMap<>();

    public Synchronisation(BackOfficeData data) {
        tables.put("customers", new Table(data.customers));
        tables.put("depots", new Table(data.depots));
        tables.put("drivers", new Table(data.drivers));
    }

    /** The synchronisation-response to a terminal's request. */
    public EnvoyEnvelope answer(EnvoyEnvelope request) {
        String body = new String(request.getBody(), StandardCharsets.UTF_8);
        if (!body.contains("<synchronisation-request")) {
            return null;
        }
        EnvoyEnvelope answer = new EnvoyEnvelope();
        StringBuilder response = new StringBuilder("<synchronisation-response>");
        Matcher matcher = TABLE.matcher(body);
        while (matcher.find()) {
            String tag = attribute(matcher.group(1), "tag");
            Table table = tables.get(tag);
            if (table == null) {
                continue;
            }
            synchronized (table) {
                int generation = Integer.parseInt(attribute(matcher.group(1), "generation"));
                int version = Integer.parseInt(attribute(matcher.group(1), "version"));
                if (generation == table.generation && version >= table.version) {
                    continue;
                }
                int since = generation == table.generation ? version : 0;
                response.append(String.format("<table tag=\"%s\" generation=\"%d\" version=\"%d\" server-version=\"%d\" device=\"android\"/>",
                        tag, table.generation, table.version, table.version));
                String rows = new Gson().toJson(rows(tag, table, since));
                answer.setAttachment(tag, ("<rows><message>" + rows.replace("&", "&amp;").replace("<", "&lt;") + "</message></rows>")
                        .getBytes(StandardCharsets.UTF_8));
            }
        }
        answer.setBody(response.append("</synchronisation-response>").toString().getBytes(StandardCharsets.UTF_8));
        return answer;
    }

    private static EnvoySynchronisedRowsMessage rows(String tag, Table table, int since) {
        EnvoySynchronisedRowsMessage message = new EnvoySynchronisedRowsMessage();
        message.Rows = new ArrayList<>();
        for (BackOfficeData.Row data : table.rows.values()) {
            int rowVersion = table.rowVersions.get(data.id);
            if (rowVersion <= since) {
                continue;
            }
            EnvoySynchronisedRow row = new EnvoySynchronisedRow();
            row.Id = data.id;
            row.SourceId = data.id;
            row.Version = rowVersion;
            if (tag.equals("drivers")) {
                row.DriverProperties = new EnvoySynchronisedDriverProperties();
                row.DriverProperties.Id = data.id;
                row.DriverProperties.Code = data.code;
                row.DriverProperties.Name = data.name;
                row.DriverProperties.DepotCode = data.place;
            } else if (tag.equals("customers")) {
                row.CustomerProperties = new EnvoySynchronisedCustomerProperties();
                row.CustomerProperties.Id = data.id;
                row.CustomerProperties.Code = data.code;
                row.CustomerProperties.UnitName = data.name;
                row.CustomerProperties.IsActive = true;
                row.CustomerProperties.LocalityName = data.place;
            } else {
                row.DepotProperties = new EnvoySynchronisedDepotProperties();
                row.DepotProperties.Id = data.id;
                row.DepotProperties.Code = data.code;
                row.DepotProperties.Description = data.name;
                row.DepotProperties.LocalityName = data.place;
            }
            message.Rows.add(row);
        }
        return message;
    }

    private static String attribute(String attributes, String name) {
        Matcher matcher = Pattern.compile("(?:^|\\s)" + name + "=\"([^\"]*)\"").matcher(attributes);
        return matcher.find() ? matcher.group(1) : null;
    }
}
