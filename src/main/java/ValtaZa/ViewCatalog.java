/*
 * Holds a per-connector registry of option tables and view-definition lists, with a single
 * connector, SAPFieldglass, filled in when the class is loaded. The static initializer builds both
 * tables through initCatalog, and populateViews appends one string array per view. Callers get an
 * instance from forConnector or forSapFieldglass; a known name gives an instance whose fields
 * point at the shared static table and list, while an unknown name gives an instance with its own
 * empty ones. findOption, hasOption and getOptionNames then read that option table, and
 * getDefinitions hands back the list.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

// Catalog registry, option lookups and the view definitions for SAPFieldglass.
@SuppressWarnings({"unchecked", "rawtypes"})
public class ViewCatalog {
    // Maps an upper-cased connector name to its option table; initCatalog only ever adds one empty
    // table here, so option lookups for SAPFieldglass find nothing.
    private static Hashtable<String, Hashtable<String, String>> catalogs = new Hashtable<String, Hashtable<String, String>>();
    // Maps the same upper-cased connector names to their view-definition lists; a connector should
    // have an entry in both maps, because forConnector checks only this field's sibling before
    // reading from here.
    private static Hashtable<String, List<String[]>> viewDefinitions = new Hashtable<String, List<String[]>>();
    // Per-instance default that stays empty for unregistered connectors and is replaced by the
    // shared registry table for registered ones.
    private Hashtable<String, String> options = new Hashtable<String, String>();
    // Per-instance empty default; for a registered connector forConnector swaps it for the shared
    // static list, so a caller never gets null from getDefinitions.
    private List<String[]> definitions = new ArrayList<String[]>();

    static {
        // Runs once when the class is initialized, so the registry is filled before any static
        // method here, such as forConnector or isRegistered, can read it.
        initCatalog();
    }

    // Private so that instances come only from forConnector, which decides whether the fields keep
    // their empty defaults or share the registry's objects.
    private ViewCatalog() {}

    // Looks up an option case-insensitively by upper-casing the requested name, so it only matches
    // keys stored in upper case; a stored key "Timeout" would never be found, while "TIMEOUT"
    // matches "timeout".
    public String findOption(String name) {
        String value = null;
        // A null or empty name skips the lookup and returns null, the same result as a name that
        // is not present.
        if (name != null && name.length() > 0) {
            String key = name.toUpperCase();
            // Hashtable cannot hold null values, so a null result here always means the key is
            // absent rather than mapped to null.
            if (this.options.containsKey(key)) {
                value = this.options.get(key);
            }
            return value;
        } else {
            return value;
        }
    }

    // Returns the list object itself, not a copy; for a registered connector that is the shared
    // static list, so anything added or removed through it is seen by every later catalog for that
    // connector.
    public List<String[]> getDefinitions() {
        return this.definitions;
    }

    // True only when findOption returns a value; null and empty names therefore give false, and
    // with the empty SAPFieldglass table every name gives false.
    public boolean hasOption(String name) {
        return this.findOption(name) != null;
    }

    // Copies the option keys into an array sized from the table's current size; the order follows
    // Hashtable enumeration, not the order keys were added, and an empty table gives a zero-length
    // array.
    public String[] getOptionNames() {
        Enumeration keys = this.options.keys();
        String[] names = new String[this.options.size()];

        int index;
        // The loop body is empty: the update expression stores the next key and then advances
        // index, so a table of three keys fills slots 0, 1 and 2 and ends with index at 3.
        for(index = 0; keys.hasMoreElements(); names[index++] = (String)keys.nextElement()) {
            ;
        }

        return names;
    }

    // Convenience entry point that passes the fixed connector name; the mixed-case spelling is
    // harmless because forConnector upper-cases it before the lookup.
    public static ViewCatalog forSapFieldglass() throws HttpException {
        return forConnector("SAPFieldglass");
    }

    // Upper-cases the name so that "sapfieldglass", "SAPFieldglass" and "SAPFIELDGLASS" all report
    // true; a null argument throws NullPointerException from toUpperCase.
    public static boolean isRegistered(String connector) {
        String key = connector.toUpperCase();
        return catalogs.containsKey(key);
    }

    // Builds a fresh instance on each call, but for a registered connector its two fields point at
    // the same shared table and list that every other call receives, so the instances differ while
    // their data does not.
    public static ViewCatalog forConnector(String connector) throws HttpException {
        // Uses the same upper-casing as initCatalog, which is what lets a caller pass the name in
        // any case; a null connector throws NullPointerException here before any instance is
        // built.
        String key = connector.toUpperCase();
        ViewCatalog catalog = new ViewCatalog();
        // An unknown connector is not an error: the instance keeps its empty defaults, so
        // findOption returns null and getDefinitions returns an empty list.
        if (catalogs.containsKey(key)) {
            catalog.options = catalogs.get(key);
            catalog.definitions = viewDefinitions.get(key);
        }

        return catalog;
    }

    // Registers the SAPFieldglass connector under its upper-cased name in both static maps and
    // then fills in its views.
    private static void initCatalog() {
        // Raw type, accepted by populateViews' List<String[]> parameter under the class-level
        // unchecked suppression.
        List list = new ArrayList();
        // The list is stored before it is filled; because the map keeps a reference to the same
        // object, the entries added by populateViews are still visible through viewDefinitions
        // afterwards.
        viewDefinitions.put("SAPFieldglass".toUpperCase(), list);
        // The option table registered here stays empty, yet its presence is what makes
        // isRegistered and forConnector treat the connector as known.
        catalogs.put("SAPFieldglass".toUpperCase(), new Hashtable<String, String>());
        populateViews(list);
    }

    // Each entry is the element kind followed by alternating attribute names and values.
    private static void populateViews(List<String[]> list) {
        // Worked layout of one entry: index 0 is "VIEW", then seven name/value pairs, with names
        // at odd indexes and values at the following even ones, so "title" sits at 1 with
        // "ActiveWorkers" at 2, "other:connectorName" at 5 with its value at 6, and the array
        // holds 15 elements.
        list.add(new String[]{"VIEW", "title", "ActiveWorkers", "description", "Retrieve all active workers using the Active Worker Download connector.", "other:connectorName", "Active Worker Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "ActiveWorkersSingleLine", "description", "Retrieve all active workers using the Active Worker Single Line Download connector.", "other:connectorName", "Active Worker Single Line Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "ActiveWorkOrderProfileWorkers", "description", "Retrieve all active work orders including profile workers using the Active Work Order Profile Worker Download connector.", "other:connectorName", "Active Work Order Profile Worker Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "ActiveWorkOrders", "description", "Retrieve all active work orders using the Active Work Order Download connector.", "other:connectorName", "Active Work Order Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        // Unlike the download-based entries, this one has no other:connectorName or
        // other:isinternal pair, so it has only five pairs and 11 elements; AuditTrails and
        // RejectReasons follow the same shorter shape.
        list.add(new String[]{"VIEW", "title", "Approvals", "description", "Query this table for approvals in SAPFieldglass.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "ApprovedExpenseSheets", "description", "Retrieve approved expense sheets using the Approved Expense Sheet Download connector.", "other:connectorName", "Approved Expense Sheet Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "ApprovedTimeSheets", "description", "Retrieve all approved time sheets using the Approved Time Sheet Download connector.", "other:connectorName", "Approved Time Sheet Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "Assignments", "description", "Retrieve all active assignments using the Assignment Download connector.", "other:connectorName", "Assignment Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        // Another entry without a connector name; code reading these arrays has to find attributes
        // by name rather than by fixed position, since other:isInsertable sits at index 5 here but
        // at index 9 in the longer entries.
        list.add(new String[]{"VIEW", "title", "AuditTrails", "description", "Query this table for audit trails in SAPFieldglass.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "BusinessUnits", "description", "Retrieve business units using the Business Unit Download connector.", "other:connectorName", "Business Unit Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "CATSTimeSheets", "description", "Retrieve all time sheets entered in SAP CATS (Cross-Application Time Sheet) that are now in Draft, Rejected, and/or Pending Approval status within a provided parameter using the CATS Time Sheet Download connector.", "other:connectorName", "CATS Time Sheet Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "CostCenters", "description", "Retrieve cost centers using the Cost Center Download connector.", "other:connectorName", "Cost Center Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "DistributionLists", "description", "Retrieve distribution lists using the Distribution List Download connector.", "other:connectorName", "Distribution List Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "DraftRejectedTimeSheets", "description", "Retrieve all time sheets in draft/rejected approval status using the Draft Rejected Time Sheet Download connector.", "other:connectorName", "Draft Rejected Time Sheet Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "DraftTimeSheets", "description", "Retrieve all time sheets in Draft status using the Draft Time Sheet Download connector.", "other:connectorName", "Draft Time Sheet Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "Locations", "description", "Retrieve locations using the Location Download connector.", "other:connectorName", "Location Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "RateCategories", "description", "Retrieve rate categories using the Rate Category Download connector.", "other:connectorName", "Rate Category Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "RateCodes", "description", "Retrieve rate codes using the Rate Code Download connector.", "other:connectorName", "Rate Code Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "RateComponentGroups", "description", "Retrieve rate component groups using the Rate Component Group Download connector.", "other:connectorName", "Rate Component Group Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "RateComponents", "description", "Retrieve rate components using the Rate Component Download connector.", "other:connectorName", "Rate Component Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "RateGrids", "description", "Retrieve rate grid codes using the Rate Grid Download connector.", "other:connectorName", "Rate Grid Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "RateGroups", "description", "Retrieve rate groups using the Rate Group Download connector.", "other:connectorName", "Rate Group Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "RateSchedules", "description", "Retrieve rate schedules using the Rate Schedule Download connector.", "other:connectorName", "Rate Schedule Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "RejectReasons", "description", "Query this table for reject reasons in SAPFieldglass.", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        // The description may run to several sentences; it is stored as one value string, so any
        // reader must not assume descriptions are short or free of periods.
        list.add(new String[]{"VIEW", "title", "RequisitionLineItems", "description", "Retrieve all high-level requisition information using the Requisition Line Item Detail Download connector. This connector differs from the Requisition Detail Download in that it adds SOW characteristic details. Each payment characteristic is added as a separate line and its corresponding details is sourced from the SOW.", "other:connectorName", "Requisition Line Item Detail Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "Requisitions", "description", "Retrieve all high-level requisition information using the Requisition Detail Download connector.", "other:connectorName", "Requisition Detail Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "Resources", "description", "Retrieve resources using the Resource Download connector.", "other:connectorName", "Resource Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "SecurityWorkers", "description", "Retrieve all data on workers with Security IDs using the Worker Security Download connector.", "other:connectorName", "Worker Security Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "SecurityWorkersSingleLine", "description", "Retrieve all data on workers with Security IDs using the Worker Security Single Line Download connector.", "other:connectorName", "Worker Security Single Line Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "SecurityWorkersWithTransactionType", "description", "Retrieve worker records based on transaction type filtering logic using the Worker Security with Transaction Type Download connector.", "other:connectorName", "Worker Security with Transaction Type Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "SecurityWorkersWithTransactionTypeSingleLine", "description", "Retrieve worker records based on transaction type filtering logic using the Worker Security with Transaction Type Single Line Download connector.", "other:connectorName", "Worker Security with Transaction Type Single Line Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "ServiceEntrySheets", "description", "Retrieve service entry sheets using the Service Entry Sheet Download connector.", "other:connectorName", "Service Entry Sheet Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        // Each of these entries sets other:isInsertable, other:isUpdateable and other:isDeletable
        // to the string "false", so every definition in this list describes a read-only view.
        list.add(new String[]{"VIEW", "title", "ServiceReceipts", "description", "Retrieve service receipts that are in Pending Approval, Approval Paused, Rejected and/or Approved status using the Service Receipt Download connector.", "other:connectorName", "Service Receipt Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "Sites", "description", "Retrieve site codes using the Site Download connector.", "other:connectorName", "Site Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "SOWBids", "description", "Retrieve SOW and SOW bid information using the SOW with Bid Download connector.", "other:connectorName", "SOW with Bid Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "SOWCharacteristics", "description", "Retrieve SOW characteristic information using the Approved Characteristic Download connector.", "other:connectorName", "Approved Characteristic Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "SOWs", "description", "Retrieve Statement of Work (SOW) information using the SOW Download connector.", "other:connectorName", "SOW Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "SOWWorkerRoles", "description", "Retrieve worker roles in all statuses using the SOW Worker Role Download connector.", "other:connectorName", "SOW Worker Role Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "Suppliers", "description", "Retrieve supplier configuration information using the Supplier Download connector.", "other:connectorName", "Supplier Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "TimeJournals", "description", "Retrieve time journals that are in Submitted, Consolidated, and/or Errored status depending on a provided parameter using the Time Journal Download connector.", "other:connectorName", "Time Journal Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "TimeSheetBuyerDeductions", "description", "Retrieve time sheet deductions for buyers using the Deduction Buyer Download connector.", "other:connectorName", "Deduction Buyer Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "TimeSheets", "description", "Retrieve contingent worker time sheets that are in Draft (with time entries), Rejected, and/or Pending Approval status, depending on a provided parameter using the Time Sheet Download connector.", "other:connectorName", "Time Sheet Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "TimeSheetSupplierDeductions", "description", "Retrieve time sheet deductions for suppliers using the Deduction Supplier Download connector.", "other:connectorName", "Deduction Supplier Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "TimeSheetsWithNoTimeEntry", "description", "Retrieve time sheets with no time entries using the Time Sheet with No Time Entry Download connector.", "other:connectorName", "Time Sheet with No Time Entry Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "TITOTimeSheets", "description", "Retrieve worker time in/time out (TITO) details based off a parameter entered during run time using the TITO Time Sheet Status Parameter Download connector.", "other:connectorName", "TITO Time Sheet Status Parameter Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        list.add(new String[]{"VIEW", "title", "Users", "description", "Retrieve all active users for the logged in user's company using the User Download connector.", "other:connectorName", "User Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
        // Last of 47 entries, which getDefinitions returns in the order they were added here; a
        // new view needs only another array in the same shape, since no count or index is kept
        // anywhere else.
        list.add(new String[]{"VIEW", "title", "WorkersFromWorkOrder", "description", "Retrieve multiple workers using the Worker from Work Order Download connector.", "other:connectorName", "Worker from Work Order Download", "other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
    }
}
