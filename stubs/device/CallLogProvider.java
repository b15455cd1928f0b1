// Stand-in for the device's call log (authority "call_log"): the calls table with the columns of
// CallLog.Calls that the app reads and writes.
package device;

public class CallLogProvider extends TableProvider {

    @Override
    protected String schema() {
        return "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
                + " date INTEGER, duration INTEGER, name TEXT, photo_uri TEXT, formatted_number TEXT,"
                + " new INTEGER DEFAULT 1)";
    }

    @Override
    protected String table() {
        return "calls";
    }
}
