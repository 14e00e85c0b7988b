package com.quamevel.envoy.avance;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.quamevel.envoy.model.Customer;
import com.quamevel.envoy.model.Employee;
import com.quamevel.envoy.model.Waypoint;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.envoywymap.storage.EnvoyWymapOpenHelper;
import com.quamevel.json.messages.EnvoySynchronisedCustomerProperties;
import com.quamevel.utilities.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads synchronised customers, employees and depots from SynchronisedRow, told apart by
 * SynchronisedTableId. Columns 3 and 4 map to code and name throughout.
 */
public class SynchronisedManager {

	private static final String _logTag = "SynchronisedManager";
	/**
	 * Zero means no active employee is set, and fetchAllEmployees then skips the removal.
	 */
	private static Integer activeEmployeeId = 0;
	/**
	 * Stays zero until SetActiveCustomerId is called. fetchActiveCustomer then finds a customer
	 * only if one has local row Id 0.
	 */
	private static Integer activeCustomerId = 0;
	
	private static List<Employee> allEmployees;			/* Includes Inactive employees, except the one currently logged in  */
	/**
	 * Kept in memory until signDriverOut clears it.
	 */
	private static List<Waypoint> allWaypoints;

	public static List<Customer> fetchAllCustomers() {
		
		return internalFetchAllActiveCustomers();
	}
	
	/**
	 * The 400-row limit is applied in SQL before the IsActive filter, so inactive rows use up
	 * slots and fewer than 400 may come back. Rows without Properties, or whose JSON parses to
	 * null, are dropped. The result is re-sorted by Customer's own ordering, replacing the SQL
	 * order.
	 */
	private static List<Customer> internalFetchAllActiveCustomers() {
		ArrayList<Customer> customers = new ArrayList<Customer>();
		SQLiteDatabase db = EnvoyDatabase.lock();
		Cursor cursor = db.query("SynchronisedRow",
			new String[] { "Id",
						   "RemoteId",
						   "Properties",
						   "FirstStringSearchable",
						   "SecondStringSearchable"
			},       // columns to return
			"SynchronisedTableId = " + EnvoyWymapOpenHelper.CUSTOMER_TABLE_ID,                                  // the WHERE clause
			null,                                  // values for the WHERE clause
			null,                                  // don't group the rows
			null,                                  // don't filter by row groups
			"SecondStringSearchable DESC",                                   // The sort order
			"400");
		try {
			while (cursor.moveToNext()) {
				Customer customer = new Customer();
				
				customer.setId(cursor.getInt(0));
				customer.setRemoteServerId(cursor.getInt(1));
				customer.setCode(cursor.getString(3));
				customer.setName(cursor.getString(4));
				// The start time is stamped on each read, so it reflects when the list was built,
				// not anything stored.
				customer.setStartedAt(DateTime.now());
				String propertiesJson = cursor.getString(2);
				Gson gson = new Gson();							// ToDo: Should stop doing this in this method and inject it or get it from a static class

				if(propertiesJson != null) {
					EnvoySynchronisedCustomerProperties customerProperties = gson.fromJson(propertiesJson, EnvoySynchronisedCustomerProperties.class);

					if (customerProperties != null) {
						customer.setAddress(customerProperties.AddressLines + " " + customerProperties.LocalityName + " " + customerProperties.LocalityPostalCode + " " + customerProperties.LocalityStateOrProvinceAbbreviation);
						// Every customer starts paused and with no removal request.
						customer.setPause(true);
						customer.setActive(customerProperties.IsActive);
						customer.setRemoveRequested(false);
						if (customerProperties.IsActive) {
							customers.add(customer);
						}
					}
				} else {
					Log.i(_logTag, "internalFetchAllCustomers: Customer did not have properties so was disabled.");
				}
			}
		}
		finally {
			EnvoyDatabase.release();
			cursor.close();
		}
		
		Collections.sort(customers);
		return customers;
	}
	
	public static void FetchJsonStringTest() {
		Gson gson = new Gson();
		EnvoySynchronisedCustomerProperties properties = gson.fromJson("{'Id':1,'Code':'1234','UnitName':'Sample test','AddressLines':'1 Example Street','LocalityName':'Sampletown'}", EnvoySynchronisedCustomerProperties.class);
		if(properties!= null && properties.IsActive) {
			Log.i(_logTag, "FetchJsonStringTest: Is Active with out specifying the attribute");
		}
		Log.i(_logTag, "FetchJsonStringTest: isactive " + properties.IsActive);
		properties = gson.fromJson("{'Id':1,'Code':'1234','UnitName':'Sample test','AddressLines':'1 Example Street','LocalityName':'Sampletown','IsActive':'False'}", EnvoySynchronisedCustomerProperties.class);
		if(properties!= null && properties.IsActive == false) {
			Log.i(_logTag, "FetchJsonStringTest: is not active yay");
		}
		Log.i(_logTag, "FetchJsonStringTest: isactive " + properties.IsActive);

	}

