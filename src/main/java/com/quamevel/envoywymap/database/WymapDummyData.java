/*
 * Supplies hard-coded sample job and run allocations, consignments and manifests, plus customers
 * and employees read from the local SynchronisedRow table, all through static methods that share
 * static fields. Job allocations are rebuilt on every lookup, while import and export run
 * allocations are built once and then reused. Both kinds take customer names from the customer
 * cache, so the remote ids they ask for must be among the loaded rows. Customers are read from the
 * database once and kept until the list is empty; employees are re-read on every call. Item sizes
 * come from one shared counter that only grows, so the values depend on how many items were built
 * before.
 */
package com.quamevel.envoywymap.database;

import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.quamevel.constants.CommonConstants;
import com.quamevel.envoy.model.Allocation;
import com.quamevel.envoy.model.Consignment;
import com.quamevel.envoy.model.ConsignmentItem;
import com.quamevel.envoy.model.ConsignmentMovement;
import com.quamevel.envoy.model.Customer;
import com.quamevel.envoy.model.Employee;
import com.quamevel.envoy.model.Manifest;
import com.quamevel.envoy.model.ManifestItem;
import com.quamevel.envoy.model.Waypoint;
import com.quamevel.envoy.model.comparer.AllocationComparableByJobNumber;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.envoywymap.storage.EnvoyWymapOpenHelper;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.EnvoySynchronisedCustomerProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class WymapDummyData {


    private static String _logTag = "WYMAP DUMMY DATA";
    /**
     * Holds a local row Id, matched against Customer.getId rather than the remote id; until
     * SetActiveCustomerId is called it is 0, and fetchActiveCustomer then finds a customer only if
     * some row has Id 0.
     */
    private static Integer activeCustomerId = 0;
    /**
     * Filled by ensureCustomersLoaded and handed out as-is by fetchAllCustomers, so a caller that
     * changes the returned list changes this cache; it is refilled only while null or empty.
     */
    private static ArrayList<Customer> allCustomers = null;
    /**
     * Stays null until fetchInActiveCustomers runs, so addInActiveCustomerById and
     * removeInActiveCustomerByRemoteId need that call first or they throw NullPointerException.
     */
    private static ArrayList<Customer> inactiveCustomers = null;
    private static ArrayList<Allocation> jobAllocations;
    private static ArrayList<Allocation> importManifestAllocations;
    /**
     * Shared by fetchConsignmentItem and the manifest-based fetchManifestItem; it starts at 1,
     * grows by 2 per item after the first, and is never reset, so sizes keep rising across
     * repeated calls.
     */
    private static float commonDimension = 1;
    /**
     * Counts items made by fetchConsignmentItem; once it reaches 1, every later consignment item
     * bumps commonDimension. The itemCount parameters of FetchManifestWithItems and
     * FecthManifestWithXNumberOfItems shadow this field and leave it untouched.
     */
    private static int itemCount;

    private static int FetchAtWaypointId() {
        return 123;
    }

    /**
     * fetchJobAllocations builds new objects on every call, so each lookup returns a fresh
     * Allocation and changes made to an earlier result are not seen later; ids 10 to 14 match,
     * anything else returns null.
     */
    public static Allocation fetchJobAllocationById(int id) {

        for (Allocation allocation :
                fetchJobAllocations()) {
            if ( allocation.getId() == id)
            {
                return allocation;
            }
        }
        return null;
    }

    /**
     * Every call rebuilds all five job allocations and replaces jobAllocations, and it creates two
     * consignment items, so each call also advances commonDimension.
     */
    private static ArrayList<Allocation> fetchJobAllocations()
    {
        // fetchCustomerByRemoteId returns null when no loaded customer has the id, so getName here
        // throws NullPointerException unless remote ids 1165, 1149 and 1155 are among the first
        // 200 customer rows.
        Allocation jobAllocationOne = fetchJobAllocation(10, "110577",
                CommonConstants.AllocationType.POINT2POINTJOB, "3541", fetchCustomerByRemoteId(1165).getName(), CommonConstants.AllocationState.PICKED_UP, "CH-47D");

        Waypoint sourceWaypoint = fetchWaypoint("Parramatta", "","32 Depit Lane", "2150", "NSW");
        Waypoint destinationWaypoint = fetchWaypoint("Sydney", "Canterbury Supplies", "KPC Building\n12 Smith Lane", "2000", "NSW");

        ConsignmentMovement movement = new ConsignmentMovement();
        movement.setAllocationId(10);
        movement.setId(1);
        movement.setSourceWaypoint(sourceWaypoint);
        movement.setDestinationWaypoint(destinationWaypoint);
        movement.setStateEnum(CommonConstants.MovementState.getMovementStateEnumValue(CommonConstants.MovementState.PICKED_UP));

        Consignment con = new Consignment(1, movement.getId(), "Unnumbered", null);
        con.setId(1);
        // Trace: on the first call in a process itemCount is 0, so this item gets size 1 and the
        // next gets 3; a second call gives 5 and 7.
        con.addConsignmentItem(fetchConsignmentItem(20, con.getId(), "4 Boxes", 5, false));
        movement.setConsignment(con);

        Consignment con2 = new Consignment(2, movement.getId(), "248922-24332-C", null);
        con2.setId(2);
        con2.addConsignmentItem(fetchConsignmentItem(21, con2.getId(), "P42332", 10, true));
        movement.setConsignment(con2);

        jobAllocationOne.addConsignmentMovement(movement);

        Allocation jobTwo = fetchJobAllocation(11, "110599",
                CommonConstants.AllocationType.POINT2POINTJOB, "3541", fetchCustomerByRemoteId(1165).getName(), CommonConstants.AllocationState.ALLOCATED, "CH-47D");

        ConsignmentMovement movement2 = new ConsignmentMovement();
        movement2.setAllocationId(11);
        // The one-argument waypoint carries only a locality name; its other fields keep the
        // Waypoint defaults.
        movement2.setSourceWaypoint(fetchWaypoint("Strathfield"));
        movement2.setDestinationWaypoint(destinationWaypoint);
        movement2.setConsignment(con);
        movement2.setConsignment(con2);
        movement2.setStateEnum(CommonConstants.MovementState.getMovementStateEnumValue(CommonConstants.MovementState.ALLOCATED));
        jobTwo.addConsignmentMovement(movement2);

        Allocation jobThree = fetchJobAllocation(12, "110655",
                CommonConstants.AllocationType.POINT2POINTJOB, "3541", fetchCustomerByRemoteId(1149).getName(), CommonConstants.AllocationState.PICKED_UP, "CHD-47C");

        ConsignmentMovement movement3 = new ConsignmentMovement();
        movement3.setAllocationId(12);
        movement3.setDestinationWaypoint(fetchWaypoint("Mortlake"));
        movement3.setSourceWaypoint(sourceWaypoint);
        movement3.setConsignment(con);
        movement3.setConsignment(con2);
        movement3.setStateEnum(CommonConstants.MovementState.getMovementStateEnumValue(CommonConstants.MovementState.PICKED_UP));
        jobThree.addConsignmentMovement(movement3);

        Allocation jobFour = fetchJobAllocation(13, "110581",
                CommonConstants.AllocationType.POINT2POINTJOB, "3541", fetchCustomerByRemoteId(1165).getName(), CommonConstants.AllocationState.ALLOCATED, "ABR-467");

        ConsignmentMovement movement4 = new ConsignmentMovement();
        movement4.setAllocationId(13);
        movement4.setSourceWaypoint(fetchWaypoint("Glebe"));
        movement4.setDestinationWaypoint(destinationWaypoint);
        movement4.setConsignment(con);
        movement4.setConsignment(con2);
        movement4.setStateEnum(CommonConstants.MovementState.getMovementStateEnumValue(CommonConstants.MovementState.ALLOCATED));
        jobFour.addConsignmentMovement(movement4);

        Allocation jobFive = fetchJobAllocation(14, "110488",
                CommonConstants.AllocationType.POINT2POINTJOB, "7777", fetchCustomerByRemoteId(1155).getName(), CommonConstants.AllocationState.PICKED_UP, "ABR-467");

        ConsignmentMovement movement5 = new ConsignmentMovement();
        movement5.setAllocationId(14);
        movement5.setDestinationWaypoint(fetchWaypoint("Beaconsfield"));
        movement5.setSourceWaypoint(sourceWaypoint);
        movement5.setConsignment(con);
        movement5.setConsignment(con2);
        movement5.setStateEnum(CommonConstants.MovementState.getMovementStateEnumValue(CommonConstants.MovementState.PICKED_UP));
        jobFive.addConsignmentMovement(movement5);

        jobAllocations = new ArrayList<>();
        jobAllocations.add(jobAllocationOne);
        jobAllocations.add(jobTwo);
        jobAllocations.add(jobThree);
        jobAllocations.add(jobFour);
        jobAllocations.add(jobFive);


        // The list is ordered by the job-number comparator, not by the order the allocations were
        // added above.
        Collections.sort(jobAllocations, new AllocationComparableByJobNumber());
        return jobAllocations;
    }

    /**
     * The size bump happens before the setters, so width, length, height, weight and volume all
     * get the same new value; a false damageReport leaves hasDamageReport at its ConsignmentItem
     * default.
     */
    private static ConsignmentItem fetchConsignmentItem(int id, int consignmentId, String name, int count, boolean damageReport) {

        ConsignmentItem item = new ConsignmentItem();
        // The first consignment item ever built keeps the current value; each later one adds 2
        // first.
        if (itemCount >= 1) {
            commonDimension += 2;
        }

        item.setId(id);
        item.setConsignmentId(consignmentId);
        item.setTrackingIdentifier(name);
        item.setNumberOfItems(count);
        item.setWidth(commonDimension);
        item.setLength(commonDimension);
        item.setHeight(commonDimension);
        item.setWeight(commonDimension);
        item.setVolume(commonDimension);
        if (damageReport)
            item.setHasDamageReport(1);
        itemCount++;
        return item;
    }

    private static Waypoint fetchWaypoint(String localityName) {

        Waypoint waypoint = new Waypoint();
        waypoint.setLocalityName(localityName);
        return waypoint;
    }

    private static Waypoint fetchWaypoint(String localityName, String locationDescription, String addressLines,
                                          String localityPostalCode, String localityStateOrProvinceCode) {
        Waypoint returnVal = new Waypoint();
        returnVal.setDescription(locationDescription);
        returnVal.setAddressLines(addressLines);
        returnVal.setLocalityName(localityName);
        returnVal.setLocalityPostalCode(localityPostalCode);
        returnVal.setLocalityStateOrProvinceAbbreviation(localityStateOrProvinceCode);
        return returnVal;
    }

    /**
     * Copies the arguments onto a new Allocation that has no movements until the caller adds them.
     */
    private static Allocation fetchJobAllocation(int id, String remoteOrderNumber,
                                                 CommonConstants.AllocationType allocationType,
                                                 String reference, String customerDescription,
                                                 CommonConstants.AllocationState allocationState,
                                                 String serviceDescription) {

        Allocation newJobAllocation = new Allocation();
        newJobAllocation.setId(id);
        newJobAllocation.setType(allocationType);
        newJobAllocation.setRemoteJobNumber(remoteOrderNumber);
        newJobAllocation.setCachedReference(reference);
        newJobAllocation.setCachedCustomerDescription(customerDescription);
        newJobAllocation.setCachedServiceDescription(serviceDescription);
        newJobAllocation.setState(allocationState);

        return newJobAllocation;
    }

    /**
     * Builds the run allocations on the first lookup and reuses them afterwards, so unlike job
     * lookups, changes to a returned Allocation persist between calls; ids 1, 2 and 3 match,
     * anything else returns null.
     */
    public static Allocation fetchImportAllocationById(int id) {


        if (importManifestAllocations == null) {
            importManifestAllocations = fetchImportAllocations();
        }

        for (Allocation allocation :
                importManifestAllocations) {
            if (allocation.getId() == id) {
                return allocation;
            }
        }
        return null;
    }

    /**
     * Run allocations carry one manifest each instead of consignment movements, and the list keeps
     * the insertion order 2, 3, 1 without sorting.
     */
    private static ArrayList<Allocation> fetchImportAllocations() {

        Allocation importAllocationOne = FetchRunAllocation(1, CommonConstants.AllocationType.IMPORTRUN,
                "110611", "54321", fetchCustomerByRemoteId(1165).getName());

        // An item count of 13 yields 12 manifest items, whose available counts run from 1 to 12.
        Manifest dgfImportManifest = FetchManifestWithItems(importAllocationOne.getId(), 1, "Northwind Imports", 13,
                CommonConstants.ManifestState.IMPORT_FINISHED_LOADING);

        importAllocationOne.addManifest(dgfImportManifest);

        Allocation importAllocation = FetchRunAllocation(2, CommonConstants.AllocationType.IMPORTRUN,
                "110600", "1235", fetchCustomerByRemoteId(1149).getName());

        Manifest geodisImportManifest = FetchManifestWithItems(importAllocation.getId(), 2, "Contoso Freight", 26,
                CommonConstants.ManifestState.INITIATED);

        importAllocation.addManifest(geodisImportManifest);

        Allocation exportAllocation = FetchRunAllocation(3, CommonConstants.AllocationType.EXPORTRUN,
                "110603", "1244", fetchCustomerByRemoteId(1149).getName());

        Manifest geodisExportManifest = FetchManifestWithItems(exportAllocation.getId(), 2, "Contoso Freight", 26,
                CommonConstants.ManifestState.IMPORT_ARRIVED_AT_TERMINAL);

        exportAllocation.addManifest(geodisExportManifest);

        importManifestAllocations = new ArrayList<>();
        importManifestAllocations.add(importAllocation);
        importManifestAllocations.add(exportAllocation);
        importManifestAllocations.add(importAllocationOne);

        return importManifestAllocations;


    }

    /**
     * Unlike fetchJobAllocation, sets no state or service description, so those stay at the
     * Allocation defaults.
     */
    private static Allocation FetchRunAllocation(int id, CommonConstants.AllocationType allocationType,
                                                 String remoteOrderNumber, String reference,
                                                 String customerDescription) {

        Allocation newAllocation = new Allocation();
        newAllocation.setId(id);
        newAllocation.setType(allocationType);
        newAllocation.setRemoteJobNumber(remoteOrderNumber);
        newAllocation.setCachedReference(reference);
        newAllocation.setCachedCustomerDescription(customerDescription);
        return newAllocation;
    }

    private static Manifest FetchManifestWithItems(int allocationId, int remoteServerId, String name,
                                                   int itemCount, CommonConstants.ManifestState state) {

        Manifest manifest = new Manifest();
        manifest.setAllocationId(allocationId);
        manifest.setStateEnum(state);


        // The loop starts at 1 and stops before itemCount, so a count of n gives n - 1 items (26
        // gives 25) and a count of 1 or less gives an empty manifest.
        for (int i = 1; i < itemCount; i++) {
            ManifestItem item = fetchManifestItem(i, "SYD", "12355550000");
            manifest.addManifestItem(item);
        }

        return manifest;
    }

    /**
     * Only the available count varies; every item has 7 items with 5 loaded and weight 499. Both
     * states are stored as enum ordinals, so reordering those enum constants changes the stored
     * values.
     */
    private static ManifestItem fetchManifestItem(int numberOfItemsAvailable, String sourceAbbreviation,
                                                  String trackingIdentifier) {

        ManifestItem manifestItem = new ManifestItem();
        manifestItem.setNumberOfItemsAvailable(numberOfItemsAvailable);
        manifestItem.setNumberOfItems(7);
        manifestItem.setNumberOfItemsLoaded(5);
        manifestItem.setWeight(499);
        manifestItem.setManifestItemCustomsState(AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.AVAILABLE.ordinal());
        manifestItem.setStateEnum(AvanceConsignmentItemMessage.ManifestItemRunState.INCLUDED.ordinal());
        manifestItem.setSourceAbbreviation(sourceAbbreviation);
        manifestItem.setTrackingIdentifier(trackingIdentifier);
        return manifestItem;
    }

    /**
     * Builds one manifest with itemCount items numbered 0 to itemCount - 1, with ids 1 to
     * itemCount; zero or a negative count gives no items. createdAt is the current time in
     * milliseconds.
     */
    public static Manifest FecthManifestWithXNumberOfItems(int itemCount) {

        Manifest manifest = new Manifest();

        manifest.setId(1);
        manifest.setStateEnum(CommonConstants.ManifestState.INITIATED);
        manifest.setCustomerReference("248922-22234C");
        manifest.setKindEnum(1);
        manifest.setInternalReference("Internal");
        manifest.setDisplayReference("DIS248922-22234C");
        manifest.setCreatedAt(new Date().getTime());
        for (int i = 0; i < itemCount; i++) {
            ManifestItem item = fetchManifestItem(manifest, i);
            manifest.addManifestItem(item);
        }


        return manifest;
    }

    /**
     * Item 0 keeps the current commonDimension and each later item adds 2 first; with a fresh
     * counter and three items the sizes are 1, 3 and 5.
     */
    private static ManifestItem fetchManifestItem(Manifest manifest, int itemNumber) {
        ManifestItem manifestItem = new ManifestItem();
        if (itemNumber >= 1) {
            commonDimension += 2;
        }

        manifestItem.setId(itemNumber + 1);
        manifestItem.setWidth(commonDimension);
        manifestItem.setLength(commonDimension);
        manifestItem.setHeight(commonDimension);
        manifestItem.setWeight(commonDimension);
        manifestItem.setVolume(commonDimension);
        // Only item 0 gets the first tracking identifier; all others share the second, so
        // identifiers repeat once there are three or more items.
        if (itemNumber == 0) {
            manifestItem.setTrackingIdentifier("12300000000");
        } else {
            manifestItem.setTrackingIdentifier("68112341234");
        }
        if (itemNumber == 1) {
            manifestItem.setIsDamaged(1);
        }
        // This EXCLUDED state survives only because the else branch below skips the INCLUDED
        // overwrite for item 2.
        if (itemNumber == 2) {
            manifestItem.setStateEnum(AvanceConsignmentItemMessage.ManifestItemRunState.EXCLUDED.ordinal());
        }
        manifestItem.setCustomerNotes("Beware the brown box");


        // Item 1 ends with 5 of 7 items available and 5 loaded, customs state LOADED and a
        // loadedAt of now; every other item has 5 of 5 available and customs state AVAILABLE.
        if (itemNumber == 1) {
            manifestItem.setNumberOfItemsAvailable(5);
            manifestItem.setNumberOfItems(7);
            manifestItem.setStateEnum(AvanceConsignmentItemMessage.ManifestItemRunState.INCLUDED.ordinal());
            manifestItem.setLoadedAt(System.currentTimeMillis());
            manifestItem.setNumberOfItemsLoaded(5);
            manifestItem.setManifestItemCustomsState(AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED.ordinal());
        } else {
            manifestItem.setNumberOfItemsAvailable(5);
            manifestItem.setNumberOfItems(5);
            if (itemNumber != 2) {
                manifestItem.setStateEnum(AvanceConsignmentItemMessage.ManifestItemRunState.INCLUDED.ordinal());
            }
            manifestItem.setManifestItemCustomsState(AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.AVAILABLE.ordinal());
        }

        return manifestItem;


    }

    /**
     * Linear search of the cache by remote server id; the first match wins, and null comes back
     * when none matches.
     */
    private static Customer fetchCustomerByRemoteId(int remoteId) {
        ensureCustomersLoaded();
        for (Customer customer : allCustomers) {
            if (customer.getRemoteServerId() == remoteId) {
                return customer;
            }
        }
        return null;
    }

    /**
     * Matches on the local row Id, which is how the active customer is stored.
     */
    private static Customer fetchCustomerByRowId(int rowId) {
        ensureCustomersLoaded();
        for (Customer customer : allCustomers) {
            if (customer.getId() == rowId) {
                return customer;
            }
        }
        return null;
    }

    /**
     * Rebuilds the list on every call with customers 1165, 1149 and 1155 in that order, dropping
     * earlier additions and removals; an id that is not loaded adds a null entry.
     */
    public static ArrayList<Customer> fetchInActiveCustomers() {
        ensureCustomersLoaded();
        inactiveCustomers = null;
        inactiveCustomers = new ArrayList<>();
        inactiveCustomers.add(fetchCustomerByRemoteId(1165));
        inactiveCustomers.add(fetchCustomerByRemoteId(1149));
        inactiveCustomers.add(fetchCustomerByRemoteId(1155));
        return inactiveCustomers;
    }

    public static void addInActiveCustomerById(int remoteId) {

        // Appends even when the customer is already present, so duplicates can occur; an id that
        // is not loaded appends null.
        inactiveCustomers.add(fetchCustomerByRemoteId(remoteId));
    }

    public static void removeInActiveCustomerByRemoteId(int remoteId) {
        // ArrayList.remove takes out only the first matching entry; entries come from the same
        // cache, so the cached instance matches itself. An id that is not loaded passes null,
        // which removes the first null entry if there is one.
        inactiveCustomers.remove(fetchCustomerByRemoteId(remoteId));
    }

    public static ArrayList<Customer> fetchAllCustomers() {
        ensureCustomersLoaded();

        return allCustomers;
    }

    private static void ensureCustomersLoaded() {

        int maxRows = 200;
        String sortOrder = "SecondStringSearchable DESC";
        // An empty result leaves the list empty, so the query runs again on the next call.
        if (allCustomers == null || allCustomers.size() <= 0) {

            allCustomers = new ArrayList<>();

            // Column indexes below follow this projection: 0 Id, 1 RemoteId, 2 Properties, 3
            // FirstStringSearchable used as code, 4 SecondStringSearchable used as name. Rows come
            // sorted by name descending, at most 200.
            Cursor queryByCode = EnvoyDatabase.lock().query("SynchronisedRow", new String[]{"Id", "RemoteId", "Properties", "FirstStringSearchable", "SecondStringSearchable"},
                    "SynchronisedTableId = " + EnvoyWymapOpenHelper.CUSTOMER_TABLE_ID, (String[]) null,
                    null, (String) null, sortOrder, String.valueOf(maxRows));

            try {
                while (queryByCode.moveToNext()) {
                    Customer thisCustomer = new Customer();
                    thisCustomer.setId(queryByCode.getInt(0));      //local id
                    thisCustomer.setRemoteServerId(queryByCode.getInt(1));  //remote id
                    thisCustomer.setCode(queryByCode.getString(3));
                    thisCustomer.setName(queryByCode.getString(4));

                    //To get the full address of the customer
                    String propertiesAsJSON = queryByCode.getString(2);
                    Gson gson = new Gson();
                    if (propertiesAsJSON != null) {
                        EnvoySynchronisedCustomerProperties propertiesObject = gson.fromJson(propertiesAsJSON, EnvoySynchronisedCustomerProperties.class);
                        // String concatenation turns any null property into the text "null", and
                        // the four parts are joined with single spaces.
                        String fullAddress = propertiesObject.AddressLines + " " + propertiesObject.LocalityName + " " + propertiesObject.LocalityPostalCode + " " + propertiesObject.LocalityStateOrProvinceAbbreviation;
                        thisCustomer.setAddress(fullAddress);
                    }
                    allCustomers.add(thisCustomer);
                }
            } finally {
                // Runs even if reading a row or parsing its JSON throws, so the cursor is closed
                // and the lock taken by EnvoyDatabase.lock is released.
                queryByCode.close();
                EnvoyDatabase.release();
            }
        }
    }

    /**
     * Builds a standalone Customer with no remote server id that is not added to the cache, so the
     * lookups in this class will not find it.
     */
    public static Customer fetchCustomer(int id, String name, String code, String address) {
        Customer customer = new Customer();
        customer.setId(id);
        customer.setName(name);
        customer.setCode(code);
        customer.setAddress(address);
        return customer;
    }


    public static void SetActiveCustomerId(int customerId) {
        activeCustomerId = customerId;
    }

    public static Customer fetchActiveCustomer() {
        return fetchCustomerByRowId(activeCustomerId);
    }


    /**
     * With no active employee the result is the whole freshly loaded list; otherwise it is that
     * list minus the active employee. Either way it is the same list object as allEmployees at
     * that moment, not a copy.
     */
    public static ArrayList<Employee> fetchInactiveEmployees() {
        inactiveEmployees = new ArrayList<Employee>();
        ensureAllEmployeesLoaded();
        if (activeEmployeeId == 0) {
            inactiveEmployees = allEmployees;
        } else {
            inactiveEmployees = allEmployees;
            // fetchEmployeeById reloads allEmployees, so the employee it returns comes from a new
            // list while inactiveEmployees still points at the earlier one; remove therefore
            // matches through Employee.equals, and a miss is only logged.
            if (!inactiveEmployees.remove(fetchEmployeeById(activeEmployeeId))) {
                Log.d("WYMAP DUMMY DATA", "Could not remove the active employee");
            }
        }


        return inactiveEmployees;
    }

    /**
     * Holds a local row Id; 0 means no employee has been chosen.
     */
    private static Integer activeEmployeeId = 0;
    private static ArrayList<Employee> inactiveEmployees = null;
    private static ArrayList<Employee> allEmployees = null;


    /**
     * Queries on every call and replaces allEmployees with a new list of new objects: up to 50
     * driver rows sorted by name descending, with column 0 as Id, 1 as code and 2 as name; no
     * remote id is read.
     */
    private static void ensureAllEmployeesLoaded() {

        allEmployees = new ArrayList<>();

        Cursor queryByCode = EnvoyDatabase.lock().query("SynchronisedRow", new String[]{"Id", "FirstStringSearchable", "SecondStringSearchable"},
                "SynchronisedTableId = " + EnvoyWymapOpenHelper.DRIVER_TABLE_ID, (String[]) null,
                null, (String) null, "SecondStringSearchable DESC", String.valueOf(50));
        try {
            while (queryByCode.moveToNext()) {
                Employee thisEmployee = new Employee();
                thisEmployee.setId(queryByCode.getInt(0));
                thisEmployee.setCode(queryByCode.getString(1));
                thisEmployee.setName(queryByCode.getString(2));
                allEmployees.add(thisEmployee);
            }
        } finally {
            queryByCode.close();
            EnvoyDatabase.release();
        }

    }


    public static void SetActiveEmployeeId(int employeeId) {
        activeEmployeeId = employeeId;
    }

    /**
     * Reloads from the database first, so each call costs a query and returns a new Employee
     * object.
     */
    private static Employee fetchEmployeeById(int employeeId) {
        ensureAllEmployeesLoaded();
        for (Employee employee :
                allEmployees) {

            if (employee.getId() == employeeId) {
                return employee;
            }
        }
        return null;
    }

    public static Employee fetchActiveEmployee() {
        return fetchEmployeeById(activeEmployeeId);
    }

    /**
     * Compares the name exactly and case-sensitively with the text of the given sequence, after a
     * reload; the first match in descending name order wins.
     */
    public static Employee fetchEmployeeByName(CharSequence selectedEmployeeString) {
        ensureAllEmployeesLoaded();
        for (Employee e :
                allEmployees) {
            if (e.getName().equals(selectedEmployeeString.toString())) {
                return e;
            }
        }
        return null;
    }


    /**
     * Does not load the cache itself, so another customer method must run first, or allCustomers
     * is null and the loop throws. Matching is a case-sensitive substring test, so searching for
     * "Freight" returns the first cached name that contains that word.
     */
    public static Customer fetchCustomerByName(String customerName) {

        for (Customer thisCustomer :
                allCustomers) {
            if (thisCustomer.getName().contains(customerName)) {
                return thisCustomer;
            }
        }
        return null;
    }


}
