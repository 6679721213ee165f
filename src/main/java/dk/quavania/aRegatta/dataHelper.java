/*
 * Stores the app's data in one local SQLite database: typed settings kept as text in a code table,
 * byte blobs keyed by id in a polar table, waypoints, routes whose ordered points refer to
 * waypoint ids, and tracks with many timestamped sample rows. The constructor opens one writable
 * handle through the nested OpenHelper, which builds every table on a fresh install or adds
 * missing tables and columns on upgrade. All other methods share that handle, so close must come
 * last. Most methods catch their own exceptions and report failure through return values such as
 * 0, -1 or null instead of throwing.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;

public class dataHelper {
	
   /**
    * Raising this number makes SQLiteOpenHelper call onUpgrade on installs that hold an older
    * database; each step there is keyed to a range of old and new versions.
    */
   private static final int DATABASE_VERSION = 10;

   private static final String DATABASE_NAME = "iRegatta.db";

   /**
    * Writable handle opened in the constructor and shared by every query below; close sets it to
    * null, after which the methods without a try block throw.
    */
   private SQLiteDatabase db;

   /**
    * Kept so that close can release the helper as well as the handle.
    */
   private OpenHelper oh ;

   private Context context;
   
    /**
     * Owns the schema: onCreate writes the full current layout, and onUpgrade adds the missing
     * pieces to an older file.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * A fresh install gets every table with its full current column set, so none of the ALTER
         * steps are needed on this path.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        	createCodeTable(db);
        	createPolarTable(db);
        	createWaypointTable(db);
        	createRouteTable(db);
        	createRoutePtsTable(db);
        	createTrackTable(db);
        	createTrackPtsTable(db);
        }

        /**
         * The blocks are not exclusive; each one runs when the upgrade crosses its step, and they
         * run top to bottom. For example, going from 1 to 10 creates the tables before any ALTER
         * runs. The ALTERs then hit columns that already exist, and their own catch blocks absorb
         * the errors.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	if (newVersion > 1 && oldVersion < 2) {
        		createPolarTable(db);
        	}
        	if (newVersion > 2 && oldVersion < 3) {
        		createWaypointTable(db);
        		createRouteTable(db);
        		createRoutePtsTable(db);
        	}
        	if (newVersion > 3 && oldVersion < 5) {
            	createTrackTable(db);
            	createTrackPtsTable(db);
        	}
        	if (newVersion > 5 && oldVersion < 6) {
        		extendTrackPtsTable(db);
        	}
        	if (newVersion > 6 && oldVersion < 7) {
        		extendWaypoints(db);
        	}
        	if (newVersion > 7 && oldVersion < 8) {
        		extendTrackPtsTable2(db);
        	}
        	if (newVersion > 8 && oldVersion < 9) {
        		extendWaypoints2(db);
        	}
        	if (newVersion > 9 && oldVersion < 10) {
        		extendTrackPtsTable2(db);
        	}
        }
        
        /**
         * IF NOT EXISTS and the empty catch make this a no-op on a database that already has the
         * table, which lets onUpgrade call the create methods without checks.
         */
        private void createCodeTable(SQLiteDatabase db) {
	    	try {
	    	    db.execSQL( "CREATE TABLE IF  NOT EXISTS code (" +
	    	    		"id INTEGER PRIMARY KEY, " +
	    	    		"codeName TEXT, " +
	    	    		"codeValue TEXT, " +
	    	    		"codeDataType TEXT" +
	    	    		")" );
			} catch (Exception e) {}
        }
        
        /**
         * Holds one blob per id; setBlob writes it with INSERT OR REPLACE and getBlob reads it
         * back.
         */
        private void createPolarTable(SQLiteDatabase db) {
	    	try {
	    	    db.execSQL( "CREATE TABLE IF  NOT EXISTS polar (" +
	    	    		"id INTEGER PRIMARY KEY, " +
	    	    		"polars BLOB" +
	    	    		")" );
			} catch (Exception e) {}
        }
        
        /**
         * The nmea column is the flag that deleteNmeaWaypoints matches with nmea=1.
         */
        private void createWaypointTable(SQLiteDatabase db) {
	    	try {
	    	    db.execSQL( "CREATE TABLE IF  NOT EXISTS waypoints (" +
	    	    		"id INTEGER PRIMARY KEY, " +
	    	    		"name TEXT, " +
	    	    		"desc TEXT, " +
	    	    		"latitude FLOAT, " +
	    	    		"longitude FLOAT, " +
	    	    		"nmea INTEGER" +
	    	    		")" );
			} catch (Exception e) {}
        }
        
        private void createRouteTable(SQLiteDatabase db) {
	    	try {
	    	    db.execSQL( "CREATE TABLE IF  NOT EXISTS routes (" +
	    	    		"route_id INTEGER PRIMARY KEY, " +
	    	    		"route_name TEXT, " +
	    	    		"nmea INTEGER" +
	    	    		")" );
			} catch (Exception e) {}
        }
        
        /**
         * Links a route to waypoints: seq_no gives the order used by getCurrentRoute, and waypt_id
         * is what waypointRouteCount counts before a waypoint may be deleted.
         */
        private void createRoutePtsTable(SQLiteDatabase db) {
	    	try {
	    	    db.execSQL( "CREATE TABLE IF  NOT EXISTS route_pts (" +
	    	    		"routept_id INTEGER PRIMARY KEY, " +
	    	    		"route_id INTEGER, " +
	    	    		"seq_no INTEGER, " +
	    	    		"waypt_id INTEGER" +
	    	    		")" );
			} catch (Exception e) {}
        }
        
        private void createTrackTable(SQLiteDatabase db) {
	    	try {
	    	    db.execSQL( "CREATE TABLE IF  NOT EXISTS tracks (" +
	    	    		"id INTEGER PRIMARY KEY, " +
	    	    		"name TEXT, " +
	    	    		"starttime FLOAT" +
	    	    		")" );
			} catch (Exception e) {}
        }
        
        /**
         * Column names here must match the insert list in addTrackPoints and the reads in
         * getTrackPoints; track_id holds the id of the owning tracks row.
         */
        private void createTrackPtsTable(SQLiteDatabase db) {
	    	try {
	    	    db.execSQL( "CREATE TABLE IF  NOT EXISTS trackpoints (" +
	    	    		"id INTEGER PRIMARY KEY, " +
	    	    		"track_id INTEGER, " +
	    	    		"latitude FLOAT, " +
	    	    		"longitude FLOAT, " +
	    	    		"timestamp FLOAT, " +
	    	    		"speed FLOAT, " +
	    	    		"cog REAL, " +
	    	    		"twa REAL, " +
	    	    		"tws REAL, " +
	    	    		"awa REAL, " +
	    	    		"aws REAL, " +
	    	    		"pitch REAL, " +
	    	    		"roll REAL, " +
	    	    		"internalcompass REAL, " +
	    	    		"performance REAL, " +
	    	    		"depth_k REAL, " +
	    	    		"depth_s REAL, " +
	    	    		"depth_t REAL, " +
	    	    		"speedthroughwater REAL, " +
	    	    		"heading REAL" +
	    	    		")" );
			} catch (Exception e) {}
        }
        
        /**
         * Each ALTER has its own try so that a column that already exists fails alone without
         * skipping the rest. DEFAULT 0 gives rows written before the upgrade a value in the new
         * column.
         */
        private void extendTrackPtsTable(SQLiteDatabase db) {
        	try { db.execSQL( "ALTER TABLE trackpoints ADD COLUMN cog REAL DEFAULT 0;" ); } catch (Exception e) {}
        	try { db.execSQL( "ALTER TABLE trackpoints ADD COLUMN twa REAL DEFAULT 0;" ); } catch (Exception e) {}
        	try { db.execSQL( "ALTER TABLE trackpoints ADD COLUMN tws REAL DEFAULT 0;" ); } catch (Exception e) {}
        	try { db.execSQL( "ALTER TABLE trackpoints ADD COLUMN awa REAL DEFAULT 0;" ); } catch (Exception e) {}
        	try { db.execSQL( "ALTER TABLE trackpoints ADD COLUMN aws REAL DEFAULT 0;" ); } catch (Exception e) {}
        	try { db.execSQL( "ALTER TABLE trackpoints ADD COLUMN pitch REAL DEFAULT 0;" ); } catch (Exception e) {}
        	try { db.execSQL( "ALTER TABLE trackpoints ADD COLUMN roll REAL DEFAULT 0;" ); } catch (Exception e) {}
        	try { db.execSQL( "ALTER TABLE trackpoints ADD COLUMN internalcompass REAL DEFAULT 0;" ); } catch (Exception e) {}
        	try { db.execSQL( "ALTER TABLE trackpoints ADD COLUMN performance REAL DEFAULT 0;" ); } catch (Exception e) {}
        	try { db.execSQL( "ALTER TABLE trackpoints ADD COLUMN depth_k REAL DEFAULT 0;" ); } catch (Exception e) {}
        	try { db.execSQL( "ALTER TABLE trackpoints ADD COLUMN depth_s REAL DEFAULT 0;" ); } catch (Exception e) {}
        	try { db.execSQL( "ALTER TABLE trackpoints ADD COLUMN depth_t REAL DEFAULT 0;" ); } catch (Exception e) {}
        }
        
        /**
         * Adds the nmea flag to both waypoints and routes, since the deleteNmea methods filter
         * both tables on it.
         */
        private void extendWaypoints(SQLiteDatabase db) {
        	try { db.execSQL( "ALTER TABLE waypoints ADD COLUMN nmea INTEGER DEFAULT 0;" ); } catch (Exception e) {}
        	try { db.execSQL( "ALTER TABLE routes ADD COLUMN nmea INTEGER DEFAULT 0;" ); } catch (Exception e) {}
        }
        
        /**
         * Rows that existed before this step get an empty description instead of NULL.
         */
        private void extendWaypoints2(SQLiteDatabase db) {
        	try { db.execSQL( "ALTER TABLE waypoints ADD COLUMN desc TEXT DEFAULT '';" ); } catch (Exception e) {}
        }
        
        /**
         * Also run from the last upgrade block; when the columns already exist the errors are
         * caught per statement.
         */
        private void extendTrackPtsTable2(SQLiteDatabase db) {
        	try { db.execSQL( "ALTER TABLE trackpoints ADD COLUMN speedthroughwater REAL DEFAULT 0;" ); } catch (Exception e) {}
        	try { db.execSQL( "ALTER TABLE trackpoints ADD COLUMN heading REAL DEFAULT 0;" ); } catch (Exception e) {}
        }

    }

    /**
     * getWritableDatabase runs onCreate or onUpgrade first when needed, so the schema is current
     * before any method here runs; it can throw if the database cannot be opened.
     */
    public dataHelper(Context ctx){
    	context=ctx;
    	oh = new OpenHelper(context);
    	db=oh.getWritableDatabase();
    }

    /**
     * After this call db and oh are null, so the object cannot be reused; releaseMemory asks
     * SQLite to free memory it can spare.
     */
    public void close(){
    	try {
    		db.close();
    		oh.close();
    		db=null;
    		oh=null;
            SQLiteDatabase.releaseMemory();
        }	
        catch (Exception ex){}
    }

	/**
	 * Every type is stored as text with String.valueOf, except "date", which stores epoch
	 * milliseconds. For example, new Date(1000) is stored as "1000". The type check lowercases and
	 * trims, so "Date " also matches. A null codeDataType, or a non-Date value for "date", throws
	 * inside the try and nothing is written.
	 */
	public void setCode(String codeName, Object codeValue, String codeDataType) {
		String cv;
		
	    try{
			Cursor codeRow=db.rawQuery("SELECT * FROM code WHERE codeName = ?", new String[] { codeName });

			if (codeDataType.toLowerCase().trim().equals("long")) {
				cv = String.valueOf(codeValue);
			} else if (codeDataType.toLowerCase().trim().equals("int")) { 
				cv = String.valueOf(codeValue);
			} else if (codeDataType.toLowerCase().trim().equals("float")) { 
				cv = String.valueOf(codeValue);
			} else if (codeDataType.toLowerCase().trim().equals("date")) { 
				cv = String.valueOf(((Date) codeValue).getTime());
			} else if (codeDataType.toLowerCase().trim().equals("boolean")) { 
				cv = String.valueOf(codeValue);
			} else { 
				cv = String.valueOf(codeValue);
			}
	    	
			// An existing row only gets a new value; the codeDataType from the first insert is
			// kept, and getCode parses by that stored type, not by the one passed in.
			if (codeRow.getCount()>0){
		    	db.execSQL( "update code set codeValue = ? where codeName = ?", new Object[] { cv, codeName } );
			}else{
		    	db.execSQL( "INSERT INTO code (codeName, codeValue, codeDataType) VALUES(?, ?, ?)",
		    			new Object[] { codeName, cv, codeDataType }
		    	);
			}
	        codeRow.close();
        }	
        catch (Exception ex){}
	}

	/**
	 * Because of INSERT OR REPLACE, writing to an id that already exists replaces its blob.
	 */
	public void setBlob(byte[] codeValue, int id) {
		
	    try{
		   SQLiteStatement insertStmt = db.compileStatement("INSERT OR REPLACE INTO polar (id, polars) VALUES(?, ?)");
		   insertStmt.bindLong(1, id);
		   insertStmt.bindBlob(2, codeValue);
		   insertStmt.executeInsert();
		   insertStmt.close();
        }	
        catch (Exception ex){}
	}

	/**
	 * The caller's defaultValue comes back unchanged when no row matches or any step throws.
	 * Otherwise the stored text is parsed by the stored type: ("int", "42") gives Integer 42,
	 * ("float", "") gives 0.0f, ("date", "") gives null, and an unknown type gives the raw string.
	 * A parse failure such as ("int", "4.2") is caught and the default is returned.
	 */
	public Object getCode(String codeName, Object defaultValue) {
		String codeValue="";
		
	    try{
			String codeDataType = "";
			boolean found = false;
			Cursor codeRow=db.rawQuery("SELECT * FROM code WHERE codeName = ?", new String[] { codeName });

			// Only the first matching row is read if several share the same codeName.
			if (codeRow.moveToFirst()==true){
				codeValue = codeRow.getString(codeRow.getColumnIndex("codeValue"));
				codeDataType = codeRow.getString(codeRow.getColumnIndex("codeDataType"));
				found = true;
			}
	        codeRow.close();
	        // The cursor is closed before parsing, so a parse exception does not leave it open.
	        if (found) {
				if (codeDataType.toLowerCase().trim().equals("long")) {
					if (codeValue.equals("")) {
						defaultValue = Long.valueOf(0);
					} else {
						defaultValue = Long.parseLong(codeValue);
					}
				} else if (codeDataType.toLowerCase().trim().equals("int")) { 
					if (codeValue.equals("")) {
						defaultValue = Integer.valueOf(0);
					} else {
						defaultValue = Integer.parseInt(codeValue);
					}
				} else if (codeDataType.toLowerCase().trim().equals("float")) { 
					if (codeValue.equals("")) {
						defaultValue = Float.valueOf(0);
					} else {
						defaultValue = Float.parseFloat(codeValue);
					}
				} else if (codeDataType.toLowerCase().trim().equals("date")) { 
					if (codeValue.equals("")) {
						defaultValue = null;
					} else {
						defaultValue = new Date(Long.parseLong(codeValue)); 
					}
				} else if (codeDataType.toLowerCase().trim().equals("boolean")) { 
					if (codeValue.equals("")) {
						defaultValue = Boolean.valueOf(false);
					} else {
						// parseBoolean gives true only for "true" in any letter case; any other
						// non-empty text gives false.
						defaultValue = Boolean.parseBoolean(codeValue);
					}
				} else { 
					defaultValue = codeValue;
				}
	        }	
        }	
        catch (Exception ex){}
        
        return defaultValue;

	}
	
	/**
	 * Returns null when no row has this id. There is no try here, so database errors reach the
	 * caller.
	 */
	public byte[] getBlob(int id) {
		byte[] codeValue=null;
		
		Cursor codeRow=db.rawQuery("SELECT * FROM polar WHERE id = " + id, null);

		if (codeRow.moveToFirst()==true){
			codeValue = codeRow.getBlob(codeRow.getColumnIndex("polars"));
			codeRow.close();
		}else{
			codeRow.close();
		}
		
		return codeValue;
	}
	
	/**
	 * Returns the new waypoint's id by reading back the highest id after the insert; for example,
	 * with ids 1 to 5 present the new row gets 6 and 6 is returned. It returns 0 on any failure,
	 * including a null name or description, which bindString rejects.
	 */
	public int addWaypoint(String name, String description, float latitude, float longitude, int nmea) {

	    int lastId = 0;
	    
	    try {
	        SQLiteStatement insertStmt = db.compileStatement("INSERT INTO waypoints (name, desc, latitude, longitude, nmea) VALUES(?, ?, ?, ?, ?)");
	        insertStmt.bindString(1, name);
	        insertStmt.bindString(2, description);
	        insertStmt.bindDouble(3, latitude);
	        insertStmt.bindDouble(4, longitude);
	        insertStmt.bindLong(5, nmea);
		    insertStmt.executeInsert();		    
            insertStmt.close();
            // The id is found with a separate query; the row id from executeInsert is not used.
            String query = "SELECT id FROM waypoints ORDER BY id DESC limit 1";
            Cursor c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                lastId = (int)c.getLong (0); //The 0 is the column index, we only have 1 column, so the index is 0
            }
            c.close();
	    } catch (Exception ex) {}
    	
    	return lastId;
	}

	/**
	 * Only name, description and position change; the nmea flag keeps its value. An id that
	 * matches no row changes nothing and raises no error.
	 */
	public void updateWaypoint(int id, String name, String description, float latitude, float longitude) {

	    try {
	        SQLiteStatement insertStmt = db.compileStatement("UPDATE waypoints SET name = ?, desc = ?, latitude = ?, longitude = ? WHERE id = ?");
	        insertStmt.bindString(1, name);
	        insertStmt.bindString(2, description);
	        insertStmt.bindDouble(3, latitude);
	        insertStmt.bindDouble(4, longitude);
	        insertStmt.bindLong(5, id);
		    insertStmt.executeInsert();
		    insertStmt.close();
	    } catch (Exception ex) {}
	}

	/**
	 * Counts how many route points refer to this waypoint, across all routes. There is no try, so
	 * errors reach the caller, where removeWaypoint turns them into -1.
	 */
	public int waypointRouteCount(int wpt_id){
		Cursor codeRow2=db.rawQuery("SELECT * FROM route_pts WHERE waypt_id = " + wpt_id, null);

		int rowCount = codeRow2.getCount();
		codeRow2.close();
		return rowCount;
	}
	
	/**
	 * Returns 1 when the delete ran (even if no row had that id), 0 when the waypoint is still
	 * used by a route and so is kept, and -1 on an exception. For example, a waypoint used in two
	 * routes gives a count of 2, so it returns 0.
	 */
	public int removeWaypoint(int id) {
		
		int i = 1;
		
		try {
		    if (waypointRouteCount(id) < 1) {
		       db.delete("waypoints","id="+(id),null);
		    } else {
		    	i = 0;
		    }
	    } catch (Exception e) {
	    	i = -1;
	    }
	    
	    return i;
	}

	/**
	 * Returns 1 whenever the delete runs, even if no row had nmea=1, and -1 only if it throws.
	 */
	public int deleteNmeaWaypoints() {
		
		int i = -1;
		
		try {
	        db.delete("waypoints","nmea=1",null);
	        i =1;
	    } catch (Exception e) {}
	    
	    return i;
	}
	
	/**
	 * Returns null, not an empty list, when the table is empty or a read fails, so callers must
	 * check for null. The nmea column is not copied into the objects.
	 */
	public ArrayList<Waypoint> getWaypoints() {
		
		try {
			Cursor codeRow=db.rawQuery("SELECT * FROM waypoints ORDER BY id", null);
			// moveToFirst is false on an empty result, which is what sends the method to the null
			// return.
			if (codeRow.moveToFirst()==true) {
				ArrayList<Waypoint> list = new ArrayList<Waypoint>();
				while(codeRow.isAfterLast()==false){
					Waypoint wpt = new Waypoint();
					wpt.id = codeRow.getInt(codeRow.getColumnIndex("id"));
					wpt.name = codeRow.getString(codeRow.getColumnIndex("name"));
					wpt.description = codeRow.getString(codeRow.getColumnIndex("desc"));
					wpt.latitude = codeRow.getFloat(codeRow.getColumnIndex("latitude"));
					wpt.longitude = codeRow.getFloat(codeRow.getColumnIndex("longitude"));
					list.add(wpt);
					codeRow.moveToNext();
				}
				codeRow.close();
				return list;
			} else {
				codeRow.close();
				return null;
			}
		} catch (Exception e) {}
		
		return null;
	}
	
	/**
	 * Same pattern as addWaypoint: the new route_id is read back as the highest route_id, and 0
	 * means the insert or the lookup failed.
	 */
	public int addRoute(String name, int nmea) {
		int lastId = 0;
		
		   try {
		        SQLiteStatement insertStmt = db.compileStatement("INSERT INTO routes (route_name, nmea) VALUES(?, ?)");
		        insertStmt.bindString(1, name);
		        insertStmt.bindLong(2, nmea);
			    insertStmt.executeInsert();		    
	            insertStmt.close();
	            String query = "SELECT route_id FROM routes ORDER BY route_id DESC limit 1";
	            Cursor c = db.rawQuery(query, null);
	            if (c != null && c.moveToFirst()) {
	                lastId = (int)c.getLong(0); //The 0 is the column index, we only have 1 column, so the index is 0
	            }
	            c.close();
			} catch (Exception ex) {}
		
		return lastId;
	}

	/**
	 * Only the name changes; the route's points stay as they are.
	 */
	public void updateRoute(int id, String name) {

	    try {
	        SQLiteStatement insertStmt = db.compileStatement("UPDATE routes SET route_name = ? WHERE route_id = ?");
	        insertStmt.bindString(1, name);
	        insertStmt.bindLong(2, id);
		    insertStmt.executeInsert();
		    insertStmt.close();
	    } catch (Exception ex) {}
	}

	/**
	 * The three ints are bound as doubles; the INTEGER affinity of the columns stores whole-number
	 * values as integers. No check stops two points in a route from sharing a seqNo.
	 */
	public void addRoutePoint(int routeId, int seqNo, int wayptId) {
		
	    try {
	        SQLiteStatement insertStmt = db.compileStatement("INSERT INTO route_pts (route_id, seq_no, waypt_id) VALUES(?, ?, ?)");
	        insertStmt.bindDouble(1, routeId);
	        insertStmt.bindDouble(2, seqNo);
	        insertStmt.bindDouble(3, wayptId);
		    insertStmt.executeInsert();		    
            insertStmt.close();
	    } catch (Exception ex) {}
	}

	/**
	 * -100 marks that no row was found. The loop visits every nmea=1 route but keeps only the last
	 * route_id read, so only that one route and its points are removed.
	 */
	public void deleteNmeaRoute(){
		
	    try {
		    int aRecord = -100;
			Cursor codeRow=db.rawQuery("SELECT * FROM routes WHERE nmea=1", null);
			if (codeRow.moveToFirst()==true){
				while(codeRow.isAfterLast()==false){
					aRecord = codeRow.getInt(codeRow.getColumnIndex("route_id"));
					codeRow.moveToNext();
				}
			}
			codeRow.close();
			if (aRecord != -100) {
				removeRoute(aRecord);
			}
	    } catch (Exception ex) {}
	}
	
	/**
	 * removeRoutePoints runs outside the first try, so the points are deleted even if deleting the
	 * route row throws.
	 */
	public void removeRoute(int id){
		
	    try {
	        db.delete("routes","route_id="+(id),null);
	    } catch (Exception e) {}
	    
	    removeRoutePoints(id);
	}
	
	public void removeRoutePoints(int id){
		
	    try {
	        db.delete("route_pts","route_id="+(id),null);
	    } catch (Exception e) {}		
	}
	
	/**
	 * Both tables are cleared in one try; if the first delete throws, the second is skipped.
	 */
	public void removeAllRoutes(){
		
	    try {
	        db.delete("routes",null, null);
	        db.delete("route_pts",null, null);
	    } catch (Exception e) {}
	}
	
	/**
	 * Leaves route_pts untouched, so getCurrentRoute can still return ids of waypoints removed
	 * here.
	 */
	public void removeAllWaypoints(){
		
	    try {
	        db.delete("waypoints",null, null);
	    } catch (Exception e) {}
	}
	
	/**
	 * Returns routes in route_id order, or null when there are none or a read fails.
	 */
	public ArrayList<Route> getRoutes(){
		try {
			Cursor codeRow=db.rawQuery("SELECT * FROM routes ORDER BY route_id", null);
			if (codeRow.moveToFirst()==true) {
				ArrayList<Route> list = new ArrayList<Route>();
				while(codeRow.isAfterLast()==false){
					Route route = new Route();
					route.id = codeRow.getInt(codeRow.getColumnIndex("route_id"));
					route.name = codeRow.getString(codeRow.getColumnIndex("route_name"));
					list.add(route);
					codeRow.moveToNext();
				}
				codeRow.close();
				return list;
			} else {
				codeRow.close();
				return null;
			}
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Returns the route's waypoint ids in seq_no order, or null when the route has no points;
	 * callers look up the waypoints from these ids.
	 */
	public ArrayList<Integer> getCurrentRoute(int id){
		try {
			Cursor codeRow=db.rawQuery("SELECT * FROM route_pts WHERE route_id = " + id + " ORDER BY seq_no", null);
			if (codeRow.moveToFirst()==true) {
				ArrayList<Integer> list = new ArrayList<Integer>();
				while(codeRow.isAfterLast()==false){
					list.add(codeRow.getInt(codeRow.getColumnIndex("waypt_id")));
					codeRow.moveToNext();
				}
				codeRow.close();
				return list;
			} else {
				codeRow.close();
				return null;
			}
		} catch (Exception e) {}
		return null;
	}
	
	/**
	 * Returns the new track's id, found as the highest id after the insert, or 0 on failure;
	 * addTrackPoints expects this id as currentTrack.
	 */
	public int addTrack(String name, double timestamp) {
		
		int lastId = 0;
		
		try {
			   SQLiteStatement insertStmt = db.compileStatement("INSERT INTO tracks (name, starttime) VALUES(?, ?)");
			   insertStmt.bindString(1, name);
			   insertStmt.bindDouble(2, timestamp);
			   insertStmt.executeInsert();		    
	           insertStmt.close();
	           String query = "SELECT id FROM tracks ORDER BY id DESC limit 1";
	           Cursor c = db.rawQuery(query, null);
	           if (c != null && c.moveToFirst()) {
	               lastId = (int)c.getLong (0); //The 0 is the column index, we only have 1 column, so the index is 0
	           }
	           c.close();
				
		} catch (Exception ex){}
		
		return lastId;
	}
	
	/**
	 * Bind indexes 1 to 19 follow the column list in order, so a new column needs an entry in the
	 * list, one more ?, and its own bind at the matching index. Any exception is caught, so a
	 * failed insert drops that sample without notice.
	 */
	public void addTrackPoints(long currentTrack, double sLa, double sLo, double sTime, double sSpeed, double cog, 
										       double twa, double tws, double awa, double aws, double pitch, double roll, double sInternalCompass,
											   double sPerformance, double depthK, double depthS, double depthT, double sSTW, double sHeading) {

		try {
			   SQLiteStatement insertStmt = db.compileStatement("INSERT into trackpoints " +
			   		"(track_id, latitude, longitude, timestamp, speed, cog, twa, tws, awa, aws, pitch, roll, internalcompass, performance, depth_k, depth_s, depth_t, speedthroughwater, heading) " +
			   		"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			   insertStmt.bindLong(1, currentTrack);
			   insertStmt.bindDouble(2, sLa);
			   insertStmt.bindDouble(3, sLo);
			   insertStmt.bindDouble(4, sTime);
			   insertStmt.bindDouble(5, sSpeed);
			   insertStmt.bindDouble(6, cog);
			   insertStmt.bindDouble(7, twa);
			   insertStmt.bindDouble(8, tws);
			   insertStmt.bindDouble(9, awa);
			   insertStmt.bindDouble(10, aws);
			   insertStmt.bindDouble(11, pitch);
			   insertStmt.bindDouble(12, roll);
			   insertStmt.bindDouble(13, sInternalCompass);
			   insertStmt.bindDouble(14, sPerformance);
			   insertStmt.bindDouble(15, depthK);
			   insertStmt.bindDouble(16, depthS);
			   insertStmt.bindDouble(17, depthT);
			   insertStmt.bindDouble(18, sSTW);
			   insertStmt.bindDouble(19, sHeading);
			   insertStmt.executeInsert();		    
	           insertStmt.close();
				
		} catch (Exception e) {}
	}
	
	/**
	 * Each track gets its own count query for trackPoints, so this runs one extra query per track;
	 * it returns null when there are no tracks.
	 */
	public ArrayList<Track> getTracks(){
		try{
			Cursor codeRow=db.rawQuery("SELECT * FROM tracks ORDER BY id", null);
			if (codeRow.moveToFirst()==true) {
				ArrayList<Track> mArrayList = new ArrayList<Track>();
				while(codeRow.isAfterLast()==false){
					Track trk= new Track();
					trk.id=codeRow.getInt(codeRow.getColumnIndex("id"));
					trk.name=codeRow.getString(codeRow.getColumnIndex("name"));
					trk.startTime=codeRow.getDouble(codeRow.getColumnIndex("starttime"));
					// count(*) always returns one row, so the else branch is only a guard.
					Cursor codeRow2= db.rawQuery("SELECT count(*) FROM trackpoints WHERE track_id = " + trk.id, null);
					if (codeRow2.moveToFirst()) {
						trk.trackPoints=codeRow2.getInt(0);
					} else {
						trk.trackPoints=0;
					}
					codeRow2.close();
					mArrayList.add(trk);
					codeRow.moveToNext();
				}
				
				codeRow.close();
				return mArrayList;
			}else {
				codeRow.close();
				return null;
			}
		} catch (Exception e) {}
		
		return null;
	}

	/**
	 * Fills a single track with its point count like getTracks does; it returns null when no row
	 * has this id or a query throws.
	 */
	public Track getTrack(int trk_id){
		
		Track track = null;
		
		try{
			Cursor codeRow=db.rawQuery("SELECT * FROM tracks WHERE id = " + trk_id, null);
			if (codeRow.moveToFirst()==true) {
				track = new Track();
				track.id=codeRow.getInt(codeRow.getColumnIndex("id"));
				track.name=codeRow.getString(codeRow.getColumnIndex("name"));
				track.startTime=codeRow.getDouble(codeRow.getColumnIndex("starttime"));
				Cursor codeRow2= db.rawQuery("SELECT count(*) FROM trackpoints WHERE track_id = " + track.id, null);
				if (codeRow2.moveToFirst()) {
					track.trackPoints=codeRow2.getInt(0);
				} else {
					track.trackPoints=0;
				}
				codeRow2.close();
				codeRow.close();
			}else {
				codeRow.close();
			}
		} catch (Exception e) {
			track = null;
		}
		
		return track;
	}

	/**
	 * Returns the track's samples in id order, which is the order they were inserted, or null when
	 * there are none. Timestamp is read as a double, while most other values, including latitude
	 * and longitude, are read as floats and so lose some precision.
	 */
	public ArrayList<TrackPoint> getTrackPoints(int id){
		try{
			Cursor codeRow=db.rawQuery("SELECT * FROM trackpoints WHERE track_id = " + id + " ORDER BY id", null);
			if (codeRow.moveToFirst()==true) {
				ArrayList<TrackPoint> list = new ArrayList<TrackPoint>();
				while(codeRow.isAfterLast()==false){
					TrackPoint trk= new TrackPoint();
					trk.id=codeRow.getInt(codeRow.getColumnIndex("id"));
					trk.latitude = codeRow.getFloat(codeRow.getColumnIndex("latitude"));
					trk.longitude = codeRow.getFloat(codeRow.getColumnIndex("longitude"));
					trk.timestamp = codeRow.getDouble(codeRow.getColumnIndex("timestamp"));
					trk.speed = codeRow.getFloat(codeRow.getColumnIndex("speed"));
					trk.cog = codeRow.getFloat(codeRow.getColumnIndex("cog"));
					trk.twa = codeRow.getFloat(codeRow.getColumnIndex("twa"));
					trk.tws = codeRow.getFloat(codeRow.getColumnIndex("tws"));
					trk.awa = codeRow.getFloat(codeRow.getColumnIndex("awa"));
					trk.aws = codeRow.getFloat(codeRow.getColumnIndex("aws"));
					trk.pitch = codeRow.getFloat(codeRow.getColumnIndex("pitch"));
					trk.roll = codeRow.getFloat(codeRow.getColumnIndex("roll"));
					trk.internalCompass = codeRow.getFloat(codeRow.getColumnIndex("internalcompass"));
					trk.performance = codeRow.getFloat(codeRow.getColumnIndex("performance"));
					trk.depth_k = codeRow.getFloat(codeRow.getColumnIndex("depth_k"));
					trk.depth_s = codeRow.getFloat(codeRow.getColumnIndex("depth_s"));
					trk.depth_t = codeRow.getFloat(codeRow.getColumnIndex("depth_t"));
					trk.stw = codeRow.getFloat(codeRow.getColumnIndex("speedthroughwater"));
					trk.heading = codeRow.getFloat(codeRow.getColumnIndex("heading"));
					list.add(trk);
					codeRow.moveToNext();
				}
				codeRow.close();
				return list;
			}else {
				codeRow.close();
				return null;
			}
		} catch (Exception e) {}
		return null;
	}
	
	/**
	 * The track row is deleted before its points; if the first delete throws, the points stay in
	 * the table.
	 */
	public void removeTrack(int id){
		
	    try {
	        db.delete("tracks","id="+(id),null);
	        db.delete("trackpoints","track_id="+(id),null);
	    } catch (Exception e) {}		
	}
}