	/**
	 * Uses the caller's database handle and takes no lock, so locking is the caller's job. It is
	 * capped at 400 rows and includes inactive customers.
	 */
	public static List<Integer> FetchAllCustomersRemoteServerIds(SQLiteDatabase db) {
		ArrayList<Integer> customerServerIds = new ArrayList<Integer>();
			Cursor cursor = db.query("SynchronisedRow",
					new String[] { "Id",
							"RemoteId",
							"Properties",
							"FirstStringSearchable",
							"SecondStringSearchable"
					},       // columns to return
					"SynchronisedTableId = " + EnvoyWymapOpenHelper.CUSTOMER_TABLE_ID,                                  // the WHERE clause
					null,                                  // values for the WHERE clause
					null,                                  // don't group the rows
					null,                                  // don't filter by row groups
					"SecondStringSearchable DESC",                                   // The sort order
					"400");
			try {
				while (cursor.moveToNext()) {
					int customerServerId = cursor.getInt(1);
					customerServerIds.add(customerServerId);
				}
			}
			finally {
				cursor.close();
			}
		return customerServerIds;
	}

	/**
	 * Returns null when no customer row has this RemoteId. Active is set true regardless of the
	 * stored IsActive flag.
	 */
	public static Customer fetchSynchronisedCustomerById(int remoteServerId) {
		SQLiteDatabase db = EnvoyDatabase.lock();
		Cursor cursor = db.query("SynchronisedRow",
			new String[] { "Id",
						"RemoteId",
						"Properties",
						"FirstStringSearchable",
						"SecondStringSearchable"
			},       // columns to return
			"SynchronisedTableId = " + EnvoyWymapOpenHelper.CUSTOMER_TABLE_ID + " AND RemoteId = " + remoteServerId,                                  // the WHERE clause
			null,                                  // values for the WHERE clause
			null,                                  // don't group the rows
			null,                                  // don't filter by row groups
			"SecondStringSearchable DESC",                                   // The sort order
			"1");
		Customer customer = null;
		try {
			while (cursor.moveToNext()) {
				customer = new Customer();

				customer.setId(cursor.getInt(0));
				customer.setRemoteServerId(cursor.getInt(1));
				customer.setCode(cursor.getString(3));
				customer.setName(cursor.getString(4));
				customer.setStartedAt(DateTime.now());
				String propertiesJson = cursor.getString(2);
				Gson gson = new Gson();							// ToDo: Should stop doing this in this method and inject it or get it from a static class

				if(propertiesJson != null) {
					EnvoySynchronisedCustomerProperties customerProperties = gson.fromJson(propertiesJson, EnvoySynchronisedCustomerProperties.class);
					if (customerProperties != null) {
						customer.setAddress(customerProperties.AddressLines + " " + customerProperties.LocalityName + " " + customerProperties.LocalityPostalCode + " " + customerProperties.LocalityStateOrProvinceAbbreviation);
					}
				}
				customer.setActive(true);
				customer.setPause(true);
				customer.setRemoveRequested(false);
			}
		}
		finally {
			EnvoyDatabase.release();
			cursor.close();
		}
		return customer;
	}

