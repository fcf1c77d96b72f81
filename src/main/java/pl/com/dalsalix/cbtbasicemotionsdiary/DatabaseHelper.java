/*
 * Keeps a diary of emotion ratings in SQLite through one shared SQLiteOpenHelper: quick samples go
 * to EmotionSamples, event and thought records go to EventsSamples, and EmotionsDictionary lists
 * the emotions, each row naming a numeric column present in both sample tables. The private
 * constructor builds any missing tables, columns and time indexes, because onCreate and onUpgrade
 * do nothing. Readers build their SELECT lists from the dictionary names and the schema keys, add
 * date bounds from buildWhereClauses, and read values back by column position, so the select order
 * and the reading code must match. Averages, date lists and day counts merge both sample tables
 * with UNION ALL or UNION.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.common.DateUtils;

import app.settings.AppSettings;
import app.settings.SettingsBase;

import diary.ThoughtRecord;

import model.Choice;
import model.ChoiceList;
import model.Snapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Obtain it through getInstance, since the constructor is private; each method fetches the
 * helper's cached connection through getReadableDatabase or getWritableDatabase when it needs one.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Created lazily by getInstance and kept for the life of the process, so ensureTables runs at
	 * most once per process.
	 */
	private static DatabaseHelper instance;

	/**
	 * The application context stored by getInstance; used only to read the emotion display-name
	 * string resources.
	 */
	protected Context context;
    /**
     * Supplies emotionKeys (the starting emotion column names), sampleFieldKeys (the text columns
     * of the events table) and the two prefixes used as index names; it must be set before any
     * table is created.
     */
    protected SettingsBase schema;
    /** True while a background task works on the database; deleting all data is refused then. */
    public boolean backgroundTaskRunning;

	/**
	 * Database file name and version 1 are fixed here. loadSchema must run before ensureTables,
	 * because creating and filling the tables reads schema.emotionKeys and schema.sampleFieldKeys.
	 */
	private DatabaseHelper(Context c) {
		super(c, "EmotionSaplesDB", null, 1);
        context = c;
        this.schema = this.loadSchema();
        this.ensureTables();
	}

	
   /**
    * Left empty: tables are created in ensureTables, which checks sqlite_master on every
    * construction, so a table that was dropped is rebuilt the next time the helper is constructed.
    */
   @Override
    public void onCreate(SQLiteDatabase db) {
    }

   /**
    * The order matters: the events table must exist before hasColumn probes it, and
    * createEventsTable already calls addEventsColumns, so on a fresh database the probe finds
    * is_event_or_thought and skips a second call. The dictionary is filled only when its table is
    * newly created, so existing rows, including ones added by saveEmotionsDictionary, are left
    * alone.
    */
   private void ensureTables() {
       if (!tableExists(getSamplesTableName()))
           createSamplesTable();
       if (!tableExists(getEventsTableName()))
           createEventsTable();
       // Only is_event_or_thought is probed; when it is present, the three other columns added
       // together with it are taken to be present as well.
       if (!hasColumn("is_event_or_thought",getEventsTableName()))     // sprawdzenie czy juz ma nowe kolumny
           addEventsColumns();
       if (!tableExists(getEmotionsTableName())) {
            createEmotionDictionaryTable();
            fillEmotionDictionary();
       }
       // Both index statements use IF NOT EXISTS, so running them on every construction has no
       // effect once the indexes exist.
       createEventsTimeIndex();
       createSamplesTimeIndex();
   }

   /**
    * LIMIT 0 returns no rows, but the cursor still reports the column names, so the table layout
    * is read without scanning any data. The list lookup is an exact, case-sensitive string match.
    */
   private boolean hasColumn(String key, String table) {
       SQLiteDatabase db = DatabaseHelper.this.getReadableDatabase();
       Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
       if ( null != cursor ) {
           List<String> columns = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));

           cursor.close();
           return columns.contains(key);
       }
       return false;
   }

    /**
     * Returns the emotionName of the row with the highest rowid, or an empty string when the
     * dictionary has no rows or that name is NULL.
     */
    private String getLastEmotionName() {
        String lastName = "";
        String selectQuery = "SELECT emotionName FROM EmotionsDictionary ORDER BY rowid DESC;";

        SQLiteDatabase db = DatabaseHelper.this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst() && !cursor.isNull(0))
            lastName = cursor.getString(0);
        cursor.close();
        return lastName;
    }

    // Increments the trailing digit of the name; a trailing 9 gets a 0 appended instead
    private String nextEmotionName(String name) {
        // Example: "abc3" splits into prefix "abc" and digit 3, giving "abc4"; "abc9" gives
        // "abc90", and "abc90" then gives "abc91". A one-character name has an empty prefix.
        String prefix = name.length() > 1 ? name.substring(0, name.length() - 1) : "";
        // Integer.valueOf throws NumberFormatException when the last character is not a digit, so
        // the last dictionary name must end in a digit.
        int lastDigit = Integer.valueOf(name.substring(name.length() - 1));
        return lastDigit >= 0 && lastDigit < 9 ? prefix.concat(String.valueOf(lastDigit + 1)) : name.concat(String.valueOf(0));
    }

    /**
     * Left empty; the version passed to the constructor is fixed at 1, and schema changes are made
     * in ensureTables and saveEmotionsDictionary instead.
     */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Only 1 counts as true; 0, 2 or -1 all read as false, so showEmotionLogical must be stored as
     * 1 for a shown emotion.
     */
    private boolean intToBoolean(int num) {
        if (num == 1)
            return true;
        else
            return false;
    }

	/**
	 * Synchronized so that two threads calling first at the same moment cannot build two helpers.
	 * The application context is kept rather than the caller's context, so the helper does not
	 * hold on to an Activity; the argument of every later call is ignored.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
	    if (instance == null)
	    	instance = new DatabaseHelper(context.getApplicationContext());
	    return instance;
	}
	    
	    
    /**
     * sqlite_master also holds index rows whose tbl_name is the indexed table, so DISTINCT keeps
     * the count at one per table; any count above zero means the table exists.
     */
    private boolean tableExists(String tableName) {
        int count = 0;
        String selectQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'";

        SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if ( null != cursor )
        {
            count = cursor.getCount();
            cursor.close();
        }
        return count>0;
    }
    
    
	/**
	 * Rewrites the display names of the rows in the given table whose emotionName equals
	 * schema.emotionKeys[0] to [8], taking them from the resources emotion1 to emotion9.
	 * emotionKeys needs at least nine entries or the array access throws. Rows with other names,
	 * such as those added by saveEmotionsDictionary, are not touched, and a key with no matching
	 * row updates nothing.
	 */
	public void updateEmotionNames(String tableName) {
		SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();

		// names in human language
	    ContentValues valuesEmotionNameInHumanLanguage = new ContentValues();
	    String humanLanguage = context.getString(R.string.emotion1);
	    valuesEmotionNameInHumanLanguage.put("emotionNameInHumanLanguage", humanLanguage);	    
	    	    
		String whereClause = "emotionName" + "=?";
		String whereArgs[] = {schema.emotionKeys[0]};
		db.update(tableName, valuesEmotionNameInHumanLanguage, whereClause, whereArgs);
	    
	    
	    ContentValues valuesEmotionNameInHumanLanguage2 = new ContentValues();
	    humanLanguage = context.getString(R.string.emotion2);
	    valuesEmotionNameInHumanLanguage2.put("emotionNameInHumanLanguage", humanLanguage);	    
	    
		String whereClause2 = "emotionName" + "=?";
		String whereArgs2[] = {schema.emotionKeys[1]};
		db.update(tableName, valuesEmotionNameInHumanLanguage2, whereClause2, whereArgs2);
				
		
	    ContentValues valuesEmotionNameInHumanLanguage3 = new ContentValues();
	    humanLanguage = context.getString(R.string.emotion3);
	    valuesEmotionNameInHumanLanguage3.put("emotionNameInHumanLanguage", humanLanguage);	    
	    	    
		String whereClause3 = "emotionName" + "=?";
		String whereArgs3[] = {schema.emotionKeys[2]};
		db.update(tableName, valuesEmotionNameInHumanLanguage3, whereClause3, whereArgs3);
	    
	    
	    ContentValues valuesEmotionNameInHumanLanguage4 = new ContentValues();
	    humanLanguage = context.getString(R.string.emotion4);
	    valuesEmotionNameInHumanLanguage4.put("emotionNameInHumanLanguage", humanLanguage);	    
	    
		String whereClause4 = "emotionName" + "=?";
		String whereArgs4[] = {schema.emotionKeys[3]};
		db.update(tableName, valuesEmotionNameInHumanLanguage4, whereClause4, whereArgs4);


	    
	    ContentValues valuesEmotionNameInHumanLanguage5 = new ContentValues();
	    humanLanguage = context.getString(R.string.emotion5);
	    valuesEmotionNameInHumanLanguage5.put("emotionNameInHumanLanguage", humanLanguage);	    
	    	    
		String whereClause5 = "emotionName" + "=?";
		String whereArgs5[] = {schema.emotionKeys[4]};
		db.update(tableName, valuesEmotionNameInHumanLanguage5, whereClause5, whereArgs5);
	    
	    
	    ContentValues valuesEmotionNameInHumanLanguage6 = new ContentValues();
	    humanLanguage = context.getString(R.string.emotion6);
	    valuesEmotionNameInHumanLanguage6.put("emotionNameInHumanLanguage", humanLanguage);	    
	    
		String whereClause6 = "emotionName" + "=?";
		String whereArgs6[] = {schema.emotionKeys[5]};
		db.update(tableName, valuesEmotionNameInHumanLanguage6, whereClause6, whereArgs6);
		
		
	    ContentValues valuesEmotionNameInHumanLanguage7 = new ContentValues();
	    humanLanguage = context.getString(R.string.emotion7);
	    valuesEmotionNameInHumanLanguage7.put("emotionNameInHumanLanguage", humanLanguage);	    
	    	    
		String whereClause7 = "emotionName" + "=?";
		String whereArgs7[] = {schema.emotionKeys[6]};
		db.update(tableName, valuesEmotionNameInHumanLanguage7, whereClause7, whereArgs7);
	    
	    
	    ContentValues valuesEmotionNameInHumanLanguage8 = new ContentValues();
	    humanLanguage = context.getString(R.string.emotion8);
	    valuesEmotionNameInHumanLanguage8.put("emotionNameInHumanLanguage", humanLanguage);	    
	    
		String whereClause8 = "emotionName" + "=?";
		String whereArgs8[] = {schema.emotionKeys[7]};
		db.update(tableName, valuesEmotionNameInHumanLanguage8, whereClause8, whereArgs8);
		
		
	    ContentValues valuesEmotionNameInHumanLanguage9 = new ContentValues();
	    humanLanguage = context.getString(R.string.emotion9);
	    valuesEmotionNameInHumanLanguage9.put("emotionNameInHumanLanguage", humanLanguage);	    
	    	    
		String whereClause9 = "emotionName" + "=?";
		String whereArgs9[] = {schema.emotionKeys[8]};
		db.update(tableName, valuesEmotionNameInHumanLanguage9, whereClause9, whereArgs9);
	    
	}
    
	
	/**
	 * Inserts one row per schema emotion key, with emotionNumber and emotionSortOrder equal to the
	 * key's index, the shown flag set to 1, and a display name from the resources emotion1 to
	 * emotion9 for indexes 0 to 8. The row order set here is the rowid order that
	 * getEmotionsDictionary returns.
	 */
	public void fillEmotionDictionary() {
        
		SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();
		
		String tableName = getEmotionsTableName();
        String humanLanguage = null;
                                
        for (int i=0; i<schema.emotionKeys.length;i++) {
            ContentValues values = new ContentValues();

            values.put("emotionName", schema.emotionKeys[i]);
            values.put("emotionNumber", i);
            values.put("showEmotionLogical", 1);
            values.put("emotionSortOrder", i);

            switch (i) {
                case 0:
                    humanLanguage = context.getString(R.string.emotion1);
                    break;
                case 1:
                    humanLanguage = context.getString(R.string.emotion2);
                    break;
                case 2:
                    humanLanguage = context.getString(R.string.emotion3);
                    break;
                case 3:
                    humanLanguage = context.getString(R.string.emotion4);
                    break;
                case 4:
                    humanLanguage = context.getString(R.string.emotion5);
                    break;
                case 5:
                    humanLanguage = context.getString(R.string.emotion6);
                    break;
                case 6:
                    humanLanguage = context.getString(R.string.emotion7);
                    break;
                case 7:
                    humanLanguage = context.getString(R.string.emotion8);
                    break;
                case 8:
                    humanLanguage = context.getString(R.string.emotion9);
                    break;
                default:
                    break;
            }
            values.put("emotionNameInHumanLanguage", humanLanguage);

            Log.d("CBT humanName: ", humanLanguage);

            // insert, unlike insertOrThrow, returns -1 on failure, for example on a duplicate
            // emotionName key, and the loop goes on with the next key.
            db.insert(tableName, null, values);
        }    
        
	 }

    // Updates known emotions; unknown ones get new columns in both sample tables and a dictionary row
    public void saveEmotionsDictionary(ChoiceList emotions) {
        SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();

        String tableName = getEmotionsTableName();

        // Each Choice maps to a row as follows: id to emotionNumber, name to emotionName, key to
        // emotionNameInHumanLanguage, selected to showEmotionLogical, and index to
        // emotionSortOrder.
        for (int i = 0; i < emotions.size(); i++) {
            int number = emotions.get(i).getId();
            String name = emotions.get(i).getName();
            String displayName = emotions.get(i).getKey();
            boolean displayed = emotions.get(i).isSelected();
            int sortOrder = emotions.get(i).getIndex();

            Cursor cursor = db.rawQuery("SELECT emotionName FROM " + tableName + " WHERE emotionName = ?",
                    new String[]{String.valueOf(name)});
            // The lookup is parameterised; a Choice counts as known only if a row with a non-null
            // emotionName equal to its name exists.
            boolean known = cursor.moveToFirst() && !cursor.isNull(0);
            cursor.close();
            // For a known emotion only the sort order and the shown flag change; emotionNumber and
            // the display name stay as stored. ContentValues binds the boolean as 1 or 0, which
            // intToBoolean reads back.
            if (known) {
                ContentValues values = new ContentValues();
                values.put("emotionName", name);
                values.put("emotionSortOrder", sortOrder);
                values.put("showEmotionLogical", displayed);
                db.update(tableName, values, "emotionName" + " = ? ", new String[]{name});
            } else {
                // The new column name continues the sequence from the last dictionary row, so it
                // relies on rowid order. Both sample tables get the column with default 0, so
                // existing rows read the new emotion as 0. If the column already exists, execSQL
                // throws and the dictionary row is not inserted. The row stores the column name, as
                // the selects on the sample tables read dictionary names as columns.
                String columnName = nextEmotionName(getLastEmotionName());
                db.execSQL("ALTER TABLE " + getSamplesTableName() + " ADD COLUMN " + columnName + " INTEGER default 0;");
                db.execSQL("ALTER TABLE " + getEventsTableName() + " ADD COLUMN " + columnName + " INTEGER default 0;");

                ContentValues values = new ContentValues();
                values.put("emotionName", columnName);
                values.put("emotionNumber", number);
                values.put("emotionNameInHumanLanguage", displayName);
                values.put("emotionSortOrder", sortOrder);
                values.put("showEmotionLogical", displayed);
                db.insert(tableName, null, values);
            }
        }
    }
    
	/**
	 * Every key in the snapshot's value map must be an existing column of EmotionSamples; an
	 * unknown key or another failed insert throws an SQLException and stores nothing. Time is stored as text and range
	 * queries read it through date(), so it must be in a form SQLite's date functions accept.
	 */
	public void insertSample(Snapshot snap) {
		ContentValues values = new ContentValues();
		    
		values.put("time", snap.getDateString());
		 
		// Each weight key is used directly as a column name. The weights are floats going into
		// INTEGER columns, so SQLite's type affinity stores 3.0 as the integer 3 while 2.5 stays a
		// real; getFloat reads both back.
		for (String key : snap.getWeights().keySet())
			values.put(key, snap.getWeights().get(key));
		    
	    SQLiteDatabase db = this.getWritableDatabase();
		db.insertOrThrow("EmotionSamples", null, values);
	}

    /**
     * Positions are fixed: sampleFieldKeys[0] to [3] take getEvent, getBehaviour, getCircumstances
     * and getRemarks; the column named behaviour takes getThought, the column named thought takes
     * getBodySensation, and thought_belief takes the intensity. updateEvent and every reader rely
     * on this same mapping. sampleFieldKeys needs at least four entries, and each text must be
     * non-null, since sanitize calls replace on it.
     */
    public void insertEvent(ThoughtRecord event) {
        ContentValues values = new ContentValues();

        values.put("time", event.getDateString());
        values.put("is_event_or_thought", event.getType());                               // Event or Thought
        values.put(schema.sampleFieldKeys[0],sanitize(event.getEvent()));
        values.put(schema.sampleFieldKeys[1],sanitize(event.getBehaviour()));
        values.put(schema.sampleFieldKeys[2],sanitize(event.getCircumstances()));
        values.put(schema.sampleFieldKeys[3],sanitize(event.getRemarks()));
        values.put("behaviour",sanitize(event.getThought()));
        values.put("thought",sanitize(event.getBodySensation()));
        values.put("thought_belief",event.getIntensity());

        for (String key : event.getWeights().keySet()) {         // emotion values
            values.put(key, event.getWeights().get(key));
        }

        SQLiteDatabase db = this.getWritableDatabase();
        // insert returns the new row id, or -1 on failure, but that value is not passed back to
        // the caller.
        db.insert("EventsSamples", null, values);
    }


    /**
     * emotionName is the primary key, so the dictionary cannot hold two rows for one column name.
     * getReadableDatabase normally returns the same writable connection as getWritableDatabase,
     * which is why execSQL can create tables through it here and in the other create methods.
     */
    public void createEmotionDictionaryTable() {
 	    String tbName = getEmotionsTableName();
	    String CREATE_EMOTIONS_TABLE = "CREATE TABLE " +tbName +
                "("
                + "emotionName" + " TEXT PRIMARY KEY,"                     // name of the column in the sample tables
                + "emotionNumber" + " INTEGER,"
                + "emotionNameInHumanLanguage" + " TEXT,"                  // display name
                + "showEmotionLogical" + " INTEGER default TRUE,"
                + "emotionSortOrder" + " INTEGER"
                + ");";

	    Log.d("CBT createEmotionDictionaryTable: ", CREATE_EMOTIONS_TABLE);
	    SQLiteDatabase db = this.getReadableDatabase();
	    db.execSQL(CREATE_EMOTIONS_TABLE);
	}
	    
	
	/**
	 * Example: emotionKeys {a, b} gives CREATE TABLE EmotionSamples(id INTEGER PRIMARY KEY, time
	 * TEXT, a INTEGER default 0, b INTEGER default 0);. Each key is preceded by a comma, so the
	 * column list stays valid for any number of keys. id INTEGER PRIMARY KEY aliases the rowid, so
	 * SQLite assigns it on insert.
	 */
	public void createSamplesTable() {
        StringBuilder sb = new StringBuilder();
		for (String key : schema.emotionKeys) {
			sb.append(", ");
			sb.append(key);
			sb.append(" INTEGER default 0");
		}
	    String CREATE_SAMPLES_TABLE = "CREATE TABLE " + getSamplesTableName() +
                "(" +
                "id" + " INTEGER PRIMARY KEY, " +
                "time" + " TEXT"
                + sb + ");";
	    Log.d("CBT createSamplesTable", CREATE_SAMPLES_TABLE);
	    SQLiteDatabase db = this.getReadableDatabase();
	    db.execSQL(CREATE_SAMPLES_TABLE);
	}
	    
	
	/**
	 * Builds id, time, one TEXT column per sampleFieldKeys entry and one INTEGER column per
	 * emotion key, then appends is_event_or_thought, behaviour, thought and thought_belief through
	 * addEventsColumns. The readers select columns by name in their own order, so this physical
	 * order does not affect their position arithmetic.
	 */
	public void createEventsTable() {
        StringBuilder emotionsSb = new StringBuilder();     // Items from emotions dictionary
        StringBuilder flagsSb = new StringBuilder();
        for (String flag : schema.sampleFieldKeys) {
            flagsSb.append(", ");
            flagsSb.append(flag);
            flagsSb.append(" TEXT");
        }
		for (String key : schema.emotionKeys) {
			emotionsSb.append(", ");
			emotionsSb.append(key);
			emotionsSb.append(" INTEGER default 0");
		}
	    String CREATE_EVENTS_TABLE = "CREATE TABLE "+getEventsTableName() +
                "(" + "id" + " INTEGER PRIMARY KEY, " + "time" + " TEXT"
                + flagsSb + emotionsSb + ");";
	    Log.d("CBT createEventsTable:", CREATE_EVENTS_TABLE);
	    SQLiteDatabase db = this.getReadableDatabase();
	    db.execSQL(CREATE_EVENTS_TABLE);

        addEventsColumns();
	}

    /**
     * Each ALTER runs separately; if one fails, for example because its column already exists,
     * execSQL throws and the columns after it are not added. ensureTables calls it only when
     * is_event_or_thought is missing.
     */
    private void addEventsColumns() {
        String updateTable;
        SQLiteDatabase db = this.getWritableDatabase();

        updateTable = "ALTER TABLE "+getEventsTableName()+" ADD COLUMN "+ "is_event_or_thought" + " INTEGER default 0;";
        Log.d("CBT updateTable", updateTable);
        db.execSQL(updateTable);

        updateTable = "ALTER TABLE "+getEventsTableName()+" ADD COLUMN "+ "behaviour" + " TEXT default \"\";";
        Log.d("CBT updateTable", updateTable);
        db.execSQL(updateTable);

        updateTable = "ALTER TABLE "+getEventsTableName()+" ADD COLUMN "+ "thought" + " TEXT default \"\";";
        Log.d("CBT updateTable", updateTable);
        db.execSQL(updateTable);

        updateTable = "ALTER TABLE "+getEventsTableName()+" ADD COLUMN "+ "thought_belief" + " INTEGER default 0;";
        Log.d("CBT updateTable", updateTable);
        db.execSQL(updateTable);
    }

    /**
     * The index takes its name from schema.eventsTablePrefix and covers the time column used for
     * ordering.
     */
    private void createEventsTimeIndex() {
        String indexName = schema.eventsTablePrefix;
        String CREATE_EVENTS_TIME_INDEX = "CREATE INDEX IF NOT EXISTS "+indexName +" ON "+ getEventsTableName() +" ("+ "time" +" );";
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(CREATE_EVENTS_TIME_INDEX);
    }

    /**
     * Named by schema.emotionTablePrefix; with IF NOT EXISTS the statement is skipped when an
     * index of that name already exists on any table, so this prefix must differ from
     * eventsTablePrefix for both tables to get an index.
     */
    private void createSamplesTimeIndex() {
        String indexName = schema.emotionTablePrefix;
        String CREATE_SAMPLES_TIME_INDEX = "CREATE INDEX IF NOT EXISTS "+indexName +" ON "+ getSamplesTableName() +" ("+ "time" +" );";
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(CREATE_SAMPLES_TIME_INDEX);
    }

	/**
	 * Reads every dictionary emotion, shown or not. Example with names {a, b} and both bounds:
	 * SELECT id, time, a, b FROM the given table WHERE date(time) >= 'from' AND date(time) <= 'to'
	 * ORDER BY time ASC. date() cuts each stored time to its day, so both bounds are whole days
	 * and inclusive. A null bound leaves that side open, and with both null there is no WHERE. The
	 * table must contain every dictionary column.
	 */
	public List<Snapshot> getSamples(String from, String to, String table) {
		List<Snapshot> samples = new ArrayList<Snapshot>();

        HashMap<WhereClausePart, String> clauses;
        clauses = buildWhereClauses(from, to, "date(", ")", ComparisonMode.weak);

        StringBuilder sb = new StringBuilder();
        sb.append("id"+", ");
        sb.append("time"+", ");
        String[] namesEmotions = getEmotionsDictionary().names();
        for (String name : namesEmotions) {
            sb.append(name);
            sb.append(", ");
        }

        // substring drops the trailing ", "; columns 0 and 1 are id and time, so emotion i is read
        // from column i + 2.
        String selectQuery = "SELECT "
                + sb.substring(0, sb.length() - 2)      // id, time, emotions
                + " FROM "+table
                + clauses.get(WhereClausePart.whereWord)
                + clauses.get(WhereClausePart.infLimit)
                + clauses.get(WhereClausePart.andWord)
                + clauses.get(WhereClausePart.supLimit)
                + " ORDER BY "+"time"+" ASC";

        SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		
		// An empty result leaves the list empty. A row whose Snapshot constructor throws is logged
		// and skipped, and the remaining rows are still read.
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			do {
				HashMap<String, Float> values = new HashMap<String, Float>();

				for (int i=0 ; i<namesEmotions.length; i++) {
					values.put(namesEmotions[i], cursor.getFloat(i+2));
                }

				try { samples.add(new Snapshot(cursor.getInt(0), cursor.getString(1), values)); }
                catch (Exception e) { e.printStackTrace(); }
			} while (cursor.moveToNext());
       }
		cursor.close();

		return samples;
	}

    /**
     * Works like getSamples, but only shown emotions are selected and put in each map, so a hidden
     * emotion is absent rather than zero. With limitRows the result is cut to the seven earliest
     * rows of the range, because the order is ascending.
     */
    public List<Snapshot> getSamplesOrdered(String from, String to, String table, boolean limitRows) {
        List<Snapshot> samples = new ArrayList<Snapshot>();

        StringBuilder sb = new StringBuilder();
        sb.append("id"+", ");
        sb.append("time"+", ");
        String[] namesEmotions = getEmotionsDictionary().selectedNames();
        for (String name : namesEmotions) {
            sb.append(name);
            sb.append(", ");
        }

        HashMap<WhereClausePart, String> clauses;
        clauses = buildWhereClauses(from, to, "date(", ")", ComparisonMode.weak);

        StringBuilder sbb = new StringBuilder("SELECT ");
        sbb.append(sb.substring(0, sb.length() - 2));  // id, time, emotions
        sbb.append(" FROM "+table);
        sbb.append(clauses.get(WhereClausePart.whereWord));
        sbb.append(clauses.get(WhereClausePart.infLimit));
        sbb.append(clauses.get(WhereClausePart.andWord));
        sbb.append(clauses.get(WhereClausePart.supLimit));
        sbb.append(" ORDER BY time ASC");

        if (limitRows) {
            sbb.append(" LIMIT ");
            sbb.append(7);
        }

        String selectQuery = sbb.toString();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            do {
                HashMap<String, Float> values = new HashMap<String, Float>();

                for (int i=0 ; i<namesEmotions.length; i++) {
                    values.put(namesEmotions[i], cursor.getFloat(i+2));
                }

                try { samples.add(new Snapshot(cursor.getInt(0), cursor.getString(1), values)); }
                catch (Exception e) { e.printStackTrace(); }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return samples;
    }

    /**
     * order must be exactly "ASC" or "DESC"; any other string returns an empty list without
     * querying, and null throws NullPointerException from the string switch.
     */
    public List<ThoughtRecord> getEvents(String from, String to, String table, String order, boolean limitRows) {
        List<ThoughtRecord> events = new ArrayList<ThoughtRecord>();

        String sqlOrder = " ORDER BY ";
        switch (order) {
            case "ASC":
                sqlOrder += "time" + " ASC";
                break;
            case "DESC":
                sqlOrder += "time" + " DESC";
                break;
            default: return events;
        }

        HashMap<WhereClausePart, String> clauses;
        clauses = buildWhereClauses(from, to, "date(", ")", ComparisonMode.weak);

        // Select order: 0 id, 1 time, 2 is_event_or_thought, then the sampleFieldKeys text
        // columns, then behaviour, thought and thought_belief, then every dictionary emotion.
        StringBuilder sb = new StringBuilder();
        sb.append("id"+", ");
        sb.append("time"+", ");
        sb.append("is_event_or_thought"+", ");                  // Event or Thought
        for (String flag : schema.sampleFieldKeys) {
            sb.append(flag);
            sb.append(", ");
        }
        sb.append("behaviour"+", ");
        sb.append("thought"+", ");
        sb.append("thought_belief"+", ");
        String[] namesEmotions = getEmotionsDictionary().names();
        for (String name : namesEmotions) {
            sb.append(name);
            sb.append(", ");
        }

        StringBuilder sbb = new StringBuilder("SELECT ");
        sbb.append(sb.substring(0, sb.length() - 2));
        sbb.append(" FROM "+table);
        sbb.append(clauses.get(WhereClausePart.whereWord));
        sbb.append(clauses.get(WhereClausePart.infLimit));
        sbb.append(clauses.get(WhereClausePart.andWord));
        sbb.append(clauses.get(WhereClausePart.supLimit));
        sbb.append(sqlOrder);

        if (limitRows) {
            sbb.append(" LIMIT ");
            sbb.append(7);
        }

        String selectQuery = sbb.toString();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            do {
                HashMap<String, Float> values = new HashMap<>();

                for (int i=0 ; i<namesEmotions.length; i++) {
                    // Emotion i comes after the three leading columns, the field-key columns and
                    // the three trailing text and belief columns; with four field keys the first
                    // emotion is at 0 + 3 + 4 + 3 = 10.
                    values.put(namesEmotions[i], cursor.getFloat(i + 3 + schema.sampleFieldKeys.length + 3));   // emotions follow the text columns
                }

                // The fixed positions 3 to 9 match the select only when sampleFieldKeys has
                // exactly four entries: then 3 to 6 are the four field texts, 7 is behaviour, 8 is
                // thought and 9 is thought_belief, read as an int.
                try {   events.add(new ThoughtRecord( cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                                                        cursor.getString(3), cursor.getString(4), cursor.getString(5),
                                                        cursor.getString(6), cursor.getString(7), cursor.getString(8),
                                                        cursor.getInt(9), values ));
                } catch (Exception e) { e.printStackTrace(); }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return events;
    }


    /*Zwraca kursor do obslugi listy zdarzen
    */
    public Cursor getEventsCursor(String from, String to, String table, String order) {

        // Returns null for an order other than "ASC" or "DESC". The caller owns the returned
        // cursor and must close it. id is renamed _id because Android's CursorAdapter requires a
        // column with that name. Only id, time, the record type, the first field-key column and
        // the thought column are selected; per insertEvent, thought holds the body-sensation text.
        String sqlOrder = " ORDER BY ";
        switch (order) {
            case "ASC":
                sqlOrder += "time" + " ASC";
                break;
            case "DESC":
                sqlOrder += "time" + " DESC";
                break;
            default: return null;
        }

        HashMap<WhereClausePart, String> clauses;
        clauses = buildWhereClauses(from, to, "date(", ")", ComparisonMode.weak);

        StringBuilder sb = new StringBuilder();
        sb.append("id"+" AS _id, ");
        sb.append("time"+", ");
        sb.append("is_event_or_thought"+", ");           // Event or Thought
        sb.append(schema.sampleFieldKeys[0]+", ");
        sb.append("thought"+", ");

        StringBuilder sbb = new StringBuilder("SELECT ");
        sbb.append(sb.substring(0, sb.length() - 2));
        sbb.append(" FROM "+table);
        sbb.append(clauses.get(WhereClausePart.whereWord));
        sbb.append(clauses.get(WhereClausePart.infLimit));
        sbb.append(clauses.get(WhereClausePart.andWord));
        sbb.append(clauses.get(WhereClausePart.supLimit));
        sbb.append(sqlOrder);

        String selectQuery = sbb.toString();
        SQLiteDatabase db = this.getWritableDatabase();

        return db.rawQuery(selectQuery, null);
    }


    /**
     * Finds the nearest event strictly before or after the given one, or null at either end. The
     * bounds use "(" and ")" instead of date(), so full time values are compared, not days. Events
     * with exactly the same time as current are skipped. LIMIT 1, with DESC for PREVIOUS and ASC for
     * NEXT, picks the closest.
     */
    public ThoughtRecord getNeighbourEvent(ThoughtRecord current, Direction dir) {

        String table = getEventsTableName();

        String sqlOrder=" ORDER BY ";

        SQLiteDatabase db = this.getReadableDatabase();

        HashMap<WhereClausePart, String> clauses;
        switch (dir) {
            case PREVIOUS:
                // For PREVIOUS the clause is WHERE (time) < 'current time' sorted DESC; NEXT uses
                // (time) > and ASC. These are text comparisons, so they follow chronological order
                // only when every stored time uses one fixed-width format.
                clauses = buildWhereClauses(null, current.getDateString(), "(", ")", ComparisonMode.sharp);

                sqlOrder += ("time" + " DESC");
                break;
            case NEXT:
                clauses = buildWhereClauses(current.getDateString(), null, "(", ")", ComparisonMode.sharp);

                sqlOrder += ("time" + " ASC");
                break;
            default:
                throw new IllegalArgumentException("Wrog direction");
        }


        StringBuilder sb = new StringBuilder();
        sb.append("id"+", ");
        sb.append("time"+", ");
        sb.append("is_event_or_thought"+", ");                  // Event or Thought
        for (String flag : schema.sampleFieldKeys) {
            sb.append(flag);
            sb.append(", ");
        }
        sb.append("behaviour"+", ");
        sb.append("thought"+", ");
        sb.append("thought_belief"+", ");
        String[] namesEmotions = getEmotionsDictionary().names();
        for (String name : namesEmotions) {
            sb.append(name);
            sb.append(", ");
        }

        StringBuilder sbb = new StringBuilder("SELECT ");
        sbb.append(sb.substring(0, sb.length() - 2));
        sbb.append(" FROM "+table);
        sbb.append(clauses.get(WhereClausePart.whereWord));
        sbb.append(clauses.get(WhereClausePart.infLimit));
        sbb.append(clauses.get(WhereClausePart.andWord));
        sbb.append(clauses.get(WhereClausePart.supLimit));
        sbb.append(sqlOrder);
        sbb.append(" LIMIT 1");
        String selectQuery = sbb.toString();

        ThoughtRecord event = null;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Same column layout and positions as getEvents. With no neighbour the cursor is empty and
        // null is returned; a constructor failure is logged and also yields null.
        if (cursor.moveToFirst() && !cursor.isNull(0)) {

                HashMap<String, Float> values = new HashMap<>();

                for (int i=0 ; i<namesEmotions.length; i++) {
                    values.put(namesEmotions[i], cursor.getFloat(i + 3 + schema.sampleFieldKeys.length + 3));
                }

                try {
                    event = new ThoughtRecord( cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5),
                            cursor.getString(6), cursor.getString(7), cursor.getString(8),
                            cursor.getInt(9), values );
                } catch (Exception e) { e.printStackTrace(); }

        }
        cursor.close();
        return event;
    }


    /**
     * Reads one row by primary key, with emotions in dictionary order starting at position 3 +
     * sampleFieldKeys.length + 3, as in getEvents. Returns null when no row has that id or when
     * the constructor throws.
     */
    public ThoughtRecord getEvent(int eventId) {
        SQLiteDatabase db = DatabaseHelper.this.getReadableDatabase();

        StringBuilder sb = new StringBuilder();
        sb.append("id"+", ");
        sb.append("time"+", ");
        sb.append("is_event_or_thought"+", ");                  // Event or Thought
        for (String flag : schema.sampleFieldKeys) {
            sb.append(flag);
            sb.append(", ");
        }
        sb.append("behaviour"+", ");
        sb.append("thought"+", ");
        sb.append("thought_belief"+", ");

        ChoiceList emotions = getEmotionsDictionary();
        for (int i=0; i<emotions.size(); i++) {
            sb.append(emotions.get(i).getName());
            sb.append(", ");
        }

        String selectQuery = "SELECT "
                + sb.substring(0, sb.length() - 2)
                + " FROM "+ getEventsTableName()
                + " WHERE id="+String.valueOf(eventId);

        ThoughtRecord event= null;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            HashMap<String, Float> values = new HashMap<>();

            for (int i=0 ; i<emotions.size(); i++) {
                values.put(emotions.get(i).getName(), cursor.getFloat(i + 3 + schema.sampleFieldKeys.length + 3));
            }

            try { event = new ThoughtRecord( cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5),
                    cursor.getString(6), cursor.getString(7), cursor.getString(8),
                    cursor.getInt(9), values );
            }
            catch (Exception e) { e.printStackTrace(); }

            cursor.close();
            return event;
        }
        cursor.close();
        return null;
    }
	
	
	
	/**
	 * Rows come in rowid order, which is insertion order, not emotionSortOrder; getEvent builds
	 * its column list in this order. Each Choice gets emotionNumber, the column name, the display
	 * name, the shown flag through intToBoolean, and the sort order. An empty table gives an empty
	 * list.
	 */
	public ChoiceList getEmotionsDictionary() {
		SQLiteDatabase db = DatabaseHelper.this.getReadableDatabase();

        ChoiceList emotions = new ChoiceList();
        StringBuilder sb = new StringBuilder("SELECT ");
        sb.append("emotionNumber"+",");
        sb.append("emotionName"+",");
        sb.append("emotionNameInHumanLanguage"+",");
        sb.append("showEmotionLogical"+",");
        sb.append("emotionSortOrder"+" FROM ");
        sb.append("EmotionsDictionary");
        String selectQuery = sb.append(" ORDER BY ROWID;").toString();

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst() && !cursor.isNull(0)) {
            do {
                emotions.add(new Choice(cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        intToBoolean(cursor.getInt(3)),     // displayed
                        cursor.getInt(4)));
            } while (cursor.moveToNext());
        }
		cursor.close();
		return emotions;
	}

	/**
	 * Averages each shown emotion over both sample tables: the inner query selects time and the
	 * shown emotion columns from each table, UNION ALL keeps every row, and the outer WHERE
	 * filters on the merged time column. Example: one sample with a = 2 and one event with a = 4
	 * on the same day give a = 3. At least one emotion must be shown, since trimming the comma
	 * from an empty builder throws.
	 */
	public HashMap<String, Float> getAverageEmotions(String from, String to) {        //from = yyyy-MM-dd to= yyyy-MM-dd
		
		SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();

        StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
        String[] selectedNames = getEmotionsDictionary().selectedNames();

        HashMap<String, Float> emotions = new HashMap<String, Float>();         //Averages

		for (String name : selectedNames) {
			sb.append(name);
			sb.append(", ");
		}
		for (String name : selectedNames) {
			sb2.append(" avg(");
			sb2.append(name);
			sb2.append("), ");
		}

        HashMap<WhereClausePart, String> clauses;
        clauses = buildWhereClauses(from, to, "date(", ")", ComparisonMode.weak);

        StringBuilder bld = new StringBuilder("SELECT ");
        bld.append(sb2.substring(0, sb2.length() -2));
        bld.append(" FROM ( SELECT "+ "time" +", ");
        bld.append(sb.substring(0, sb.length() -2));
        bld.append(" FROM "+ getSamplesTableName() +" UNION ALL");
        bld.append(" SELECT "+ "time" +", ");
        bld.append(sb.substring(0, sb.length() -2));
        bld.append(" FROM "+getEventsTableName() +" ) " );
        bld.append(clauses.get(WhereClausePart.whereWord));
        bld.append(clauses.get(WhereClausePart.infLimit));
        bld.append(clauses.get(WhereClausePart.andWord));
        bld.append(clauses.get(WhereClausePart.supLimit));

        String selectQuery = bld.toString();

        Cursor cursor = db.rawQuery(selectQuery, null);

        float[] averages;

		// An aggregate over no rows still returns one row holding NULLs, so this isNull check is
		// what leaves the map empty when the range has no data. Android's getFloat reads any other
		// NULL column as 0.
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
            averages = new float[selectedNames.length];
			for (int i = 0; i < averages.length; i++) {
				averages[i] = cursor.getFloat(i);
			}
			cursor.close();
			for (int i = 0; i < selectedNames.length; i++) {
				String key = selectedNames[i];
                emotions.put(key, averages[i]);
			}
        } else {
			cursor.close();
		}
		return emotions;
	}

    /**
     * sqlFunction is written into the SQL as given, so any one-argument SQL aggregate works; with
     * "max" and shown names {a, b} the query is SELECT max (a), max (b) FROM the table plus the
     * bounds. Names come from selectedNamesByIndex, and results are paired with them by position.
     * Only the first column's NULL is checked.
     */
    public HashMap<String, Float> getAggregatedEmotions(String sqlFunction, String from, String to, String table) {
        StringBuilder sb = new StringBuilder();
        String[] selectedNames = getEmotionsDictionary().selectedNamesByIndex();
        for (String name : selectedNames) {
            sb.append(" ");
            sb.append(sqlFunction);
            sb.append(" (");
            sb.append(name);
            sb.append("), ");
        }
        sb = new StringBuilder(sb.substring(0, sb.length() - 2));   //min (Emotion1), max (Emotion2)

        HashMap<WhereClausePart, String> clauses;
        clauses = buildWhereClauses(from, to, "date(", ")", ComparisonMode.weak);

        StringBuilder sbb = new StringBuilder("SELECT ");
        sbb.append(sb);
        sbb.append(" FROM "+table);
        sbb.append(clauses.get(WhereClausePart.whereWord));
        sbb.append(clauses.get(WhereClausePart.infLimit));
        sbb.append(clauses.get(WhereClausePart.andWord));
        sbb.append(clauses.get(WhereClausePart.supLimit));

        String selectQuery = sbb.toString();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        HashMap<String, Float> emotions = new HashMap<>();
        float[] aggregates;

        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            aggregates = new float[selectedNames.length];
            for (int i = 0; i < aggregates.length; i++) {
                aggregates[i] = cursor.getFloat(i);
            }

            for (int i = 0; i < selectedNames.length; i++) {
                String key = selectedNames[i];
                emotions.put(key, aggregates[i]);
            }
        }
        cursor.close();
        return emotions;
    }

    /**
     * Averages shown emotions per day, week or month over both tables. Each inner row carries
     * aggrFun, the bucket key from granularityExpression, and its day from date(time). The outer
     * query filters on time, groups by the key and sorts by it, so buckets come out in time order.
     * Column 0 is the date and averages start at column 1, hence ++column.
     */
    public List<Snapshot> getAverageSnapshots(String from, String to, Granularity gran) {
        SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();

        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        String[] selectedNames = getEmotionsDictionary().selectedNames();
        List<Snapshot> snaps = new ArrayList<Snapshot>();

        for (String name : selectedNames) {
            sb.append(name);
            sb.append(", ");
        }
        for (String name : selectedNames) {
            sb2.append(" avg(");
            sb2.append(name);
            sb2.append("), ");
        }

        HashMap<WhereClausePart, String> clauses;
        clauses = buildWhereClauses(from, to, "date(", ")", ComparisonMode.weak);

        String aggrFun = granularityExpression(gran);
        String aggrWord = " GROUP BY aggrFun ORDER BY aggrFun ASC";

        StringBuilder bld = new StringBuilder("SELECT date, ");
        bld.append(sb2.substring(0, sb2.length() -2));
        // date is not aggregated, so SQLite takes it from one row of the bucket; for WEEK or MONTH
        // it can be any day in that bucket, and toStartOfDay turns it into the start of that day.
        bld.append(" FROM ( SELECT "+aggrFun+" as aggrFun, date(time) as date, time, ");
        bld.append(sb.substring(0, sb.length() -2));
        bld.append(" FROM EmotionSamples UNION ALL");
        bld.append(" SELECT "+aggrFun+" as aggrFun, date(time) as date, time, ");
        bld.append(sb.substring(0, sb.length() -2));
        bld.append(" FROM EventsSamples ) " );
        bld.append(clauses.get(WhereClausePart.whereWord));
        bld.append(clauses.get(WhereClausePart.infLimit));
        bld.append(clauses.get(WhereClausePart.andWord));
        bld.append(clauses.get(WhereClausePart.supLimit));
        bld.append(aggrWord);

        String selectQuery = bld.toString();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // Numbers the snapshots 0, 1, 2 in result order and is passed as the Snapshot's first
        // argument, where the other readers pass the row id.
        int bucket=0;

        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            do {
                HashMap<String, Float> emotions = new HashMap<String, Float>();         //Averages
                int column=0;
                for (String key : selectedNames) {
                    emotions.put(key, cursor.getFloat(++column));
                }
                try {
                    // A snapshot whose constructor or date conversion throws is logged and
                    // skipped, but bucket still advances, leaving a gap in the numbering.
                    snaps.add(new Snapshot(bucket, DateUtils.toStartOfDay(cursor.getString(0)), emotions )); } catch (Exception e) { e.printStackTrace(); }
                bucket++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return snaps;
    }

    /**
     * Returns one date per bucket across both tables. UNION drops duplicate (bucket, date, time)
     * rows before grouping, which does not change the result. The date is a bare column, as in
     * getAverageSnapshots.
     */
    public List<String> getDates(String from, String to, Granularity gran) {

        List<String> dates = new ArrayList<String>();
        HashMap<WhereClausePart, String> clauses;

        clauses = buildWhereClauses(from, to, "date(", ")", ComparisonMode.weak);

        String aggrFun = granularityExpression(gran);
        String aggrWord = " GROUP BY aggrFun ORDER BY aggrFun ASC";
        StringBuilder bld = new StringBuilder("SELECT date");
       bld.append(" FROM ( SELECT "+aggrFun+" as aggrFun, date(time) as date, time ");
       bld.append(" FROM "+getSamplesTableName() +" UNION SELECT "+aggrFun+" as aggrFun, date(time) as date, time");
       bld.append(" FROM "+getEventsTableName() +" ) " );
        bld.append(clauses.get(WhereClausePart.whereWord));
        bld.append(clauses.get(WhereClausePart.infLimit));
        bld.append(clauses.get(WhereClausePart.andWord));
        bld.append(clauses.get(WhereClausePart.supLimit));
        bld.append(aggrWord);

        String selectQuery = bld.toString();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            do {
                dates.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dates;
    }



    /**
     * Counts the distinct days with any entry in either table within the inclusive range. UNION
     * first merges equal times from the two tables, distinct(date(time)) then keeps one row per
     * day, and getCount counts those rows; three entries spread over two days give 2.
     */
    public int countDays(String from, String to) {

        HashMap<WhereClausePart, String> clauses;
        clauses = buildWhereClauses(from, to, "date(", ")", ComparisonMode.weak);

        StringBuilder bld = new StringBuilder("SELECT distinct(date(time))");
        bld.append( " FROM ( SELECT time ");
        bld.append(" FROM "+ getSamplesTableName() +" UNION SELECT time");
        bld.append(" FROM "+getEventsTableName() +" ) " );
        bld.append(clauses.get(WhereClausePart.whereWord));
        bld.append(clauses.get(WhereClausePart.infLimit));
        bld.append(clauses.get(WhereClausePart.andWord));
        bld.append(clauses.get(WhereClausePart.supLimit));


        String selectQuery = bld.toString();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        int dayCount;
        dayCount= cursor.getCount();

        cursor.close();
        return dayCount;
    }

	
    /**
     * Returns the earliest (BEGIN) or latest (END) time across both tables, cut at the first
     * space, so a time stored as a date, a space and a clock time yields just the date. min and
     * max compare text, which is chronological only for a fixed-width format. Returns null when
     * both tables are empty, because min and max over no rows give NULL.
     */
    public String getDateBound(RangeBound bound) {
        String minMax = null;
        String dateBound;

        switch (bound) {
            case BEGIN:
                minMax = "min";
                break;
            case END:
                minMax = "max";
                break;
            default:
                break;
        }

        SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();
        StringBuilder sqlStr = new StringBuilder("SELECT ");
        sqlStr.append(minMax);
        sqlStr.append("("+"time"+") FROM (");
        sqlStr.append("SELECT "+"time"+" from "+ getSamplesTableName() +" UNION ALL ");
        sqlStr.append(" SELECT ");
        sqlStr.append("time"+" from "+getEventsTableName() +")");
        String selectQuery = sqlStr.toString();

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            dateBound = cursor.getString(0).split(" ")[0];
        } else
            dateBound = null;
        cursor.close();

        return dateBound;
    }

    /**
     * Uses SELECT * with the same inclusive day bounds; the count comes from getCount, which makes
     * the cursor step through the whole result. The table must have a time column.
     */
    public int countRows(String from, String to, String table) {
        int rowCount=0;
        HashMap<WhereClausePart, String> clauses;
        clauses = buildWhereClauses(from, to, "date(", ")", ComparisonMode.weak);

        StringBuilder sb = new StringBuilder("SELECT * FROM ");
        sb.append(table);
        sb.append(clauses.get(WhereClausePart.whereWord));
        sb.append(clauses.get(WhereClausePart.infLimit));
        sb.append(clauses.get(WhereClausePart.andWord));
        sb.append(clauses.get(WhereClausePart.supLimit));

        String selectQuery = sb.toString();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        rowCount = cursor.getCount();
        cursor.close();
        return rowCount;
    }

    /**
     * Maps true to 1 and false to 0, the values intToBoolean reads back.
     */
    protected int booleanToInt(boolean b) {
        return b ? 1 : 0;
    }
	    
    /**
     * Returns the number of deleted rows: 1 for an existing id, 0 otherwise, since id is the
     * primary key.
     */
    public int deleteEvent(int eventId) {
        SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();
        return db.delete("EventsSamples", "id"+" = "+String.valueOf(eventId), null);
    }

    /**
     * Writes the same columns with the same mapping as insertEvent, except is_event_or_thought, so
     * a record keeps its type. Emotion columns missing from the weights map keep their stored
     * values. Returns the number of updated rows, 0 when the id does not exist.
     */
    public int updateEvent(int eventId, ThoughtRecord event) {
        SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("time", event.getDateString());
        values.put(schema.sampleFieldKeys[0], sanitize(event.getEvent()));
        values.put(schema.sampleFieldKeys[1], sanitize(event.getBehaviour()));
        values.put(schema.sampleFieldKeys[2], sanitize(event.getCircumstances()));
        values.put(schema.sampleFieldKeys[3], sanitize(event.getRemarks()));
        values.put("behaviour", sanitize(event.getThought()));
        values.put("thought", sanitize(event.getBodySensation()));
        values.put("thought_belief", event.getIntensity());

        for (String key : event.getWeights().keySet()) {         // emotion values
            values.put(key, event.getWeights().get(key));
        }

        return db.update("EventsSamples", values, "id"+" = "+String.valueOf(eventId), null);
    }

    /**
     * Drops the given table and compacts the database.
     */
    public void dropTable(String tableName) {
        // VACUUM rebuilds the file to reclaim the dropped table's space, and SQLite refuses it
        // inside an open transaction. Such a failure is only printed, after the drop has already
        // taken effect. A dropped sample or dictionary table is recreated only when the helper is
        // next constructed, which the singleton does once per process.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DROP TABLE IF EXISTS ".concat(tableName));
            db.execSQL("VACUUM");
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the statement on the database object passed in, which need not be this helper's; errors
     * propagate as SQLException.
     */
    public void execSql(String execSql, SQLiteDatabase db) {
        db.execSQL(execSql);
    }

    /**
     * Gives callers outside this class the same writable connection the helper itself uses.
     */
    public SQLiteDatabase getWritableDb() {
        return this.getWritableDatabase();
    }

	/**
	 * These three names are also written as literals in several queries, for example in
	 * insertSample, insertEvent, getLastEmotionName, getEmotionsDictionary and
	 * getAverageSnapshots, so renaming a table means changing those literals too.
	 */
	public String getEmotionsTableName() {
        return "EmotionsDictionary";
    }
	public String getSamplesTableName() {
        return "EmotionSamples";
    }
    public String getEventsTableName() { return "EventsSamples"; }

    /**
     * weak gives inclusive bounds (>=, <=), sharp gives exclusive ones (>, <).
     */
    private enum ComparisonMode
    {
        weak,
        sharp
    }

    /**
     * Keys of the map buildWhereClauses returns; callers append whereWord, infLimit, andWord and
     * supLimit in that order.
     */
    private enum WhereClausePart {
        infLimit,
        supLimit,
        andWord,
        whereWord,
        orderWord
    }

    /**
     * Example: from 'A', to null, prefix "date(", suffix ")", weak gives whereWord " WHERE ",
     * infLimit " date(time) >= 'A'", andWord "" and supLimit "", so the caller's concatenation
     * reads WHERE date(time) >= 'A'. With both bounds null every part is empty and the query has
     * no WHERE. Each non-empty part starts with a space, so the parts can be appended straight
     * after the table name.
     */
    private HashMap<WhereClausePart, String> buildWhereClauses(   String from,
                                                              String to,
                                                              String prefix,
                                                              String suffix,
                                                              ComparisonMode mode)
    {
        HashMap<WhereClausePart, String> clauses = new HashMap<WhereClausePart, String>();
        String whereWord = "";
        String infLimit;
        String andWord;
        String supLimit;
        String greater;
        String less;
        String columnName = "time";

        switch (mode) {
            case weak:
                greater=" >= ";
                less=" <= ";
                break;
            case sharp:
                greater=" > ";
                less=" < ";
                break;
            default:
                throw new IllegalArgumentException("Wrong comparision mode");
        }

        if(from == null && to == null ) {
            infLimit = "";
            andWord = "";
            supLimit = "";
        }else {
            infLimit = (from != null ) ?" "+prefix+ columnName +suffix+ greater +"'" + from + "'"  : "";
            supLimit = (to != null) ?   " "+prefix+ columnName +suffix+ less+"'" + to   + "'"     : "";
            andWord  = (from != null && to != null) ? " AND " : "";
            whereWord = " WHERE ";
        }

        clauses.put(WhereClausePart.whereWord, whereWord);
        clauses.put(WhereClausePart.infLimit, infLimit);
        clauses.put(WhereClausePart.andWord,  andWord);
        clauses.put(WhereClausePart.supLimit, supLimit);

        return clauses;
    }


    /**
     * Bucket size used by getAverageSnapshots and getDates.
     */
    public enum Granularity {
        DAY,
        WEEK,
        MONTH
    }

    /**
     * Each key starts with the four-digit year, followed by the zero-padded day of year (%j, 001
     * to 366), week of year (%W, 00 to 53, weeks starting Monday) or month (%m, 01 to 12); the
     * letters y, d, w and m are plain text. Equal widths make text order match time order, so
     * ORDER BY on the key is chronological. A week that crosses the new year falls into two
     * buckets, because the year is part of the key.
     */
    private String granularityExpression(Granularity gran) {
		final String result;
		switch (gran){
		case DAY:
			result = "strftime('%Yy %jd', time)";
			break;
		case WEEK:
			result = "strftime('%Yy %Ww', time)";
			break;
		case MONTH:
			result = "strftime('%Yy %mm', time)";
			break;
		default:
			result = "strftime('%Yy %jd', time)";
			break;
		}
		return result;
	}

    /**
     * Double quotes become single quotes, line feeds become spaces, and carriage returns become
     * the NUL character, Character.MIN_VALUE, rather than being removed: a, CR, LF, b becomes a,
     * NUL, space, b. No replacement produces another key, so the map's iteration order does not
     * change the result. Null input throws from replace.
     */
    private String sanitize(String input){

        HashMap<Character, Character> map = new HashMap<Character, Character>();
        map.put('"', '\'');
        map.put('\r', Character.MIN_VALUE);
        map.put('\n', ' ');

        for(char key : map.keySet()){
            input = input.replace(key, map.get(key));
        }
        return input;
    }

    /**
     * Which neighbour getNeighbourEvent looks for.
     */
    public enum Direction {PREVIOUS, NEXT}
    /**
     * Which end of the stored time range getDateBound returns.
     */
    public enum RangeBound {BEGIN, END}

    /**
     * Returns the AppSettings singleton as the schema source; called once, from the constructor.
     */
    private SettingsBase loadSchema() {
        return AppSettings.getInstance();
    }


}
