/*
 * Adds a long timestamp and an integer id to a WeightMap. The timestamp comes from a date-time
 * string parsed by DateUtils or from a raw long, and DateUtils also formats it back into strings.
 * A snapshot travels through a Parcel as the id, then the timestamp, then the inherited weight
 * entries.
 */
package model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.DateUtils;

import java.text.ParseException;
import java.util.HashMap;

// A weight map stamped with a time and an id.
public class Snapshot extends WeightMap {
    public static final Parcelable.Creator<Snapshot> CREATOR = new Parcelable.Creator<Snapshot>() {
        public Snapshot createFromParcel(Parcel in) {
            return new Snapshot(in);
        }

        public Snapshot[] newArray(int size) {
            return new Snapshot[size];
        }
    };

    private long timestamp;
    /**
     * -1 marks a snapshot with no id; only the id-taking constructor, setId and parcel reading
     * assign one.
     */
    private int id = -1;

    public Snapshot() {
        timestamp = -1;
    }

    public Snapshot(int id, String timestamp, HashMap<String, Float> weightMap) throws ParseException {
        this.id = id;
        this.timestamp = DateUtils.parseDateTime(timestamp);
        super.setWeights(weightMap);
    }

    public Snapshot(long timestamp, WeightMap weightMap) {
        this.timestamp = timestamp;
        // copyFrom takes the other map's HashMap by reference, so this snapshot and weightMap
        // share one set of weights.
        super.copyFrom(weightMap);
    }

    private Snapshot(Parcel in) {
        readFromParcel(in);
    }

    public Snapshot(String timestamp, WeightMap weightMap) throws ParseException {
        this.timestamp = DateUtils.parseDateTime(timestamp);
        super.copyFrom(weightMap);
    }

    /**
     * Must read in the same order that writeToParcel writes: id, timestamp, then the weights.
     */
    protected void readFromParcel(Parcel in) {
        setId(in.readInt());
        setTimestamp(in.readLong());
        super.readFromParcel(in);
    }

    public int getId() {
        return id;
    }

    public String getDisplayTime(Context context) {
        return DateUtils.formatDateTime( getTimestamp() );
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDateString() {
        return DateUtils.formatIsoDateTime( timestamp );
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(getId());
        out.writeLong(getTimestamp());
        super.writeToParcel(out, flags);
    }
}