	/**
	 * A non-null value is bound as a parameter. Only the first match is returned, or null. Active
	 * is set only when Properties is present.
	 */
	public static Customer fetchSynchronisedCustomerBySearchable(String searchable) {
		SQLiteDatabase db = EnvoyDatabase.lock();
		Cursor cursor = db.query("SynchronisedRow",
				new String[] { "Id",
						"RemoteId",
						"Properties",
						"FirstStringSearchable",
						"SecondStringSearchable"
				},       // columns to return
				"SynchronisedTableId = " + EnvoyWymapOpenHelper.CUSTOMER_TABLE_ID + " AND SecondStringSearchable = " + (searchable == null ? "NULL" : "?"),                                  // the WHERE clause
				searchable == null ? null : new String[] { searchable },                                  // values for the WHERE clause
				null,                                  // don't group the rows
				null,                                  // don't filter by row groups
				"SecondStringSearchable DESC",                                   // The sort order
				"1");
		Customer customer = null;
		try {
			while (cursor.moveToNext()) {
				customer = new Customer();

				customer.setId(cursor.getInt(0));
				customer.setRemoteServerId(cursor.getInt(1));
				customer.setCode(cursor.getString(3));
				customer.setName(cursor.getString(4));
				customer.setStartedAt(DateTime.now());
				String propertiesJson = cursor.getString(2);
				Gson gson = new Gson();							// ToDo: Should stop doing this in this method and inject it or get it from a static class

				if(propertiesJson != null) {
					EnvoySynchronisedCustomerProperties customerProperties = gson.fromJson(propertiesJson, EnvoySynchronisedCustomerProperties.class);
					if (customerProperties != null) {
						customer.setAddress(customerProperties.AddressLines + " " + customerProperties.LocalityName + " " + customerProperties.LocalityPostalCode + " " + customerProperties.LocalityStateOrProvinceAbbreviation);
						customer.setActive(customerProperties.IsActive);
					}
				}
				customer.setPause(true);
				customer.setRemoveRequested(false);
			}
		}
		finally {
			EnvoyDatabase.release();
			cursor.close();
		}
		return customer;
	}
	/**
	 * Same contract as FetchAllCustomersRemoteServerIds, but for driver rows: the caller's handle,
	 * no lock, at most 400 IDs.
	 */
	public static List<Integer> FetchAllEmployeesRemoteServerIds(SQLiteDatabase db) {
		ArrayList<Integer> customerServerIds = new ArrayList<Integer>();
		Cursor cursor = db.query("SynchronisedRow",
				new String[] { "Id",
						"RemoteId",
						"Properties",
						"FirstStringSearchable",
						"SecondStringSearchable"
				},       // columns to return
				"SynchronisedTableId = " + EnvoyWymapOpenHelper.DRIVER_TABLE_ID,                                  // the WHERE clause
				null,                                  // values for the WHERE clause
				null,                                  // don't group the rows
				null,                                  // don't filter by row groups
				"SecondStringSearchable DESC",                                   // The sort order
				"400");
		try {
			while (cursor.moveToNext()) {
				int driverRemoteServerId = cursor.getInt(1);
				customerServerIds.add(driverRemoteServerId);
			}
		}
		finally {
			cursor.close();
		}
		return customerServerIds;
	}
	/**
	 * Returns the static list itself, so callers share it until the next reload replaces the
	 * reference.
	 */
	public static List<Employee> fetchAllEmployees() {
		
		ensureAllEmployeesLoaded();
		
		List<Employee> employees = allEmployees;
		if (activeEmployeeId != 0) {
			/*  The lookup reloads the static list, so the returned list is the one loaded above  */
			if (!employees.remove(fetchEmployeeById(activeEmployeeId)))
				Log.d("WYMAP DUMMY DATA", "Could not remove the active employee");
		}
		return employees;
	}
	
	/**
	 * Despite the name, this rebuilds the list from the database on every call and replaces the
	 * static reference. Lists obtained earlier keep their old contents. Employees read here carry
	 * only Id, code and name.
	 */
	private static void ensureAllEmployeesLoaded() {
		allEmployees = new ArrayList<Employee>();

		SQLiteDatabase db = EnvoyDatabase.lock();
		Cursor cursor = db.query("SynchronisedRow",
			new String[] { "Id",
					"FirstStringSearchable",
					"SecondStringSearchable"
			}, // columns to return,
			"SynchronisedTableId = " + EnvoyWymapOpenHelper.DRIVER_TABLE_ID,          // the WHERE clause
			null,               // values for the WHERE clause
			null,               // don't group the rows
			null,               // don't filter by row groups
			"SecondStringSearchable DESC",                   // The sort order
		    null);

		try {
			while (cursor.moveToNext()) {
				Employee employee = new Employee();
				employee.setId(cursor.getInt(0));
				employee.setCode(cursor.getString(1));
				employee.setName(cursor.getString(2));
				
				allEmployees.add(employee);
			}
		}
		finally {
			EnvoyDatabase.release();
			Collections.sort(allEmployees);
			cursor.close();
		}
	}

	public static void SetActiveEmployeeId(int activeEmployeeId) {
		SynchronisedManager.activeEmployeeId = activeEmployeeId;
	}

	/**
	 * Matches on the local row Id and reloads the whole list on each call. Returns null when
	 * nothing matches, including when the active employee Id is still zero and no row has Id 0.
	 */
	public static Employee fetchEmployeeById(int employeeId) {
		ensureAllEmployeesLoaded();
		
		for(Employee employee : allEmployees) {
			if(employee.getId() ==  employeeId)
				return employee;
		}
		return null;
	}

	public static Employee fetchActiveEmployee() {
		return  fetchEmployeeById(activeEmployeeId);
	}

	/*  Expects the full name, not the code */
	public static Employee fetchEmployeeByName(CharSequence name) {
		// Exact, case-sensitive comparison on the name column; the first match wins.
		ensureAllEmployeesLoaded();

		for(Employee employee : allEmployees) {
			if(employee.getName().equals(name.toString()))
				return employee;
		}
		return null;
	}
	
	
	/**
	 * Builds a Customer from the arguments alone, without touching the database. No other field is
	 * set.
	 */
	public static Customer fetchCustomer(int id, String name, String code, String address) {
		Customer customer = new Customer();
		
		customer.setId(id);
		customer.setName(name);
		customer.setCode(code);
		customer.setAddress(address);
		return customer;
	}
	
	public static void SetActiveCustomerId(int id) {
		SynchronisedManager.activeCustomerId = id;
	}

	public static Customer fetchActiveCustomer() {
		return fetchCustomerByRowId(SynchronisedManager.activeCustomerId);
	}
	
	/**
	 * Looks up the local row Id among active customers only, rebuilding that list from the
	 * database on each call.
	 */
	private static Customer fetchCustomerByRowId(int customerId) {
		List<Customer> allCustomers = internalFetchAllActiveCustomers();
		for(Customer customer : allCustomers) {
			if(customer.getId() ==  customerId)
				return customer;
		}
		return null;
	}

	/*  Note that it is kept loaded in memory */
	public static List<Waypoint> fetchAllWaypoints() {
		ensureWaypointsLoaded();
		return allWaypoints;
	}

	private static void ensureWaypointsLoaded() {
		// Only a non-empty list counts as loaded, so an empty depot table is queried again on
		// every call.
		if(allWaypoints != null && allWaypoints.size() > 0)		/*  Loaded once and kept until cleared  */
			return;
		
		allWaypoints = new ArrayList<Waypoint>();

		SQLiteDatabase db = EnvoyDatabase.lock();
		// At most 100 depot rows are read.
		Cursor cursor = db.query("SynchronisedRow",        // From table
				new String[] { "Id",
						"RemoteId",
						"Properties",
						"FirstStringSearchable",
						"SecondStringSearchable"
				}, // columns to return,
				"SynchronisedTableId = " + EnvoyWymapOpenHelper.DEPOT_TABLE_ID,          // the WHERE clause
				null,               // values for the WHERE clause
				null,               // don't group the rows
				null,               // don't filter by row groups
				"SecondStringSearchable DESC",                   // The sort order
				"100");

		try {
			while (cursor.moveToNext()) {
				Waypoint waypoint = new Waypoint();
				waypoint.setId(cursor.getInt(0));
				waypoint.setRemoteId(cursor.getInt(1));
				waypoint.setCode(cursor.getString(3));
				waypoint.setDescription(cursor.getString(4));
				
				/*  ToDo: Important: The properties stored in the cursor should be parsed into latitude, longitude at opening.  */
				cursor.getString(2);
				
				allWaypoints.add(waypoint);
			}
		}
		finally {
			EnvoyDatabase.release();
			Collections.sort(allWaypoints);
			cursor.close();
		}
	}

	/**
	 * Reads the database directly rather than the cached list. Returns null when no depot row has
	 * this RemoteId.
	 */
	public static Waypoint fetchSynchronisedWaypointById(int remoteServerId) {
		SQLiteDatabase db = EnvoyDatabase.lock();
		Cursor cursor = db.query("SynchronisedRow",
				new String[] { "Id",
						"RemoteId",
						"Properties",
						"FirstStringSearchable",
						"SecondStringSearchable"
				},       // columns to return
				"SynchronisedTableId = " + EnvoyWymapOpenHelper.DEPOT_TABLE_ID + " AND RemoteId = " + remoteServerId,                                  // the WHERE clause
				null,                                  // values for the WHERE clause
				null,                                  // don't group the rows
				null,                                  // don't filter by row groups
				"SecondStringSearchable DESC",                                   // The sort order
				"1");
		Waypoint waypoint = null;
		try {
			while (cursor.moveToNext()) {
				waypoint = new Waypoint();
				waypoint.setId(cursor.getInt(0));
				waypoint.setRemoteId(cursor.getInt(1));
				waypoint.setCode(cursor.getString(3));
				waypoint.setDescription(cursor.getString(4));

				/*  ToDo: Important: The properties stored in the cursor should be parsed into latitude, longitude at opening.  */
				cursor.getString(2);
			}
		}
		finally {
			EnvoyDatabase.release();
			cursor.close();
		}
		return waypoint;
	}

	/**
	 * Clearing in place also empties any list a caller already got from fetchAllEmployees.
	 */
	public static void FinaliseEmployeeLogin() {
		
		if(allEmployees != null)
			allEmployees.clear();
	}

	/**
	 * Clears both caches in place, emptying lists already handed out. Waypoints are reloaded on
	 * the next fetchAllWaypoints.
	 */
	public static void signDriverOut() {
		
		if(allEmployees != null)
			allEmployees.clear();
		if(allWaypoints != null)
			allWaypoints.clear();
	}
}
